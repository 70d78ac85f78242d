/*
 * Applies the view model's account events to the coupon screen by toggling the progress view and
 * the empty-coupon message and filling the list. Both success kinds end in
 * CouponCodeActivity.sortAndAddItems. The success branches only ever show the empty message, so
 * Loading is what hides it again before the next load.
 */
package app.taltavan.ui.payment

import android.view.View

import app.taltavan.ui.home.AccountViewModel

import kotlinx.coroutines.flow.FlowCollector

import timber.log.Timber

class CouponCodeActivityEventCollector(
    private val activity: CouponCodeActivity
) : FlowCollector<AccountViewModel.AccountEvent> {

    override suspend fun emit(value: AccountViewModel.AccountEvent) {
        when (value) {
            is AccountViewModel.AccountEvent.PaymentMethodSuccess -> {
                activity.binding.progress.visibility = View.GONE
                // Null and empty lists both show the message, but a non-null list is still passed
                // on below even when it is empty.
                if (value.methods.discountCoupons.isNullOrEmpty()) {
                    activity.binding.noCouponText.visibility = View.VISIBLE
                }
                value.methods.discountCoupons?.let { activity.sortAndAddItems(it) }
            }

            is AccountViewModel.AccountEvent.PaymentMethodInternationalSuccess -> {
                activity.binding.progress.visibility = View.GONE
                val indexToFetch = value.data.highlightedContentIndex
                // Falls back to the first entry when the highlighted index is out of range
                val index = if (indexToFetch >= value.data.content.size) 0 else indexToFetch
                // Example: with three entries, a highlighted index of 3 or more reads entry 0.
                val methods = value.data.content[index]

                if (methods.discountCoupons.isNullOrEmpty()) {
                    activity.binding.noCouponText.visibility = View.VISIBLE
                }
                methods.discountCoupons?.let { activity.sortAndAddItems(it) }
            }

            is AccountViewModel.AccountEvent.Loading -> {
                activity.binding.progress.visibility = View.VISIBLE
                activity.binding.noCouponText.visibility = View.GONE
            }

            is AccountViewModel.AccountEvent.Failure -> {
                activity.binding.progress.visibility = View.GONE
                // Failure leaves any listed coupons in place and shows no message; the error goes
                // only to the log.
                activity.binding.noCouponText.visibility = View.GONE
                Timber.e("Error: ${value.error}")
            }

            else -> Unit
        }
    }
}
