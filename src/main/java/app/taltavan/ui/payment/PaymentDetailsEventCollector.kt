/*
 * Applies the view model's account events to the payment details screen. Payment-method results go
 * to the activity's handlers. The apply-coupon button and coupon list are offered only when the
 * intent lacks fromVipScreen; when that flag is set, any coupon selection is cleared instead. A
 * Success event sends analytics keyed on the user's recharge count, and a failure shows a snackbar
 * using the activity's action.
 */
package app.taltavan.ui.payment

import android.view.View

import app.taltavan.common.utils.helper_functions.AnalyticsHelper
import app.taltavan.ui.home.AccountViewModel
import app.taltavan.ui.home.HomeActivity

import kotlinx.coroutines.flow.FlowCollector

import timber.log.Timber

class PaymentDetailsEventCollector(
    private val activity: PaymentDetailsActivity
) : FlowCollector<AccountViewModel.AccountEvent> {

    override suspend fun emit(value: AccountViewModel.AccountEvent) {
        when (value) {
            is AccountViewModel.AccountEvent.PaymentMethodSuccess -> {
                activity.binding.progress.visibility = View.GONE
                // A null or empty method list skips handlePaymentMethods, but the coupon handling
                // below still runs.
                if (!value.methods.paymentMethods.isNullOrEmpty()) {
                    activity.handlePaymentMethods(
                        value.methods.paymentMethods,
                        value.methods.cardTypes,
                        value.methods.excludedApps
                    )
                }

                if (!activity.intent.getBooleanExtra("fromVipScreen", false)) {
                    // This return ends handling of this event only, and the button keeps whatever
                    // visibility it already had.
                    if (value.methods.discountCoupons.isNullOrEmpty()) return
                    activity.binding.applyCouponButton.visibility = View.VISIBLE
                    activity.applyCoupon(value.methods.discountCoupons)
                } else {
                    // The coupon code, id -1 and bonus 0 are reset so that no earlier coupon
                    // selection stays applied on this screen.
                    activity.viewModel.couponCode = null
                    activity.couponCodeId = -1
                    activity.bonusAmountVar = 0
                }
            }

            is AccountViewModel.AccountEvent.PaymentMethodInternationalSuccess -> {
                activity.binding.progress.visibility = View.GONE
                val indexToFetch = value.data.highlightedContentIndex
                // Falls back to the first entry when the highlighted index is out of range
                val index = if (indexToFetch >= value.data.content.size) 0 else indexToFetch
                val methods = value.data.content[index]
                // The data is stored on the view model first, and handleInternationalUI receives
                // that stored value; value.data is used only if it reads back null.
                activity.viewModel.paymentMethodsData = value.data
                activity.handleInternationalUI(activity.viewModel.paymentMethodsData ?: value.data)

                if (!activity.intent.getBooleanExtra("fromVipScreen", false)) {
                    if (methods.discountCoupons.isNullOrEmpty()) return
                    activity.binding.applyCouponButton.visibility = View.VISIBLE
                    activity.applyCoupon(methods.discountCoupons)
                } else {
                    activity.viewModel.couponCode = null
                    activity.couponCodeId = -1
                    activity.bonusAmountVar = 0
                }
            }

            is AccountViewModel.AccountEvent.Success -> {
                activity.binding.progress.visibility = View.GONE
                // Only counts 1 and 2 send an event, and the first also clears HomeActivity's
                // app-open-for-OTP flag.
                if (value.data.user.rechargeCount == 1) {
                    AnalyticsHelper.sendEvent("firstRecharge", activity)
                    HomeActivity.setAppOpenForOTP(false)
                } else if (value.data.user.rechargeCount == 2) {
                    AnalyticsHelper.sendEvent("secondRecharge", activity)
                }
            }

            is AccountViewModel.AccountEvent.Loading -> {
                activity.binding.progress.visibility = View.VISIBLE
            }

            is AccountViewModel.AccountEvent.Failure -> {
                activity.binding.progress.visibility = View.GONE
                Timber.e("Error: ${value.error}")
                // Unlike the coupon screen, this screen shows the failure to the user as well as
                // logging it.
                activity.showSnackbar(value.error, activity.snackbarAction())
            }

            else -> Unit
        }
    }
}
