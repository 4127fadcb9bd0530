package gifts

import mobi.valremex.pojos.GiftItem

/**
 * Supplies the gifts a gift picker shows, asked again each time the list is drawn.
 */
interface GiftListProvider {
    fun getGiftList(): ArrayList<GiftItem>
}
