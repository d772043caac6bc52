package util

import android.os.SystemClock
import android.view.View
import com.photo.translation.R

/** Drops a second click on the same view within 500 ms. */
object ClickGuard {
    private const val INTERVAL = 500L

    @JvmStatic
    fun isFastClick(view: View): Boolean {
        val now = SystemClock.elapsedRealtime()
        val last = view.getTag(R.id.last_click_time) as? Long
        if (last != null && now - last < INTERVAL) return true
        view.setTag(R.id.last_click_time, now)
        return false
    }
}
