/*
 * Hosts the message box's tabbed pager and runs an edit mode for selecting items on the current
 * page. When the host activity's messages tab is selected, setupPages replaces the toolbar's
 * contents with a layout holding tabs and edit, cancel, select-all and count views, and binds the
 * tabs and pager to a lazily built MessageBoxPagerAdapter. enterEditMode and exitEditMode swap
 * which toolbar views are visible, record the mode in inEditMode and pass the current page index
 * to the adapter. Switching pages, stopping the fragment and the refresh, clear, reset and load
 * callbacks all leave edit mode. The select-all view toggles between selecting and unselecting,
 * and update and close set which of the two the next tap does.
 */
package mobi.valremex.nd;

import mobi.valremex.R;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;

import app.core.MessageBoxController;
import app.core.MessageBoxPagerAdapter;

import mobi.valremex.activities.nd.MainContainerActivity;

public class NdMessageBoxPagerFragment extends NdViewPagerFragment implements View.OnClickListener, MessageBoxController {
    /**
     * Pages must implement this: when the pager moves away during edit mode, the page being left
     * is notified.
     */
    public interface PageLeftListener {
        void onPageLeft();
    }

    public MessageBoxPagerAdapter pagerAdapter;
    /**
     * These views are assigned only in setupPages, and the edit-mode methods dereference them, so
     * those methods require setupPages to have run.
     */
    public TabLayout tabLayout;
    public ImageView filterButton;
    public ImageView editButton;
    public TextView cancelButton;
    public TextView selectAllText;
    public TextView selectedCountText;
    public boolean inEditMode = false;
    public int lastPage = 0;
    /**
     * When true, the next select-all tap selects everything; when false, it unselects.
     */
    public boolean selectAllEnabled = true;

    /**
     * Call this after the pager has its adapter, because the tab count and each custom view come
     * from that adapter.
     */
    public final void setupTabs(final TabLayout tabs) {
        for (int i = 0; i < tabs.getTabCount(); i++) {
            TabLayout.Tab tab = tabs.getTabAt(i);
            if (tab != null)
                tab.setCustomView(((MessageBoxPagerAdapter) getPagerAdapter()).createTabView(i));
        }
    }

    public final void disableView(ImageView imageView) {
        // An alpha of 0.38 dims the icon while it is disabled; enableView restores full alpha.
        imageView.setAlpha(0.38f);
        imageView.setEnabled(false);
    }

    public final void enableView(ImageView imageView) {
        imageView.setAlpha(1f);
        imageView.setEnabled(true);
    }

