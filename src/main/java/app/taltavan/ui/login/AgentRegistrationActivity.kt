package app.taltavan.ui.login

import androidx.appcompat.app.AppCompatActivity

/**
 * Registers an agent for the extras number and countryCode (outside this code).
 */
class AgentRegistrationActivity : AppCompatActivity()
