package app.taltavan.ui.onboarding

import dagger.hilt.android.AndroidEntryPoint

/**
 * The onboarding of non-live builds (IS_LIVE set): the same steps.
 */
@AndroidEntryPoint
class NonLiveOnboardActivity : OnboardActivity()
