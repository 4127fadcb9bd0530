/*
 * Lazily creates and caches up to three MyFansList instances, chosen by an integer kind, all
 * sharing the parser given to the constructor. Kind 0 and kind 1 have their own slots, and every
 * other kind shares the normal slot. The context and retain flag only take effect when a slot is
 * first filled; reset empties all slots so later calls build new lists.
 */
package factory;

import android.content.Context;
import lists.MyFansList;
import mobi.valremex.parsers.UserParser;

public class FansWarehouseFactory
{
	public final String tag = "FansWarehouseFactory";
	public final UserParser config;
	public MyFansList defaultInstance;
	public MyFansList normalInstance;
	public MyFansList alternateInstance;

	
	public FansWarehouseFactory (UserParser defaultConfig) {
		config = defaultConfig;
	}

	
	/**
	 * Callers must call this before a changed context or retain flag can reach a list, since
	 * filled slots are otherwise returned as they are.
	 */
	public void reset ()
	{
		normalInstance = null;
		defaultInstance = null;
		alternateInstance = null;
	}


	public MyFansList getInstance (Context context, int kind, boolean retainInstance)
	{
		new StringBuilder().append("getInstance: mode:").append(kind);


		switch (kind)
        {
            case 0:
            {
            	if (defaultInstance == null) {
					defaultInstance = new MyFansList(context, kind, retainInstance, config);
            	}

            	return defaultInstance;
            }

            case 1:
            {
            	if (alternateInstance == null) {
					alternateInstance = new MyFansList(context, kind, retainInstance, config);
            	}

            	return alternateInstance;
            }

            // Any kind other than 0 or 1, such as 2 or -1, shares this slot.
            default:
            {
            	if (normalInstance == null) {
					normalInstance = new MyFansList(context, kind, retainInstance, config);
            	}

            	return normalInstance;
            }
		}
	}
}
