package app.taltavan.ui.login

import androidx.appcompat.app.AppCompatActivity

/**
 * Verifies the number of the extras mobile, loginAs, medium and countryCode (outside this code).
 */
class PhoneVerificationActivity : AppCompatActivity()
