/*
 * Shows each UPIApp as an icon-and-name tile and hands a tapped app to
 * ItemClickListener.onItemClick.
 */
package app.taltavan.adapters

import app.taltavan.data.model.UPIApp

/**
 * The UPI app tiles.
 */
class UPIAppAdapter(list: ArrayList<UPIApp>, itemClickListener: ItemClickListener) :
    TileAdapter<UPIApp>(list, { it.icon }, { it.name }, itemClickListener::onItemClick) {

    interface ItemClickListener {
        fun onItemClick(app: UPIApp)
    }
}
