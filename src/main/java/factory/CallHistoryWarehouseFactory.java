/*
 * Lazily creates and caches up to three RecentCallsList instances, chosen by an integer mode, all
 * built with the parser given to the constructor. Mode 1 and mode 2 each have their own slot, and
 * every other value shares the normal slot. The context and mode only matter on the first call
 * that fills a slot; later calls return the cached list and ignore the context argument.
 */
package factory;

import android.content.Context;
import lists.RecentCallsList;
import mobi.valremex.parsers.FeedItemParser;

public class CallHistoryWarehouseFactory
{
	
	public final String tag = "VCCallHistoryWFactory";
	public final FeedItemParser config;
	public RecentCallsList firstInstance;
	public RecentCallsList normalInstance;
	public RecentCallsList secondInstance;

	
	public CallHistoryWarehouseFactory (FeedItemParser defaultConfig) {
		config = defaultConfig;
	}


	public RecentCallsList getInstance (Context context, int resId)
	{
		new StringBuilder().append("getInstance: mode:").append(resId);


		switch (resId)
        {
            case 1:
            {
            	if (firstInstance == null) {
					firstInstance = new RecentCallsList(context, resId, config);
            	}

            	return firstInstance;
            }

            case 2:
            {
            	if (secondInstance == null) {
					secondInstance = new RecentCallsList(context, resId, config);
            	}

            	return secondInstance;
            }

            // Any mode other than 1 or 2, such as 0 or a negative value, lands here and shares one
            // list.
            default:
            {
            	if (normalInstance == null) {
					normalInstance = new RecentCallsList(context, resId, config);
            	}

            	return normalInstance;
            }
		}
	}
}
