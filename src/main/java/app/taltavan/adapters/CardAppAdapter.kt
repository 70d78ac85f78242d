package app.taltavan.adapters

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import app.taltavan.data.model.CardApp
import app.taltavan.databinding.ItemPaymentAppBinding

/**
 * The card type tiles; addItems replaces the whole list.
 */
class CardAppAdapter(
    private val list: ArrayList<CardApp>,
    private val itemClickListener: ItemClickListener
) : RecyclerView.Adapter<CardAppAdapter.ViewHolder>() {

    interface ItemClickListener {
        fun onItemClick(cardApp: CardApp)
    }

    class ViewHolder(val binding: ItemPaymentAppBinding) : RecyclerView.ViewHolder(binding.root)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        ViewHolder(ItemPaymentAppBinding.inflate(LayoutInflater.from(parent.context), parent, false))

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val cardApp = list[position]
        holder.binding.appIcon.setImageDrawable(cardApp.icon)
        holder.binding.appName.text = cardApp.name
        holder.binding.root.setOnClickListener { itemClickListener.onItemClick(cardApp) }
    }

    override fun getItemCount() = list.size

    fun addItems(items: List<CardApp>) {
        list.clear()
        list.addAll(items)
        notifyDataSetChanged()
    }
}
