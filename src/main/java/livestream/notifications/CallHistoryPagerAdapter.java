/*
 * Pages a fixed set of three call-history tabs. Each position is mapped through tabTypes to a type
 * code, and that code picks both the page title string and the fragment shown. Fragments are built
 * lazily with NdVideoChatCallHistoryFragmentCore.newInstance(type) and cached in one field per
 * type, so repeated getItem calls for the same position return the same instance.
 */
package livestream.notifications;

import android.content.Context;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import mobi.valremex.videochat.fragments.nd.NdVideoChatCallHistoryFragmentCore;

public class CallHistoryPagerAdapter extends FragmentPagerAdapter {
    public final Context context;
    public NdVideoChatCallHistoryFragmentCore allCallsFragment;
    public NdVideoChatCallHistoryFragmentCore missedCallsFragment;
    public NdVideoChatCallHistoryFragmentCore outgoingCallsFragment;
    /**
     * Maps position to type code. Its length is the page count, and the value at each position
     * picks both title and fragment, so reordering it reorders the tabs.
     */
    public final int[] tabTypes;

    @Override
    public CharSequence getPageTitle(int position) {
        int tabType = this.tabTypes[position];
        // Type 0 and any unknown code fall to the default title. For example, position 0 holds
        // type 0 and gets the default string.
        switch (tabType) {
            case 1: {
                return this.context.getString(2132017638);
            }
            case 2: {
                return this.context.getString(2132017607);
            }
            default: {
                return this.context.getString(2132017266);
            }
        }
    }

    public CallHistoryPagerAdapter(Context context, FragmentManager fm) {
        super(fm);
        this.tabTypes = new int[]{0, 1, 2};
        this.context = context;
    }

    @Override
    public Fragment getItem(int position) {
        int tabType = this.tabTypes[position];
        switch (tabType) {
            case 1: {
                // The fragment is built only on the first request for type 1; later calls return
                // the cached one.
                if (this.missedCallsFragment == null) {
                    this.missedCallsFragment = NdVideoChatCallHistoryFragmentCore.newInstance(1);
                }

                return this.missedCallsFragment;
            }
            case 2: {
                if (this.outgoingCallsFragment == null) {
                    this.outgoingCallsFragment = NdVideoChatCallHistoryFragmentCore.newInstance(2);
                }

                return this.outgoingCallsFragment;
            }
            default: {
                if (this.allCallsFragment == null) {
                    this.allCallsFragment = NdVideoChatCallHistoryFragmentCore.newInstance(0);
                }

                return this.allCallsFragment;
            }
        }
    }

    @Override
    public int getCount() {
        return this.tabTypes.length;
    }
}
