package app.taltavan.ui.home

import androidx.fragment.app.Fragment

/**
 * The account tab (outside this code); reloads on its next resume when refresh is set.
 */
class UserAccountFragment : Fragment() {
    companion object {
        var refresh = false
    }
}
