/*
 * Shows the language list as chips so the user can choose up to five, and then saves or moves past
 * that choice. It shares an activity-scoped UserViewModel with the other onboarding pages. Tapping
 * an unchecked chip opens a language test sheet. Only a passed test checks the chip and adds its
 * language id to viewModel.onBoardModel.languages. The next button needs at least one stored id.
 * It then either advances the host activity's pager or, in user mode, sends a profile update, and
 * the update's success opens HomeActivity.
 */
package app.taltavan.ui.onboarding.fragments

import android.content.Intent
import android.graphics.Color
import android.graphics.Typeface
import android.os.Bundle
import android.text.Spannable
import android.text.SpannableString
import android.text.style.AbsoluteSizeSpan
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.activityViewModels
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import app.taltavan.R
import app.taltavan.common.utils.Status
import app.taltavan.common.utils.Utils
import app.taltavan.common.utils.extensions.toast
import app.taltavan.common.utils.sharedpref.SharedPref
import app.taltavan.data.model.InterestResponse
import app.taltavan.data.model.LanguageResponse
import app.taltavan.data.model.UserDetailBody
import app.taltavan.databinding.FragmentAddLanguageBinding
import app.taltavan.service.FirebaseNotificationService
import app.taltavan.ui.bottomsheet.StreamerLanguageTestBottomSheet
import app.taltavan.ui.home.BaseActivity
import app.taltavan.ui.home.HomeActivity
import app.taltavan.ui.onboarding.NonLiveOnboardActivity
import app.taltavan.ui.onboarding.OnboardActivity
import app.taltavan.ui.user.UserViewModel
import com.google.android.material.chip.Chip
import dagger.hilt.android.AndroidEntryPoint
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import timber.log.Timber

@AndroidEntryPoint
class AddLanguageFragment : Fragment() {

    /**
     * Set in onCreateView and cleared in onDestroyView, so the fragment does not keep the
     * destroyed view hierarchy.
     */
    private var _binding: FragmentAddLanguageBinding? = null
    /**
     * Throws if used before onCreateView sets the binding or after onDestroyView clears it.
     */
    private val binding get() = _binding!!
    /**
     * Scoped to the host activity, so onBoardModel carries the choices across the onboarding
     * pages.
     */
    private val viewModel by activityViewModels<UserViewModel>()
    /**
     * True only between onResume and onPause.
     */
    var isScreenVisible = false
    /**
     * Kept so that a second test sheet is not opened while one is visible.
     */
    private var streamerLanguageTestBottomSheet: StreamerLanguageTestBottomSheet? = null

