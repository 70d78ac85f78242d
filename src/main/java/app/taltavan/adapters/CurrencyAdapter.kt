/*
 * Feeds PaymentMethodsModel tabs to a Spinner. Both the closed view and the dropdown rows pass
 * through titled, which replaces ArrayAdapter's toString text with the tab's title or, when the
 * title is missing, its currency.
 */
package app.taltavan.adapters

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.TextView
import app.taltavan.data.model.PaymentMethodsModel

/**
 * The currency tabs in a Spinner, each shown by its title.
 */
class CurrencyAdapter(
    context: Context,
    content: List<PaymentMethodsModel>
) : ArrayAdapter<PaymentMethodsModel>(context, android.R.layout.simple_spinner_item, content) {

    init {
        setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
    }

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View =
        titled(super.getView(position, convertView, parent), position)

    override fun getDropDownView(position: Int, convertView: View?, parent: ViewGroup): View =
        titled(super.getDropDownView(position, convertView, parent), position)

    /**
     * The simple_spinner layouts that the super calls inflate have a TextView as their root, which
     * is why the cast holds. If both title and currency are null, the text is set to null and the
     * row shows empty.
     */
    private fun titled(view: View, position: Int): View {
        val item = getItem(position)
        (view as TextView).text = item?.title ?: item?.currency
        return view
    }
}
