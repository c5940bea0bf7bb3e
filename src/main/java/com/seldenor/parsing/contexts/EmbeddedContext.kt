/*
 * Base for contexts nested inside another context, which it keeps as parent.
 */
package com.seldenor.parsing.contexts

import com.seldenor.parsing.Context

abstract class EmbeddedContext(val parent: Context) : Context
