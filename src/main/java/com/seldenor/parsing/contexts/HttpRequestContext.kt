/*
 * Open context for an HTTP request, rendered as the method followed by the URL.
 */
package com.seldenor.parsing.contexts

import com.seldenor.parsing.Context

open class HttpRequestContext(val method: String, val url: String) : Context{
    override fun toString(): String {
        return "$method  $url"
    }
}
