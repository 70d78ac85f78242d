/*
 * Shows the checkout screen for one top-up plan passed in as JSON, lets the user pick a currency
 * and a payment method, and launches the matching payment screen. onCreate reads preferences,
 * fills the price breakdown from the plan and asks the view model for the allowed payment methods;
 * the reply arrives on accountEvent and goes to PaymentDetailsEventCollector. Currency tabs or the
 * spinner call refreshPaymentMethodsOnTabChange, which rebuilds the method rows and the payable
 * amount, converting from rupees when the tab's currency is not INR. A coupon sets couponCodeId
 * and the view model's couponCode, which every launched payment screen receives. Payment results
 * come back through the activity-result launchers, which flag other screens for refresh and close
 * this one.
 */
package app.taltavan.ui.payment

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.content.pm.ResolveInfo
import android.graphics.Typeface
import android.net.Uri
import android.os.Bundle
import android.text.SpannableString
import android.text.style.ForegroundColorSpan
import android.text.style.StyleSpan
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.view.WindowManager
import android.widget.AdapterView
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.activity.viewModels
import androidx.appcompat.widget.Toolbar
import androidx.core.content.ContextCompat
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import app.taltavan.adapters.CardAppAdapter
import app.taltavan.adapters.CurrencyAdapter
import app.taltavan.adapters.UPIAppAdapter
import app.taltavan.common.utils.extensions.capitalizeFirstLetter
import app.taltavan.common.utils.extensions.formatByNumber2Decimal
import app.taltavan.common.utils.extensions.formatByNumber2DecimalRupee
import app.taltavan.common.utils.extensions.formatByNumberDecimalAndRemoveTrailingZeros
import app.taltavan.common.utils.extensions.formatByNumberDecimalRupee
import app.taltavan.common.utils.extensions.formatByNumberRupee
import app.taltavan.common.utils.extensions.toast
import app.taltavan.common.utils.helper_functions.AnalyticsHelper
import app.taltavan.common.utils.sharedpref.SharedPref
import app.taltavan.data.model.CardApp
import app.taltavan.data.model.CouponCodeModel
import app.taltavan.data.model.CurrencyConversionResult
import app.taltavan.data.model.ExcludedApp
import app.taltavan.data.model.PaymentMethodsInternational
import app.taltavan.data.model.TopUpModel
import app.taltavan.data.model.UPIApp
import app.taltavan.data.model.UpiType
import app.taltavan.databinding.ActivityPaymentDetailsBinding
import app.taltavan.db.LocalDB
import app.taltavan.ui.home.AccountViewModel
import app.taltavan.ui.home.BaseActivity
import app.taltavan.ui.home.StreamerDetailActivity
import app.taltavan.ui.home.UserAccountFragment
import app.taltavan.ui.home.fragments.ChatListFragment
import app.taltavan.ui.home.fragments.HomeFragment
import app.taltavan.ui.home.fragments.SystemChatListFragment
import app.taltavan.ui.livestreaming.bottomsheet.CouponAppliedSheet
import app.taltavan.ui.misc.BlockListActivity
import app.taltavan.ui.chat.ChatActivity
import app.taltavan.ui.chat.SupportChatActivity
import app.taltavan.App
import app.taltavan.R
import com.google.android.flexbox.FlexDirection
import com.google.android.flexbox.FlexboxLayoutManager
import com.google.android.flexbox.JustifyContent
import com.google.android.material.snackbar.Snackbar
import com.google.gson.Gson
import dagger.hilt.android.AndroidEntryPoint
import javax.inject.Inject
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import nl.dionsegijn.konfetti.core.Party
import nl.dionsegijn.konfetti.core.Position
import nl.dionsegijn.konfetti.core.emitter.Emitter
import timber.log.Timber
import java.util.ArrayList
import java.util.concurrent.TimeUnit
import kotlin.math.abs
import kotlin.math.min

/**
 * Hilt injects localDB during super.onCreate, so it is ready before any currency conversion runs.
 */
@AndroidEntryPoint
class PaymentDetailsActivity : BaseActivity<ActivityPaymentDetailsBinding>() {

    /**
     * Refreshed from SharedPref each time getTopUpPlan runs.
     */
    private var isPhonePe = false
    private var isRazorPay = false
    private var isEaseBuzz = false
    private lateinit var toolbar: Toolbar
    private var adapter: UPIAppAdapter? = null
    /**
     * Set by getUPIAppList; handlePaymentMethods reads it right after refilling the UPI list to
     * decide whether the UPI section shows.
     */
    private var upiAppAvailable = false
    private var cardAppAdapter: CardAppAdapter? = null
    val viewModel: AccountViewModel by viewModels()
    /**
     * Package name to priority, refilled by getUpiApps; a lower number sorts first and also gives
     * the insertion index in getUPIAppList.
     */
    private val upiAppsUpi = HashMap<String, Int>()
    /**
     * Card type to priority, refilled by getCards; lower numbers sort first in getCardsList.
     */
    private val cardsMap = HashMap<String, Int>()
    /**
     * Package IDs to hide from the UPI list, rebuilt for each tab in handlePaymentMethods; only
     * the keys are read.
     */
    private val excludedApps = HashMap<String, String>()

    /**
     * -1 means no coupon chosen here; getTopUpPlan copies it over the plan's coupon code only when
     * it is not -1, and the remove-coupon button resets it.
     */
    var couponCodeId: Long = -1
    /**
     * Coupon bonus in rupees, added to the talktime in the benefit sentence that prefillData
     * builds; reset to 0 when the coupon is removed.
     */
    var bonusAmountVar = 0
    /**
     * Whole-number percentage from the coupon screen or from the best offer picked by applyCoupon.
     */
    private var bonusPercentage = 0

