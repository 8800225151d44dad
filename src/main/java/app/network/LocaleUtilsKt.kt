package app.network

import android.content.Context
import android.os.Build
import android.view.View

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
                context.createConfigurationContext(localeConfiguration)
            }
        }
    }
}
