/*
 * Writes one payable-amount string into both the payableAmount and amount views on the payment
 * details screen.
 */
package app.taltavan.ui.payment

class PaymentDetailsPayableAmountUpdater(
    private val activity: PaymentDetailsActivity,
    private val payableAmountText: String
) {

    fun update() {
        activity.binding.payableAmount.text = payableAmountText
        activity.binding.amount.text = payableAmountText
    }
}
