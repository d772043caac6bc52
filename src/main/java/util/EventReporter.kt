package util

import android.content.Context

/** Reports an event of the module's entry points. */
object EventReporter {
    @JvmStatic
    @JvmOverloads
    fun report(context: Context, event: String, params: Map<String, String> = emptyMap()) {
        EventLogger.log(context, event, params)
    }
}
