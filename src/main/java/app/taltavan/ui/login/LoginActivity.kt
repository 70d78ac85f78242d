/*
 * Runs the login screen. It shows only the login methods that the build flags and the stored
 * SharedPref switches allow. It gathers a phone number and limits its length by the chosen
 * country, with autofill from the platform phone-number hint. Each method then ends either in
 * PhoneVerificationActivity or in a server call. Fast login is a two-step handshake: sendGcmCode
 * sets requestId, then a LoginCodeReceivedEvent on the RxBus must carry that same id before
 * initiateLoginWithDeviceIdv1 sends the code. Every successful server login goes through
 * loginResponse, which stores the session and moves on to the splash or onboarding screen.
 * onCreate fixes the call order, because most setup methods read isNotLive and the country fields.
 */
package app.taltavan.ui.login

import android.app.Activity
import android.content.Intent
import android.content.res.ColorStateList
import android.graphics.Color
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.text.InputFilter
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.widget.Toast
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.IntentSenderRequest
import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.content.ContextCompat
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.lifecycleScope
import app.taltavan.App
import app.taltavan.BuildConfig
import app.taltavan.R
import app.taltavan.common.utils.Constants.SMS_TYPE
import app.taltavan.common.utils.Helper
import app.taltavan.common.utils.OnDelayClickListener
import app.taltavan.common.utils.RxBus
import app.taltavan.common.utils.dialog.LoginProgressDialog
import app.taltavan.common.utils.extensions.isConnected
import app.taltavan.common.utils.extensions.toast
import app.taltavan.common.utils.helper_functions.AnalyticsHelper
import app.taltavan.common.utils.helper_functions.TiktokAnalyticsHelper
import app.taltavan.common.utils.sharedpref.SharedPref
import app.taltavan.data.model.CountryModel
import app.taltavan.data.model.ErrorHandler
import app.taltavan.data.model.IPModel
import app.taltavan.data.model.LoginCodeReceivedEvent
import app.taltavan.data.model.LoginDeviceIdModel
import app.taltavan.data.model.LoginModel
import app.taltavan.data.model.LoginResponse
import app.taltavan.data.model.OtpModelV1
import app.taltavan.data.model.RefererRequest
import app.taltavan.databinding.ActivityLoginBinding
import app.taltavan.db.LocalDB
import app.taltavan.service.ApiService
import app.taltavan.service.FirebaseNotificationService
import app.taltavan.service.RetrofitInstance
import app.taltavan.ui.SplashActivity
import app.taltavan.ui.bottomsheet.CountrySelectionBottomSheet
import app.taltavan.ui.bottomsheet.OtpConfirmationSheet
import app.taltavan.ui.home.BaseActivity
import app.taltavan.ui.home.HomeActivity
import app.taltavan.ui.home.StreamerHomeActivity
import app.taltavan.ui.onboarding.OnboardActivity
import app.taltavan.ui.user.UserRegistrationActivity
import com.bumptech.glide.Glide
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target
import com.google.android.gms.auth.api.identity.GetPhoneNumberHintIntentRequest
import com.google.android.gms.auth.api.identity.Identity
import com.google.android.gms.auth.api.signin.GoogleSignIn
import com.google.android.gms.auth.api.signin.GoogleSignInAccount
import com.google.android.gms.auth.api.signin.GoogleSignInClient
import com.google.android.gms.auth.api.signin.GoogleSignInOptions
import com.google.android.gms.auth.api.signin.GoogleSignInStatusCodes
import com.google.android.gms.common.api.ApiException
import com.google.android.gms.common.api.CommonStatusCodes
import com.google.android.gms.tasks.Task
import com.google.gson.Gson
import com.google.i18n.phonenumbers.PhoneNumberUtil
import com.truecaller.android.sdk.ITrueCallback
import com.truecaller.android.sdk.TrueError
import com.truecaller.android.sdk.TrueProfile
import com.truecaller.android.sdk.TruecallerSDK
import com.truecaller.android.sdk.TruecallerSdkScope
import dagger.hilt.android.AndroidEntryPoint
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Consumer
import java.util.Objects
import javax.inject.Inject
import kotlinx.coroutines.launch
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import timber.log.Timber

/**
 * Shared mutable state ties the flows together. The country fields feed length limits, the input
 * filter and the countryCode extras. requestId and gcmCode carry the fast-login handshake. The
 * method flags set in fetchLoginMethods pick visible buttons and branches. All of it is touched
 * only from main-thread callbacks: clicks, Retrofit callbacks, activity results and the RxBus
 * subscription observed on the main thread.
 */
@AndroidEntryPoint
class LoginActivity : BaseActivity<ActivityLoginBinding>(), CountrySelectionBottomSheet.BottomSheetDialogListener {
    @Inject
    lateinit var localDB: LocalDB

    @Inject
    lateinit var apiService: ApiService

    @Inject
    lateinit var rxBus: RxBus

    /**
     * Replaced with a fresh dialog on every sendGcmCode call. It is dismissed when a matching code
     * arrives, when the code request fails on the network, and in onDestroy.
     */
    internal var loginProgressDialog: LoginProgressDialog? = null
    /**
     * Holds the single RxBus subscription from loginCodeObservers. Any earlier one is disposed
     * before resubscribing, and onDestroy disposes it.
     */
    private var disposable: Disposable? = null

   /**
    * Id of the pending fast-login code request. sendGcmCode clears it and then fills it from the
    * server reply. Incoming code events are accepted only when their requestId equals this value.
    */
   var requestId = ""
   /**
    * Code received for requestId. Together with a non-empty requestId it makes initiateFastLogin
    * skip asking for a new code.
    */
   var gcmCode = ""

    /**
     * Defaults to India until setCountryCodeFromIP or the country sheet replaces these fields. The
     * dialing code goes on to other screens with its plus removed, so "+91" becomes "91".
     */
    private var selectedCountryCode = "+91"
    /**
     * Kept by setPhoneNumberLength within 4..17 with min never above max, and both forced to 10
     * for IN. The phone hint callback treats max == min as a fixed-length country.
     */
    private var maxMobileNumberLength = 17
    private var minMobileNumberLength = 4
    private var selectedCountryCode2Digit = "IN"

    /**
     * Created on first use, so a build that never parses or validates a number never fetches the
     * libphonenumber singleton.
     */
    private val phoneNumberUtil: PhoneNumberUtil by lazy {
        PhoneNumberUtil.getInstance()
    }

    /**
     * Receives the number the user picked in the phone hint picker, which arrives in international
     * form. The country part is stripped before the number goes into customerId, so the field only
     * ever holds national digits. A cancelled picker, or an intent the sign-in client cannot read,
     * leaves the field as it was.
     */
    private val phoneNumberHintIntentResultLauncher: ActivityResultLauncher<IntentSenderRequest> =
        registerForActivityResult(ActivityResultContracts.StartIntentSenderForResult()) { result ->
            if (result.resultCode == Activity.RESULT_OK) {
                result.data?.let {
                    try {
                        val phoneNumberFromIntent = Identity.getSignInClient(this)
                            .getPhoneNumberFromIntent(it)

                        // For a fixed-length country the last digits are kept with no validation.
                        // Example: IN has max = min = 10, so "+919876543210" becomes "9876543210".
                        if (maxMobileNumberLength == minMobileNumberLength) {
                            val filteredPhoneNumber =
                                phoneNumberFromIntent.takeLast(minMobileNumberLength)
                            Timber.d("PHONE_NUMBER: filteredPhoneNumber: $filteredPhoneNumber")
                            binding.customerId.setText(filteredPhoneNumber)

                        } else {

                            // Validation uses the selected region, so a hinted number from a
                            // different country fails here and the user only gets the toast.
                            if (validatePhoneNumber(
                                    phoneNumberFromIntent,
                                    selectedCountryCode2Digit
                                )
                            ) {
                                // Parsing against the region yields the national significant
                                // number as a Long without the country code. Example:
                                // "+447911123456" with GB gives 7911123456.
                                val nationalNumber = phoneNumberUtil.parse(
                                    phoneNumberFromIntent,
                                    selectedCountryCode2Digit
                                )
                                val phone = nationalNumber.nationalNumber
                                binding.customerId.setText(phone.toString())
                            } else {
                                toast(this, "Autofill not working, Please enter your number manually.")
                            }

                        }
                    } catch (e: Exception) {
                        Timber.d("Phone Number Hint failed to launch:: ${e.message}")
                    }
                }
            }
        }

