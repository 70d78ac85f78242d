/*
 * Shows the exception's message in a long Snackbar, with a generic text when there is no message.
 */
package app.taltavan.common.utils

import android.view.View
import com.google.android.material.snackbar.Snackbar

object Utils {
    fun showErrorSnackBar(view: View, exception: Throwable?) {
        Snackbar.make(view, exception?.message ?: "Something went wrong", Snackbar.LENGTH_LONG).show()
    }
}
