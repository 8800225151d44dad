/*
 * Extensions for finding the hosting activity, hiding the soft keyboard and reading screen
 * configuration.
 */
package receipt.ui

import android.app.Activity
import android.content.Context
import android.content.ContextWrapper
import android.content.res.Configuration
import android.view.View
import android.view.inputmethod.InputMethodManager
import androidx.fragment.app.Fragment

fun Context.findActivity(): Activity? {
    var context = this
    // Unwraps ContextWrapper layers until an Activity appears; a chain ending in a non-wrapper
    // yields null.
    while (context is ContextWrapper) {
        if (context is Activity) return context
        context = context.baseContext
    }
    return null
}

fun Activity.hideSoftKeyboard() {
    val imm = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
    // With nothing focused, the content root's window token is used instead.
    imm.hideSoftInputFromWindow((currentFocus ?: findViewById<View>(android.R.id.content).rootView).windowToken, 0)
}

fun Fragment.hideFragmentKeyboard() {
    // Does nothing when no activity is found; requireContext throws if the fragment is unattached.
    requireContext().findActivity()?.hideSoftKeyboard()
}

fun Context.isPortrait() = resources.configuration.orientation == Configuration.ORIENTATION_PORTRAIT

fun Context.isSmallScreen() = resources.configuration.smallestScreenWidthDp < resources.getInteger(ResourceIds.smallScreenWidth)
