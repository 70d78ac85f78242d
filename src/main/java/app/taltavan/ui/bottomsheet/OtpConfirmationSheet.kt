/*
 * Shows a sheet with an SMS button and a WhatsApp button; each one dismisses the sheet and passes
 * its SMS_TYPE to the callback given at construction.
 */
package app.taltavan.ui.bottomsheet

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import app.taltavan.common.utils.Constants.SMS_TYPE
import app.taltavan.databinding.SheetOtpConfirmationBinding
import com.google.android.material.bottomsheet.BottomSheetDialogFragment

/**
 * Asks how the login code should be sent and hands the choice to onMediumSelected.
 */
class OtpConfirmationSheet(
    private val onMediumSelected: (SMS_TYPE) -> Unit
) : BottomSheetDialogFragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val binding = SheetOtpConfirmationBinding.inflate(inflater, container, false)
        binding.smsBtn.setOnClickListener { select(SMS_TYPE.SMS) }
        binding.whatsAppBtn.setOnClickListener { select(SMS_TYPE.WHATSAPP) }
        return binding.root
    }

    private fun select(medium: SMS_TYPE) {
        // Either button ends the sheet here, so no choice leaves it open.
        dismiss()
        onMediumSelected(medium)
    }
}
