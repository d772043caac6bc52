package util

import android.content.Context

/** Logs an event together with the screen status and the error that came with it. */
object StatusLogger {
    @JvmStatic
    fun log(context: Context, event: String, status: Int, throwable: Throwable?) {
        EventLogger.log(
            context, event,
            mapOf("status" to status.toString(), "error" to (throwable?.message ?: "none"))
        )
    }
}
