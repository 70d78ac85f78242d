package app.taltavan.ui.payment

import android.app.Activity
import android.content.Intent
import android.content.ComponentName
import android.content.IntentFilter
import android.content.pm.ApplicationInfo
import android.content.pm.PackageInfo
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import app.taltavan.App
import app.taltavan.R
import app.taltavan.ServerRule
import app.taltavan.common.utils.sharedpref.SharedPref
import app.taltavan.data.model.TopUpModel
import app.taltavan.launch
import app.taltavan.ui.chat.ChatActivity
import app.taltavan.ui.chat.SupportChatActivity
import app.taltavan.ui.home.HomeActivity
import app.taltavan.ui.home.StreamerDetailActivity
import app.taltavan.ui.home.UserAccountFragment
import app.taltavan.ui.home.fragments.ChatListFragment
import app.taltavan.ui.home.fragments.HomeFragment
import app.taltavan.ui.home.fragments.SystemChatListFragment
import app.taltavan.ui.livestreaming.bottomsheet.CouponAppliedSheet
import app.taltavan.ui.misc.BlockListActivity
import app.taltavan.visibleTexts
import app.taltavan.waitUntil
import com.google.gson.Gson
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class PaymentDetailsActivityTest {
    @get:Rule
    val rule = ServerRule()
    /**
     * This is the session token of the latest signIn. The recharge-count test passes it to the
     * server.
     */
    private var token = ""

    @After
    fun lowerFlags() {
        UserAccountFragment.refresh = false; ChatActivity.refresh = false; ChatListFragment.refreshScreen = false
        StreamerDetailActivity.refresh = false; BlockListActivity.refreshScreen = false
        SupportChatActivity.refresh = false; SystemChatListFragment.refreshScreen = false; HomeFragment.resume = false
        // These statics are raised by a paid recharge and would leak into the next test.
        HomeActivity.setAppOpenForOTP(false)
    }

    private fun flags() = listOf(UserAccountFragment.refresh, ChatActivity.refresh, ChatListFragment.refreshScreen,
        StreamerDetailActivity.refresh, BlockListActivity.refreshScreen, SupportChatActivity.refresh,
        SystemChatListFragment.refreshScreen, HomeFragment.resume)

    private fun start(gst: Boolean = false, signIn: Boolean = true) {
        // The GST setting must be on the server before startApp stores it, and signIn runs first
        // so the app starts with a session.
        rule.server.settings()["NEW_GST_UI"] = gst
        if (signIn) token = rule.signIn("device:payer")
        rule.startApp()
    }

    /** Apps whose activity opens upi://pay, each named after its package. */
    private fun installUpi(vararg packages: String) = packages.forEach { p ->
        val pm = shadowOf(rule.app.packageManager)
        pm.installPackage(PackageInfo().apply {
            packageName = p
            applicationInfo = ApplicationInfo().apply { packageName = p; nonLocalizedLabel = p }
        })
        // A package must have an activity with a VIEW filter on the upi scheme to be found as a
        // UPI app. Its label is the package name, which is what the lists show.
        pm.addActivityIfNotPresent(ComponentName(p, "$p.Pay"))
        pm.addIntentFilterForActivity(ComponentName(p, "$p.Pay"), IntentFilter(Intent.ACTION_VIEW).apply {
            addCategory(Intent.CATEGORY_DEFAULT); addDataScheme("upi")
        })
    }

    private fun plan(amount: Double = 99.0, pg: Long = 1, talktime: Int = 500, type: String = "TALKTIME", days: Int = 0) =
        Gson().toJson(TopUpModel(7, pg, null, amount, talktime, 2, type, days, 0))

    private fun open(plan: String?, vararg flags: String) = launch(PaymentDetailsActivity::class.java,
        Intent().putExtra("plan", plan).apply { flags.forEach { putExtra(it, true) } }).get()

    /** Opened as a recharge screen opens it, with its payment methods shown. */
    private fun shown(plan: String, vararg flags: String) =
        open(plan, *flags).also { a -> waitUntil { a.binding.amount.text.isNotEmpty() } }

    private fun Activity.next() = shadowOf(this).nextStartedActivity
    private fun text(vararg views: TextView) = views.map { it.text.toString() }
    private fun children(v: ViewGroup) = (0 until v.childCount).map { v.getChildAt(it) }
    /**
     * This does a depth-first search for the first TextView whose text is exactly t, and gives
     * null if none is found.
     */
    private fun View.withText(t: String): View? =
        if (this is TextView && text.toString() == t) this
        else (this as? ViewGroup)?.let { g -> children(g).firstNotNullOfOrNull { it.withText(t) } }

    @Suppress("DEPRECATION")
    private fun Intent.described() = component!!.shortClassName.substringAfterLast('.') + " " +
        extras!!.keySet().sorted().joinToString { "$it=${extras!!.get(it)}" }

    @Test
    fun showsTheVipPlansBreakdownAndClosesWithoutAPlan() {
        start()
        // A VIP plan lists validity and free calls, and opening with no plan closes the screen at
        // once.
        val b = shown(plan(talktime = 50, type = "VIP", days = 30)).binding

        assertEquals(listOf("Talktime", "50", "VIP validity", "30 days", "Free calls", "2", "Payable amount", "₹99"),
            visibleTexts(b.talktimeRechargeBox))
        assertEquals("₹99", b.amount.text.toString())
        assertTrue(open(null).isFinishing)
    }

    @Test
    fun gstLayoutSplitsTheAmountAndGamesShowTheirTaxes() {
        start(gst = true)
        // With the GST layout, 118 splits into ₹100.00 of recharge and ₹18.00 of GST.
        var b = shown(plan(amount = 118.0, talktime = 120)).binding
        assertEquals(listOf("₹100.00", "₹18.00", "You'll get 131 talktime, and 2 free call on this recharge."),
            text(b.rechargeAmountTxt, b.talktimeGstTxt, b.paymentBenefitDetails))
        assertFalse(b.talktimeParent.isShown || b.freeCardParent.isShown)

        // A game plan of 128 shows a ₹100.00 deposit, ₹28.00 tax and a ₹10.00 bonus taken off, so
        // you get ₹90. The talktime and coupon boxes are hidden.
        b = shown(plan(amount = 128.0, talktime = 90), "FOR_GAMES").binding
        assertEquals(listOf("₹100.00", "₹28.00", "- ₹10.00", "₹128", "₹90", "₹128"), text(b.gameDepositAmount,
            b.gameTaxes, b.gamePromotionalBonus, b.gamePayableAmount, b.youGetGameAmount, b.amount))
        assertFalse(b.talktimeRechargeBox.isShown || b.couponBox.isShown)
    }

    @Test
    fun listsTheServersMethodsCardsAndInstalledUpiApps() {
        installUpi("com.phonepe.app", "com.example.upi", "com.bharatpe.app", "net.one97.paytm",
            "com.google.android.apps.nbu.paisa.user")
        start()
        val b = shown(plan()).binding

        assertEquals(listOf("Pay in INR", "Pay in USD"), visibleTexts(b.internationalTwoTabsParent))
        assertEquals(listOf(b.upiListParent, b.cardListParent, b.bankParent, b.walletParent, b.qrParent,
            b.upiRechargeParent), children(b.parentLinearLayoutAllPayments).filter { it.isShown })
        assertEquals(listOf("Visa", "Mastercard", "Amex", "Other"), visibleTexts(b.cardRecyclerView))
        // Only three installed apps are listed, then "Others". Tapping Others at index 3 replaces
        // it with com.example.upi.
        val listed = listOf("com.google.android.apps.nbu.paisa.user", "com.phonepe.app", "net.one97.paytm")
        assertEquals(listed + "Others", visibleTexts(b.recyclerView))
        b.recyclerView.getChildAt(3).performClick()
        waitUntil { visibleTexts(b.recyclerView) == listed + "com.example.upi" }
    }

    @Test
    fun oneTabHidesTheTabsAndAnOutOfRangeTabFallsBackToTheFirst() {
        start()
        // Gateway 3 has a single currency tab, so the tab bar is hidden and only QR and bank show.
        var b = shown(plan(pg = 3)).binding
        assertFalse(b.internationalUI.isShown)
        assertEquals(listOf(b.qrParent, b.bankParent), children(b.parentLinearLayoutAllPayments).filter { it.isShown })

        // Gateway 4 asks for a tab that does not exist, so the first tab stays selected and the
        // amount stays in rupees.
        b = shown(plan(pg = 4)).binding
        assertTrue(b.chipOne.isChipIconVisible && !b.chipTwo.isChipIconVisible)
        assertEquals(View.INVISIBLE, b.conversionText.visibility)
        assertEquals("₹99", b.amount.text.toString())
    }

    @Test
    fun aUsdTabConvertsTheAmountAndPaysInUsd() {
        start()
        val a = shown(plan())
        val b = a.binding
        b.chipTwo.performClick()

        waitUntil { b.amount.text.startsWith("$") }
        // At 8400 paise per dollar, ₹99 is 99 / 84 = 1.178, which rounds to $1.18. USD leaves only
        // cards and wallets.
        assertEquals(listOf("Conversion Rate: $1 = ₹84", "$1.18", "$1.18"), text(b.conversionText, b.payableAmount, b.amount))
        assertEquals(listOf(b.cardListParent, b.walletParent), children(b.parentLinearLayoutAllPayments).filter { it.isShown })
        b.walletParent.performClick()
        assertEquals("USD", a.next().getStringExtra("currency"))
    }

    @Test
    fun moreTabsUseASpinnerAndUncachedRatesComeFromTheDatabase() {
        start()
        // Emptying the cached currencies makes the screen read rates from the local database.
        App.currencies = emptyList()
        val b = shown(plan(pg = 2)).binding
        assertTrue(b.internationalDropdownParent.isShown && !b.internationalTwoTabsParent.isShown)
        assertEquals("$1.18", b.amount.text.toString())

        // Gateway 2 has more tabs, so a spinner is shown. Entry 2 is AED at ₹22.9, and 99 / 22.9 =
        // 4.323 shows as AED 4.32.
        b.currencySelectorSpinner.setSelection(2)
        waitUntil { b.amount.text.startsWith("AED") }
        assertEquals(listOf("Conversion Rate: AED 1 = ₹22.9", "AED 4.32"), text(b.conversionText, b.amount))
        assertEquals(listOf(b.cardListParent, b.bankParent), children(b.parentLinearLayoutAllPayments).filter { it.isShown })
    }

    @Test
    fun appliesTheBestCouponAndTakesAnotherFromTheCouponScreen() {
        start()
        val a = shown(plan(amount = 499.0))
        val b = a.binding
        // A ₹499 plan gets the best coupon's 74 bonus, so 500 talktime becomes 574, and the
        // applied sheet and confetti show.
        assertEquals(listOf("(3 offers available)", "74 bonus added", "500", "574"),
            text(b.availableOffer, b.couponBonusText, b.initialTalktimeAmount, b.talktimeAmount))
        waitUntil { a.supportFragmentManager.fragments.any { it is CouponAppliedSheet } }
        val sheet = a.supportFragmentManager.fragments.first { it is CouponAppliedSheet }
        assertTrue("₹74 bonus talktime added" in visibleTexts(sheet.requireView()))
        assertTrue(b.konfettiView.isShown && !b.applyCouponButton.isShown)

        // Removing the coupon goes back to 500 and hides the bonus rows.
        b.removeCoupon.performClick()
        assertEquals("500", b.talktimeAmount.text.toString())
        assertFalse(b.bonusParent.isShown || b.initialTalktimeAmount.isShown)
        b.applyCouponButton.performClick()
        val asked = a.next()
        val coupons = launch(CouponCodeActivity::class.java, asked).get()
        waitUntil { coupons.binding.couponRv.childCount == 3 }
        coupons.binding.couponRv.getChildAt(1).findViewById<View>(R.id.applyBtn).performClick()
        // The coupon screen's result is handed back to the request that opened it, so the second
        // row's coupon gives a 49 bonus and 549.
        shadowOf(a).receiveResult(asked, shadowOf(coupons).resultCode, shadowOf(coupons).resultIntent)

        assertEquals(listOf("49 bonus added", "549"), text(b.couponBonusText, b.talktimeAmount))
        b.qrParent.performClick()
        // The chosen coupon's id goes to checkout as couponCode.
        assertEquals(1L, a.next().getLongExtra("couponCode", -1))
    }

    @Test
    fun noCouponBelowEveryMinimumNorFromTheVipScreen() {
        start()
        // A ₹99 plan still shows the offer count, but no coupon applies to it, so nothing is
        // added.
        var b = shown(plan()).binding
        assertEquals("(3 offers available)", b.availableOffer.text.toString())
        assertTrue(b.applyCouponButton.isShown && !b.bonusParent.isShown)

        // From the VIP screen there is neither a coupon nor a couponCode extra, so the default -1
        // comes back.
        val a = shown(plan(amount = 499.0), "fromVipScreen")
        assertFalse(a.binding.applyCouponButton.isShown || a.binding.bonusParent.isShown)
        a.binding.qrParent.performClick()
        assertEquals(-1L, a.next().getLongExtra("couponCode", -1))
    }

    @Test
    fun eachMethodOpensItsCheckoutAndOnlyAPaidOneCountsAsARecharge() {
        installUpi("com.phonepe.app")
        start()
        rule.server.setRechargeCount(token, 1)
        HomeActivity.setAppOpenForOTP(true)
        var a = shown(plan(amount = 499.0))
        val b = a.binding
        val opened = listOf(b.qrParent, b.bankParent, b.walletParent, b.cardRecyclerView.getChildAt(0),
            b.recyclerView.getChildAt(0), b.upiRechargeParent).map { it.performClick(); a.next() }
        // couponCode 3 is the coupon applied by default for ₹499. The screenshot method gets
        // payableAmount rather than a gateway id.
        val common = "couponCode=3, currency=INR"
        assertEquals(listOf(
            "QRPaymentActivity $common, paymentMethod=QR_CODE, topUpId=7, upiPgId=1",
            "CheckoutActivity $common, paymentMethod=NETBANKING, topUpId=7, upiPgId=1",
            "CheckoutActivity $common, paymentMethod=WALLET, topUpId=7, upiPgId=1",
            "CheckoutActivity cardType=VISA, $common, paymentMethod=CARD, topUpId=7, upiPgId=1",
            "UPICheckoutActivity appName=com.phonepe.app, $common, packageName=com.phonepe.app, paymentMethod=UPI, topUpId=7, upiPgId=1",
            "ScreenshotUpiActivity $common, payableAmount=₹499, paymentMethod=SCREENSHOT, topUpId=7"
        ), opened.map { it.described() })

        // The checkout stand-in answers unpaid: the screen closes and nothing counts as paid.
        val checkout = Robolectric.buildActivity(QRPaymentActivity::class.java, opened[0]).setup().get()
        // An unpaid result closes the screen as cancelled and leaves every refresh flag and
        // FIRST_RECHARGE_DONE unset.
        shadowOf(a).receiveResult(opened[0], shadowOf(checkout).resultCode, null)
        assertTrue(a.isFinishing)
        assertEquals(Activity.RESULT_CANCELED, shadowOf(a).resultCode)
        assertEquals(List(8) { false }, flags())
        assertFalse(SharedPref.getBoolean(a, "FIRST_RECHARGE_DONE"))

        a = shown(plan())
        a.binding.bankParent.performClick()
        // RESULT_OK closes the screen as paid, raises all eight flags and marks the first
        // recharge.
        shadowOf(a).receiveResult(a.next(), Activity.RESULT_OK, null)
        assertTrue(a.isFinishing)
        assertEquals(Activity.RESULT_OK, shadowOf(a).resultCode)
        assertEquals(List(8) { true }, flags())
        assertTrue(SharedPref.getBoolean(a, "FIRST_RECHARGE_DONE"))
        // A paid recharge also clears openedForOtp, which was set before the screen opened.
        waitUntil { !HomeActivity.openedForOtp }
    }

    @Test
    fun aFailureShowsASnackbarWhoseRetryAsksAgain() {
        // With no session the first load fails with a snackbar.
        start(signIn = false)
        val a = open(plan())
        waitUntil { "Sign-in required" in visibleTexts(a.window.decorView) }

        rule.signIn("device:payer")
        // Retry after signIn loads the plan's methods.
        a.window.decorView.withText("Retry")!!.performClick()
        waitUntil { a.binding.amount.text.isNotEmpty() }
        assertTrue(a.binding.walletParent.isShown)
    }
}
