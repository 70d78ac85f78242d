package app.taltavan.ui.home

import androidx.appcompat.app.AppCompatActivity

/**
 * A streamer's profile (outside this code); reloads on its next resume when refresh is set.
 */
class StreamerDetailActivity : AppCompatActivity() {
    companion object {
        var refresh = false
    }
}
