/*
 * Offers two urlParams shortcuts that build UrlParameters from pairs.
 */
@file:JvmName("UrlParametersKt")

package edu.taltetro.chase.sprint.parameters

/**
 * The lambda runs once and its array is spread.
 */
inline fun urlParams(params: () -> Array<Pair<String, String>>) = UrlParameters(*params())

inline fun urlParams(vararg pairs: Pair<String, Any>) = UrlParameters(*pairs)
