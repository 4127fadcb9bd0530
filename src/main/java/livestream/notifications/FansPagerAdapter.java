/*
 * Pager adapter for three fan tabs, ordered by tabTypes. Each position maps to a type, and that
 * type picks both the title string and the FansFragmentCore built for that tab. Fragments are
 * created on first request and kept in three fields, so the pager gets the same instance each time
 * it asks.
 */
package livestream.notifications;

import android.content.Context;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import mobi.valremex.R;
import mobi.valremex.videochat.fragments.nd.FansFragmentCore;

public class FansPagerAdapter extends FragmentPagerAdapter {
    public FansFragmentCore firstFragment;
    public FansFragmentCore secondFragment;
    public FansFragmentCore thirdFragment;
    /**
     * Maps position to tab type. Reordering this array reorders titles and fragments together, and
     * its length sets getCount.
     */
    public final int[] tabTypes = {0, 1, 2};

    public final Context context;

    public FansPagerAdapter(Context context, FragmentManager fragmentManager) {
        super(fragmentManager);
        this.context = context;
    }

    // Page title
    @Override
    public CharSequence getPageTitle(int i) {
        int i2 = tabTypes[i];
        if (i2 == 1) {
            return context.getString(R.string.follower_text_notification_tab);
        }
        // Type 0, and any value other than 1 or 2, falls through to the following title.
        if (i2 != 2) {
            return context.getString(R.string.following_tab_text);
        }
        return context.getString(R.string.top_gifters);
    }

    // Page fragment, created once per tab
    @Override
    public Fragment getItem(int i) {
        // A position outside 0 to 2 throws ArrayIndexOutOfBoundsException at this lookup.
        int i2 = tabTypes[i];
        if (i2 != 0) {
            if (i2 != 1) {
                if (this.thirdFragment == null) {
                    this.thirdFragment = FansFragmentCore.newInstance(2, false);
                }
                return this.thirdFragment;
            }
            if (this.secondFragment == null) {
                this.secondFragment = FansFragmentCore.newInstance(1, false);
            }
            return this.secondFragment;
        }
        if (this.firstFragment == null) {
            this.firstFragment = FansFragmentCore.newInstance(0, false);
        }
        return this.firstFragment;
    }

    // Page count
    @Override
    public int getCount() {
        return this.tabTypes.length;
    }
}
