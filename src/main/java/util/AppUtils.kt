package util

import android.content.Context
import android.net.ConnectivityManager
import android.os.Build
import androidx.core.os.LocaleListCompat
import com.cylerex.lib.language.bean.LanguageInfo
import java.util.Locale

object AppUtils {
    @JvmStatic
    fun saveLanguage(context: Context, key: String, code: String) {
        context.getSharedPreferences("prefer_camera", Context.MODE_PRIVATE).edit().putString(key, code).apply()
    }

    /** The locales of the given language codes, in order. */
    @JvmStatic
    fun buildLocaleList(vararg codes: List<String>): LocaleListCompat =
        LocaleListCompat.create(*codes.flatMap { it }.map { Locale.forLanguageTag(it) }.toTypedArray())

    /** The languages of the given codes, each with its display name. */
    @JvmStatic
    fun buildLanguageList(vararg codes: List<String>): List<LanguageInfo> =
        codes.flatMap { it }.map { LanguageInfo(it, Locale.forLanguageTag(it).displayLanguage) }

    @JvmStatic
    fun getScreenWidth(context: Context): Int = context.resources.displayMetrics.widthPixels

    @JvmStatic
    @Suppress("DEPRECATION")
    fun isNetworkConnected(context: Context): Boolean {
        val manager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        return manager.activeNetworkInfo?.isConnected == true
    }

    /** HiOS builds get the HiOS scanning art. */
    @JvmStatic
    fun isHiosDevice(): Boolean = Build.DISPLAY.contains("HiOS", ignoreCase = true)
}
