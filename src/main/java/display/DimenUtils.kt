package display

import android.content.res.Resources

object DimenUtils {
    /** dp to pixels. */
    @JvmStatic
    fun dp(value: Float): Float = value * Resources.getSystem().displayMetrics.density
}
