/*
 * Robolectric tests that inflate several view bindings inside a HomeActivity and check the custom
 * toast extension. Each binding check compares a generated field with findViewById on its root, so
 * a field bound to the wrong view fails. The toast test reads the latest toast through
 * ShadowToast.
 */
package app.taltavan.databinding

import android.view.Gravity
import android.widget.TextView
import android.widget.Toast
import app.taltavan.R
import app.taltavan.ui.home.HomeActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowToast
import unnamed.showCustomToast

@RunWith(RobolectricTestRunner::class)
class BindingsTest {
    /**
     * JUnit creates a new test instance, and so a new activity, for each test.
     */
    private val activity = Robolectric.buildActivity(HomeActivity::class.java).setup().get()

    @Test
    fun eachBindingInflatesItsLayout() {
        val inflater = activity.layoutInflater
        val exo = LayoutExoplayerControlViewsBinding.inflate(inflater)
        // Both ids must have the same value in app.b1k0.R as in this app's R.
        assertEquals(R.id.exo_duration, app.b1k0.R.id.exo_duration)
        assertEquals(R.id.exo_position, app.b1k0.R.id.exo_position)
        assertSame(exo.exoPosition, exo.root.findViewById(R.id.exo_position))
        val transfer = TransferTxnPopupBinding.inflate(inflater)
        assertSame(transfer.transferBtn, transfer.root.findViewById(R.id.transfer_btn))
        val withdraw = WithdrawTxnPopupBinding.inflate(inflater)
        assertSame(withdraw.withdrawBtn, withdraw.root.findViewById(R.id.withdraw_btn))
        val verify = VerifyNumberSheetBinding.inflate(inflater)
        // countryCodeView is an included layout, so findViewById returns its binding's root.
        assertSame(verify.countryCodeView.root, verify.root.findViewById(R.id.countryCodeView))
    }

    @Test
    fun customToastShowsTheMessageInItsView() {
        Toast(activity).showCustomToast("Saved", activity)

        val toast = ShadowToast.getLatestToast()
        assertEquals("Saved", toast.view!!.findViewById<TextView>(R.id.toast_text).text.toString())
        // The toast must sit at the bottom of the screen and last LENGTH_LONG.
        assertEquals(Gravity.BOTTOM, toast.gravity)
        assertEquals(Toast.LENGTH_LONG, toast.duration)
    }
}
