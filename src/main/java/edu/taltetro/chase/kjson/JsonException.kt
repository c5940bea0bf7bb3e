package edu.taltetro.chase.kjson

/**
 * Thrown when text does not parse as the JSON that was asked for.
 */
class JsonException(cause: Throwable) : Exception(cause.message, cause)