    /**
     * Two stages: the sign-in client first returns a PendingIntent for the hint picker, which is
     * wrapped and launched through phoneNumberHintIntentResultLauncher. `request` is a property
     * initialised at construction, so it is ready by the time onCreate reaches this method.
     * Failures at either stage are only logged.
     */
    private fun requestPhoneNumberHint() {
        val intentTask = Identity.getSignInClient(this).getPhoneNumberHintIntent(request)
        intentTask.addOnSuccessListener { result ->
            try {
                val intentSenderRequest = IntentSenderRequest.Builder(result).build()
                phoneNumberHintIntentResultLauncher.launch(intentSenderRequest)
            } catch (e: Exception) {
                Timber.d("Launching the PendingIntent failed")
            }
        }.addOnFailureListener {
            Timber.d("Phone Number Hint failed : ${it.message}")
        }
    }

    /**
     * Returns false both when parsing throws and when libphonenumber judges the parsed number
     * invalid for that region. The region code is upper-cased first, so a lower-case code such as
     * "in" still resolves.
     */
    private fun validatePhoneNumber(phoneNumberString: String, countryCode2Digit: String): Boolean {
        return try {
            val countryCode = countryCode2Digit.uppercase()
            val number = phoneNumberUtil.parse(phoneNumberString, countryCode)
            phoneNumberUtil.isValidNumber(number)
        } catch (e: Exception) {
            Timber.e(e, "NumberParseException occurred while validating phone number: $phoneNumberString")
            false
        }
    }

    /**
     * Runs as a coroutine tied to the activity lifecycle. App.countryList is shared app-wide: it
     * is refilled from the local database only when empty and cleared in onDestroy. If that load
     * throws, the stored IP country is not applied and the defaults stay. If the stored IP details
     * name a country missing from the list, the defaults stay as well.
     */
    private fun setCountryCodeFromIP() {
        lifecycleScope.launch {
            try {

                    if (App.countryList.isEmpty()) {
                        val list = localDB.countryDao().allCountry()
                        if (list.isNotEmpty()) {
                            App.countryList.clear()
                            App.countryList.addAll(list)
                        }
                    }

            } catch (e: Exception) {
                Timber.e(e)
                return@launch
            }
            try {
                // Gson returns null for a null JSON string, so a missing IP_DETAILS entry skips
                // the whole block through ipModel?.let.
                val json = SharedPref.getString(this@LoginActivity, "IP_DETAILS")
                val ipModel = Gson().fromJson(json, IPModel::class.java)
                ipModel?.let {
                    val code = it.countryCode
                    val country =
                        App.countryList.firstOrNull { model -> model.code2Digit.equals(code, true) }
                    country?.let {
                        binding.countryCodeView.tvCode.text = it.dialingCode
                        selectedCountryCode = it.dialingCode
                        selectedCountryCode2Digit = it.code2Digit
                        // setPhoneNumberLength must run before the filter, because the filter
                        // reads maxMobileNumberLength; it also reads selectedCountryCode2Digit,
                        // which is set just above.
                        setPhoneNumberLength(it.maxMobileNumberLength, it.minMobileNumberLength)
                        setPhoneNumberLengthFilter()

                        Glide.with(this@LoginActivity).load(it.flagUrl)
                            .listener(object : RequestListener<Drawable> {
                                // Both callbacks return false, which lets Glide go on with its
                                // normal handling of putting the result or error into the target.
                                override fun onLoadFailed(
                                    e: GlideException?,
                                    model: Any?,
                                    target: Target<Drawable>?,
                                    isFirstResource: Boolean
                                ): Boolean {
                                    return false
                                }

                                override fun onResourceReady(
                                    resource: Drawable?,
                                    model: Any?,
                                    target: Target<Drawable>?,
                                    dataSource: DataSource?,
                                    isFirstResource: Boolean
                                ): Boolean {
                                    return false
                                }
                            })
                            .into(binding.countryCodeView.ivFlag)
                    }
                }
            } catch (e: Exception) {
                Timber.e(e)
            }

        }
    }

    /**
     * Hides the country picker for non-live and vitok builds. fetchLoginMethods, which runs
     * afterwards, may show it again for vitok builds with international streamers enabled.
     */
    private fun onClicks() {
        binding.countryCodeView.root.visibility =
            if (isNotLive || isVitok) View.GONE else View.VISIBLE

        binding.countryCodeView.root.setOnClickListener {
            openCountrySelectionBottomSheet()
        }
    }

    private fun openCountrySelectionBottomSheet() {
        try {
            val countrySelectionBottomSheet = CountrySelectionBottomSheet.newInstance()
            countrySelectionBottomSheet.listener = this
            countrySelectionBottomSheet.show(
                supportFragmentManager,
                "CountrySelectionBottomSheet"
            )
        } catch (e: Exception) {
            Timber.e(e)
        }
    }

    /**
     * Called by the country sheet with the chosen country, and applies it exactly as
     * setCountryCodeFromIP does. Only the flag loads without a listener. The new length filter
     * limits later edits only; digits already in the field are not trimmed.
     */
    override fun onBottomSheetDismissed(countryListModel: CountryModel) {
        binding.countryCodeView.tvCode.text = countryListModel.dialingCode
        selectedCountryCode = countryListModel.dialingCode
        selectedCountryCode2Digit = countryListModel.code2Digit
        setPhoneNumberLength(
            countryListModel.maxMobileNumberLength,
            countryListModel.minMobileNumberLength
        )

        Glide.with(this).load(countryListModel.flagUrl).into(binding.countryCodeView.ivFlag)
        setPhoneNumberLengthFilter()
    }

    private fun setPhoneNumberLengthFilter() {
        // Example: a live build that is not vitok, with a country whose max is 15, gets 15. A
        // non-live build that is not vitok always gets 10, whatever the country.
        val lengthFilter =
            if ((isVitok && !internationalStreamerEnabled) || (!isVitok && isNotLive)) 10
            else maxMobileNumberLength
        binding.customerId.filters = arrayOf(
            InputFilter.LengthFilter(lengthFilter)
        )
    }

    /**
     * Login-method switches filled from SharedPref in fetchLoginMethods. They decide which buttons
     * are visible there and which branch the login button handler takes.
     */
    private var firebaseOtp: Boolean = false
    private var isDeviceLogin: Boolean = false
    private var isGoogleLogin: Boolean = false
    private var isOTPLogin: Boolean = false
    private var isTrueCallerLogin: Boolean = false
    private var isWhatsAppLogin: Boolean = false
    /**
     * Set from the stored IP_DETAILS-independent "IS_LIVE" flag at the very start of onCreate,
     * before any setup method reads it. When true, the screen reduces to a number field verified
     * by SMS through startNonLiveFlow.
     */
    var isNotLive: Boolean = false
    /**
     * Can only become true on vitok builds, because fetchLoginMethods ANDs the stored flag with
     * isVitok.
     */
    private var internationalStreamerEnabled = false

    /**
     * Examples: IN gives 10/10 whatever is passed in. max=20 gives 17. max=12 with min=14 gives
     * max 12 and min 4, because 14 is outside 4..12. Nulls give 17/4. The min range depends on the
     * already clamped max, so the two assignments must stay in this order.
     */
    private fun setPhoneNumberLength(max: Int?, min: Int?) {
        if (selectedCountryCode2Digit == "IN") {
            maxMobileNumberLength = 10
            minMobileNumberLength = 10
        } else {

            maxMobileNumberLength = if (max != null && max in 4..17) {
                max
            } else {
                17
            }

            minMobileNumberLength = if (min != null && min in 4..maxMobileNumberLength) {
                min
            } else {
                4
            }
        }
        Timber.d("MOBILE_NUMBER_LENGTH:  max: $maxMobileNumberLength,  min: $minMobileNumberLength")
    }

