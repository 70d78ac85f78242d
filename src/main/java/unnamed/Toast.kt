/*
 * Extension that shows a Toast built from a custom layout: it inflates the layout, writes the
 * message into its text view, then shows the toast long near the bottom.
 */
package unnamed

import android.app.Activity
import android.view.Gravity
import android.view.ViewGroup
import android.widget.TextView
import android.widget.Toast
import app.b1k0.R

fun Toast.showCustomToast(message: String, activity: Activity) {
    with(activity.layoutInflater.inflate(R.layout.custom_toast_layout, activity.findViewById<ViewGroup>(R.id.toast_container))) {
        findViewById<TextView>(R.id.toast_text).text = message
        this@showCustomToast.apply {
            // The 100-pixel y offset raises the toast above the bottom edge.
            setGravity(Gravity.BOTTOM , 0, 100)
            duration = Toast.LENGTH_LONG
            setView(this@with)
            show()
        }
    }
}
