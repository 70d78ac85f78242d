package app.taltavan.ui.misc

import androidx.appcompat.app.AppCompatActivity

/**
 * The block list (outside this code); reloads on its next resume when refreshScreen is set.
 */
class BlockListActivity : AppCompatActivity() {
    companion object {
        var refreshScreen = false
    }
}