    /**
     * Order matters. The filter is set before any method flag is read, and the vitok and non-live
     * branches return early, so the Google, device and OTP flags stay false on those builds. On
     * the remaining path each button is hidden unless its flag is set.
     */
    private fun fetchLoginMethods() {

        setPhoneNumberLengthFilter()
        firebaseOtp = SharedPref.getBoolean(this, "FIREBASE_OTP")
        isWhatsAppLogin = SharedPref.getBoolean(this, "WHATS_APP_OTP")
        internationalStreamerEnabled = SharedPref.getBoolean(
            this@LoginActivity,
            "INTERNATIONAL_STREAMERS_ENABLED"
        ) && isVitok

        // Vitok builds show the country picker only with international streamers enabled, and skip
        // every button rule below.
        if (isVitok) {
            binding.countryCodeView.root.visibility =
                if (internationalStreamerEnabled) View.VISIBLE else View.GONE
            showHint()
            return
        }

        // The non-live path keeps only the number input; the login button itself is shown later by
        // manageLoginFlow.
        if (isNotLive) {
            binding.countryCodeView.root.visibility = View.GONE
            binding.inputParent.visibility = View.VISIBLE
            binding.fastLoginBtn.visibility = View.GONE
            binding.trueCallerLoginBtn.visibility = View.GONE
            binding.lineView.visibility = View.GONE
            return
        }

        isGoogleLogin = SharedPref.getBoolean(this, "GOOGLE_LOGIN") && !isVitok
        isDeviceLogin = SharedPref.getBoolean(this, "DEVICE_LOGIN") && !isVitok
        isOTPLogin = SharedPref.getBoolean(this, "OTP_LOGIN") && !isVitok

        binding.ccpPhone.visibility =
            if (firebaseOtp && !isVitok && !isNotLive) View.VISIBLE else View.GONE

        showHint()

        // With neither OTP nor WhatsApp available, the number input and login button are removed,
        // leaving only the alternative buttons.
        if (!isOTPLogin && !isWhatsAppLogin) {
            binding.lineView.visibility = View.GONE
            binding.inputParent.visibility = View.GONE
            binding.loginBtn.visibility = View.GONE
        }

        binding.googleLoginBtn.visibility = if (isGoogleLogin) View.VISIBLE else View.GONE

        if (!isDeviceLogin)
            binding.fastLoginBtn.visibility = View.GONE

        if (!isTrueCallerLogin)
            binding.trueCallerLoginBtn.visibility = View.GONE

        // The divider is dropped when no alternative button remains to separate from the number
        // input.
        if (!isGoogleLogin && !isDeviceLogin && !isTrueCallerLogin)
            binding.lineView.visibility = View.GONE

        // Past the early returns isVitok and isNotLive are both false here, so the hint is
        // requested exactly when WhatsApp or OTP login is on.
        if (isVitok || ((isWhatsAppLogin || isOTPLogin) && !isNotLive)) {
            requestPhoneNumberHint()
        }

    }

    /**
     * Vitok builds with neither Firebase OTP nor international streamers get the mobile-number
     * hint; every other case shows the general phone-number label.
     */
    private fun showHint() {
        if (!firebaseOtp && !internationalStreamerEnabled && isVitok) {
            binding.phoneHint.hint = getString(R.string.mobile_hint)
        } else {
            binding.phoneHint.hint = getString(R.string.phone_number)
        }
    }

    /**
     * Device-id login without a code: gcmCode and requestId are sent empty. A success goes through
     * loginResponse with withDevice = true, which keeps vitok users off onboarding. A 403 goes to
     * Helper.signOut, other server errors toast the parsed reason, and exceptions thrown inside
     * loginResponse are swallowed.
     */
    private fun initiateLoginWithDeviceId(androidDeviceId: String) {
        val fcmToken = FirebaseNotificationService.getToken(this)
        val refererRequest = RefererRequest.getAttributionModelFromJson(this)
        val deviceIdModel = LoginDeviceIdModel(
            deviceId = androidDeviceId,
            fcmToken = fcmToken,
            gcmCode = "",
            requestId = "",
            refererRequest = refererRequest
        )
        Timber.e("deviceIdModel $deviceIdModel")
        apiService.validateWithDeviceId(deviceIdModel).enqueue(object : Callback<LoginResponse> {
            override fun onResponse(
                call: Call<LoginResponse>,
                response: Response<LoginResponse>
            ) {
                Timber.d("onResponse: %s", response.raw())
                if (response.isSuccessful) {
                    response.body()?.let {
                        try {
                            loginResponse(response,true)
                        } catch (e: Exception) {

                        }
                    }
                } else {
                    if (response.code() == 403) {
                        Helper.signOut(this@LoginActivity, LoginActivity::class.java)
                    } else {
                        val error = ErrorHandler.parseError(response)
                        Toast.makeText(
                            this@LoginActivity,
                            getString(R.string.toast_error_message) + ": " + error.reason,
                            Toast.LENGTH_SHORT
                        ).show()
                    }
                }
            }

            override fun onFailure(call: Call<LoginResponse>, t: Throwable) {
                Helper.noNetworkToast(this@LoginActivity, t)
            }
        })
    }

    /**
     * isNotLive is checked first, so a non-live vitok build gets the plain login button. On vitok
     * builds the streamer and agent panel replaces the user login panel and the terms checkbox. On
     * other builds nothing is changed here.
     */
    private fun manageLoginFlow() {
        if (isNotLive) {
            binding.loginBtn.visibility = View.VISIBLE
            binding.vitokLoginParent.visibility = View.GONE

        } else if (isVitok) {
            binding.loginBtn.visibility = View.GONE
            binding.vitokLoginParent.visibility = View.VISIBLE
            binding.loginParent.visibility = View.GONE
            binding.termsCheckbox.visibility = View.GONE
        }
    }

    /**
     * Runs after loginInfo has wired the buttons. The user login panel is made visible for every
     * build that is not vitok.
     */
    private fun loginFlow() {
        loginWithTrueCaller()
        if (!isVitok) {
            binding.loginParent.visibility = View.VISIBLE
        }
    }

    /**
     * Only sets up the Truecaller SDK when both flags hold. On success the signed profile's
     * algorithm, payload and signature, together with the FCM token and referrer data, are sent
     * through initiateLoginFlow. The button is shown only when the SDK reports itself usable on
     * this device.
     */
    private fun loginWithTrueCaller() {
        if (isTrueCallerLogin && isNotLive) {
            val sdkCallback = object : ITrueCallback {
                override fun onSuccessProfileShared(profile: TrueProfile) {
                    val loginModel = LoginModel()
                    val refererRequest = RefererRequest.getAttributionModelFromJson(this@LoginActivity)
                    val fcmToken = FirebaseNotificationService.getToken(this@LoginActivity)
                    loginModel.algorithm = profile.signatureAlgorithm
                    loginModel.payload = profile.payload
                    loginModel.signature = profile.signature
                    loginModel.gcmId = fcmToken
                    loginModel.refererRequest = refererRequest
                    initiateLoginFlow(loginModel)
                }

                override fun onFailureProfileShared(p0: TrueError) {
                    Timber.e("onFailureProfileShared " + p0.errorType)
                    toast(this@LoginActivity, getString(R.string.toast_verify_error))
                }

                override fun onVerificationRequired(p0: TrueError?) {
                    Timber.e("onVerificationRequired " + p0?.errorType)
                }
            }
            val trueScope: TruecallerSdkScope = TruecallerSdkScope.Builder(this, sdkCallback)
                .consentMode(128)
                .buttonColor(Color.RED)
                .buttonTextColor(Color.WHITE)
                .loginTextPrefix(0)
                .loginTextSuffix(0)
                .ctaTextPrefix(0)
                .buttonShapeOptions(1024)
                .privacyPolicyUrl(SharedPref.getString(this, "PRIVACY_POLICY") ?: "")
                .termsOfServiceUrl(SharedPref.getString(this, "TERMS_AND_CONDITIONS") ?: "")
                .footerType(64)
                .consentTitleOption(0)
                .sdkOptions(16)
                .build()
            TruecallerSDK.init(trueScope)

            binding.trueCallerLoginBtn.visibility =
                if (TruecallerSDK.getInstance().isUsable) View.VISIBLE else View.GONE
        }
    }

