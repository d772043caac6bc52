package util

import android.content.Context
import com.cylerex.datareport.report.DataAnalysisHelper

/** Hands an analytics event and its parameters to DataAnalysisHelper. */
object EventLogger {
    @JvmStatic
    @JvmOverloads
    fun log(context: Context, event: String, params: Map<String, String> = emptyMap()) {
        DataAnalysisHelper.track(event, params)
    }
}
