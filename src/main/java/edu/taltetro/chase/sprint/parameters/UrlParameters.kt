/*
 * Builds a query string from pairs, URL-encoding each key and value's toString text.
 */
package edu.taltetro.chase.sprint.parameters

import java.net.URLEncoder

class UrlParameters(vararg val pairs: Pair<String, Any>) {
    override fun toString(): String {
        // With no pairs the result is just "?".
        return "?" + pairs.map { "${URLEncoder.encode(it.first, "UTF-8")}=${URLEncoder.encode(it.second.toString(), "UTF-8")}" }.joinToString("&")
    }
}
