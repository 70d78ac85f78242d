/*
 * Runs one language test for a streamer in a bottom sheet. newInstance stores the language id in
 * the arguments. onCreateView loads the question and adds one radio button per option, and submit
 * sends the checked option's text. Both server calls go through serverStep, which shows progress
 * and turns an exception into a message in resultText. Only a passed result calls
 * testPassedCallback and dismisses the sheet.
 */
package app.taltavan.ui.bottomsheet

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RadioButton
import androidx.lifecycle.lifecycleScope
import app.taltavan.R
import app.taltavan.data.model.LanguageTestAnswer
import app.taltavan.data.model.bodyOrThrow
import app.taltavan.databinding.SheetLanguageTestBinding
import app.taltavan.service.ApiService
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import dagger.hilt.android.AndroidEntryPoint
import javax.inject.Inject
import kotlinx.coroutines.launch
import timber.log.Timber

/**
 * Tests one language: shows the server's question, sends the chosen answer, and calls the passed
 * callback only when the server says it passes. A fail says so and keeps the sheet open.
 */
@AndroidEntryPoint
class StreamerLanguageTestBottomSheet : BottomSheetDialogFragment() {
    @Inject
    lateinit var apiService: ApiService

    /**
     * This is a plain field, so it must be set on this instance before the test is passed; when it
     * is null, a pass only dismisses.
     */
    private var testPassedCallback: (() -> Unit)? = null
    private var _binding: SheetLanguageTestBinding? = null
    /**
     * This is valid only between onCreateView and onDestroyView.
     */
    private val binding get() = _binding!!

    fun setTestPassedCallback(callback: () -> Unit) {
        testPassedCallback = callback
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        _binding = SheetLanguageTestBinding.inflate(inflater, container, false)
        val languageId = requireArguments().getLong(LANGUAGE_ID)
        // Submit stays off until the options arrive, so nothing can be submitted against an empty
        // group.
        binding.submitBtn.isEnabled = false
        binding.submitBtn.setOnClickListener { submit(languageId) }
        serverStep {
            val test = apiService.getLanguageTest(languageId).bodyOrThrow()
            binding.questionText.text = test.question
            for (option in test.options) {
                binding.optionsGroup.addView(RadioButton(requireContext()).apply {
                    // A generated id lets checkedRadioButtonId and findViewById find the chosen
                    // button in submit.
                    id = View.generateViewId()
                    text = option
                })
            }
            binding.submitBtn.isEnabled = true
        }
        return binding.root
    }

    private fun submit(languageId: Long) {
        // With no option checked, checkedRadioButtonId is View.NO_ID, findViewById returns null,
        // and the tap is ignored.
        val checked = binding.optionsGroup.findViewById<RadioButton>(binding.optionsGroup.checkedRadioButtonId)
            ?: return
        // Submit is disabled while the answer is in flight so it cannot be sent twice; the fail
        // branch and serverStep's catch both turn it back on.
        binding.submitBtn.isEnabled = false
        serverStep {
            val result = apiService.submitLanguageTest(languageId, LanguageTestAnswer(checked.text.toString()))
                .bodyOrThrow()
            if (result.passed) {
                testPassedCallback?.invoke()
                dismiss()
            } else {
                binding.resultText.text = getString(R.string.test_failed)
                binding.resultText.visibility = View.VISIBLE
                binding.submitBtn.isEnabled = true
            }
        }
    }

    /**
     * Runs a server step with the progress shown; a failure shows its reason in resultText.
     */
    private fun serverStep(step: suspend () -> Unit) {
        viewLifecycleOwner.lifecycleScope.launch {
            binding.progress.visibility = View.VISIBLE
            try {
                step()
            } catch (e: Exception) {
                Timber.e(e)
                // A null message leaves resultText empty.
                binding.resultText.text = e.message
                binding.resultText.visibility = View.VISIBLE
                binding.submitBtn.isEnabled = true
            }
            // This is null-safe because a passed test dismisses the sheet, and once onDestroyView
            // clears _binding there is no view left to hide.
            _binding?.progress?.visibility = View.GONE
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        _binding = null
    }

    companion object {
        private const val LANGUAGE_ID = "languageId"

        fun newInstance(languageId: Long) = StreamerLanguageTestBottomSheet().apply {
            arguments = Bundle().apply { putLong(LANGUAGE_ID, languageId) }
        }
    }
}
