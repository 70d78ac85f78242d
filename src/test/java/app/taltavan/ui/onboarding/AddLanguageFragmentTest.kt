/*
 * Robolectric tests of the onboarding language step, where a chip is checked only after its
 * language test passes. open signs in, then starts OnboardActivity. settle waits until
 * AddLanguageFragment is resumed and UserViewModel has no running coroutines. Chips open
 * StreamerLanguageTestBottomSheet, whose answers go to the server. The chosen languages are kept
 * in the view model's onBoardModel, which is read again by starting the activity a second time.
 */
package app.taltavan.ui.onboarding

import android.content.Intent
import android.view.View
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.TextView
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewModelScope
import app.taltavan.R
import app.taltavan.ServerRule
import app.taltavan.common.utils.sharedpref.SharedPref
import app.taltavan.latestToast
import app.taltavan.launch
import app.taltavan.ui.bottomsheet.StreamerLanguageTestBottomSheet
import app.taltavan.ui.home.HomeActivity
import app.taltavan.ui.onboarding.fragments.AddLanguageFragment
import app.taltavan.ui.user.UserViewModel
import app.taltavan.waitUntil
import com.google.android.material.chip.Chip
import com.google.android.material.chip.ChipGroup
import kotlinx.coroutines.job
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class AddLanguageFragmentTest {
    @get:Rule
    val rule = ServerRule()

    // The right answers of the stand-in's tests, languages 1 to 6
    private val answers = listOf("पानी", "cold", "தண்ணீர்", "నీళ్ళు", "জল", "पाणी")

    /** Starts onboarding as LoginActivity does and waits until the step has its list. */
    private fun start() = launch(OnboardActivity::class.java,
        Intent().addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK))
        .also { settle(it.get()) }

    /**
     * startApp comes first, so the server's settings are stored before the session for the given
     * role.
     */
    private fun open(role: String = "USER"): OnboardActivity {
        rule.startApp()
        rule.signIn("device:lang", role)
        return start().get()
    }

    private fun step(a: OnboardActivity) =
        a.supportFragmentManager.fragments.filterIsInstance<AddLanguageFragment>().firstOrNull()

    private fun model(a: OnboardActivity) = ViewModelProvider(a)[UserViewModel::class.java]

    private fun settle(a: OnboardActivity) = waitUntil {
        // A viewModelScope job with no children means every request the view model started has
        // ended, so the chips and model are up to date.
        step(a)?.isResumed == true && model(a).viewModelScope.coroutineContext.job.children.none()
    }

    /**
     * Only Chip children are expected in the group. The cast fails on any other view.
     */
    private fun chips(a: OnboardActivity): List<Chip> = step(a)!!.requireView()
        .findViewById<ChipGroup>(R.id.languageGroupList).let { g -> (0 until g.childCount).map { g.getChildAt(it) as Chip } }

    private fun sheet(a: OnboardActivity) = a.supportFragmentManager.fragments
        .filterIsInstance<StreamerLanguageTestBottomSheet>().firstOrNull()?.view

    /** Taps [chip] and waits for its test. */
    private fun tap(a: OnboardActivity, chip: Chip) {
        chip.performClick()
        // A sheet with no options, or no sheet at all, counts as zero, so the wait ends only when
        // the test's options have loaded.
        waitUntil { (sheet(a)?.findViewById<RadioGroup>(R.id.optionsGroup)?.childCount ?: 0) > 0 }
    }

    /** Sends [answer] to the open test and waits for the server's verdict. */
    private fun answer(a: OnboardActivity, answer: String) {
        val options = sheet(a)!!.findViewById<RadioGroup>(R.id.optionsGroup)
        (0 until options.childCount).map { options.getChildAt(it) as RadioButton }
            .first { it.text == answer }.performClick()
        sheet(a)!!.findViewById<View>(R.id.submitBtn).performClick()
        // The submit button is disabled while the answer is checked. When the sheet closes the
        // lookup gives null and counts as done.
        waitUntil { sheet(a)?.findViewById<View>(R.id.submitBtn)?.isEnabled ?: true }
    }

    private fun next(a: OnboardActivity) {
        step(a)!!.requireView().findViewById<View>(R.id.nextBtn).performClick()
        settle(a)
    }

    @Test
    fun listFailureShowsTheErrorAndResumeAsksAgain() {
        rule.startApp()
        val token = rule.signIn("device:lang")
        // A stale token makes the language list request fail, so the error snackbar shows and no
        // chips are built.
        SharedPref.setString(rule.app, "AUTH_TOKEN", "stale")
        val controller = start()
        val a = controller.get()
        waitUntil {
            a.window.decorView.findViewById<TextView>(com.google.android.material.R.id.snackbar_text)
                ?.text == "Session expired"
        }
        assertEquals(0, chips(a).size)

        SharedPref.setString(rule.app, "AUTH_TOKEN", token)
        // The list is requested again on resume, so putting back the real token and pausing and
        // resuming fills the chips.
        controller.pause().resume()
        settle(a)
        assertEquals(
            listOf("Hindi (हिन्दी)", "English (English)", "Tamil (தமிழ்)", "Telugu (తెలుగు)",
                "Bengali (বাংলা)", "Marathi (मराठी)", "Kannada (ಕನ್ನಡ)"),
            chips(a).map { it.text.toString() })
    }

    @Test
    fun aChipIsCheckedOnlyWhenItsTestPasses() {
        val a = open()
        val hindi = chips(a)[0]
        tap(a, hindi)

        // A wrong answer keeps the sheet open with test_failed, leaves the chip unchecked and adds
        // no language.
        answer(a, "आग")
        assertEquals(a.getString(R.string.test_failed),
            sheet(a)!!.findViewById<TextView>(R.id.resultText).text.toString())
        assertFalse(hindi.isChecked)
        assertEquals(listOf<Int>(), model(a).onBoardModel.languages)

        // The right answer closes the sheet, checks the chip and records language 1.
        answer(a, "पानी")
        assertNull(sheet(a))
        assertTrue(hindi.isChecked)
        assertEquals(listOf(1), model(a).onBoardModel.languages)

        // The page's view built again, as when the pager comes back to it, keeps the choice
        val step = step(a)!!
        // Detaching and attaching rebuilds the fragment's view. The chip must be checked again
        // from the model.
        a.supportFragmentManager.beginTransaction().detach(step).commitNow()
        a.supportFragmentManager.beginTransaction().attach(step).commitNow()
        settle(a)
        assertTrue(chips(a)[0].isChecked)
    }

    @Test
    fun atMostFiveLanguagesAndUncheckingFreesASlot() {
        val a = open()
        val chips = chips(a)
        // The first five languages pass their tests, which reaches the limit of five.
        for (i in 0..4) {
            tap(a, chips[i])
            answer(a, answers[i])
        }

        // A sixth chip is refused with a toast and opens no test sheet.
        chips[5].performClick()
        settle(a)
        assertEquals("You can choose a maximum of 5 languages", latestToast())
        assertFalse(chips[5].isChecked)
        assertNull(sheet(a))

        // Unchecking removes language 1 from the model, so language 6 can then be added after its
        // test. This leaves 2 to 6.
        chips[0].performClick()
        assertFalse(chips[0].isChecked)
        tap(a, chips[5])
        answer(a, answers[5])
        assertTrue(chips[5].isChecked)
        assertEquals(listOf(2, 3, 4, 5, 6), model(a).onBoardModel.languages)
    }

    @Test
    fun aUsersNextNeedsALanguageThenSendsTheProfileAndGoesHome() {
        val a = open()
        // For a user the step's button reads save, and with no language it only shows the toast.
        assertEquals(a.getString(R.string.save), step(a)!!.requireView().findViewById<TextView>(R.id.nextBtn).text)
        next(a)
        assertEquals("Please select at least 1 language", latestToast())

        tap(a, chips(a)[0])
        answer(a, answers[0])
        next(a)
        // The profile is sent first, and going home follows when its request ends, so the test
        // waits for the started activity.
        waitUntil { shadowOf(a).peekNextStartedActivity() != null }
        assertEquals(HomeActivity::class.java.name, shadowOf(a).nextStartedActivity.component!!.className)
        assertTrue(SharedPref.getBoolean(rule.app, "APP_ACCESS"))

        // Starting onboarding again reads the saved model and the profile's languages from the
        // server.
        val later = model(start().get())
        assertEquals(listOf(1), later.onBoardModel.languages)
        assertEquals(listOf("Hindi"), later.profileLanguages.map { it.language })

        // Without the stored onboarding, as on a new install, the profile's languages start chosen
        rule.app.getSharedPreferences("app_prefs", 0).edit().remove("ONBOARD_MODEL").commit()
        val fresh = start().get()
        assertTrue(chips(fresh)[0].isChecked)
        assertEquals(listOf(1), model(fresh).onBoardModel.languages)
    }

    @Test
    fun aStreamersNextSavesWithoutSendingTheProfile() {
        // A streamer's choice is saved locally, but no profile is sent and no activity is started.
        val a = open("STREAMER")
        tap(a, chips(a)[1])
        answer(a, answers[1])
        next(a)

        val later = model(start().get())
        assertEquals(listOf(2), later.onBoardModel.languages)
        assertEquals(listOf<String>(), later.profileLanguages.map { it.language })
        assertNull(shadowOf(a).nextStartedActivity)
    }
}
