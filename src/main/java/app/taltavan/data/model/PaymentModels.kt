/*
 * Data shapes for the recharge and payment screens, from coupons and plans to the tiles that the
 * payment adapters show.
 */
package app.taltavan.data.model

import android.graphics.drawable.Drawable

/**
 * minRechargeAmount is compared with CouponAdapter.topUpAmount to enable Apply, and it is shown
 * with the rupee sign.
 */
data class CouponCodeModel(
    val id: Long,
    val bonusPercentage: Int,
    val minRechargeAmount: Int,
    /** "yyyy-MM-dd HH:mm:ss", India time. */
    val expiry: String
)

/**
 * A recharge plan as the recharge screen hands it over (JSON extra "plan").
 */
data class TopUpModel(
    val id: Long,
    val upiPgId: Long,
    val couponCode: Long?,
    val amount: Double,
    val talktime: Int,
    val freeCards: Int,
    val topupType: String,
    val validity: Int,
    val extra: Int
)

/**
 * The payment methods of one currency tab.
 */
data class PaymentMethodsModel(
    val title: String?,
    val currency: String?,
    val paymentMethods: ArrayList<String>?,
    val cardTypes: ArrayList<String>?,
    val excludedApps: ArrayList<ExcludedApp>?,
    val discountCoupons: ArrayList<CouponCodeModel>?
)

/**
 * Each entry in content is one currency tab's PaymentMethodsModel.
 */
data class PaymentMethodsInternational(
    val content: ArrayList<PaymentMethodsModel>,
    val highlightedContentIndex: Int,
    val showTabs: Boolean
)

data class ExcludedApp(
    val packageId: String
)

enum class UpiType {
    SECONDARY, OTHER
}

/**
 * The icon and name are nullable, and TileAdapter shows whatever they hold, including nothing.
 */
data class UPIApp(
    val icon: Drawable?,
    val name: String?,
    val packageName: String?,
    val upiType: UpiType
)

/**
 * Unlike UPIApp, a card's name is never null.
 */
data class CardApp(
    val icon: Drawable?,
    val name: String,
    val cardType: String
)
