/*
 * Lists the coupons available for a top-up and returns the chosen one to the calling screen as an
 * activity result. The launching intent supplies the top-up amount and an optional payment gateway
 * id. refresh asks the view model for payment methods, and CouponCodeActivityEventCollector
 * receives the resulting events and calls back into sortAndAddItems. Coupons the amount qualifies
 * for are placed first, with the soonest expiry leading, and pull-to-refresh clears the list and
 * requests it again.
 */
package app.taltavan.ui.payment

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.MenuItem

import androidx.activity.viewModels
import androidx.appcompat.widget.Toolbar
import androidx.core.content.ContextCompat
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle

import app.taltavan.R
import app.taltavan.adapters.CouponAdapter
import app.taltavan.common.utils.custom.CustomLinearLayoutManager
import app.taltavan.data.model.CouponCodeModel
import app.taltavan.databinding.ActivityCouponCodeBinding
import app.taltavan.ui.home.AccountViewModel
import app.taltavan.ui.home.BaseActivity

import dagger.hilt.android.AndroidEntryPoint

import java.text.SimpleDateFormat
import java.util.ArrayList
import java.util.Date
import java.util.Locale
import java.util.TimeZone

import kotlinx.coroutines.launch

import timber.log.Timber

@AndroidEntryPoint
class CouponCodeActivity: BaseActivity<ActivityCouponCodeBinding>() {
    private lateinit var toolbar: Toolbar
    private var adapter: CouponAdapter? = null
    val viewModel: AccountViewModel by viewModels()
    override fun inflateLayout(layoutInflater: LayoutInflater): ActivityCouponCodeBinding =
        ActivityCouponCodeBinding.inflate(layoutInflater)
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        window.statusBarColor = ContextCompat.getColor(this, R.color.home_screen_color)
        swipeRefresh()
        refresh()
        setupRv()
        initViews()
        setUpToolbar()
        observeEvent()
    }
    private fun setupRv() {
        // Without these extras the amount defaults to 0 and the gateway id to -1; -1 counts as
        // absent and leaves the view model's existing upiPgId untouched.
        val topupAmount = intent.getIntExtra("topupAmount",0)
        val upiPgId = intent.getLongExtra("upiPgId",-1)
        if(upiPgId != -1L) viewModel.upiPgId = upiPgId
        // Stored on the adapter class rather than on an instance, so sortAndAddItems reads this
        // same value back when ranking.
        CouponAdapter.topUpAmount = topupAmount
        adapter = CouponAdapter(itemClickListener = object : CouponAdapter.ItemClickListener {
            override fun onApplyButtonClick(coupon: CouponCodeModel) {
                val data = Intent(this@CouponCodeActivity, PaymentDetailsActivity::class.java)
                data.putExtra("couponCodeId",coupon.id)
                data.putExtra("bonusPercentage",coupon.bonusPercentage)
                // Passes the coupon id and bonus percentage back to the caller with RESULT_OK;
                // this intent is used only as the result payload.
                setResult(Activity.RESULT_OK,data)
                finish()
            }
        })
        binding.couponRv.layoutManager = CustomLinearLayoutManager(this)
        binding.couponRv.adapter = adapter
    }
    private fun setUpToolbar() {
        try {
            setSupportActionBar(toolbar)
            supportActionBar?.setDisplayHomeAsUpEnabled(true)
        }catch (e: Exception){
            Timber.e(e,"setUpToolbar: Error ")
        }
    }
    private fun initViews() {
        toolbar = binding.toolbar
    }
    private fun observeEvent() = lifecycleScope.launch {
        // Collection starts once the activity reaches CREATED and is cancelled when it is
        // destroyed.
        repeatOnLifecycle(Lifecycle.State.CREATED) {
            viewModel.accountEvent.collect(CouponCodeActivityEventCollector(this@CouponCodeActivity))
        }
    }
    fun sortAndAddItems(items: ArrayList<CouponCodeModel>) {
        val topUpAmount = CouponAdapter.topUpAmount
        // Expiry strings are parsed as yyyy-MM-dd HH:mm:ss in this zone, and one formatter is
        // reused for every comparison in the sort.
        val tz = TimeZone.getTimeZone("Asia/Kolkata")
        val mDateFormat = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault())
        mDateFormat.timeZone = tz
        // Sorts the caller's list in place before it reaches the adapter.
        items.sortWith { item1, item2 ->
            compareCoupons(topUpAmount, mDateFormat, item1, item2)
        }
        adapter?.addItems(items)
    }
    // Coupons usable for the top-up amount come first; among those, the earlier expiry comes first.
    private fun compareCoupons(topUpAmount: Int, mDateFormat: SimpleDateFormat, item1: CouponCodeModel, item2: CouponCodeModel): Int {
        // Example: with a top-up of 500, coupons needing 300 and 1000 go to the else branch and
        // the 300 one ranks first; if both need at most 500, expiry decides.
        return if (topUpAmount >= item1.minRechargeAmount && topUpAmount >= item2.minRechargeAmount) {
            val date1: Date? =  mDateFormat.parse(item1.expiry)
            val date2: Date? =  mDateFormat.parse(item2.expiry)

            if (date1 != null && date2 != null) {
                date1.compareTo(date2)
            } else {
                // A coupon whose expiry parsed ranks ahead of one whose expiry did not.
                if (date1 != null) {
                    -1
                } else if (date2 != null) {
                    1
                } else {
                    0
                }
            }
        } else {
            when {
                topUpAmount >= item1.minRechargeAmount -> {
                    -1
                }
                topUpAmount >= item2.minRechargeAmount -> {
                    1
                }
                else -> {
                    // When neither coupon qualifies they compare equal, so the stable sort keeps
                    // their incoming order.
                    0
                }
            }
        }
    }
    private fun swipeRefresh() {
        binding.swipeRefresh.setOnRefreshListener {
            // The pull spinner is dismissed at once, and the collector's progress view shows the
            // load instead.
            binding.swipeRefresh.isRefreshing = false
            refresh()
        }
    }
    private fun refresh() {
        adapter?.clear()
        viewModel.getAllowedInternationalPaymentMethods(viewModel.upiPgId)
    }
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == android.R.id.home) {
            finish()
        }
        return true
    }
}
