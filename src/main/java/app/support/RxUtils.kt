/*
 * subscribeQuietly drops every item and error, so failures never reach RxJava's global error
 * handler. toJson serializes only @Expose-annotated fields.
 */
package app.support

import com.google.gson.GsonBuilder
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.disposables.Disposable

fun <T : Any> Observable<T>.subscribeQuietly(): Disposable = subscribe(::ignoreValue, ::ignoreError)

fun Any?.toJson(): String = GsonBuilder().excludeFieldsWithoutExposeAnnotation().create().toJson(this)

fun ignoreValue(ignored: Any?) = Unit
fun ignoreError(ignored: Throwable?) = Unit
