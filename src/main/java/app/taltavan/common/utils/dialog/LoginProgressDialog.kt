/*
 * Builds a non-cancelable progress dialog in code and keeps it in dialog so that dismiss can close
 * it later.
 */
package app.taltavan.common.utils.dialog

import android.app.Activity
import android.app.Dialog
import android.view.Gravity
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView

/**
 * The blocking progress shown while a fast login waits for its code.
 */
class LoginProgressDialog(private val activity: Activity) {
    private var dialog: Dialog? = null

    fun showProgressFastLogin() {
        // Nothing is shown over a finishing activity, and repeated calls while the dialog is
        // showing keep just one dialog.
        if (activity.isFinishing || dialog?.isShowing == true) return
        // Converts 24dp to pixels; for example, a density of 2.0 gives 48px.
        val padding = (24 * activity.resources.displayMetrics.density).toInt()
        val content = LinearLayout(activity).apply {
            gravity = Gravity.CENTER_VERTICAL
            setPadding(padding, padding, padding, padding)
            addView(ProgressBar(activity))
            addView(TextView(activity).apply {
                text = "Logging you in…"
                setPadding(padding, 0, 0, 0)
            })
        }
        dialog = Dialog(activity).apply {
            setContentView(content)
            setCancelable(false)
            show()
        }
    }

    fun dismiss() {
        // Calling dismiss twice, or before anything was shown, does nothing beyond clearing the
        // reference.
        dialog?.takeIf { it.isShowing }?.dismiss()
        dialog = null
    }
}
