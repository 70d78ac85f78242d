package app.taltavan.adapters

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import app.taltavan.data.model.UPIApp
import app.taltavan.databinding.ItemPaymentAppBinding

/**
 * The UPI app tiles; addItems replaces the whole list.
 */
class UPIAppAdapter(
    private val list: ArrayList<UPIApp>,
    private val itemClickListener: ItemClickListener
) : RecyclerView.Adapter<UPIAppAdapter.ViewHolder>() {

    interface ItemClickListener {
        fun onItemClick(app: UPIApp)
    }

    class ViewHolder(val binding: ItemPaymentAppBinding) : RecyclerView.ViewHolder(binding.root)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        ViewHolder(ItemPaymentAppBinding.inflate(LayoutInflater.from(parent.context), parent, false))

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val app = list[position]
        holder.binding.appIcon.setImageDrawable(app.icon)
        holder.binding.appName.text = app.name
        holder.binding.root.setOnClickListener { itemClickListener.onItemClick(app) }
    }

    override fun getItemCount() = list.size

    fun addItems(items: List<UPIApp>) {
        list.clear()
        list.addAll(items)
        notifyDataSetChanged()
    }
}
