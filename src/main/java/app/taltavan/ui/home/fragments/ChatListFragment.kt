package app.taltavan.ui.home.fragments

import androidx.fragment.app.Fragment

/**
 * The chat list tab (outside this code); reloads on its next resume when refreshScreen is set.
 */
class ChatListFragment : Fragment() {
    companion object {
        var refreshScreen = false
    }
}
