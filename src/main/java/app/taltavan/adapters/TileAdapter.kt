/*
 * A generic RecyclerView adapter that binds any T into an icon-and-name row through the icon and
 * name functions its subclasses pass in. A row tap calls onClick with that row's item.
 */
package app.taltavan.adapters

import android.graphics.drawable.Drawable
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import app.taltavan.databinding.ItemPaymentAppBinding

/**
 * Payment tiles of an icon and a name; addItems replaces the whole list.
 */
abstract class TileAdapter<T>(
    private val list: ArrayList<T>,
    private val icon: (T) -> Drawable?,
    private val name: (T) -> String?,
    private val onClick: (T) -> Unit
) : RecyclerView.Adapter<TileAdapter.ViewHolder>() {

    class ViewHolder(val binding: ItemPaymentAppBinding) : RecyclerView.ViewHolder(binding.root)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        ViewHolder(ItemPaymentAppBinding.inflate(LayoutInflater.from(parent.context), parent, false))

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val item = list[position]
        holder.binding.appIcon.setImageDrawable(icon(item))
        holder.binding.appName.text = name(item)
        /**
         * The listener is rebound on every bind, so a recycled row reports the item it shows now.
         */
        holder.binding.root.setOnClickListener { onClick(item) }
    }

    override fun getItemCount() = list.size

    /**
     * Changes the caller's ArrayList in place, because it is stored without a copy. If items is
     * that same list, clear() empties it first and the adapter ends up empty.
     */
    fun addItems(items: List<T>) {
        list.clear()
        list.addAll(items)
        notifyDataSetChanged()
    }
}
