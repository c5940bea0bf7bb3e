/*
 * Declares a contract for body types that render themselves as strings.
 */
package edu.taltetro.chase.sprint.parameters

interface Body {
    fun serialize(): String
}
