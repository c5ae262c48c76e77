package app.support

import u.c.f.e

/**
 * Values and errors are both discarded, so failures pass silently.
 */
fun <T> w.d.c0.b.c<T>.subscribeQuietly(): w.d.c0.c.c = z(::ignoreValue, ::ignoreError)

fun Any?.toJson2(): String = e().c().b().s(this)

fun ignoreValue(ignored: Any?) = Unit
fun ignoreError(ignored: Throwable?) = Unit
