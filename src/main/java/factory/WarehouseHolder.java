/*
 * Lazily builds one VipPromotionUsersList with a new OnlineUserParser and caches it; reset drops
 * it so the next get builds a fresh list.
 */
package factory;

import lists.VipPromotionUsersList;
import mobi.valremex.parsers.OnlineUserParser;

public class WarehouseHolder
{
	public VipPromotionUsersList instance;


	public VipPromotionUsersList get ()
	{
		if (instance == null) {
			instance = new VipPromotionUsersList(new OnlineUserParser());
		}

		return instance;
	}
	
	
	public void reset () {
		instance = null;
	}
}