    @Override
    public void setupPages() {
        // Does nothing unless the host is MainContainerActivity with its "messages" tab selected.
        if (getActivity() != null
                && getActivity() instanceof MainContainerActivity) {
            if ((((MainContainerActivity) getActivity()).isSelectedTab("messages"))) {
                getActivity().invalidateOptionsMenu();
                ViewGroup toolbarView = ((MainContainerActivity) getActivity()).getToolbar();
                if (toolbarView != null) {
                    // Clears whatever the toolbar held, so the layout that inflate attaches to it
                    // becomes its only content.
                    toolbarView.removeAllViews();
                    View view = LayoutInflater.from(getContext()).inflate(R.layout.toolbar_nd_message_box, toolbarView);
                    view.findViewById(R.id.tabs_container).setVisibility(View.VISIBLE);

                    tabLayout = (TabLayout) view.findViewById(R.id.tabs);
                    // The tabs are linked before the adapter is set; TabLayout picks up the
                    // adapter once it is set, and setupTabs then gives each tab its custom view.
                    tabLayout.setupWithViewPager(viewPager);

                    editButton = (ImageView) view.findViewById(R.id.edit_button);
                    selectAllText = (TextView) view.findViewById(R.id.select_all_text);
                    cancelButton = (TextView) view.findViewById(R.id.cancel_button);

                    editButton.setOnClickListener(this);
                    selectAllText.setOnClickListener(this);
                    cancelButton.setOnClickListener(this);
                    selectedCountText = (TextView) view.findViewById(R.id.selected_count_text);
                    viewPager.setAdapter(getPagerAdapter());
                    filterButton = (ImageView) view.findViewById(R.id.filter_button);
                    setupTabs(tabLayout);
                    tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
                        @Override
                        public void onTabReselected(TabLayout.Tab tab) {
                        }

                        @Override
                        public void onTabUnselected(TabLayout.Tab tab) {
                            View currentTabView = tab.getCustomView();
                            if (currentTabView != null) {
                                if (getActivity() != null && isAdded()) {
                                    TextView label = currentTabView.findViewById(R.id.tab_title);
                                    // getResources needs an attached fragment, hence the isAdded
                                    // check. Unselected tabs get grey labels and the selected tab
                                    // a white one.
                                    label.setTextColor(getResources().getColor(R.color.core_color_grey));
                                }
                            }
                        }

                        @Override
                        public void onTabSelected(TabLayout.Tab tab) {
                            View currentTabView = tab.getCustomView();
                            if (currentTabView != null) {
                                if (getActivity() != null && isAdded()) {
                                    TextView label = currentTabView.findViewById(R.id.tab_title);
                                    label.setTextColor(getResources().getColor(R.color.white));
                                }
                            }
                            // Reselecting a tab does nothing, but each new selection shows the
                            // bottom navigation again.
                            showActivityBar();
                        }
                    });

                    viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                        // Index of the previously selected page; it starts at 0, the first page
                        // shown.
                        public int currentPage = 0;

                        @Override
                        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                        }

                        @Override
                        public void onPageSelected(int position) {
                            // Leaving a page during edit mode exits edit mode and tells the page
                            // being left through PageLeftListener.
                            if (inEditMode) {
                                exitEditMode();
                                ((PageLeftListener) pagerAdapter.fragmentAt(currentPage)).onPageLeft();
                            }

                            // Each page must be an NdMessageBoxFragmentCore; a page showing its
                            // empty state disables the edit button.
                            if (((NdMessageBoxFragmentCore) pagerAdapter.fragmentAt(position)).isEmptyStateShown())
                                disableView(editButton);
                            else
                                enableView(editButton);

                            currentPage = position;
                        }

                        @Override
                        public void onPageScrollStateChanged(int state) {

                        }
                    });
                }
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.edit_button:
                enterEditMode();
                break;
            case R.id.cancel_button:
                exitEditMode();
                break;
            case R.id.select_all_text:
                // With selectAllEnabled true a tap selects through selectAll, otherwise it
                // unselects through unselectAll; update and close switch the label and the flag
                // between these two states.
                if (selectAllEnabled)
                    selectAll();
                else
                    unselectAll();
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onStop() {
        super.onStop();
        // Edit mode is not kept across a stop, and exitEditMode also restores the toolbar views
        // and shows the bottom navigation.
        if (inEditMode) {
            inEditMode = false;
            exitEditMode();
        }
    }

    public final void unselectAll() {
        // Passes the current page index to the adapter's stopAt.
        pagerAdapter.stopAt(viewPager.getCurrentItem());
    }

    @Override
    public void update() {
        // Switches the select-all view to its unselect label, so the next tap calls unselectAll.
        selectAllText.setText(R.string.unselect_all);
        selectAllEnabled = false;
    }

    @Override
    public void close() {
        selectAllText.setText(R.string.select_all);
        selectAllEnabled = true;
    }

    public final void selectAll() {
        pagerAdapter.reloadAt(viewPager.getCurrentItem());
    }

    @Override
    public void refresh() {
        exitEditMode();
    }

    @Override
    public void clear() {
        exitEditMode();
    }

    public final void enterEditMode() {
        // The tabs become INVISIBLE and keep their space, while the edit button becomes GONE.
        // Select-all is reset to selecting, and the adapter's resumeAt gets the current page.
        inEditMode = true;
        tabLayout.setVisibility(View.INVISIBLE);
        editButton.setVisibility(View.GONE);
        cancelButton.setVisibility(View.VISIBLE);
        selectAllText.setVisibility(View.VISIBLE);
        selectedCountText.setVisibility(View.VISIBLE);
        selectAllText.setText(R.string.select_all);
        selectAllEnabled = true;
        pagerAdapter.resumeAt(viewPager.getCurrentItem());
    }

    public final void exitEditMode() {
        // Reverses enterEditMode. The count view becomes INVISIBLE rather than GONE, and the
        // adapter's pauseAt gets the current page.
        inEditMode = false;
        cancelButton.setVisibility(View.GONE);
        editButton.setVisibility(View.VISIBLE);
        selectAllText.setVisibility(View.GONE);
        tabLayout.setVisibility(View.VISIBLE);
        selectedCountText.setVisibility(View.INVISIBLE);
        pagerAdapter.pauseAt(viewPager.getCurrentItem());
        showActivityBar();
    }

    public final void showActivityBar() {
        // Casts without an instanceof check, so whenever an activity is attached it must be
        // MainContainerActivity.
        if (getActivity() != null)
            ((MainContainerActivity) getActivity()).getBottomNav().setVisibility(View.VISIBLE);
    }

    @Override
    public void reset() {
        exitEditMode();
    }

    @Override
    public void load() {
        exitEditMode();
    }

    public PagerAdapter getPagerAdapter() {
        // Built once with the child fragment manager, so the pages are tied to this fragment's
        // lifecycle. Other methods read pagerAdapter directly and depend on this having run first.
        if (pagerAdapter == null) {
            pagerAdapter = new MessageBoxPagerAdapter(getContext(), getChildFragmentManager());
        }

        return pagerAdapter;
    }
}