    /**
     * Shared by the QR, bank, wallet, card and UPI app screens: RESULT_OK records a full success,
     * and this screen finishes whatever the result. Registered as a property initializer because
     * the Activity Result API requires registration before the activity reaches STARTED.
     */
    private var launcher: ActivityResultLauncher<Intent> =
        registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
            if (result.resultCode == Activity.RESULT_OK) {
                paymentSuccess(true)
            }
            finish()
        }

    override fun inflateLayout(layoutInflater: LayoutInflater): ActivityPaymentDetailsBinding {
        return ActivityPaymentDetailsBinding.inflate(layoutInflater)
    }

    /**
     * Called once a coupon is chosen, from the coupon screen or by applyCoupon; it needs
     * lastPayableAmount and finalAmountBeforeCouponBonus from prefillData, so it gives a zero
     * bonus before a plan is filled in.
     */
    private fun setUpCouponAppliedUI() {
        binding.bonusParent.visibility = View.VISIBLE
        binding.applyCouponButton.visibility = View.GONE
        // Integer arithmetic drops the fraction: 10 percent of a 499 plan gives 10 * 499 / 100 =
        // 49.
        val bonusAmount = bonusPercentage * lastPayableAmount / 100
        // Stored so a later prefillData run includes the bonus in the benefit sentence.
        bonusAmountVar = bonusAmount
        binding.couponBonusText.text = "${
            bonusAmount.formatByNumberRupee()
        } bonus added"

        // The talktime before the bonus stays visible next to the new total.
        binding.initialTalktimeAmount.visibility = View.VISIBLE
        binding.initialTalktimeAmount.text =
            finalAmountBeforeCouponBonus.formatByNumberRupee()
        // Example: plan talktime 550 plus a bonus of 49 shows 599.
        val newTalktimeINT = finalAmountBeforeCouponBonus + bonusAmount
        binding.talktimeAmount.text = newTalktimeINT.formatByNumberRupee()
        Timber.d("initial amount = $finalAmountBeforeCouponBonus\n coupon bonus amount = $bonusAmount")
        viewModel.couponCode = couponCodeId
       // With the new GST layout the plan is filled in again so the benefit sentence includes
       // bonusAmountVar; couponCodeId is already set, so getTopUpPlan keeps it on the view model.
       if(newGstUI) getTopUpPlan()
        showCouponAddedDialog(bonusAmount)
    }

    /**
     * Used only for the screenshot flow; success here raises the refresh flags but, unlike
     * launcher, does not set RESULT_OK or the first-recharge flag.
     */
    private var upiLauncher: ActivityResultLauncher<Intent> =
        registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
            if (result.resultCode == Activity.RESULT_OK) {
                paymentSuccess()
            }
            finish()
        }


    /**
     * Sets static refresh flags on the other screens so they reload after a payment. With
     * resultSuccess it also stores FIRST_RECHARGE_DONE, sends the plus499 event when is499Plus
     * holds, reloads user details and returns RESULT_OK to the caller.
     */
    private fun paymentSuccess(resultSuccess: Boolean = false) {
        UserAccountFragment.refresh = true
        ChatActivity.refresh = true
        ChatListFragment.refreshScreen = true
        StreamerDetailActivity.refresh = true
        BlockListActivity.refreshScreen = true
        SupportChatActivity.refresh = true
        SystemChatListFragment.refreshScreen = true
        HomeFragment.resume = true
        if (resultSuccess) {
            SharedPref.setBoolean(this, "FIRST_RECHARGE_DONE", true)
            if (viewModel.is499Plus)
                AnalyticsHelper.sendEvent("plus499", this)
            viewModel.getUserDetails()
            setResult(Activity.RESULT_OK)
        }
    }

    /**
     * True for a game plan; it switches the layout in initViews and the price breakdown in
     * getTopUpPlan, and survives recreation through onSaveInstanceState.
     */
    private var forGames: Boolean = false
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setWindowFlag(this, WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS, false)
        window.statusBarColor = ContextCompat.getColor(this, R.color.home_screen_color)

        // A saved state takes priority over the intent extra; with neither it is false.
        forGames = savedInstanceState?.getBoolean("FOR_GAMES")
            ?: intent?.getBooleanExtra("FOR_GAMES", false) ?: false
        // Order matters: preferences must be read before getTopUpPlan because prefillData reads
        // newGstUI, initViews must set toolbar before setUpToolbar uses it, and setRecycler must
        // create the adapters before any event fills them.
        assignSharedPrefValues()
        initViews()
        getTopUpPlan()
        setUpToolbar()
        observeEvent()
        // Starts the payment-methods request; its result comes back through the collector set up
        // in observeEvent.
        refresh()
        onClicks()
    }

    private var currencyAdapter: CurrencyAdapter? = null

    /**
     * Used when a tab set has more than two entries. The spinner starts on highlightedContentIndex
     * when it is in range, and each selection sets selectedCurrency and rebuilds methods and
     * amount for that position.
     */
    private fun handleCurrencySpinner(data: PaymentMethodsInternational) {
        val contentList = data.content
        val defaultPosition = data.highlightedContentIndex
        currencyAdapter = CurrencyAdapter(this, contentList)
        binding.currencySelectorSpinner.adapter = currencyAdapter

        // Only the upper bound is checked: an index equal to the list size leaves the spinner on
        // its first item.
        if (defaultPosition <= contentList.size - 1) {
            binding.currencySelectorSpinner.setSelection(defaultPosition)
        }

        // The arrow button opens the same dropdown as tapping the spinner itself.
        binding.dropdownBtn.setOnClickListener {
            binding.currencySelectorSpinner.performClick()
        }

        binding.currencySelectorSpinner.onItemSelectedListener =
            object : AdapterView.OnItemSelectedListener {
                override fun onItemSelected(
                    parent: AdapterView<*>?,
                    view: View?,
                    position: Int,
                    id: Long
                ) {

                    val selectedPaymentMethodData = currencyAdapter?.getItem(position)
                    selectedPaymentMethodData?.let {
                        // An entry without a currency falls back to INR.
                        selectedCurrency = selectedPaymentMethodData.currency ?: "INR"
                    }

                    // refreshPaymentMethodsOnTabChange may overwrite selectedCurrency again with
                    // the converted result's code.
                    refreshPaymentMethodsOnTabChange(position)
                }

                override fun onNothingSelected(parent: AdapterView<*>?) {

                }

            }


    }

    /**
     * Mirrors the NEW_GST_UI preference; it chooses between the plain rows and the net-plus-GST
     * rows in prefillData and triggers a refill after a coupon is applied.
     */
    private var newGstUI = false

    private fun assignSharedPrefValues() {
        // Replaces the field's initial value before convertToUSDText can be reached.
        usdInPaise = 8000
        userSavedCurrencyCode =
            SharedPref.getString(this, "USER_SAVED_CURRENCY", "INR")
        newGstUI = SharedPref.getBoolean(this, "NEW_GST_UI")
        binding.newGstUiStyle.visibility = if (newGstUI) View.VISIBLE else View.GONE
    }

    /**
     * Only forGames is saved; everything else is rebuilt from the intent and the view model.
     */
    override fun onSaveInstanceState(outState: Bundle) {
        outState.putBoolean("FOR_GAMES", forGames)
        super.onSaveInstanceState(outState)
    }

    private fun setUpToolbar() {
        // A failure while installing the toolbar is logged instead of ending the screen.
        try {
            setSupportActionBar(toolbar)
            supportActionBar?.setDisplayHomeAsUpEnabled(true)
        } catch (e: Exception) {
            Timber.e(e, "setUpToolbar: Error ")
        }
    }


    private var paymentBenefitDetails = ""
    /**
     * Reads the plan from the plan extra each time it runs, so it can rebuild the screen after a
     * coupon is added or removed. A missing extra closes the screen; a plan that Gson parses to
     * null returns without changing anything.
     */
    private fun getTopUpPlan() {
        isPhonePe = SharedPref.getBoolean(this, "IS_PHONE_PE")
        isRazorPay = SharedPref.getBoolean(this, "IS_RAZORPAY")
        isEaseBuzz = SharedPref.getBoolean(this, "IS_EASE_BUZZ")
        val planJson = intent.getStringExtra("plan")
        if (planJson != null) {
            val plan = Gson().fromJson(planJson, TopUpModel::class.java) ?: return
            viewModel.setTopUpPlan(plan)
            viewModel.topUpId = plan.id
            viewModel.upiPgId = plan.upiPgId
            // The plan's coupon code is the default; a coupon chosen on this screen replaces it.
            viewModel.couponCode = plan.couponCode
            if (couponCodeId != -1L) {
                viewModel.couponCode = couponCodeId
            }
            if (forGames) {
                prefillGameData(plan)
            } else {
                prefillData(plan)
            }
        } else {
            finish()
        }
    }

    /**
     * Splits the plan amount by the factor 1.28: a 128 plan shows 100.00 as deposit and 28.00 as
     * taxes. The promotional bonus is talktime minus that deposit, so talktime 150 gives 50.00,
     * while talktime 90 shows a minus sign before 10.00.
     */
    private fun prefillGameData(plan: TopUpModel) {

        val amountBeforeGst = plan.amount / 1.28
        val taxes = plan.amount - amountBeforeGst
        val finalAmount = plan.amount
        // Game plans set only this amount; lastPayableAmount and the talktime fields keep their
        // earlier values.
        payableAmountINT = plan.amount
        val gameAmount = plan.talktime
        val promotionalAmount = gameAmount - amountBeforeGst

        binding.gameDepositAmount.text =
            amountBeforeGst.formatByNumber2DecimalRupee(true)
        binding.gameTaxes.text = taxes.formatByNumber2DecimalRupee(true)
        binding.gamePayableAmount.text = finalAmount.toInt().formatByNumberRupee(true)
        binding.youGetGameAmount.text = gameAmount.formatByNumberRupee(true)

        if (promotionalAmount >= 0) {
            binding.gamePromotionalBonus.text = promotionalAmount.formatByNumber2DecimalRupee(true)
        } else {
            binding.gamePromotionalBonus.text =
                "- ${abs(promotionalAmount).formatByNumber2DecimalRupee(true)}"
        }


    }

    private fun prefillData(plan: TopUpModel) {
        // Keeps the raw plan numbers; payableAmountINT is the rupee amount later shown or
        // converted per tab.
        initialTalktimeAmountINT = plan.amount
        talktimeAmountINT = plan.talktime.toDouble()
        payableAmountINT = plan.amount

        val talktimeAmount = plan.talktime.formatByNumberRupee()
        val rechargeAmountINR = plan.amount.formatByNumberDecimalRupee(true)
        val rechargeAmountINRWithoutRupeeSymbol =
            plan.amount.formatByNumberDecimalRupee()
        binding.freeCards.text = plan.freeCards.toString()
        binding.talktimeAmount.text = talktimeAmount
        binding.initialTalktimeAmount.text = rechargeAmountINRWithoutRupeeSymbol
        // Passed on to the screenshot screen as its payableAmount extra.
        viewModel.payableAmount = rechargeAmountINR

        // Old layout: the talktime row for TALKTIME plans, otherwise the VIP validity row plus
        // talktime only when the plan has some. New layout: only the recharge and GST rows.
        if (!newGstUI) {
            binding.rechargeAmountParent.visibility = View.GONE
            binding.talktimeGstParent.visibility = View.GONE
            if (plan.topupType == "TALKTIME") {
                binding.talktimeParent.visibility = View.VISIBLE
                binding.vipParent.visibility = View.GONE
            } else {
                binding.vipValidity.text = "${plan.validity} ${this.getString(R.string.days)}"
                binding.talktimeParent.visibility =
                    if (plan.talktime > 0) View.VISIBLE else View.GONE
                binding.vipParent.visibility = View.VISIBLE
            }
        } else {
            binding.talktimeParent.visibility = View.GONE
            binding.freeCardParent.visibility = View.GONE
            binding.vipParent.visibility = View.GONE
            binding.rechargeAmountParent.visibility = View.VISIBLE
            binding.talktimeGstParent.visibility = View.VISIBLE
        }

        //INDIA TAX 18%
        val taxValue = 18

        // Backs out an 18 percent tax: a 118 plan gives 10000 * 118 / 118 / 100.0 = 100.0 net and
        // (11800 - 10000) / 100.0 = 18.0 GST. GST is the plan amount minus the net part, so the
        // two add up to the plan amount.
        val netRechargeAmount = ((10000 * plan.amount)/ (100 + taxValue))/ 100.0
        val gstOnRechargeAmount = ((plan.amount * 100) - (100 * netRechargeAmount)) / 100.0

        binding.rechargeAmountTxt.text = netRechargeAmount.formatByNumber2DecimalRupee(true)
        binding.talktimeGstTxt.text = gstOnRechargeAmount.formatByNumber2DecimalRupee(true)
        // bonusAmountVar is 0 until a coupon is applied, so the first fill shows plain talktime.
        val talktimeToUse = plan.talktime + bonusAmountVar
        val talktimeAmountWithCouponBonus: String =
            talktimeToUse.formatByNumberRupee()

        // TALKTIME plans mention free calls only when freeCards is not 0; other plans lead with
        // the VIP days, add talktime only when it is above 0 and free calls only when freeCards is
        // not 0.
        paymentBenefitDetails = if (plan.topupType == "TALKTIME") {
            val details = if (plan.freeCards != 0) {
                "You'll get $talktimeAmountWithCouponBonus talktime, and ${plan.freeCards} free call on this recharge."
            } else {
                "You'll get $talktimeAmountWithCouponBonus talktime on this recharge."
            }
            details
        } else {
            val vipValidity = "${plan.validity} ${this.getString(R.string.days)}"
            val details = if (plan.talktime > 0) {
                if (plan.freeCards != 0) {
                    "You'll get $vipValidity of VIP membership, $talktimeAmountWithCouponBonus talktime, and ${plan.freeCards} free call on this recharge."
                } else {
                    "You'll get $vipValidity of VIP membership, and $talktimeAmountWithCouponBonus talktime on this recharge."
                }
            } else {
                if (plan.freeCards != 0) {
                    "You'll get $vipValidity of VIP membership, and ${plan.freeCards} free call on this recharge."
                } else {
                    "You'll get $vipValidity of VIP on this recharge."
                }
            }
            details
        }

        // The talktime figure, the free-call count and the validity days are set in bold black
        // wherever they occur in the sentence.
        binding.paymentBenefitDetails.text = highlightTextsInFullText(
            paymentBenefitDetails,
            talktimeAmountWithCouponBonus,
            plan.freeCards.toString(),
            plan.validity.toString()
        )

        if (!newGstUI) {
            binding.freeCardParent.visibility =
                if (plan.freeCards != 0) View.VISIBLE else View.GONE
        }
        // Read by paymentSuccess to decide on the plus499 event.
        viewModel.is499Plus = plan.amount >= 499

        // The pre-bonus amount shows only when the plan has an extra; setUpCouponAppliedUI shows
        // it again after a coupon.
        binding.initialTalktimeAmount.visibility =
            if (plan.extra != 0) View.VISIBLE else View.GONE
        // Truncated to whole rupees, so 499.99 becomes 499; this is the base for coupon bonuses
        // and for the minimum-recharge test in applyCoupon.
        lastPayableAmount = plan.amount.toInt()
        // Talktime without coupon bonus, put back on screen when the coupon is removed.
        finalAmountBeforeCouponBonus = plan.talktime
    }


    /**
     * Bolds and colours black every occurrence of each given text, scanning left to right and
     * resuming after each match so matches do not overlap. A text that never occurs adds no span,
     * and on any exception the plain text is returned.
     */
    private fun highlightTextsInFullText(
        fullText: String,
        vararg textsToHighlight: String
    ): SpannableString {
        try {
            val spannableString = SpannableString(fullText)

            for (text in textsToHighlight) {
                var startIndex = 0
                while (startIndex < fullText.length) {
                    val index = fullText.indexOf(text, startIndex)
                    if (index == -1) break
                    val endIndex = index + text.length
                    if (endIndex <= fullText.length) {
                        spannableString.setSpan(
                            ForegroundColorSpan(android.graphics.Color.BLACK),
                            index,
                            endIndex,
                            SpannableString.SPAN_EXCLUSIVE_EXCLUSIVE
                        )
                        spannableString.setSpan(
                            StyleSpan(Typeface.BOLD),
                            index,
                            endIndex,
                            SpannableString.SPAN_EXCLUSIVE_EXCLUSIVE
                        )
                    }
                    startIndex = index + text.length
                }
            }
            return spannableString
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return SpannableString(fullText)
    }


    /**
     * Also the Retry action of the failure snackbar; it repeats the request with the upiPgId that
     * getTopUpPlan stored before onCreate first calls this.
     */
    fun refresh() {
        viewModel.getAllowedInternationalPaymentMethods(viewModel.upiPgId)

    }

    /**
     * Paise per US dollar for convertToUSDText; assignSharedPrefValues sets it to 8000 in
     * onCreate.
     */
    private var usdInPaise = 80000

    /**
     * The QR, bank and wallet rows disable themselves on tap so a second tap cannot open a second
     * screen; launcher finishes this screen when that screen returns, so they are not re-enabled.
     * Each payment screen gets topUpId, upiPgId, couponCode, the PaymentMethod name and
     * selectedCurrency as extras.
     */
    private fun onClicks() {
        // The first three rows only move the radio selection; they launch nothing.
        binding.phonePeParent.setOnClickListener {
            binding.phonePayRadioBtn.isChecked = true
            binding.gpayRadioBtn.isChecked = false
            binding.otherUpiRadioBtn.isChecked = false
            binding.qrCodeRadioBtn.isChecked = false
            binding.bankRadioBtn.isChecked = false
        }

        binding.gpayParent.setOnClickListener {
            binding.gpayRadioBtn.isChecked = true
            binding.phonePayRadioBtn.isChecked = false
            binding.otherUpiRadioBtn.isChecked = false
            binding.qrCodeRadioBtn.isChecked = false
            binding.bankRadioBtn.isChecked = false
        }

        binding.otherParent.setOnClickListener {
            binding.otherUpiRadioBtn.isChecked = true
            binding.phonePayRadioBtn.isChecked = false
            binding.gpayRadioBtn.isChecked = false
            binding.qrCodeRadioBtn.isChecked = false
            binding.bankRadioBtn.isChecked = false
        }

        binding.qrParent.setOnClickListener {
            binding.qrParent.isEnabled = false
            binding.qrCodeRadioBtn.isChecked = true
            binding.otherUpiRadioBtn.isChecked = false
            binding.gpayRadioBtn.isChecked = false
            binding.phonePayRadioBtn.isChecked = false
            binding.bankRadioBtn.isChecked = false
            val qrPaymentActivity = Intent(this, QRPaymentActivity::class.java)
            qrPaymentActivity.putExtra("topUpId", viewModel.topUpId)
            qrPaymentActivity.putExtra("upiPgId", viewModel.upiPgId)
            qrPaymentActivity.putExtra("couponCode", viewModel.couponCode)
            qrPaymentActivity.putExtra("paymentMethod", PaymentMethod.QR_CODE.name)
            qrPaymentActivity.putExtra("currency", selectedCurrency)
            launcher.launch(qrPaymentActivity)
        }

        binding.bankParent.setOnClickListener {
            binding.bankParent.isEnabled = false
            binding.bankRadioBtn.isChecked = true
            binding.qrCodeRadioBtn.isChecked = false
            binding.otherUpiRadioBtn.isChecked = false
            binding.gpayRadioBtn.isChecked = false
            binding.phonePayRadioBtn.isChecked = false
            val checkoutActivity = Intent(this, CheckoutActivity::class.java)
            checkoutActivity.putExtra("topUpId", viewModel.topUpId)
            checkoutActivity.putExtra("upiPgId", viewModel.upiPgId)
            checkoutActivity.putExtra("couponCode", viewModel.couponCode)
            checkoutActivity.putExtra("paymentMethod", PaymentMethod.NETBANKING.name)
            checkoutActivity.putExtra("currency", selectedCurrency)
            launcher.launch(checkoutActivity)
        }

        binding.walletParent.setOnClickListener {
            binding.walletParent.isEnabled = false
            binding.walletRadioBtn.isChecked = true
            binding.bankRadioBtn.isChecked = false
            binding.qrCodeRadioBtn.isChecked = false
            binding.otherUpiRadioBtn.isChecked = false
            binding.gpayRadioBtn.isChecked = false
            binding.phonePayRadioBtn.isChecked = false
            val checkoutActivity = Intent(this, CheckoutActivity::class.java)
            checkoutActivity.putExtra("topUpId", viewModel.topUpId)
            checkoutActivity.putExtra("upiPgId", viewModel.upiPgId)
            checkoutActivity.putExtra("couponCode", viewModel.couponCode)
            checkoutActivity.putExtra("paymentMethod", PaymentMethod.WALLET.name)
            checkoutActivity.putExtra("currency", selectedCurrency)
            launcher.launch(checkoutActivity)
        }

        // The screenshot flow gets the formatted payableAmount instead of upiPgId and reports back
        // through upiLauncher.
        binding.upiRechargeParent.setOnClickListener {
            val upiRechargeActivity = Intent(this, ScreenshotUpiActivity::class.java)
            upiRechargeActivity.putExtra("topUpId", viewModel.topUpId)
            upiRechargeActivity.putExtra("couponCode", viewModel.couponCode)
            upiRechargeActivity.putExtra("payableAmount", viewModel.payableAmount)
            upiRechargeActivity.putExtra("paymentMethod", PaymentMethod.SCREENSHOT.name)
            upiRechargeActivity.putExtra("currency",selectedCurrency)
            upiLauncher.launch(upiRechargeActivity)
        }
        // The coupon screen receives the whole-rupee plan amount and upiPgId; its result arrives
        // in couponCodeLauncher.
        binding.applyCouponButton.setOnClickListener {
            val couponCodeActivity = Intent(this, CouponCodeActivity::class.java)
            couponCodeActivity.putExtra("topupAmount", lastPayableAmount)
            couponCodeActivity.putExtra("upiPgId", viewModel.upiPgId)
            couponCodeLauncher.launch(couponCodeActivity)
        }
        // Clears the coupon here and on the view model, then reruns getTopUpPlan; with
        // couponCodeId back at -1 the plan's own coupon code is restored and the benefit sentence
        // loses the bonus.
        binding.removeCoupon.setOnClickListener {
            bonusAmountVar = 0
            binding.bonusParent.visibility = View.GONE
            binding.applyCouponButton.visibility = View.VISIBLE
            viewModel.couponCode = null
            couponCodeId = -1L
            binding.initialTalktimeAmount.visibility = View.GONE
            binding.initialTalktimeAmount.text = ""
            binding.talktimeAmount.text = finalAmountBeforeCouponBonus.formatByNumberRupee()
            getTopUpPlan()
        }

        // Chip one stands for content index 0 and chip two for index 1.
        binding.chipOne.setOnClickListener {
            handleChipsTabSelection(true)
        }

        binding.chipTwo.setOnClickListener {
            handleChipsTabSelection(false)
        }



    }

    /**
     * For game plans the coupon box is hidden and the game breakdown shown instead of the talktime
     * one.
     */
    private fun initViews() {
        toolbar = binding.toolbar
        setRecycler()
        if (forGames) {
            binding.talktimeRechargeBox.visibility = View.GONE
            binding.gameRechargeBox.visibility = View.VISIBLE
            binding.couponBox.visibility = View.GONE
        } else {
            binding.talktimeRechargeBox.visibility = View.VISIBLE
            binding.gameRechargeBox.visibility = View.GONE

        }
    }


    /**
     * Whole-rupee plan amount from prefillData; 0 until then, so any bonus computed earlier is 0.
     */
    private var lastPayableAmount = 0
    /**
     * Rupee amount shown or converted per currency tab in refreshPaymentMethodsOnTabChange.
     */
    private var payableAmountINT: Double = 0.0
    private var talktimeAmountINT: Double = 0.0
    private var initialTalktimeAmountINT: Double = 0.0
    /**
     * Plan talktime without coupon bonus, set by prefillData.
     */
    private var finalAmountBeforeCouponBonus: Int = 0

    /**
     * Both lists start empty, lay items out in wrapping rows, and are filled by
     * handlePaymentMethods.
     */
    private fun setRecycler() {
        var layoutManager = FlexboxLayoutManager(getContext())
        layoutManager.flexDirection = FlexDirection.ROW
        layoutManager.justifyContent = JustifyContent.FLEX_START
        binding.recyclerView.layoutManager = layoutManager
        binding.recyclerView.isNestedScrollingEnabled = false
        adapter =
            UPIAppAdapter(ArrayList(), object : UPIAppAdapter.ItemClickListener {
                override fun onItemClick(app: UPIApp) {
                    // The Others entry replaces the short list with every installed UPI app
                    // instead of opening a payment.
                    if (app.upiType == UpiType.OTHER) {
                        adapter?.addItems(getUPIAppList(true))
                    } else {
                        val upiCheckoutActivity = Intent(getContext(), UPICheckoutActivity::class.java)
                        upiCheckoutActivity.putExtra("topUpId", viewModel.topUpId)
                        upiCheckoutActivity.putExtra("upiPgId", viewModel.upiPgId)
                        upiCheckoutActivity.putExtra("couponCode", viewModel.couponCode)
                        upiCheckoutActivity.putExtra("paymentMethod", PaymentMethod.UPI.name)
                        // A missing package name or app name is sent as an empty string.
                        upiCheckoutActivity.putExtra("packageName", app.packageName ?: "")
                        upiCheckoutActivity.putExtra("appName", app.name ?: "")
                        upiCheckoutActivity.putExtra("currency",selectedCurrency)
                        launcher.launch(upiCheckoutActivity)
                    }
                }
            })
        binding.recyclerView.adapter = adapter


        layoutManager = FlexboxLayoutManager(getContext())
        layoutManager.flexDirection = FlexDirection.ROW
        layoutManager.justifyContent = JustifyContent.FLEX_START
        binding.cardRecyclerView.layoutManager = layoutManager
        binding.cardRecyclerView.isNestedScrollingEnabled = false
        // Each card type opens the checkout screen with that cardType extra.
        cardAppAdapter =
            CardAppAdapter(ArrayList(), object : CardAppAdapter.ItemClickListener {
                override fun onItemClick(cardApp: CardApp) {
                    val checkoutActivity = Intent(getContext(), CheckoutActivity::class.java)
                    checkoutActivity.putExtra("topUpId", viewModel.topUpId)
                    checkoutActivity.putExtra("upiPgId", viewModel.upiPgId)
                    checkoutActivity.putExtra("couponCode", viewModel.couponCode)
                    checkoutActivity.putExtra("paymentMethod", PaymentMethod.CARD.name)
                    checkoutActivity.putExtra("cardType", cardApp.cardType)
                    checkoutActivity.putExtra("currency", selectedCurrency)
                    launcher.launch(checkoutActivity)
                }
            })
        binding.cardRecyclerView.adapter = cardAppAdapter
    }

    /**
     * Collects view-model events while the activity is at least CREATED; repeatOnLifecycle cancels
     * the collection when it is destroyed.
     */
    private fun observeEvent() = lifecycleScope.launch {
        repeatOnLifecycle(Lifecycle.State.CREATED) {
            collectEvents()
        }
    }

    private suspend fun collectEvents() {
        // The collector receives this activity and so can reach its public members.
        viewModel.accountEvent.collect(PaymentDetailsEventCollector(this))
    }

    /**
     * The Retry action of the failure snackbar: asks for the payment methods again.
     */
    fun snackbarAction(): () -> Unit = { refresh() }

    companion object {
        const val PAYMENT_SUCCESS_EVENT = "PAYMENT_SUCCESS_EVENT"

        /**
         * The names are sent as the paymentMethod extra; handlePaymentMethods matches the same
         * strings from the payment methods list.
         */
        enum class PaymentMethod {
            UPI, QR_CODE, NETBANKING, CARD, WALLET, SCREENSHOT
        }
    }

    /**
     * Currency sent with every launched payment; INR by default, updated by the tabs, the spinner
     * and each conversion.
     */
    private var selectedCurrency = "INR"
    /**
     * Requires content to hold at least one entry, since the default tab is read without a size
     * check; a highlighted index past the end falls back to 0. With tabs, more than two entries
     * use the spinner, one entry a single chip and two entries two chips; without tabs the first
     * entry is used and the currency area is hidden.
     */
    fun handleInternationalUI(data: PaymentMethodsInternational) {
        var defaultPosition = data.highlightedContentIndex

        if (defaultPosition >= data.content.size) {
            defaultPosition = 0
        }
        val defaultTabToDisplay = data.content[defaultPosition]
        if (data.showTabs) {

            if (data.content.size > 2) {
                handleCurrencySpinner(data)
                binding.internationalUI.visibility = View.VISIBLE
                binding.internationalTwoTabsParent.visibility = View.GONE
                binding.internationalDropdownParent.visibility = View.VISIBLE
            } else {
                // Selecting the chip also rebuilds the methods for index 0.
                if (data.content.size == 1) {
                    binding.chipOne.text = data.content[0].title ?: "Pay in INR"
                    selectedCurrency = data.content[0].currency ?: "INR"
                    handleChipsTabSelection(true)
                    binding.internationalUI.visibility = View.VISIBLE
                    binding.internationalTwoTabsParent.visibility = View.VISIBLE
                    binding.chipOne.visibility = View.VISIBLE
                    binding.chipTwo.visibility = View.GONE
                    binding.internationalDropdownParent.visibility = View.GONE
                } else {
                    binding.chipOne.text = data.content[0].title ?: "Pay in INR"
                    binding.chipTwo.text = data.content[1].title ?: "Pay in USD"
                    // Any highlighted index other than 0 selects chip two.
                    handleChipsTabSelection(defaultPosition == 0)
                    binding.internationalUI.visibility = View.VISIBLE
                    binding.internationalTwoTabsParent.visibility = View.VISIBLE
                    binding.internationalDropdownParent.visibility = View.GONE
                }
            }


        } else {
            selectedCurrency = data.content[0].currency ?: "INR"
            refreshPaymentMethodsOnTabChange(0)
            binding.internationalUI.visibility = View.GONE
        }
        // Shows the default tab's methods once more from data; a null or empty list leaves what
        // the tab selection above produced.
        if (!defaultTabToDisplay.paymentMethods.isNullOrEmpty()) {
            handlePaymentMethods(
                defaultTabToDisplay.paymentMethods,
                defaultTabToDisplay.cardTypes,
                defaultTabToDisplay.excludedApps
            )
        }
    }

    private var userSavedCurrencyCode = "INR"
    private var conversionJob: Job? = null
    /**
     * Drives every tab change: rebuilds the method rows for that index, then updates the payable
     * amount and selectedCurrency. When paymentMethodsData or its content is null, comparing with
     * Int.MIN_VALUE makes any index return early.
     */
    private fun refreshPaymentMethodsOnTabChange(index: Int) {
        if (index >= (viewModel.paymentMethodsData?.content?.size ?: Int.MIN_VALUE)) {
            return
        }
        viewModel.paymentMethodsData?.let {
            val paymentMethods = it.content[index].paymentMethods
            // An entry without a method list keeps the rows from before.
            if (paymentMethods != null) {
                handlePaymentMethods(
                    paymentMethods,
                    it.content[index].cardTypes,
                    it.content[index].excludedApps
                )
            }
        }

        // A conversion still running for the tab before must not replace this tab's amount.
        conversionJob?.cancel()
        // INR needs no rate: the rupee amount is shown as it is and the rate line is hidden while
        // keeping its space.
        if (viewModel.paymentMethodsData?.content?.get(index)?.currency == "INR") {
            binding.conversionText.visibility = View.INVISIBLE
            PaymentDetailsPayableAmountUpdater(this, payableAmountINT.formatByNumberDecimalRupee(true)).update()
            selectedCurrency = "INR"
        } else {
            // Conversion may read the local database, so it runs in a coroutine. If no rate is
            // found, the amount is converted to USD.
            conversionJob = lifecycleScope.launch {
                binding.conversionText.visibility = View.VISIBLE
                // Trace with 499 rupees and a rate of 8400 paise: 49900 / 8400 = 5.94 and, with a
                // fractionUnit of 100, 594 as the rounded value. An empty currency code means
                // userSavedCurrencyCode inside the conversion, and no match retries with USD.
                val convertedAmount = convertInrToTargetCurrency(
                    payableAmountINT,
                    viewModel.paymentMethodsData?.content?.get(index)?.currency ?: ""
                ) ?: convertInrToTargetCurrency(payableAmountINT, "USD")
                val convertedAmountText =
                    convertedAmount?.finalAmountAfterConversion?.formatByNumberDecimalAndRemoveTrailingZeros()
                // Without any result the symbol falls back to $, the rate line to 84 and
                // selectedCurrency to USD.
                val currencySymbol = convertedAmount?.currencySymbol ?: "$"

                // Dividing by 100 turns paise per unit into rupees per unit, so 8400 shows as 84.
                val rateInReadableForm =
                    ((convertedAmount?.rateInPaise ?: 8400).toDouble() / 100)
                        .formatByNumberDecimalAndRemoveTrailingZeros()
                val conversionRate =
                    "Conversion Rate: ${currencySymbol}1 = ${getString(R.string.rupee_sign)}$rateInReadableForm"
                binding.conversionText.text =
                    conversionRate
                val text = "$currencySymbol$convertedAmountText"
                selectedCurrency = convertedAmount?.currencyCode ?: "USD"

                withContext(Dispatchers.Main) {
                    PaymentDetailsPayableAmountUpdater(this@PaymentDetailsActivity, text).update()
                }

            }

        }
        Timber.d("CURRENT_SELECTED_CURRENCY:  $selectedCurrency")

    }

    /**
     * Read only when the in-memory App.currencies list is empty.
     */
    @Inject
    lateinit var localDB: LocalDB


    /**
     * Rates come from App.currencies, or from the local database when that list is empty. A null
     * or empty forcedCurrencyCode means userSavedCurrencyCode, and null is returned when no rate
     * has that code.
     */
    private suspend fun convertInrToTargetCurrency(
        amountInRupee: Double,
        forcedCurrencyCode: String? = null
    ): CurrencyConversionResult? {
        val amountInPaise = amountInRupee * 100
        val rates = App.currencies.ifEmpty {
            localDB.currencyRateDao().allCurrencyRates()
        }
        val currencyCode =
            forcedCurrencyCode?.takeIf { it.isNotEmpty() } ?: userSavedCurrencyCode
        return rates.find { it.currencyCode == currencyCode }?.let { targetCurrency ->
            val exactConvertedAmount: Double = amountInPaise / targetCurrency.rateToPaise
            // toLong truncates, so 5.9405 with a fractionUnit of 100 gives 594, not 595.
            val roundedPaise =
                (exactConvertedAmount * targetCurrency.fractionUnit.toDouble()).toLong()

            CurrencyConversionResult(
                exactConvertedAmount,
                roundedPaise,
                targetCurrency.currencyCode,
                targetCurrency.symbol, targetCurrency.fractionUnit, targetCurrency.rateToPaise
            )
        }
    }

    /**
     * With usdInPaise at 8000, 499 rupees gives 49900 / 8000 = 6.2375 before
     * formatByNumber2Decimal.
     */
    private fun convertToUSDText(inrValue: Double): String {
        val amountInPaise = inrValue * 100
        val amountUSD = amountInPaise / usdInPaise
        return "$${amountUSD.formatByNumber2Decimal()}"
    }

    /**
     * Sets selectedCurrency from the chosen tab (INR when missing), rebuilds that tab's methods
     * and amount, then fills the chosen chip with colour, icon and stroke and makes the other
     * transparent. The refresh may still replace selectedCurrency with the converted code.
     */
    private fun handleChipsTabSelection(chipOneSelected: Boolean) {
        val chipOne = binding.chipOne
        val chipTwo = binding.chipTwo

        if (chipOneSelected) {
            selectedCurrency = viewModel.paymentMethodsData?.content?.get(0)?.currency ?: "INR"
            refreshPaymentMethodsOnTabChange(0)
            // ---- Select ChipOne ----
            chipOne.setTextColor(ContextCompat.getColor(this, R.color.white))
            chipOne.setChipBackgroundColorResource(R.color.colorPrimary)
            chipOne.isChipIconVisible = true
            chipOne.setChipStrokeColorResource(R.color.black_70)
            chipOne.chipStrokeWidth = 1f

            // ---- Deselect ChipTwo ----
            chipTwo.setTextColor(ContextCompat.getColor(this, R.color.black))
            chipTwo.setChipBackgroundColorResource(R.color.transparent)
            chipTwo.isChipIconVisible = false
            chipTwo.setChipStrokeColorResource(R.color.transparent)
            chipTwo.chipStrokeWidth = 0f

        } else {
            selectedCurrency = viewModel.paymentMethodsData?.content?.get(1)?.currency ?: "INR"
            refreshPaymentMethodsOnTabChange(1)
            // ---- Select ChipTwo ----
            chipTwo.setTextColor(ContextCompat.getColor(this, R.color.white))
            chipTwo.setChipBackgroundColorResource(R.color.colorPrimary)
            chipTwo.isChipIconVisible = true
            chipTwo.setChipStrokeColorResource(R.color.black_70)
            chipTwo.chipStrokeWidth = 1f

            // ---- Deselect ChipOne ----
            chipOne.setTextColor(ContextCompat.getColor(this, R.color.black))
            chipOne.setChipBackgroundColorResource(R.color.transparent)
            chipOne.isChipIconVisible = false
            chipOne.setChipStrokeColorResource(R.color.transparent)
            chipOne.chipStrokeWidth = 0f
        }
    }

    /**
     * Kept so showCouponAddedDialog does not open a second sheet while one is visible.
     */
    private var couponAppliedSheet: CouponAppliedSheet? = null
    /**
     * Only RESULT_OK with data applies a coupon; a missing couponCodeId becomes -1 and a missing
     * bonusPercentage 0. Cancelling leaves any current coupon in place.
     */
    private val couponCodeLauncher: ActivityResultLauncher<Intent> =
        registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
            if (result.resultCode == RESULT_OK) {
                result.data?.apply {
                    couponCodeId = getLongExtra("couponCodeId", -1L)
                    viewModel.couponCode = couponCodeId
                    bonusPercentage = getIntExtra("bonusPercentage", 0)
                    setUpCouponAppliedUI()
                }
            }
        }

    /**
     * Shows how many offers exist, then applies the eligible one with the highest bonusPercentage.
     * For a 499 plan, offers with minimums 299 and 499 pass and 999 does not. sortedByDescending
     * is stable, so among equal percentages the first in response wins; with no eligible offer
     * nothing changes.
     */
    fun applyCoupon(response: ArrayList<CouponCodeModel>) {
        // Singular only for exactly one, so zero reads as 0 offers.
        val desText = if (response.size == 1) {
            "(${response.size} offer available)"
        } else {
            "(${response.size} offers available)"
        }
        binding.availableOffer.text = desText
        val validCoupons = response.filter { coupon ->
            lastPayableAmount >= coupon.minRechargeAmount
        }
        val coupon = validCoupons.sortedByDescending { it.bonusPercentage }

        if (coupon.isNotEmpty()) {
            val highestBonusCoupon = coupon.first()
            couponCodeId = highestBonusCoupon.id
            viewModel.couponCode = couponCodeId
            bonusPercentage = highestBonusCoupon.bonusPercentage
            setUpCouponAppliedUI()
        }

    }

    /**
     * Rebuilds the payment section for one tab: the container is emptied and the known method rows
     * are added back in list order, so the list sets their order on screen, and unknown names are
     * skipped. Then the UPI exclusions and app list are refreshed and each row's visibility is set
     * again.
     */
    fun handlePaymentMethods(
        paymentMethods: ArrayList<String>,
        cardTypes: ArrayList<String>?,
        excludedApps: ArrayList<ExcludedApp>?
    ) {
        try {

            binding.parentLinearLayoutAllPayments.removeAllViews()

            for (paymentMethod in paymentMethods) {
                val paymentMethodLayout = when (paymentMethod) {
                    "NETBANKING" -> binding.bankParent
                    "WALLET" -> binding.walletParent
                    "UPI" -> binding.upiListParent
                    "CARD" -> binding.cardListParent
                    "SCREENSHOT" -> binding.upiRechargeParent
                    "QR_CODE" -> binding.qrParent
                    else -> null
                }

                paymentMethodLayout?.let {
                    it.visibility = View.VISIBLE
                    binding.parentLinearLayoutAllPayments.addView(it)
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        // Cleared first so exclusions from the previous tab do not carry over; repeated package
        // IDs collapse into one key.
        this.excludedApps.clear()
        excludedApps?.let {
            for (app in it) {
                if (!this.excludedApps.containsKey(app.packageId)) {
                    this.excludedApps[app.packageId] = app.packageId
                }
            }
        }
        // Must run before the UPI visibility check below, because getUPIAppList sets
        // upiAppAvailable.
        adapter?.addItems(getUPIAppList())
        binding.upiRechargeParent.visibility =
            if (paymentMethods.contains("SCREENSHOT")) View.VISIBLE else View.GONE
        binding.qrParent.visibility =
            if (paymentMethods.contains("QR_CODE")) View.VISIBLE else View.GONE
        binding.bankParent.visibility =
            if (paymentMethods.contains("NETBANKING")) View.VISIBLE else View.GONE

        // Cards show only when the method is listed and at least one card type is given; UPI only
        // when some UPI app was found.
        binding.cardListParent.visibility =
            if (paymentMethods.contains("CARD") && !cardTypes.isNullOrEmpty()) {
                View.VISIBLE
            } else {
                View.GONE
            }

        binding.upiListParent.visibility =
            if (paymentMethods.contains("UPI") && upiAppAvailable) {
                View.VISIBLE
            } else {
                View.GONE
            }

        binding.walletParent.visibility =
            if (paymentMethods.contains("WALLET")) View.VISIBLE else View.GONE
        if (paymentMethods.contains("CARD")) {
            if (!cardTypes.isNullOrEmpty()) {
                setCardOptions(cardTypes)
            }
        }
    }

    /**
     * Only non-empty results reach the adapter; card types missing from cardsMap are dropped by
     * getCardsList.
     */
    private fun setCardOptions(cardTypes: ArrayList<String>?) {
        if (!cardTypes.isNullOrEmpty()) {
            val list = getCardsList(cardTypes)
            if (list.isNotEmpty()) {
                cardAppAdapter?.addItems(list)
            }
        }
    }


    /**
     * Returns the activity itself, for anonymous listeners where this means the listener.
     */
    private fun getContext(): Context {
        return this
    }

    override fun onDestroy() {
        super.onDestroy()
    }

    /**
     * The Up button closes the screen; every item is reported as handled by returning true.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            android.R.id.home -> {
                finish()
            }

        }
        return true
    }


    /**
     * A NameNotFoundException means the package is not installed and yields false.
     */
    private fun isUpiAppInstalled(context: Context, packageName: String): Boolean {
        val packageManager = context.packageManager
        try {
            if (packageManager.getPackageInfo(packageName, PackageManager.GET_ACTIVITIES) != null) {
                return true
            }
        } catch (e: PackageManager.NameNotFoundException) {
        }
        return false
    }

    private fun getUPIAppList(showAll: Boolean = false): ArrayList<UPIApp> {
        // Refills the priority table so the sort and the membership checks below see it.
        getUpiApps()
        val upiAppsList = ArrayList<UPIApp>()

        try {
            val packageManager = packageManager
            val intent = Intent(Intent.ACTION_VIEW)

            val uriBuilder = String.format("%s://%s", "upi", "pay")
            intent.setData(Uri.parse(uriBuilder))
            // MATCH_DEFAULT_ONLY keeps only activities that accept the default category for this
            // intent.
            val upiApps: MutableList<ResolveInfo?> =
                packageManager.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY)

            // Sort UPI apps based on predefined order
            upiApps.sortWith { a, b ->
                val packageNameA = a?.activityInfo?.packageName
                val packageNameB = b?.activityInfo?.packageName
                val priorityA: Int? = upiAppsUpi[packageNameA]
                val priorityB: Int? = upiAppsUpi[packageNameB]

                // Known apps sort by priority and before unknown ones; sortWith is stable, so
                // unknown apps keep the package manager's order.
                if (priorityA != null && priorityB != null) {
                    priorityA.compareTo(priorityB)
                } else if (priorityA != null) {
                    -1
                } else if (priorityB != null) {
                    1
                } else {
                    0
                }
            }

            for (resolveInfo in upiApps) {

                val packageName = resolveInfo?.activityInfo?.packageName ?: ""
                Timber.i("packageName $packageName")
                if (upiAppsUpi.containsKey(packageName)
                    && !excludedApps.containsKey(packageName)
                ) {
                    val appName = resolveInfo?.loadLabel(packageManager)
                    var appIcon = resolveInfo?.loadIcon(packageManager)

                    // This one package gets a bundled icon instead of the one it provides.
                    if (packageName == "com.google.android.apps.nbu.paisa.user") {
                        appIcon = ContextCompat.getDrawable(getContext(), R.drawable.ic_gpay)
                    }
                    val position = upiAppsUpi[packageName]
                    Timber.i("position $position")
                    // The insertion index is the priority capped at the list size: with priorities
                    // 1 and 4 installed, the first goes to min(1, 0) = 0 and the second to min(4,
                    // 1) = 1.
                    position?.let {
                        upiAppsList.add(
                            min(position, upiAppsList.size),
                            UPIApp(
                                appIcon, appName.toString(),
                                packageName, UpiType.SECONDARY
                            )
                        )
                    }
                }

            }
            // Installed UPI apps without a priority entry, in sorted order.
            val upiAppsNonCPEList = ArrayList<UPIApp>()
            for (resolveInfo in upiApps) {
                val packageName = resolveInfo?.activityInfo?.packageName ?: ""
                Timber.i("packageName $packageName")
                if (!upiAppsUpi.containsKey(packageName)
                    && !excludedApps.containsKey(packageName)
                ) {
                    val appName = resolveInfo?.loadLabel(packageManager)
                    val appIcon = resolveInfo?.loadIcon(packageManager)

                    upiAppsNonCPEList.add(
                        UPIApp(
                            appIcon, appName.toString(), packageName,
                            UpiType.SECONDARY
                        )
                    )

                }

            }
            // True if any UPI app survived the exclusions, known or not.
            upiAppAvailable = upiAppsList.isNotEmpty() || upiAppsNonCPEList.isNotEmpty()
            // Example: three known apps plus two others give the three known apps and one Others
            // entry; tapping Others calls this with showAll and shows all five.
            if (showAll || upiAppsList.size <= 2) {
                upiAppsList.addAll(upiAppsNonCPEList)
            } else {
                if (upiAppsNonCPEList.isNotEmpty()) {
                    upiAppsList.add(
                        UPIApp(
                            ContextCompat.getDrawable(getContext(), R.drawable.ic_upi),
                            "Others", "", UpiType.OTHER
                        )
                    )
                }

            }

        } catch (e: Exception) {
            toast(e.message ?: "Error")
        }
        return upiAppsList
    }

    /**
     * Sorts the given list in place by cardsMap priority, so the caller's list changes order too,
     * and turns each known type into a CardApp; unknown types are left out. Any exception is shown
     * as a toast and the list built so far is returned.
     */
    private fun getCardsList(
        cardTypes: ArrayList<String>?
    ): ArrayList<CardApp> {
        getCards()
        val cardsList = ArrayList<CardApp>()

        try {
            cardTypes?.sortWith { a, b ->
                val priorityA: Int? = cardsMap[a]
                val priorityB: Int? = cardsMap[b]

                if (priorityA != null && priorityB != null) {
                    priorityA.compareTo(priorityB)
                } else if (priorityA != null) {
                    -1
                } else if (priorityB != null) {
                    1
                } else {
                    0
                }
            }

            for (cardType in cardTypes ?: arrayListOf()) {
                Timber.i("card type $cardType")
                if (cardsMap.containsKey(cardType)) {
                    val appName = cardType.capitalizeFirstLetter()

                    var appIcon = ContextCompat.getDrawable(getContext(), R.drawable.ic_card)
                    // Known types get their own drawable; ic_card is the default and is also used
                    // for OTHER.
                    when (cardType) {
                        "VISA" -> appIcon = ContextCompat.getDrawable(getContext(), R.drawable.visa)
                        "MASTERCARD" -> appIcon =
                            ContextCompat.getDrawable(getContext(), R.drawable.mastercard)

                        "RUPAY" -> appIcon = ContextCompat.getDrawable(getContext(), R.drawable.rupay)
                        "AMEX" -> appIcon = ContextCompat.getDrawable(getContext(), R.drawable.amex)
                        "OTHER" -> appIcon = ContextCompat.getDrawable(getContext(), R.drawable.ic_card)
                        "MAESTRO" -> appIcon = ContextCompat.getDrawable(getContext(), R.drawable.maestro)
                    }

                    cardsList.add(
                        CardApp(
                            appIcon,
                            appName,
                            cardType
                        )
                    )

                }

            }

        } catch (e: Exception) {
            toast(e.message ?: "Error")
        }
        return cardsList
    }

    /**
     * Fixed priority table: lower numbers are listed first in getUPIAppList, and only these
     * packages count as known apps there.
     */
    private fun getUpiApps() {
        upiAppsUpi.clear()
        upiAppsUpi["com.google.android.apps.nbu.paisa.user"] = 0
        upiAppsUpi["com.phonepe.app"] = 1
        upiAppsUpi["net.one97.paytm"] = 2
        upiAppsUpi["com.dreamplug.androidapp"] = 3
        upiAppsUpi["in.org.npci.upiapp"] = 4
        upiAppsUpi["com.bharatpe.app"] = 5
    }

    /**
     * Card priority from VISA first to OTHER last; only these six types produce card entries.
     */
    private fun getCards() {
        cardsMap.clear()
        cardsMap["VISA"] = 0
        cardsMap["RUPAY"] = 1
        cardsMap["MAESTRO"] = 2
        cardsMap["MASTERCARD"] = 3
        cardsMap["AMEX"] = 4
        cardsMap["OTHER"] = 5
    }

    fun showSnackbar(message: String, retryAction: () -> Unit) {
        // LENGTH_INDEFINITE keeps the message up until the action is tapped or it is dismissed.
        val snackbar = Snackbar.make(binding.root, message, Snackbar.LENGTH_INDEFINITE)
        snackbar.setAction("Retry") {
            retryAction()
        }
        snackbar.show()
    }

    /**
     * Shows the coupon sheet with the bonus and fires confetti from the horizontal centre, 40
     * percent down, for one second with at most 200 particles, then hides the confetti view after
     * 3.5 seconds. If a sheet is already visible it returns before opening another. Runs in
     * lifecycleScope, so it stops with the activity.
     */
    private fun showCouponAddedDialog(couponBonusAmount: Int) {
        try {
            lifecycleScope.launch {
                try {
                    binding.konfettiView.visibility = View.VISIBLE
                    if (couponAppliedSheet?.isVisible == true) {
                        return@launch
                    }
                    couponAppliedSheet = CouponAppliedSheet.newInstance(couponBonusAmount)
                    couponAppliedSheet?.show(supportFragmentManager, couponAppliedSheet?.tag)

                    val party = Party(
                        spread = 360,
                        speed = 0f,
                        maxSpeed = 30f,
                        damping = 0.9f,
                        colors = listOf(0xFCE18A, 0xFF726D, 0xF4306D, 0xB48DEF),
                        position = Position.Relative(0.5, 0.4),
                        emitter = Emitter(1000L, TimeUnit.MILLISECONDS).max(200)
                    )
                    binding.konfettiView.start(party)
                    delay(3500)
                    binding.konfettiView.visibility = View.GONE
                } catch (e: Exception) {
                    Timber.e(e)
                }
            }
        } catch (e: Exception) {
            Timber.e(e)
        }
    }
}
