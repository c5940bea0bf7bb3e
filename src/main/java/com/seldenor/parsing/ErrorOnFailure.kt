package com.seldenor.parsing

/**
 * Denotes whether an error is to be given when parsing fails.
 * This may cause a failure that doesn't really matter.
 * Only use this for errors that should stop everything.
 *
 */
sealed class ErrorOnFailure private constructor(){
    class No(val callback: (ParsingException)->Unit): ErrorOnFailure()
    object Yes: ErrorOnFailure()

    companion object {
        /**
         * Mutable, so replacing it changes the behavior of every parseAll call that omits
         * errOnFailure. The default callback ignores the error.
         */
        var defaultNoError: No = No { }
    }
}