    /**
     * Wires every login button. The user, fast, Truecaller and Google buttons all stop with a
     * toast until the terms checkbox is ticked. The streamer, agent and create-agent buttons skip
     * that check; on vitok builds the checkbox is hidden by manageLoginFlow.
     */
    private fun loginInfo() {
        binding.loginBtn.setOnClickListener(object : OnDelayClickListener() {
            override fun onSingleClick(view: View) {
                if (!binding.termsCheckbox.isChecked) {
                    toast(this@LoginActivity, "Please accept terms and conditions.")
                    return
                }
                if (isConnected(this@LoginActivity)) {

                    // Non-live builds validate and send the number in startNonLiveFlow, so the
                    // field is not read here for them.
                    if (isNotLive) {
                        startNonLiveFlow()
                        return
                    }

                    val number = Objects.requireNonNull(binding.customerId.text).toString()
                    if (TextUtils.isEmpty(number)) {
                        Toast.makeText(
                            this@LoginActivity,
                            getString(R.string.toast_number_required),
                            Toast.LENGTH_SHORT
                        )
                            .show()

                    } else {
                        Helper.hideSoftKeyboard(this@LoginActivity)
                        // The number is captured before the 300 ms delay, so edits made during the
                        // delay are not sent. The click runs on the main thread, so myLooper() is
                        // the main looper here.
                        Handler(Looper.myLooper()!!).postDelayed({
                            // Both media enabled: a sheet lets the user pick SMS or WhatsApp. Only
                            // WhatsApp: WhatsApp. Otherwise SMS, which includes OTP-only builds.
                            // Every case opens verification with startActivity, so no result comes
                            // back.
                            if (isOTPLogin && isWhatsAppLogin) {
                                try {
                                    val sheet =
                                        OtpConfirmationSheet { medium ->
                                            goToLoginScreenForUser(number, medium, true)
                                        }
                                    sheet.isCancelable = true
                                    if (!sheet.isAdded && !sheet.isVisible){
                                        sheet.show(
                                            supportFragmentManager,
                                            "OtpConfirmationSheet"
                                        )}
                                } catch (e: Exception) {
                                    Timber.e(e)
                                }
                            }else if (isWhatsAppLogin) {
                                goToLoginScreenForUser(number, SMS_TYPE.WHATSAPP,true)
                            } else {
                               goToLoginScreenForUser(number, SMS_TYPE.SMS,true)
                            }
                        }, 300)

                    }
                } else {
                    Toast.makeText(
                        this@LoginActivity,
                        getString(R.string.not_connected),
                        Toast.LENGTH_SHORT
                    )
                        .show()
                }
            }
        })



        binding.fastLoginBtn.setOnClickListener(object : OnDelayClickListener() {
            override fun onSingleClick(view: View) {
                if (!binding.termsCheckbox.isChecked) {
                    toast(this@LoginActivity, "Please accept terms and conditions.")
                    return
                }
                initiateFastLogin()
            }
        })

        // getUserProfile starts the SDK flow. Its answer returns through onActivityResult, which
        // passes request code 100 to the SDK, and the SDK then calls the callback built in
        // loginWithTrueCaller.
        binding.trueCallerLoginBtn.setOnClickListener(object : OnDelayClickListener() {
            override fun onSingleClick(view: View) {
                if (!binding.termsCheckbox.isChecked) {
                    toast(this@LoginActivity, "Please accept terms and conditions.")
                    return
                }
                if (TruecallerSDK.getInstance().isUsable) {
                    try {
                        TruecallerSDK.getInstance()
                            .getUserProfile(this@LoginActivity)
                    } catch (e: Exception) {
                        toast(this@LoginActivity, e.message ?: "")
                    }

                }
            }
        })

        // Login with Google
        val gso = GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
            .requestEmail()
            .requestProfile()
            .requestIdToken(getString(R.string.default_web_client_id))
            .build()

        // The id token requested with the web client id becomes the payload sent to the server in
        // gsoLauncher.
        gsc = GoogleSignIn.getClient(this, gso)
        binding.googleLoginBtn.setOnClickListener {
            if (!binding.termsCheckbox.isChecked) {
                toast(this, "Please accept terms and conditions.")
                return@setOnClickListener
            }
            try {
                // The button stays disabled while the Google flow runs. It is re-enabled if
                // launching throws, on the failure paths of gsoLauncher, and after the server
                // replies in initiateLoginWithGoogleFlow.
                binding.googleLoginBtn.isEnabled = false
                binding.googleLoginProgress.visibility = View.VISIBLE

                val gIntent: Intent? = gsc?.signInIntent
                gsoLauncher.launch(gIntent)
            } catch (e: Exception) {
                binding.googleLoginBtn.isEnabled = true
                binding.googleLoginProgress.visibility = View.GONE
                Timber.e(e)
                toast(this, getString(R.string.error_unknown))
            }

        }

        // Streamer and agent logins share vitokLogin and differ only in the loginAs value handed
        // to the verification screen.
        binding.streamerLoginBtn.setOnClickListener(object : OnDelayClickListener() {
            override fun onSingleClick(view: View) {
                vitokLogin("STREAMER")
            }
        })

        binding.agentLoginBtn.setOnClickListener(object : OnDelayClickListener() {
            override fun onSingleClick(view: View) {
                vitokLogin("AGENT")
            }
        })

        // Passes whatever is in the field, empty or not, with the dialing code stripped of its
        // plus. The button is only visible on kandy, fixy and odio builds, as set in onCreate.
        binding.createAgentBtn.setOnClickListener {
            val number = binding.customerId.text.toString()
            val intent = Intent(this, AgentRegistrationActivity::class.java)
            intent.putExtra("number", number)
            intent.putExtra("countryCode", selectedCountryCode.replace("+", ""))
            startActivity(intent)
        }

    }

    /**
     * Shows the progress indicator and blocks further taps until the code request settles.
     */
    private fun initiateFastLogin() {
        binding.fastLoginProgress.visibility = View.VISIBLE
        binding.fastLoginBtn.isClickable = false
        // A new code is requested only while the code/id pair is incomplete. sendGcmCode clears
        // requestId, its error branch clears both values, and a failed login clears the code.
        if (gcmCode.isEmpty() || requestId.isEmpty()) {
            sendGcmCode()
        }
    }

    /**
     * Checks run in order: an empty field gives "number required"; Helper.isValidPhoneNumber
     * failing, or more than 10 characters, gives "invalid number". Example: "98765432101" has 11
     * characters and is rejected. A valid number goes to verification by SMS through
     * loginOtpLauncher, so its result can start fast login.
     */
    private fun startNonLiveFlow() {
        val number = Objects.requireNonNull(binding.customerId.text).toString()

        if (TextUtils.isEmpty(number)) {
            Toast.makeText(this, getString(R.string.toast_number_required), Toast.LENGTH_SHORT).show()
        } else if (!Helper.isValidPhoneNumber(number)) {
            Toast.makeText(this, getString(R.string.toast_invalid_number), Toast.LENGTH_SHORT).show()
        }else if (number.length>10) {
            Toast.makeText(this, getString(R.string.toast_invalid_number), Toast.LENGTH_SHORT).show()
        } else {
            Helper.hideSoftKeyboard(this)
            Handler(Looper.myLooper()!!).postDelayed({
                try {
                    goToLoginScreenForUser(number, SMS_TYPE.SMS,false)
                } catch (e: Exception) {
                    Timber.e(e)
                }
            }, 300)
        }
    }

