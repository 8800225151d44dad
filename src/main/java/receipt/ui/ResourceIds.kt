package receipt.ui

import com.valsalia.cds.R

object ResourceIds {
    /** Smallest screen width (dp) below which a screen counts as small: phones. */
    @JvmField
    val smallScreenWidth = R.integer.small_screen_width
}
