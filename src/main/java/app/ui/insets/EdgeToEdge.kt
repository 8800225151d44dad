/*
 * Makes an activity draw edge to edge on API 23 and up. The window stops fitting system windows,
 * and a listener on the decor view pads it by the bar insets, paints the bar colours through a
 * scrim background and consumes those insets. Below API 23 nothing changes.
 */
package app.ui.insets

import android.content.res.Configuration
import android.os.Build
import android.view.Window
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.res.ResourcesCompat
import androidx.core.graphics.Insets
import androidx.core.view.ViewCompat
import androidx.core.view.WindowCompat
import androidx.core.view.WindowInsetsCompat
import androidx.core.view.WindowInsetsControllerCompat
import colors.SystemBarColors

/** System bar inset types that the decor view is padded by. */
private val SYSTEM_BAR_TYPES = WindowInsetsCompat.Type.statusBars() or
    WindowInsetsCompat.Type.navigationBars() or
    WindowInsetsCompat.Type.captionBar() or
    WindowInsetsCompat.Type.displayCutout()

/**
 * Lays the window out behind the system bars, pads the decor view by the system bar insets and
 * paints a [SystemBarScrim] behind the bars.
 */
private fun applyEdgeToEdge(window: Window, navigationBarColorRes: Int) {
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
        val statusBarColor = ResourcesCompat.getColor(window.context.resources, SystemBarColors.statusBar, window.context.theme)
        WindowCompat.setDecorFitsSystemWindows(window, false)
        ViewCompat.setOnApplyWindowInsetsListener(window.decorView) { view, windowInsets ->
            val insets = windowInsets.getInsets(SYSTEM_BAR_TYPES)
            // Reuses the scrim already set as background, so repeated inset passes update one
            // drawable.
            val scrim = view.background as? SystemBarScrim ?: SystemBarScrim()
            // Masking with SYSTEM_BAR_TYPES leaves just the status bar type, so this is the status
            // bar's own inset.
            val stat = windowInsets.getInsets(WindowInsetsCompat.Type.statusBars() and SYSTEM_BAR_TYPES)
            val nav = ResourcesCompat.getColor(window.context.resources, navigationBarColorRes, window.context.theme)
            // From API 26 the scrim gets empty navigation bar insets; older releases pass the real
            // navigation bar insets along with its colour.
            scrim.setInsets(
                statusBarColor = statusBarColor,
                statusBarInsets = stat,
                navigationBarColor = nav,
                navigationBarInsets = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) Insets.NONE else windowInsets.getInsets(WindowInsetsCompat.Type.navigationBars() and SYSTEM_BAR_TYPES)
            )
            view.background = scrim

            view.setPadding(insets.left, insets.top, insets.right, insets.bottom)

            WindowInsetsControllerCompat(window, view).apply {
                setAppearanceLightStatusBars(false)
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    val uiMode = window.context.resources.configuration.uiMode
                    // Navigation bar icons use the light-bar appearance except in night mode.
                    val isNavigationBarLight = !uiMode.and(Configuration.UI_MODE_NIGHT_MASK).equals(Configuration.UI_MODE_NIGHT_YES)
                    setAppearanceLightNavigationBars(isNavigationBarLight)
                }

            }

            // Returns the insets with the system bar types zeroed, so child views do not pad for
            // the bars a second time.
            WindowInsetsCompat.Builder(windowInsets).setInsets(SYSTEM_BAR_TYPES, Insets.NONE).build()
        }
    }
}

/** Lays this window's content out edge-to-edge behind the system bars. */
fun AppCompatActivity.enableEdgeToEdge() {
    applyEdgeToEdge(window, SystemBarColors.navigationBar)
}
