package app.taltavan.ui.home.fragments

import androidx.fragment.app.Fragment

/**
 * The system messages tab (outside this code); reloads on its next resume when refreshScreen is set.
 */
class SystemChatListFragment : Fragment() {
    companion object {
        var refreshScreen = false
    }
}
