/*
 * Holds either the parsed model or the ParsingException that stopped parsing.
 */
package com.seldenor.parsing

sealed class ParseResult<T> {
    class Success<T>(val model: T): ParseResult<T>()
    class Failure<T>(val error: ParsingException): ParseResult<T>()
}
