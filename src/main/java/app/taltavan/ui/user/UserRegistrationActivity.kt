package app.taltavan.ui.user

import androidx.appcompat.app.AppCompatActivity

/**
 * A new user's registration (outside this code).
 */
class UserRegistrationActivity : AppCompatActivity()
