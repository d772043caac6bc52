// Stand-in for the maker's analytics library (com.cylerex.datareport), which is not to be had here:
// it writes each event to the log instead of sending it.
package com.cylerex.datareport.report

import android.util.Log

object DataAnalysisHelper {
    private var debug = false

    @JvmStatic
    fun setDebug(debug: Boolean) {
        this.debug = debug
    }

    @JvmStatic
    fun track(event: String, params: Map<String, String>) {
        Log.i("DataAnalysis", if (debug) "$event $params (debug)" else "$event $params")
    }
}
