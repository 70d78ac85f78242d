/*
 * Binds each CouponCodeModel to a row with its bonus, minimum recharge and expiry, and passes
 * Apply taps to the listener. Whether Apply is enabled depends on the shared topUpAmount at bind
 * time, so that value must be set before the rows bind.
 */
package app.taltavan.adapters

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import app.taltavan.common.utils.extensions.formatByNumberRupee
import app.taltavan.data.model.CouponCodeModel
import app.taltavan.databinding.ItemCouponBinding

/**
 * The coupon list; a coupon can be applied only when topUpAmount reaches its minimum recharge.
 */
class CouponAdapter(
    private val list: ArrayList<CouponCodeModel> = ArrayList(),
    private val itemClickListener: ItemClickListener
) : RecyclerView.Adapter<CouponAdapter.ViewHolder>() {

    interface ItemClickListener {
        fun onApplyButtonClick(coupon: CouponCodeModel)
    }

    class ViewHolder(val binding: ItemCouponBinding) : RecyclerView.ViewHolder(binding.root)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        ViewHolder(ItemCouponBinding.inflate(LayoutInflater.from(parent.context), parent, false))

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val coupon = list[position]
        holder.binding.bonusText.text = "${coupon.bonusPercentage}% extra talktime"
        holder.binding.minAmountText.text =
            "On recharge of ${coupon.minRechargeAmount.formatByNumberRupee(true)} or more"
        holder.binding.expiryText.text = "Valid till ${coupon.expiry}"
        /**
         * For example, with topUpAmount 499 a coupon whose minimum is 500 stays disabled, and with
         * topUpAmount 500 it is enabled. Rows bound earlier are not refreshed when topUpAmount
         * changes.
         */
        holder.binding.applyBtn.isEnabled = topUpAmount >= coupon.minRechargeAmount
        holder.binding.applyBtn.setOnClickListener { itemClickListener.onApplyButtonClick(coupon) }
    }

    override fun getItemCount() = list.size

    /**
     * Appends without clearing and announces only the new range. For example, with 3 existing
     * coupons and 2 added, the insert is reported at position 3 with count 2.
     */
    fun addItems(items: List<CouponCodeModel>) {
        val start = list.size
        list.addAll(items)
        notifyItemRangeInserted(start, items.size)
    }

    /**
     * Every row goes, so the whole data set is reported as changed.
     */
    fun clear() {
        list.clear()
        notifyDataSetChanged()
    }

    companion object {
        /**
         * This value is shared by every CouponAdapter instance. At the default 0, any coupon with
         * a positive minimum is disabled.
         */
        var topUpAmount = 0
    }
}
