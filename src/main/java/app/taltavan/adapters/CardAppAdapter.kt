/*
 * Shows each CardApp as a tile of its icon and name and hands a tapped card to
 * ItemClickListener.onItemClick.
 */
package app.taltavan.adapters

import app.taltavan.data.model.CardApp

/**
 * The card type tiles.
 */
class CardAppAdapter(list: ArrayList<CardApp>, itemClickListener: ItemClickListener) :
    TileAdapter<CardApp>(list, { it.icon }, { it.name }, itemClickListener::onItemClick) {

    interface ItemClickListener {
        fun onItemClick(cardApp: CardApp)
    }
}
