/*
 * Hosts the onboarding steps in a ViewPager2 with swiping turned off; each step moves the pager
 * itself through the public viewPager field.
 */
package app.taltavan.ui.onboarding

import android.os.Bundle
import android.view.LayoutInflater
import androidx.fragment.app.Fragment
import androidx.viewpager2.adapter.FragmentStateAdapter
import androidx.viewpager2.widget.ViewPager2
import app.taltavan.databinding.ActivityOnboardBinding
import app.taltavan.ui.home.BaseActivity
import app.taltavan.ui.onboarding.fragments.AddLanguageFragment
import dagger.hilt.android.AndroidEntryPoint

/**
 * The onboarding steps, one page each, moved on by the steps themselves through viewPager.
 */
@AndroidEntryPoint
open class OnboardActivity : BaseActivity<ActivityOnboardBinding>() {
    /**
     * This is null until onCreate runs; the steps reach it through their activity.
     */
    var viewPager: ViewPager2? = null

    /**
     * The list holds factories rather than instances, because FragmentStateAdapter needs a new
     * fragment from each createFragment call.
     */
    private val pages: List<() -> Fragment> = listOf(::AddLanguageFragment)

    override fun inflateLayout(layoutInflater: LayoutInflater) = ActivityOnboardBinding.inflate(layoutInflater)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        viewPager = binding.viewPager
        // With swiping off, only code can change the page.
        binding.viewPager.isUserInputEnabled = false
        binding.viewPager.adapter = object : FragmentStateAdapter(this) {
            override fun getItemCount() = pages.size
            override fun createFragment(position: Int) = pages[position]()
        }
    }
}
