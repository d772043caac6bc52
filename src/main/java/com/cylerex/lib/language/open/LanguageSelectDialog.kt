package com.cylerex.lib.language.open

import android.content.Context
import androidx.appcompat.app.AlertDialog
import com.cylerex.lib.language.viewModel.LDLanguageViewModel

/** Lists the view model's languages with the current one checked; a choice updates that side. */
class LanguageSelectDialog {
    fun show(context: Context, viewModel: LDLanguageViewModel, isSource: Boolean): AlertDialog {
        val languages = viewModel.languageList
        val current = (if (isSource) viewModel.sourceLang else viewModel.targetLang).value
        return AlertDialog.Builder(context)
            .setSingleChoiceItems(
                languages.map { it.name }.toTypedArray(),
                languages.indexOfFirst { it.name == current }
            ) { dialog, which ->
                if (isSource) viewModel.updateSourceLanguage(languages[which])
                else viewModel.updateTargetLanguage(languages[which])
                dialog.dismiss()
            }
            .show()
    }
}