    /**
     * Builds the extras the verification screen reads: mobile, loginAs = "USER", the medium's enum
     * name and the plus-less country code. With usingLauncher false the screen is started through
     * loginOtpLauncher, so its result code reaches this activity. A launch failure is only logged.
     */
    internal fun goToLoginScreenForUser(
        number: String,
        medium: SMS_TYPE,
        usingLauncher: Boolean
    ) {
        // The WhatsApp toast is shown before the verification screen opens, regardless of how that
        // screen is launched.
        if (medium == SMS_TYPE.WHATSAPP) toast(this, "Otp sent on whatsApp.")
        val bundle = Bundle()
        bundle.putString("mobile", number)
        bundle.putString("loginAs", "USER")
        bundle.putString("medium", medium.name)
        bundle.putString("countryCode", selectedCountryCode.replace("+", ""))
        val intent = Intent(this@LoginActivity, PhoneVerificationActivity::class.java)
        intent.putExtras(bundle)
        if (usingLauncher)
            startActivity(intent)
        else {
            try {
                loginOtpLauncher.launch(intent)
            } catch (e: Exception) {
                Timber.e(e)
            }
        }
    }


    /**
     * Same connectivity and empty checks as user login, and the same 300 ms delayed capture of the
     * number. Only with international streamers enabled can WhatsApp be chosen, through the sheet
     * when WhatsApp is on. Every other case sends SMS.
     */
    private fun vitokLogin(type: String) {
        if (isConnected(this)) {
            val number = Objects.requireNonNull(binding.customerId.text).toString()
            if (TextUtils.isEmpty(number)) {
                Toast.makeText(this, getString(R.string.toast_number_required), Toast.LENGTH_SHORT)
                    .show()

            } else {

                Helper.hideSoftKeyboard(this)
                Handler(Looper.myLooper()!!).postDelayed({
                    if (internationalStreamerEnabled) {
                        try {
                            if (isWhatsAppLogin) {
                                try {
                                    val sheet =
                                        OtpConfirmationSheet { medium ->
                                            goToLoginScreenForStreamer(number, type, medium)
                                        }
                                    sheet.isCancelable = true
                                    if (!sheet.isAdded && !sheet.isVisible){
                                        sheet.show(
                                            supportFragmentManager,
                                            "OtpConfirmationSheet"
                                        )}
                                } catch (e: Exception) {
                                    Timber.e(e)
                                }
                            } else {
                                goToLoginScreenForStreamer(number,type, SMS_TYPE.SMS)
                            }
                        } catch (e: Exception) {
                            Timber.e(e)
                        }
                    } else {
                        goToLoginScreenForStreamer(number,type, SMS_TYPE.SMS)
                    }

                }, 300)

            }
        } else {
            Toast.makeText(this@LoginActivity, getString(R.string.not_connected), Toast.LENGTH_SHORT)
                .show()
        }
    }

    /**
     * Same extras as user verification, but loginAs carries "STREAMER" or "AGENT". It always uses
     * startActivity, so no result comes back here.
     */
    internal fun goToLoginScreenForStreamer(
        number: String,
        type: String,
        medium: SMS_TYPE
    ) {
        val bundle = Bundle()
        bundle.putString("mobile", number)
        bundle.putString("loginAs", type)
        bundle.putString("medium", medium.name)
        bundle.putString("countryCode", selectedCountryCode.replace("+", ""))
        val intent = Intent(this@LoginActivity, PhoneVerificationActivity::class.java)
        intent.putExtras(bundle)
        startActivity(intent)
    }

