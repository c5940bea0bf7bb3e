/*
 * Makes toString abstract, so every parsing context must describe itself as text.
 */
package com.seldenor.parsing

interface Context {
    override fun toString(): String
}
