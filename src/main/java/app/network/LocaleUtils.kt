/*
 * Answers whether the layout is right to left, from a context's configuration or from the default
 * locale. On releases before API 23, when the layout is right to left, it re-applies the
 * resources' current configuration.
 */
package app.network

import android.content.Context
import android.os.Build
import android.text.TextUtils
import android.view.View
import java.util.Locale

/**
 * Reads the direction that the resources' configuration has resolved, not the direction of the
 * locale's script.
 */
fun Context.isRtlLayout() =
    this.resources.configuration.layoutDirection == View.LAYOUT_DIRECTION_RTL


fun applyLocaleConfiguration(context: Context) {
    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M && context.isRtlLayout()) {
        context.resources.let {
            val localeConfiguration = it.configuration
            val localeDisplayMetrics = it.displayMetrics

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                context.applicationContext.createConfigurationContext(localeConfiguration)
            } else {
                @Suppress("DEPRECATION")
                it.updateConfiguration(localeConfiguration, localeDisplayMetrics)
            }
        }
    }
}

/** Whether the default locale is written right to left. */
fun isRtlLocale(): Boolean =
    TextUtils.getLayoutDirectionFromLocale(Locale.getDefault()) == View.LAYOUT_DIRECTION_RTL
