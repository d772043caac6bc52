package languagemodel

import android.app.Application
import androidx.lifecycle.AndroidViewModel

class LanguageViewModel(application: Application) : AndroidViewModel(application)
