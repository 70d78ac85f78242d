package app.taltavan.ui.chat

import androidx.appcompat.app.AppCompatActivity

/**
 * A chat (outside this code); reloads on its next resume when refresh is set.
 */
class ChatActivity : AppCompatActivity() {
    companion object {
        var refresh = false
    }
}