    /**
     * Only request code 100 is handed to the Truecaller SDK. Results from the registered launchers
     * arrive through their own callbacks, not through this method.
     */
    @Deprecated("Deprecated in Java")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == 100) {
            TruecallerSDK.getInstance().onActivityResultObtained(this, requestCode, resultCode, data)
        }
    }


    /**
     * Sends the Truecaller-signed profile to the server. The response is handled as in the
     * device-id login, except that loginResponse is called with withDevice = false.
     */
    private fun initiateLoginFlow(loginModel: LoginModel) {
        apiService.validateWithTrueCaller(loginModel).enqueue(object : Callback<LoginResponse> {
            override fun onResponse(
                call: Call<LoginResponse>,
                response: Response<LoginResponse>
            ) {
                Timber.d("onResponse: %s", response.raw())
                if (response.isSuccessful) {
                    response.body()?.let {
                        try {
                            loginResponse(response)
                        } catch (e: Exception) {
                        }
                    }
                } else {
                    if (response.code() == 403) {
                        Helper.signOut(this@LoginActivity, LoginActivity::class.java)
                    } else {
                        val error = ErrorHandler.parseError(response)
                        Toast.makeText(
                            this@LoginActivity,
                            getString(R.string.toast_error_message) + ": " + error.reason,
                            Toast.LENGTH_SHORT
                        ).show()
                    }
                }
            }

            override fun onFailure(call: Call<LoginResponse>, t: Throwable) {
                Helper.noNetworkToast(this@LoginActivity, t)
            }
        })
    }

    /**
     * Created in loginInfo. Also used by signOutGsc after every server reply to the Google login.
     */
    var gsc: GoogleSignInClient? = null

    /**
     * getResult throws ApiException when Google sign-in failed. A cancelled sign-in only restores
     * the button, and any other status code shows its status string. On success the account is
     * read back as the last signed-in account. If that account is null nothing is sent, and the
     * button stays disabled.
     */
    private val gsoLauncher =
        registerForActivityResult(ActivityResultContracts.StartActivityForResult()) {
            val task: Task<GoogleSignInAccount> =
                GoogleSignIn.getSignedInAccountFromIntent(it.data)
            try {
                task.getResult(ApiException::class.java)

                // sign in was successful
                val account: GoogleSignInAccount? = GoogleSignIn.getLastSignedInAccount(this)
                val refererRequest = RefererRequest.getAttributionModelFromJson(this)

                if (account != null) {
                    Timber.e("account ${account.email}")
                    Timber.e("account ${account.id}")

                    val loginModel = LoginModel()
                    val fcmToken = FirebaseNotificationService.getToken(this)
                    loginModel.payload = account.idToken ?: ""
                    loginModel.gcmId = fcmToken
                    loginModel.refererRequest = refererRequest
                    initiateLoginWithGoogleFlow(loginModel)
                }
            } catch (e: ApiException) {
                binding.googleLoginBtn.isEnabled = true
                binding.googleLoginProgress.visibility = View.GONE
                Timber.e(e)
                // sign in was unsuccessful
                if (e.statusCode == GoogleSignInStatusCodes.SIGN_IN_CANCELLED) return@registerForActivityResult
                Toast.makeText(
                    applicationContext,
                    CommonStatusCodes.getStatusCodeString(e.statusCode),
                    Toast.LENGTH_SHORT
                ).show()

            } catch (e: Exception) {
                binding.googleLoginBtn.isEnabled = true
                binding.googleLoginProgress.visibility = View.GONE

            }
        }


    /**
     * Only verification screens started from startNonLiveFlow report here. Result code 22012024
     * starts fast login; every other result, including a cancelled screen, is ignored.
     */
    private val loginOtpLauncher =
        registerForActivityResult(ActivityResultContracts.StartActivityForResult()) {
            if (it.resultCode == 22012024) {
                initiateFastLogin()
            }
        }

    /**
     * Re-reads the referrer data even though gsoLauncher already set it. The Google client is
     * signed out on every server reply, before the outcome is checked, so it does not stay signed
     * in after this attempt. Progress and the button are restored on every path.
     */
    private fun initiateLoginWithGoogleFlow(loginModel: LoginModel) {
        binding.googleLoginProgress.visibility = View.VISIBLE
        binding.googleLoginBtn.isEnabled = false
        loginModel.refererRequest = RefererRequest.getAttributionModelFromJson(this)
        Timber.e("GoogleLoginModel $loginModel")
        apiService.validateWithGoogle(loginModel).enqueue(object : Callback<LoginResponse> {
            override fun onResponse(
                call: Call<LoginResponse>,
                response: Response<LoginResponse>
            ) {
                Timber.e("onResponse: %s", response.raw())
                signOutGsc()
                binding.googleLoginProgress.visibility = View.GONE
                binding.googleLoginBtn.isEnabled = true
                if (response.isSuccessful) {
                    response.body()?.let {
                        try {
                            loginResponse(response)
                        } catch (e: Exception) {
                        }
                    }
                } else {
                    if (response.code() == 403) {
                        Helper.signOut(this@LoginActivity, LoginActivity::class.java)
                    } else {
                        val error = ErrorHandler.parseError(response)
                        Toast.makeText(
                            this@LoginActivity,
                            getString(R.string.toast_error_message) + ": " + error.reason,
                            Toast.LENGTH_SHORT
                        ).show()
                    }
                }
            }

            override fun onFailure(call: Call<LoginResponse>, t: Throwable) {
                binding.googleLoginProgress.visibility = View.GONE
                binding.googleLoginBtn.isEnabled = true
                Helper.noNetworkToast(this@LoginActivity, t)
            }
        })
    }

    private fun signOutGsc() {
        gsc?.signOut()?.addOnCompleteListener {
            Timber.e("Sign out successfully")
        }
    }


    /**
     * Clears requestId first, so a code event that arrives before the new id is known takes the
     * waiting path in loginCodeObservers. If no FCM token is stored yet, a fetch is started and
     * the token is read again. A still-empty token is sent as it is.
     */
    private fun sendGcmCode() {
        requestId = ""
        loginProgressDialog = LoginProgressDialog(this)

        lifecycleScope.launch {
            loginProgressDialog?.showProgressFastLogin()
        }
        var fcmToken = FirebaseNotificationService.getToken(this)
        if (fcmToken.isEmpty()) {
            FirebaseNotificationService.fetchFCMToken(this)
            fcmToken = FirebaseNotificationService.getToken(this)
        }

        RetrofitInstance.getLoginService(this).sendGcmCode(fcmToken)
            .enqueue(object : Callback<OtpModelV1> {
                override fun onResponse(call: Call<OtpModelV1>, response: Response<OtpModelV1>) {
                    Timber.e("onResponse: %s", response.raw())
                    if (response.isSuccessful) {
                        response.body()?.let {
                            // A Retrofit callback on Android runs on the main thread, which
                            // setting requestIdLiveData.value requires. Publishing the id lets a
                            // code event that arrived earlier complete the login.
                            requestId = it.requestId
                            Timber.e("LOGIN_CODE: b  gcmCode = $gcmCode, requestId = $requestId")
                            Timber.i("onResponse: %s", requestId)
                            requestIdLiveData.value = requestId
                            binding.fastLoginProgress.visibility = View.GONE
                            binding.fastLoginBtn.isClickable = true
                        }
                    } else {
                        // The server refused to issue a code, so both halves of the handshake are
                        // cleared and the login screen closes after the toast.
                        try {
                            requestId = ""
                            gcmCode = ""
                            binding.fastLoginProgress.visibility = View.VISIBLE
                            binding.fastLoginBtn.isClickable = true
                            val error = ErrorHandler.parseError(response)
                            Toast.makeText(
                                this@LoginActivity,
                                getString(R.string.toast_error_message) + ": " + error.reason,
                                Toast.LENGTH_SHORT
                            ).show()
                            finish()
                        } catch (e: Exception) {
                            e.printStackTrace()
                        }

                    }
                }

                // The dialog is dismissed only here and when a matching code arrives. A refused
                // request ends with finish(), and onDestroy dismisses the dialog then.
                override fun onFailure(call: Call<OtpModelV1>, t: Throwable) {
                    binding.fastLoginProgress.visibility = View.GONE
                    binding.fastLoginBtn.isClickable = true
                    loginProgressDialog?.dismiss()
                    Helper.noNetworkToast(this@LoginActivity, t)
                }
            })
    }

    /**
     * Written only by the successful sendGcmCode reply. It lets a code event that arrived while
     * requestId was empty wait for its matching id.
     */
    private val requestIdLiveData = MutableLiveData<String>()

    /**
     * The device id is read once and reused for every code event. Events with an unknown requestId
     * or an empty code are ignored. An error reaching the Throwable consumer ends the RxJava
     * subscription, so later codes are missed until loginCodeObservers runs again.
     */
    private fun loginCodeObservers() {
        val androidDeviceId = Helper.getDeviceId(this)
        disposable?.dispose()
        disposable = rxBus.toObservable()
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(Consumer<Any> { event ->
                if (event is LoginCodeReceivedEvent) {
                    if (requestId.isNotEmpty()) {
                        Timber.e("requestId %s", requestId)
                        // Example: requestId "r2" with an event for "r1", left over from an
                        // earlier request, does nothing; the dialog stays open until the "r2" code
                        // arrives.
                        if (requestId == event.requestId) {
                            if (event.gcmCode.isNotEmpty()) {
                                gcmCode = event.gcmCode
                                initiateLoginWithDeviceIdv1(androidDeviceId, requestId, event.gcmCode)
                                loginProgressDialog?.dismiss()
                            }
                        }

                    } else {
                        Timber.e("requestId empty")
                        // Wait for the request id of the pending fast login before using the code.
                        // Only the id the code was sent for is used: an earlier id replayed by the
                        // LiveData, or a later request's id, is not this code's.
                        requestIdLiveData.observe(this) {
                            if (it == event.requestId) {
                                requestId = it
                                if (event.gcmCode.isNotEmpty()) {
                                    gcmCode = event.gcmCode
                                    initiateLoginWithDeviceIdv1(
                                        androidDeviceId,
                                        it,
                                        event.gcmCode
                                    )
                                    loginProgressDialog?.dismiss()
                                }
                            }
                        }
                    }
                }

            }, Consumer<Throwable> { throwable ->
                Timber.e(throwable)
            })
    }

    /**
     * The requestId and gcmCode parameters shadow the fields, which is why the failure paths
     * qualify them with this@LoginActivity. On success the progress views are hidden and
     * loginResponse runs with withDevice = true. A 403 goes to Helper.signOut and other errors
     * toast the parsed reason.
     */
    internal fun initiateLoginWithDeviceIdv1(deviceId: String, requestId: String, gcmCode: String) {
        val fcmToken = FirebaseNotificationService.getToken(this)
        val refererRequest = RefererRequest.getAttributionModelFromJson(this)
        val deviceIdModel = LoginDeviceIdModel(
            deviceId = deviceId,
            fcmToken = fcmToken,
            gcmCode = gcmCode,
            requestId = requestId,
            refererRequest = refererRequest
        )
        Timber.e("deviceIdModel $deviceIdModel")
        Timber.e("LOGIN_CODE: c  gcmCode = $gcmCode, requestId = $requestId refererRequest = $refererRequest")
        apiService.validateWithDeviceIdv1(deviceIdModel).enqueue(object : Callback<LoginResponse> {
            override fun onResponse(
                call: Call<LoginResponse>,
                response: Response<LoginResponse>
            ) {
                Timber.d("onResponse: %s", response.raw())
                if (response.isSuccessful) {
                    binding.loginProgress.visibility = View.GONE
                    response.body()?.let {
                        binding.fastLoginProgress.visibility = View.GONE
                        try {
                            loginResponse(response,true)
                        } catch (e: Exception) {
                        }
                    }
                } else {   binding.fastLoginProgress.visibility = View.GONE
                    binding.fastLoginBtn.isClickable = true
                    // A refused code is spent: the next tap asks for a new one.
                    this@LoginActivity.gcmCode = ""
                    if (response.code() == 403) {
                        Helper.signOut(this@LoginActivity, LoginActivity::class.java)
                    } else {
                        val error = ErrorHandler.parseError(response)
                        Toast.makeText(
                            this@LoginActivity,
                            getString(R.string.toast_error_message) + ": " + error.reason,
                            Toast.LENGTH_SHORT
                        ).show()
                    }
                }
            }

            override fun onFailure(call: Call<LoginResponse>, t: Throwable) {
                binding.fastLoginProgress.visibility = View.GONE
                binding.fastLoginBtn.isClickable = true
                // The code may not have reached the server: the next tap asks for a new one.
                this@LoginActivity.gcmCode = ""
                Helper.noNetworkToast(this@LoginActivity, t)
            }
        })
    }

    /**
     * Does nothing for a successful response with a null body. The success check repeats the
     * callers' own. The stored AUTH_TOKEN, ACCOUNT_ID and USER_ROLE are what later screens read as
     * the session.
     */
    private fun loginResponse(response: Response<LoginResponse>, withDevice: Boolean = false) {

        if (response.isSuccessful) {
            val loginResponse = response.body()
            if (loginResponse != null) {
                SharedPref.setString(this, "ACCOUNT_ID", loginResponse.id.toString())
                SharedPref.setString(this, "AUTH_TOKEN", loginResponse.authToken)
                // The role is derived only from the streamer flag: true stores "STREAMER",
                // anything else "USER".
                SharedPref.setString(
                    this,
                    "USER_ROLE",
                    if (loginResponse.streamer) "STREAMER" else "USER"
                )

                SharedPref.setString(this, "LOGIN_RESPONSE", Gson().toJson(loginResponse))
                // Stores the inverse of the response's own isEmpty(), so a response with no user
                // details stores false.
                SharedPref.setBoolean(this, "USER_DETAILS_AVAILABLE", !loginResponse.isEmpty())

                // On builds that are not vitok, a new user sends the new_user analytics event and
                // resets both stored ad ids to empty strings.
                if (!isVitok && loginResponse.newUser) {
                    AnalyticsHelper.sendEvent("new_user", this, true)
                    SharedPref.setString(
                        applicationContext,
                        "ADJUST_ADVERTISEMENT_ID",
                        ""
                    )
                    SharedPref.setString(
                        applicationContext,
                        "ADJUST_ADID",
                        ""
                    )
                }
                // The second analytics helper is given the account id as a string and a null
                // second argument.
                TiktokAnalyticsHelper.setTikTokIdentity(loginResponse.id.toString(), null)
                // Onboarding is chosen only on vitok builds, for an empty profile reached by a
                // login other than device login; it opens after a 100 ms delay on the main looper.
                // Every other success goes straight to the splash screen.
                if (loginResponse.isEmpty() && !withDevice && isVitok) {
                    Handler(Looper.getMainLooper()).postDelayed({
                        goToInputUserInfoActivity()
                    }, 100)
                } else {
                    goToSplashScreen()
                }
                // The toast is shown after navigation has been started; it does not depend on this
                // activity staying alive.
                Toast.makeText(this, getString(R.string.toast_login_success), Toast.LENGTH_SHORT)
                    .show()
            }
        } else {
            try {
                val error = ErrorHandler.parseError(response)
                Toast.makeText(
                    this,
                    getString(R.string.toast_error_message) + ": " + error.reason,
                    Toast.LENGTH_SHORT
                ).show()
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    private fun goToHomeActivity() {
        val intent = Intent(this, HomeActivity::class.java)
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
        startActivity(intent)
    }

    private fun goToStreamerHomeActivity() {
        val intent = Intent(this, StreamerHomeActivity::class.java)
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
        startActivity(intent)
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out)
    }

    /**
     * Sets SHOW_BONUS true and APP_ACCESS false before opening onboarding. The clear-task flags
     * remove this screen and everything below it, so back cannot return to login.
     */
    private fun goToInputUserInfoActivity() {
        SharedPref.setBoolean(this@LoginActivity, "SHOW_BONUS", true)
        SharedPref.setBoolean(this@LoginActivity, "APP_ACCESS", false)
        val intent = Intent(this@LoginActivity, OnboardActivity::class.java)
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
        startActivity(intent)
    }

    private fun goRegistrationActivity() {
        SharedPref.setBoolean(this@LoginActivity, "SHOW_BONUS", true)
        SharedPref.setBoolean(this@LoginActivity, "APP_ACCESS", false)
        val intent = Intent(this@LoginActivity, UserRegistrationActivity::class.java)
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
        startActivity(intent)
    }

    /**
     * The clear-task flags drop the whole back stack, and finish() also ends this activity
     * explicitly. The splash screen then takes over with the stored session.
     */
    private fun goToSplashScreen() {
        val intent = Intent(this, SplashActivity::class.java)
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
        startActivity(intent)
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out)
        finish()
    }

    /**
     * Clears the shared country list, so the next login screen reloads it from the database. The
     * progress dialog, the RxBus subscription and the Truecaller SDK state are released along with
     * the activity.
     */
    override fun onDestroy() {
        super.onDestroy()
        App.countryList.clear()
        loginProgressDialog?.dismiss()
        disposable?.dispose()
        TruecallerSDK.clear()
    }

    override fun inflateLayout(layoutInflater: LayoutInflater): ActivityLoginBinding {
        return ActivityLoginBinding.inflate(layoutInflater)
    }

    /**
     * Default hint request with no filters. It is built during construction, before onCreate can
     * reach requestPhoneNumberHint.
     */
    val request: GetPhoneNumberHintIntentRequest = GetPhoneNumberHintIntentRequest.builder().build()

    /**
     * isNotLive is read before every setup call that depends on it. The country defaults and
     * filter are in place before fetchLoginMethods may launch the phone hint. loginInfo wires the
     * buttons before loginFlow and manageLoginFlow set their final visibility. The code observer
     * is subscribed last.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        isNotLive = SharedPref.getBoolean(this, "IS_LIVE")
        // The agent-creation button appears only on kandy, fixy and odio builds.
        binding.createAgentBtn.visibility = if (isKandy || isFixy || isOdio) View.VISIBLE else View.GONE
        setCountryCodeFromIP()
        onClicks()
        manageCheckBoxColorTnC()
        fetchLoginMethods()

        // Starts an FCM token fetch early, so that fast login and the device-id calls are more
        // likely to find a stored token.
        FirebaseNotificationService.fetchFCMToken(this)

        showNewAppUI()
        loginInfo()
        loginFlow()
        manageLoginFlow()
        loginCodeObservers()
    }

    /**
     * Only new-UI builds change here. They get the app name, the footer, a white login button with
     * black text, and lighter divider and "or" colours.
     */
    private fun showNewAppUI() {
        if (!isNewUIApp) return
        binding.appNameTv.visibility = View.VISIBLE
        binding.newAppFooterView.root.visibility = View.VISIBLE

        binding.loginBtn.setBackgroundColor(ContextCompat.getColor(this, R.color.white))
        binding.line1.setBackgroundColor(ContextCompat.getColor(this, R.color.white_60))
        binding.line2.setBackgroundColor(ContextCompat.getColor(this, R.color.white_60))
        binding.loginBtn.setTextColor(ContextCompat.getColor(this, R.color.black))
        binding.orTv.setTextColor(ContextCompat.getColor(this, R.color.white))
    }

    override fun onBackPressed() {
        super.onBackPressed()
        finish()
    }

    /**
     * Tinted with the dark primary colour only when the build has neither the new UI nor a
     * background image; otherwise white.
     */
    private fun manageCheckBoxColorTnC(){
        val tintColor = if (!isNewUIApp && !loginBgImageUsed){
            ContextCompat.getColor(this, R.color.colorPrimaryDark)
        }else{
            ContextCompat.getColor(this, R.color.white)
        }
        binding.termsCheckbox.buttonTintList = ColorStateList.valueOf(tintColor)
    }


    /**
     * Build flags computed once, when the class loads, from substring matches on BuildConfig
     * values. They are JvmStatic vars, so Java callers see them as static fields and other code
     * can reassign them.
     */
    companion object {

        @JvmStatic
        var showLiveDiscoverTab = false

        /**
         * True when the application id contains any of the five fragments. Each of isKandy,
         * isOdio, isVlive and isFixy tests a fragment from this list, so any of them being true
         * means isVitok is true.
         */
        @JvmStatic
        var isVitok =
            BuildConfig.APPLICATION_ID.contains("vitok") ||
                    BuildConfig.APPLICATION_ID.contains("kandy") ||
                    BuildConfig.APPLICATION_ID.contains("fixy") ||
                    BuildConfig.APPLICATION_ID.contains("in.odio") ||
                    BuildConfig.APPLICATION_ID.contains("in.vlive")

        @JvmStatic
        var isKandy =
            BuildConfig.APPLICATION_ID.contains("kandy")

        @JvmStatic
        var isOdio =
            BuildConfig.APPLICATION_ID.contains("in.odio")

        @JvmStatic
        var isVlive =
            BuildConfig.APPLICATION_ID.contains("in.vlive")

        @JvmStatic
        var isFixy =
            BuildConfig.APPLICATION_ID.contains("fixy")

        @JvmStatic
        var isTaltavan =
            BuildConfig.APPLICATION_ID.contains("taltavan")

        /**
         * Substring matches on the display name are case-sensitive and independent of the
         * application-id flags above.
         */
        @JvmStatic
        var isNewUIApp =
            BuildConfig.DEFAULT_APP_NAME.contains("myfriend") ||
                    BuildConfig.DEFAULT_APP_NAME.contains("onlinefriend") ||
                    BuildConfig.DEFAULT_APP_NAME.contains("efriend") ||
                    BuildConfig.DEFAULT_APP_NAME.contains("goodfriend") ||
                    BuildConfig.DEFAULT_APP_NAME.contains("talkmate") ||
                    BuildConfig.DEFAULT_APP_NAME.contains("onlinebaat") ||
                    BuildConfig.DEFAULT_APP_NAME.contains("friendconnect") ||
                    BuildConfig.DEFAULT_APP_NAME.contains("jive") ||
                    BuildConfig.DEFAULT_APP_NAME.contains("baatchit") ||
                    BuildConfig.DEFAULT_APP_NAME.contains("chaty") ||
                    BuildConfig.DEFAULT_APP_NAME.contains("mybuddy") ||
                    BuildConfig.DEFAULT_APP_NAME.contains("talkclub") ||
                    BuildConfig.DEFAULT_APP_NAME.contains("dolu") ||
                    BuildConfig.DEFAULT_APP_NAME.contains("kimo") ||
                    BuildConfig.DEFAULT_APP_NAME.contains("dudu") ||
                    BuildConfig.DEFAULT_APP_NAME.contains("limi")

        /**
         * Read with isNewUIApp to decide the checkbox tint.
         */
        @JvmStatic
        var loginBgImageUsed =
            BuildConfig.DEFAULT_APP_NAME.contains("friendclub")

        /**
         * Display-name groups, each true when DEFAULT_APP_NAME contains one of its fragments. The
         * checks are independent, so a name can fall into more than one group.
         */
        @JvmStatic
        var isKandyApps =
            BuildConfig.DEFAULT_APP_NAME.contains("vaya") ||
                    BuildConfig.DEFAULT_APP_NAME.contains("welo") ||
                    BuildConfig.DEFAULT_APP_NAME.contains("divo") ||
                    BuildConfig.DEFAULT_APP_NAME.contains("kamet") ||
                    BuildConfig.DEFAULT_APP_NAME.contains("biko")

        @JvmStatic
        var isFixyApps =
            BuildConfig.DEFAULT_APP_NAME.contains("miso") ||
                    BuildConfig.DEFAULT_APP_NAME.contains("kullu") ||
                    BuildConfig.DEFAULT_APP_NAME.contains("zoomi") ||
                    BuildConfig.DEFAULT_APP_NAME.contains("liva") ||
                    BuildConfig.DEFAULT_APP_NAME.contains("realtalk") ||
                    BuildConfig.DEFAULT_APP_NAME.contains("gupshup") ||
                    BuildConfig.DEFAULT_APP_NAME.contains("lovo")

        @JvmStatic
        var isOdioApps =
            BuildConfig.DEFAULT_APP_NAME.contains("kipo") ||
                    BuildConfig.DEFAULT_APP_NAME.contains("cimu") ||
                    BuildConfig.DEFAULT_APP_NAME.contains("funa") ||
                    BuildConfig.DEFAULT_APP_NAME.contains("jopa") ||
                    BuildConfig.DEFAULT_APP_NAME.contains("huna")

        @JvmStatic
        var isVliveApps =
            BuildConfig.DEFAULT_APP_NAME.contains("zala") ||
                    BuildConfig.DEFAULT_APP_NAME.contains("vugo") ||
                    BuildConfig.DEFAULT_APP_NAME.contains("savi") ||
                    BuildConfig.DEFAULT_APP_NAME.contains("vino")

        /**
         * Branches are tried top to bottom and the first match wins, so a name containing
         * fragments from two groups gets the earlier group. Examples: a name containing
         * "onlinefriend" also contains "efriend" but yields "ONE", since "ONE" is checked before
         * "FOUR". A name matching no fragment yields "DEFAULT".
         */
        @JvmStatic
        var nonLiveUiType =
            when {
                BuildConfig.DEFAULT_APP_NAME.contains("friendclub") ||
                        BuildConfig.DEFAULT_APP_NAME.contains("onlinefriend") ||
                        BuildConfig.DEFAULT_APP_NAME.contains("onlinebaat") ||
                        BuildConfig.DEFAULT_APP_NAME.contains("goodfriend") ||
                        BuildConfig.DEFAULT_APP_NAME.contains("talkmate") ||
                        BuildConfig.DEFAULT_APP_NAME.contains("zoomi") ||
                        BuildConfig.DEFAULT_APP_NAME.contains("kamet") ||
                        BuildConfig.DEFAULT_APP_NAME.contains("zala") ||
                        BuildConfig.DEFAULT_APP_NAME.contains("kipo") -> "ONE"
                BuildConfig.DEFAULT_APP_NAME.contains("myfriend") ||
                        BuildConfig.DEFAULT_APP_NAME.contains("friendconnect") ||
                        BuildConfig.DEFAULT_APP_NAME.contains("miso") ||
                        BuildConfig.DEFAULT_APP_NAME.contains("kullu") ||
                        BuildConfig.DEFAULT_APP_NAME.contains("liva") ||
                        BuildConfig.DEFAULT_APP_NAME.contains("divo") ||
                        BuildConfig.DEFAULT_APP_NAME.contains("biko") ||
                        BuildConfig.DEFAULT_APP_NAME.contains("vugo") ||
                        BuildConfig.DEFAULT_APP_NAME.contains("cimu") -> "TWO"
                BuildConfig.DEFAULT_APP_NAME.contains("chaty") ||
                        BuildConfig.DEFAULT_APP_NAME.contains("mybuddy") ||
                        BuildConfig.DEFAULT_APP_NAME.contains("realtalk") ||
                        BuildConfig.DEFAULT_APP_NAME.contains("talkclub") ||
                        BuildConfig.DEFAULT_APP_NAME.contains("dolu") ||
                        BuildConfig.DEFAULT_APP_NAME.contains("jive") ||
                        BuildConfig.DEFAULT_APP_NAME.contains("limi") ||
                        BuildConfig.DEFAULT_APP_NAME.contains("gupshup") ||
                        BuildConfig.DEFAULT_APP_NAME.contains("savi") ||
                        BuildConfig.DEFAULT_APP_NAME.contains("funa") -> "THREE"
                BuildConfig.DEFAULT_APP_NAME.contains("kimo") ||
                        BuildConfig.DEFAULT_APP_NAME.contains("dudu") ||
                        BuildConfig.DEFAULT_APP_NAME.contains("vaya") ||
                        BuildConfig.DEFAULT_APP_NAME.contains("welo") ||
                        BuildConfig.DEFAULT_APP_NAME.contains("baatchit") ||
                        BuildConfig.DEFAULT_APP_NAME.contains("rilo") ||
                        BuildConfig.DEFAULT_APP_NAME.contains("efriend") ||
                        BuildConfig.DEFAULT_APP_NAME.contains("vino") ||
                        BuildConfig.DEFAULT_APP_NAME.contains("jopa") -> "FOUR"
                else -> "DEFAULT"
            }

        /**
         * Constant names equal the strings that nonLiveUiType can produce, so
         * NonLiveUiType.valueOf(nonLiveUiType) maps each possible value to one of these constants.
         */
        enum class NonLiveUiType {
            ONE,
            TWO,
            THREE,
            FOUR,
            DEFAULT
        }
    }
}
