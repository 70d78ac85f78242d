package app.taltavan.ui.chat

import androidx.appcompat.app.AppCompatActivity

/**
 * The support chat (outside this code); reloads on its next resume when refresh is set.
 */
class SupportChatActivity : AppCompatActivity() {
    companion object {
        var refresh = false
    }
}
