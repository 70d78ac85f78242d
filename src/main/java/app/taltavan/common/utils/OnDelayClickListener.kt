package app.taltavan.common.utils

import android.os.SystemClock
import android.view.View

/**
 * Drops taps that come within a short delay of the last accepted one.
 */
abstract class OnDelayClickListener : View.OnClickListener {
    private var lastClickTime = 0L

    abstract fun onSingleClick(view: View)

    override fun onClick(view: View) {
        val now = SystemClock.elapsedRealtime()
        if (lastClickTime != 0L && now - lastClickTime < DELAY_MILLIS) return
        lastClickTime = now
        onSingleClick(view)
    }

    companion object {
        const val DELAY_MILLIS = 1000L
    }
}
