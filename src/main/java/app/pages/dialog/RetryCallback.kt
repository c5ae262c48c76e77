/*
 * Single-method callback given to BasePageFragment.onError for a retry action.
 */
package app.pages.dialog

fun interface RetryCallback {
    fun onRetry()
}
