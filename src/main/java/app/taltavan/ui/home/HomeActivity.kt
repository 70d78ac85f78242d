package app.taltavan.ui.home

import androidx.appcompat.app.AppCompatActivity

/**
 * The user's home (its screens lie outside this code).
 */
class HomeActivity : AppCompatActivity() {
    companion object {
        var openedForOtp = false
            private set

        fun setAppOpenForOTP(open: Boolean) {
            openedForOtp = open
        }
    }
}
