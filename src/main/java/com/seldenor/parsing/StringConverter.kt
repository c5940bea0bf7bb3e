package com.seldenor.parsing

/**
 * Implementations are expected to throw on unconvertible input rather than return a default.
 */
interface StringConverter<T> {
    /**
     * Converts a string to the target type.
     * Used to convert non-string values from the server to our preferred type.
     */
    fun convert(str: String): T
}
