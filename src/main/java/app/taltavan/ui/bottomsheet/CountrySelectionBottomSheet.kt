/*
 * Shows a bottom sheet that lists the countries in LocalDB by two-letter code and dialing code.
 * The list loads in a coroutine tied to the view's lifecycle, so the sheet stays empty until the
 * DAO returns. A tap passes the country at that position to listener and then dismisses the sheet.
 */
package app.taltavan.ui.bottomsheet

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import androidx.lifecycle.lifecycleScope
import app.taltavan.data.model.CountryModel
import app.taltavan.databinding.SheetCountrySelectionBinding
import app.taltavan.db.LocalDB
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import dagger.hilt.android.AndroidEntryPoint
import javax.inject.Inject
import kotlinx.coroutines.launch

/**
 * Lists LocalDB's countries; picking one hands it to the listener and closes the sheet.
 */
@AndroidEntryPoint
class CountrySelectionBottomSheet : BottomSheetDialogFragment() {

    interface BottomSheetDialogListener {
        fun onBottomSheetDismissed(countryListModel: CountryModel)
    }

    @Inject
    lateinit var localDB: LocalDB

    /**
     * The caller sets this after newInstance; when it is null, a tap only dismisses.
     */
    var listener: BottomSheetDialogListener? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val binding = SheetCountrySelectionBinding.inflate(inflater, container, false)
        viewLifecycleOwner.lifecycleScope.launch {
            val countries = localDB.countryDao().allCountry()
            binding.countryList.adapter = ArrayAdapter(
                requireContext(),
                android.R.layout.simple_list_item_1,
                countries.map { "${it.code2Digit}  ${it.dialingCode}" }
            )
            // position indexes countries directly, because the adapter holds the same list in the
            // same order.
            binding.countryList.setOnItemClickListener { _, _, position, _ ->
                listener?.onBottomSheetDismissed(countries[position])
                dismiss()
            }
        }
        return binding.root
    }

    companion object {
        fun newInstance() = CountrySelectionBottomSheet()
    }
}
