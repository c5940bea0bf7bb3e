/*
 * A base parser that ties ParserInterface to WrappedMap, so model parsers read raw maps through a
 * context-carrying wrapper.
 */
package com.seldenor.bryx911.bzc.api.models

import com.seldenor.parsing.Context
import com.seldenor.parsing.ParserInterface
import com.seldenor.parsing.WrappedMap

abstract class Parser<T>: ParserInterface<WrappedMap, T>{
    override fun getMap(map: Map<String, Any?>, context: Context) = WrappedMap(map, context)
}
