/*
 * Holds the onboarding answers and the profile calls the onboarding steps make. onBoardModel is
 * read from SharedPref once at construction and written back by saveOnboard. getLanguageList and
 * updateProfile each launch a call and set a success or failure Resource on their LiveData.
 */
package app.taltavan.ui.user

import android.content.Context
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import app.taltavan.common.utils.AuthManager
import app.taltavan.common.utils.Resource
import app.taltavan.common.utils.sharedpref.SharedPref
import app.taltavan.data.model.LanguageResponse
import app.taltavan.data.model.OnBoardModel
import app.taltavan.data.model.UserDetailBody
import app.taltavan.data.model.bodyOrThrow
import app.taltavan.service.ApiService
import com.google.gson.Gson
import dagger.hilt.android.lifecycle.HiltViewModel
import dagger.hilt.android.qualifiers.ApplicationContext
import javax.inject.Inject
import kotlinx.coroutines.launch

/**
 * The onboarding data and the profile calls of the onboarding steps. onBoardModel starts from what
 * the last saveOnboard stored.
 */
@HiltViewModel
class UserViewModel @Inject constructor(
    private val apiService: ApiService,
    val authManager: AuthManager,
    @ApplicationContext context: Context
) : ViewModel() {

    /**
     * Gson returns null for a missing or empty stored string, and that falls back to a fresh
     * OnBoardModel.
     */
    val onBoardModel: OnBoardModel =
        Gson().fromJson(SharedPref.getString(context, ONBOARD_MODEL), OnBoardModel::class.java)
            ?: OnBoardModel()

    /** The signed-in user's languages, filled before each language list is posted. */
    var profileLanguages = ArrayList<LanguageResponse>()
        private set

    private val _languageList = MutableLiveData<Resource<ArrayList<LanguageResponse>>>()
    val languageList: LiveData<Resource<ArrayList<LanguageResponse>>> = _languageList

    private val _profileUpdate = MutableLiveData<Resource<Unit>>()
    val profileUpdate: LiveData<Resource<Unit>> = _profileUpdate

    fun getLanguageList() {
        viewModelScope.launch {
            // viewModelScope runs on the main dispatcher, so value is set directly rather than
            // through postValue.
            _languageList.value = try {
                // For a signed-in user the profile is fetched first, so profileLanguages is
                // current when languageList changes. If either call fails, a failure is posted and
                // profileLanguages keeps its old value.
                if (authManager.isLoggedIn()) {
                    // A profile with null languages gives an empty list.
                    profileLanguages = apiService.getUserDetails().bodyOrThrow().user.languages ?: ArrayList()
                }
                Resource.success(apiService.getLanguages().bodyOrThrow())
            } catch (e: Exception) {
                Resource.failure(e)
            }
        }
    }

    fun saveOnboard(context: Context) {
        // The model is stored as JSON under ONBOARD_MODEL, the key the next UserViewModel reads at
        // construction.
        SharedPref.setString(context, ONBOARD_MODEL, Gson().toJson(onBoardModel))
    }

    fun updateProfile(user: UserDetailBody) {
        viewModelScope.launch {
            _profileUpdate.value = try {
                Resource.success(apiService.updateProfile(user).bodyOrThrow())
            } catch (e: Exception) {
                Resource.failure(e)
            }
        }
    }

    companion object {
        private const val ONBOARD_MODEL = "ONBOARD_MODEL"
    }
}
