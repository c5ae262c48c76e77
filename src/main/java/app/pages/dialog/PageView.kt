/*
 * Contract for a page: expose its root view and render content.
 */
package app.pages.dialog

import android.os.Bundle
import android.view.View

interface PageView {

    fun getRootView(): View?

    fun renderView(view: View, savedInstanceState: Bundle?)
}
