/*
 * Robolectric tests of the coupon list screen, opened as the payment screen opens it with a
 * recharge amount and a gateway id. The server's coupons fill couponRv, and pulling to refresh
 * asks for them again.
 */
package app.taltavan.ui.payment

import android.content.Intent
import android.view.View
import android.widget.TextView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import app.taltavan.R
import app.taltavan.ServerRule
import app.taltavan.common.utils.sharedpref.SharedPref
import app.taltavan.launch
import app.taltavan.waitUntil
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class CouponCodeActivityTest {
    @get:Rule
    val rule = ServerRule()

    /** Opened as the payment screen opens it for a ₹300 recharge on gateway [pg]. */
    private fun open(pg: Long): CouponCodeActivity {
        rule.signIn("device:payer")
        // topupAmount 300 is the recharge the coupons are checked against, and upiPgId picks the
        // gateway whose coupons are listed.
        return launch(CouponCodeActivity::class.java, Intent().putExtra("topupAmount", 300).putExtra("upiPgId", pg)).get()
    }

    @Test
    fun listsUsableCouponsFirstByExpiryAndReloadsOnPull() {
        val screen = open(1)
        val list = screen.binding.couponRv
        waitUntil { list.childCount == 3 }

        val rows = (0 until 3).map { list.getChildAt(it) }
        // The 25% coupon is listed last with its apply button disabled, because it cannot be used
        // for this recharge.
        assertEquals(listOf("15% extra talktime", "10% extra talktime", "25% extra talktime"),
            rows.map { it.findViewById<TextView>(R.id.bonusText).text.toString() })
        assertEquals(listOf(true, true, false), rows.map { it.findViewById<TextView>(R.id.applyBtn).isEnabled })

        // The refresh listener is a private field of SwipeRefreshLayout, so it is read by
        // reflection to act as a pull.
        val pull = SwipeRefreshLayout::class.java.getDeclaredField("mListener").apply { isAccessible = true }
            .get(screen.binding.swipeRefresh) as SwipeRefreshLayout.OnRefreshListener
        // An empty token makes the reload fail. The progress hides, the list is emptied, and a new
        // signIn lets the next pull load three rows again.
        SharedPref.setString(rule.app, "AUTH_TOKEN", "")
        pull.onRefresh()
        waitUntil { screen.binding.progress.visibility == View.GONE }
        assertEquals(0, list.adapter!!.itemCount)
        rule.signIn("device:payer")
        pull.onRefresh()
        waitUntil { list.adapter!!.itemCount == 3 }
    }

    @Test
    fun showsThePlaceholderWhenTheGatewayHasNoCoupons() {
        // Gateway 3 has no coupons, so the placeholder shows over an empty list.
        val screen = open(3)
        waitUntil { screen.binding.noCouponText.isShown }
        assertEquals(0, screen.binding.couponRv.adapter!!.itemCount)
    }
}
