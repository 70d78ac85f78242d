/*
 * Holds the recharge being paid for and runs the account calls of the payment screens.
 * getAllowedInternationalPaymentMethods and getUserDetails both go through request, which sends a
 * Loading event and then a success or Failure event into an unlimited channel. The screen collects
 * these events in order from accountEvent. The top-up, coupon and amount fields are plain state
 * that the screens set and read.
 */
package app.taltavan.ui.home

import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import app.taltavan.data.model.PaymentMethodsInternational
import app.taltavan.data.model.PaymentMethodsModel
import app.taltavan.data.model.TopUpModel
import app.taltavan.data.model.UserDetailsResponse
import app.taltavan.data.model.bodyOrThrow
import app.taltavan.service.ApiService
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.receiveAsFlow
import kotlinx.coroutines.launch
import retrofit2.Response

/**
 * The recharge in progress and the account calls of the payment screens. Events wait in
 * accountEvent until the screen collects them. upiPgId starts from the screen's "upiPgId" extra.
 */
@HiltViewModel
class AccountViewModel @Inject constructor(
    private val apiService: ApiService,
    savedStateHandle: SavedStateHandle
) : ViewModel() {

    sealed class AccountEvent {
        class PaymentMethodSuccess(val methods: PaymentMethodsModel) : AccountEvent()
        class PaymentMethodInternationalSuccess(val data: PaymentMethodsInternational) : AccountEvent()
        class Success(val data: UserDetailsResponse) : AccountEvent()
        object Loading : AccountEvent()
        class Failure(val error: String) : AccountEvent()
    }

    /**
     * UNLIMITED means send never suspends, so events queue while nothing collects; receiveAsFlow
     * delivers each event to one collector only.
     */
    private val events = Channel<AccountEvent>(Channel.UNLIMITED)
    val accountEvent: Flow<AccountEvent> = events.receiveAsFlow()

    var topUpPlan: TopUpModel? = null
        private set
    var topUpId = 0L
    /**
     * For example, an upiPgId extra of 7 gives 7, and no extra gives 0.
     */
    var upiPgId: Long = savedStateHandle["upiPgId"] ?: 0L
    var couponCode: Long? = null
    var payableAmount = ""
    var is499Plus = false
    var paymentMethodsData: PaymentMethodsInternational? = null

    fun setTopUpPlan(plan: TopUpModel) {
        topUpPlan = plan
    }

    fun getAllowedInternationalPaymentMethods(upiPgId: Long) {
        request({ apiService.getAllowedInternationalPaymentMethods(upiPgId) }) {
            AccountEvent.PaymentMethodInternationalSuccess(it)
        }
    }

    fun getUserDetails() {
        request({ apiService.getUserDetails() }) { AccountEvent.Success(it) }
    }

    /**
     * Every call emits exactly two events: Loading first, then either the mapped success or a
     * Failure.
     */
    private fun <T> request(call: suspend () -> Response<T>, success: (T) -> AccountEvent) {
        viewModelScope.launch {
            events.send(AccountEvent.Loading)
            val event = try {
                success(call().bodyOrThrow())
            } catch (e: Exception) {
                // A null message falls back to the class name; for example, an IOException without
                // a message yields "IOException".
                AccountEvent.Failure(e.message ?: e.javaClass.simpleName)
            }
            events.send(event)
        }
    }
}
