package app.taltavan.ui.home.fragments

import androidx.fragment.app.Fragment

/**
 * The home tab (outside this code); reloads on its next resume when resume is set.
 */
class HomeFragment : Fragment() {
    companion object {
        var resume = false
    }
}
