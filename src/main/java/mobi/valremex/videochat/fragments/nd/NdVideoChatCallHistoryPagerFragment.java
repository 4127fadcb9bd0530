/*
 * Hosts the call-history tabs: a TabLayout bound to the superclass's view pager, whose pages come
 * from CallHistoryPagerAdapter. Creating the fragment reports that recent calls were seen. Each
 * resume replaces the host toolbar with the call-history toolbar, when this tab is selected, and
 * requests a random call through a listener that ignores both the entry and the error.
 */
package mobi.valremex.videochat.fragments.nd;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;

import com.google.android.material.tabs.TabLayout;

import livestream.notifications.CallHistoryPagerAdapter;

import mobi.valremex.R;
import mobi.valremex.activities.nd.MainContainerActivity;
import mobi.valremex.nd.NdViewPagerFragment;

import tr.com.pelmelin.videochat.enumerations.VideoChatServerEvent;
import tr.com.pelmelin.videochat.networklisteners.VideoChatRandomCallListener;
import tr.com.pelmelin.videochat.pojos.VideoChatRandomCallEntry;

import app.videochat.calls.CallFlowHelper;

public class NdVideoChatCallHistoryPagerFragment extends NdViewPagerFragment {

    @Override
    public int getLayoutResId() {
        return R.layout.frgmnt_pager_call_history;
    }

    @Override
    public void setupPages() {
        // The toolbar is replaced only when the host is MainContainerActivity and
        // "video_chat_history" is the selected tab, so another tab's toolbar is left alone.
        if (getActivity() != null
                &&
                getActivity() instanceof MainContainerActivity
                &&
                ((MainContainerActivity) getActivity()).isSelectedTab("video_chat_history")) {
            getActivity().invalidateOptionsMenu();
            ViewGroup toolbar = ((MainContainerActivity) getActivity()).getToolbar();
            if (toolbar != null) {
                // Old toolbar views are removed first, so repeated resumes do not stack copies of
                // the layout.
                toolbar.removeAllViews();
                getLayoutInflater().inflate(R.layout.toolbar_video_chat_call_history, toolbar);
            }
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        CallFlowHelper.forwardServerEvent(
                VideoChatServerEvent.VIDEO_CHAT_RECENT_CALLS_SEEN, null, null, null, null);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle bundle) {
        // The superclass inflates the layout and sets up viewPager, so it must run before the tabs
        // and adapter are attached.
        View root = super.onCreateView(inflater, container, bundle);
        TabLayout tabs = root.findViewById(R.id.tabs);
        tabs.setupWithViewPager(viewPager);
        viewPager.setAdapter(new CallHistoryPagerAdapter(getContext(), getChildFragmentManager()));
        return root;
    }

    @Override
    public void onResume() {
        super.onResume();

        setupPages();
        // Both callbacks are empty, so this request's result is not used by this fragment.
        CallFlowHelper.requestRandomCall(new VideoChatRandomCallListener() {
            @Override
            public void onEntry(VideoChatRandomCallEntry entry, boolean fromNetwork) {
            }

            @Override
            public void onEntryError() {
            }
        }, getNonNullContext());
    }

}
