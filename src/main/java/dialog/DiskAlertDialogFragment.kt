package dialog

import android.app.Dialog
import android.os.Bundle
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import com.photo.translation.R

/** Low storage: its button closes the screen through the activity's FinishListener. */
class DiskAlertDialogFragment : DialogFragment() {
    interface FinishListener {
        fun finishActivity()
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog =
        AlertDialog.Builder(requireContext())
            .setMessage(R.string.disk_alert)
            .setPositiveButton(android.R.string.ok) { _, _ -> (activity as? FinishListener)?.finishActivity() }
            .create()
}