    // Names of the chosen interests and languages
    private val interestList = ArrayList<String>()
    private val languageList = ArrayList<String>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Not attached here; the fragment manager adds the returned root to the container.
        _binding = FragmentAddLanguageBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        observeEvent()
        viewModel.getLanguageList()
        onClick()
        setValues()
    }

    /**
     * In user mode the button reads Save, because moveToNextScreen then saves the profile instead
     * of advancing a page.
     */
    private fun setValues() {
        if (BaseActivity.isUser) {
            binding.apply {
                nextBtn.text = getString(R.string.save)
            }
        }
    }

    /**
     * Latest list from the server; while it is empty, the button and onResume request it again.
     */
    var languages = ArrayList<LanguageResponse>()

    private fun onClick() {
        binding.nextBtn.setOnClickListener {
            // The choice is judged by the stored ids, not by chip state; a null or empty list
            // blocks moving on.
            if (viewModel.onBoardModel.languages.isNullOrEmpty()) {
                if (languages.isEmpty()) {
                    viewModel.getLanguageList()
                }
                toast("Please select at least 1 language")
            } else {
                moveToNextScreen()
            }
        }
    }

    /**
     * isNotLive is checked before isUser, so in not-live mode the pager advances even when isUser
     * is also true.
     */
    private fun moveToNextScreen() {
        viewModel.saveOnboard(requireContext())
        when {
            BaseActivity.isNotLive() -> {
                val activity = activity

                if (activity is NonLiveOnboardActivity) {
                    // With a null pager the read falls back to 0, but the write is skipped; for
                    // example, page 2 moves to page 3.
                    val previousPosition = activity.viewPager?.currentItem ?: 0
                    activity.viewPager?.currentItem = previousPosition + 1
                }
            }

            BaseActivity.isUser -> {
                save()
            }

            else -> {
                val activity = activity

                if (activity is OnboardActivity) {
                    val previousPosition = activity.viewPager?.currentItem ?: 0
                    activity.viewPager?.currentItem = previousPosition + 1
                }
            }
        }
    }

    private fun save() {
        // Missing dob, nickname and avatar are sent as empty strings; the nickname is trimmed and
        // the chosen language ids go as stored.
        val user = UserDetailBody(
            viewModel.onBoardModel.dob ?: "",
            FirebaseNotificationService.getToken(requireContext()),
            "MALE",
            viewModel.onBoardModel.nickName?.trim() ?: "",
            -1,
            viewModel.onBoardModel.avatar ?: "",
            null,
            viewModel.onBoardModel.languages
        )
        Timber.e("user $user")
        // The result comes back through the profileUpdate observer, which opens the home screen on
        // success.
        viewModel.updateProfile(user)
    }

    /**
     * Observers are bound to viewLifecycleOwner, so they are dropped when the view is destroyed.
     */
    private fun observeEvent(): Job = lifecycleScope.launch {
        repeatOnLifecycle(Lifecycle.State.CREATED) {
            viewModel.apply {
                // Inside apply, languageList and profileLanguages resolve to the view model first;
                // the fragment's list of names is a separate field.
                languageList.observe(viewLifecycleOwner) {
                    if (it.status == Status.SUCCESS) {
                        // Throws if a success arrives with null data.
                        languages = it.data!!

                        // Chosen names are collected before the chips are built, so the chips
                        // of the profile's languages start checked.
                        if (authManager.isLoggedIn()) {
                            // Profile languages are only pre-chosen for a logged-in user who
                            // already has some.
                            if (profileLanguages.isNotEmpty()) {
                                setUpChosenLanguageList(profileLanguages)
                            }
                        }
                        setUpLanguageList(it.data)

                    } else if (it.status == Status.FAILURE) {
                        // Other statuses, such as loading, are ignored here.
                        Utils.showErrorSnackBar(binding.nextBtn, it.exception)
                    }
                }
                profileUpdate.observe(viewLifecycleOwner) {
                    if (it.status == Status.SUCCESS) goToHomeActivity()
                }
            }
        }
    }

    // Collect the names of the chosen interests
    internal fun setUpChosenInterestList(
        interests: ArrayList<InterestResponse>
    ) {
        // Names are appended without clearing, so repeated calls leave duplicates; contains checks
        // are unaffected.
        for (interest in interests) {
            interestList.add(
                interest.interest
            )
        }
    }

    /**
     * Chosen languages are matched later by their language text, not by id.
     */
    internal fun setUpChosenLanguageList(
        languages: ArrayList<LanguageResponse>
    ) {
        for (language in languages) {
            languageList.add(
                language.language
            )
        }
        // Counts the list that was passed in, not the running total in languageList.
        Timber.d("Selected languages: ${languages.size}")
    }

    /**
     * Rebuilds every chip. The count starts at 0, counts the chips that are already chosen, and is
     * shared by all the listeners, so the limit of five covers the whole group.
     */
    internal fun setUpLanguageList(languages: ArrayList<LanguageResponse>) {
        binding.languageGroupList.removeAllViews()
        var selectedLanguageCount = 0
        // Set while the chip state is changed from code, so the listener ignores it
        var isUpdatingChip = false

        for (language in languages) {
            val chip =
                layoutInflater.inflate(R.layout.item_chip_bg, null, false) as Chip
            chip.text = getFormattedSpannableString(language.language, language.nativeName)
            // The id is the language id as an Int, so the listener's button.id is the id that gets
            // stored.
            chip.id = language.id.toInt()
            chip.typeface = Typeface.DEFAULT_BOLD

            // 14dp converted to pixels; at density 3.0 this gives 42 px.
            val padding = TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP,
                14f,
                resources.displayMetrics
            ).toInt()
            chip.setPadding(padding, 0, padding, 0)
            chip.isClickable = true
            chip.setBackgroundColor(ContextCompat.getColor(requireContext(), R.color.white))

            // Check if the language is already chosen: in the profile, or stored by an earlier
            // build of this list (the view is built again when its page comes back). A chosen
            // chip's id is stored, as a passed test stores it.
            val chosenIds = viewModel.onBoardModel.languages
            // With a null stored list, the `== false` test is false, so a profile match is shown
            // as checked but not stored.
            if (languageList.contains(language.language) || chosenIds?.contains(chip.id) == true) {
                if (chosenIds?.contains(chip.id) == false) chosenIds.add(chip.id)
                chip.isChecked = true
                chip.setChipBackgroundColorResource(R.color.colorPrimary)
                chip.setTextColor(Color.WHITE)
                chip.setCloseIconTintResource(R.color.white)
                chip.isCloseIconVisible = true
                // Each pre-checked chip counts toward the limit.
                selectedLanguageCount++
            }

            // Attached after the initial check, so the setup above does not fire it.
            chip.setOnCheckedChangeListener { button, isChecked ->
                if (!isUpdatingChip) {
                    if (isChecked) {
                        // At five chosen, the tap's check is undone under the guard and only a
                        // toast appears.
                        if (selectedLanguageCount >= 5) {
                            isUpdatingChip = true
                            chip.isChecked = false
                            isUpdatingChip = false
                            Toast.makeText(
                                requireContext(),
                                "You can choose a maximum of 5 languages",
                                Toast.LENGTH_LONG
                            ).show()
                        } else {
                            // The tap's check is undone and the chip is shown unchecked until the
                            // test passes; if the test never passes, the chip stays unchecked.
                            isUpdatingChip = true
                            chip.isChecked = false
                            isUpdatingChip = false
                            chip.setTextColor(Color.BLACK)
                            chip.setChipBackgroundColorResource(R.color.blue_grey_50)
                            chip.isCloseIconVisible = false
                            openLanguageTestBottomSheet(language.id.toLong()) {
                                // The guard keeps this programmatic check from re-entering the
                                // listener.
                                isUpdatingChip = true
                                chip.isChecked = true
                                chip.setChipBackgroundColorResource(R.color.colorPrimary)
                                chip.setTextColor(Color.WHITE)
                                chip.setCloseIconTintResource(R.color.white)
                                chip.isCloseIconVisible = true
                                // With a null stored list no id is kept, yet the count still
                                // rises.
                                viewModel.onBoardModel.languages?.add(button.id)
                                selectedLanguageCount++
                                isUpdatingChip = false
                            }

                        }

                    } else {
                        // A user uncheck restores the plain look, drops the id and frees one place
                        // under the limit.
                        chip.setTextColor(Color.BLACK)
                        chip.setChipBackgroundColorResource(R.color.blue_grey_50)
                        chip.isCloseIconVisible = false
                        viewModel.onBoardModel.languages?.remove(button.id)
                        selectedLanguageCount--
                    }
                }
            }
            binding.languageGroupList.addView(chip)
        }
    }

    private fun openLanguageTestBottomSheet(
        languageId: Long, onTestPassed: () -> Unit
    ) {
        // A tap while a sheet is showing opens nothing, though the chip has already been shown
        // unchecked.
        if (streamerLanguageTestBottomSheet?.isVisible != true) {
            streamerLanguageTestBottomSheet = StreamerLanguageTestBottomSheet.newInstance(languageId)
            streamerLanguageTestBottomSheet?.setTestPassedCallback {
                onTestPassed()
            }
            streamerLanguageTestBottomSheet?.show(
                parentFragmentManager,
                streamerLanguageTestBottomSheet?.tag
            )
        }
    }


    /**
     * Sizes are in dp. For "French (Français)", indices 0 to 6 ("French") get 14dp, index 7 to the
     * end ("(Français)") gets 12dp, and the space between them keeps the chip's own size.
     */
    private fun getFormattedSpannableString(language: String, nativeName: String): SpannableString {
        return SpannableString("$language ($nativeName)").apply {
            setSpan(AbsoluteSizeSpan(14, true), 0, language.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
            setSpan(
                AbsoluteSizeSpan(12, true),
                language.length + 1,
                length,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
            )
        }
    }


    internal fun goToHomeActivity() {
        // The flag is stored before launching; the flags clear the task so back does not return to
        // onboarding.
        SharedPref.setBoolean(requireContext(), "APP_ACCESS", true)
        val intent = Intent(requireContext(), HomeActivity::class.java)
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
        startActivity(intent)
        requireActivity().overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out)
    }

    override fun onResume() {
        super.onResume()
        // Retries loading after an earlier failure or an empty result.
        if (languages.isEmpty()) {
            viewModel.getLanguageList()
        }
        isScreenVisible = true
    }

    override fun onPause() {
        super.onPause()
        isScreenVisible = false
    }

    override fun onDestroyView() {
        super.onDestroyView()
        _binding = null
    }
}
