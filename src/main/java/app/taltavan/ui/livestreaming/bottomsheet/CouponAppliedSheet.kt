/*
 * Shows a sheet with the bonus talktime a coupon added, read from the "bonus" argument that
 * newInstance sets.
 */
package app.taltavan.ui.livestreaming.bottomsheet

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import app.taltavan.common.utils.extensions.formatByNumberRupee
import app.taltavan.databinding.SheetCouponAppliedBinding
import com.google.android.material.bottomsheet.BottomSheetDialogFragment

/**
 * Tells the user how much bonus talktime the applied coupon adds.
 */
class CouponAppliedSheet : BottomSheetDialogFragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val binding = SheetCouponAppliedBinding.inflate(inflater, container, false)
        // requireArguments throws if the sheet was built without newInstance; the arguments Bundle
        // is restored with the fragment, so the bonus survives recreation.
        val bonus = requireArguments().getInt(BONUS)
        binding.bonusText.text = "${bonus.formatByNumberRupee(true)} bonus talktime added"
        return binding.root
    }

    companion object {
        private const val BONUS = "bonus"

        fun newInstance(bonus: Int) = CouponAppliedSheet().apply {
            arguments = Bundle().apply { putInt(BONUS, bonus) }
        }
    }
}
