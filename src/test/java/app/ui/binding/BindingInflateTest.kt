package app.ui.binding

import android.app.Application
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import androidx.appcompat.view.ContextThemeWrapper
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.ui.binding2.AdTestBinding
import app.ui.binding2.FunTestBinding
import com.ixrenix.fast.vpn.tool.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config

/**
 * Each binding that builds inflates its layout from res/ the way the app calls it, and finds every
 * view it declares (with the type it casts to). A plain Application stands in for the app's own, whose
 * start-up is not under test here.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class BindingInflateTest {
    private val context = ContextThemeWrapper(RuntimeEnvironment.getApplication(), R.style.AppTheme_NoActionBar)
    private val inflater = LayoutInflater.from(context)
    /** Fragments inflate into the page's fl_root_layout; adapters into their RecyclerView. */
    private val page = FrameLayout(context)
    private val list = RecyclerView(context).apply { layoutManager = LinearLayoutManager(context) }

    @Test
    fun everyBindingFindsItsViews() {
        val bindings = listOf(
            HomeCoinBinding.inflate(inflater, page, false),
            ShowLogMsgCoinBinding.inflate(inflater, page, false),
            NotifyCoinBinding.inflate(inflater, page, false),
            NotifyItemCoinBinding.inflate(LayoutInflater.from(list.context), list, false),
            SelectLineCoinBinding.inflate(inflater, page, false),
            LineItemBinding.inflate(inflater, list, false),
            ReasonItemBinding.inflate(LayoutInflater.from(list.context), list, false),
            AdTestBinding.inflate(inflater, page, false),
            FunTestBinding.inflate(inflater, page, false),
        )
        // Nested bindings (drawer, notify top, method and mode switch) are checked through their parents.
        val seen = mutableSetOf<String>()
        bindings.forEach { assertViewsFound(it, seen) }
        assertTrue(seen.containsAll(listOf("DrawerContentBinding", "NotifyTopBinding", "MethodSwitchBinding", "ModeSwitchBinding")))
        assertEquals(13, seen.size)
    }

    /** Every public field of the binding holds a view; nested bindings are checked the same way. */
    private fun assertViewsFound(binding: Any, seen: MutableSet<String>) {
        seen += binding.javaClass.simpleName
        val fields = binding.javaClass.fields.filter { !java.lang.reflect.Modifier.isStatic(it.modifiers) }
        assertTrue(binding.javaClass.simpleName, fields.isNotEmpty())
        for (field in fields) {
            val value = field.get(binding)
            assertNotNull("${binding.javaClass.simpleName}.${field.name}", value)
            if (value !is View) assertViewsFound(value, seen)
        }
    }
}
