/*
 * Shows a toolbar with a back button and a filter toggle above the pager set up by
 * NdViewPagerActivity, whose pages come from FansPagerAdapter and are each cast to
 * FansFragmentCore. The fansOnly flag is the shared state: toggleFansOnly flips it, swaps the
 * filter icon and passes it to the current page. The page-change listener passes it to each page
 * as that page is selected, so the filter carries across pages. setupToolbar runs in onCreate
 * after super.onCreate and must have found filterIcon before any filter click reaches
 * toggleFansOnly.
 */
package mobi.valremex.activities.nd;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.content.res.ResourcesCompat;
import androidx.viewpager.widget.ViewPager;

import livestream.notifications.FansPagerAdapter;

import mobi.valremex.R;
import mobi.valremex.nd.NdViewPagerActivity;
import mobi.valremex.videochat.fragments.nd.FansFragmentCore;

import androidx.viewpager.widget.PagerAdapter;

import listeners.ClickListener;

public class FansActivity extends NdViewPagerActivity implements View.OnClickListener {

    public FansPagerAdapter pagerAdapter;
    public Toolbar toolbar2;
    public ImageView filterIcon;
    public boolean fansOnly = false;

    public static void launchFromActivity(Activity activity) {
        Intent intent = new Intent(activity, FansActivity.class);
        activity.startActivity(intent);
    }

    public static void launchFromContext(Context context) {
        Intent intent = new Intent(context, FansActivity.class);
        context.startActivity(intent);
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_fans;
    }

    @Override
    public PagerAdapter createAdapter() {
        // An existing adapter is reused, so a later call hands back the same pages.
        if (pagerAdapter == null) pagerAdapter = new FansPagerAdapter(this, getSupportFragmentManager());
        // Every page reached here must be a FansFragmentCore; a newly selected page receives the
        // current fansOnly value.
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                ((FansFragmentCore)pagerAdapter.getItem(position)).setOnlineOnly(fansOnly);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        return pagerAdapter;
    }

    @Override
    public void readIntentExtras(Intent intent) {
        super.readIntentExtras(intent);
    }

    public final void setupToolbar() {
        toolbar2 = getToolbar();
        // Without a toolbar nothing is inflated and filterIcon stays null.
        if (toolbar2 == null) return;
        toolbar2.setNavigationIcon(null);
        toolbar2.setTitle("");
        // Clears the default icon, title and any earlier child views so only the inflated layout
        // shows; inflating with attach set to true adds it to toolbar2 directly.
        toolbar2.removeAllViews();
        View toolbarView = getLayoutInflater().inflate(R.layout.toolbar_fans, toolbar2, true);
        toolbarView.findViewById(R.id.backButton).setOnClickListener(v -> {
            onBackClicked(v);
        });

        filterIcon = toolbarView.findViewById(R.id.filterIcon);
        filterIcon.setOnClickListener(new ClickListener() {
            @Override
            public void onClicked(View v) {
                toggleFansOnly();
            }
        });
    }

    private void onBackClicked(View view) {
        onBackPressed();
    }

    /**
     * Depends on setupToolbar having set filterIcon; the icon shows the on drawable when fansOnly
     * becomes true and the off drawable when it becomes false.
     */
    public final void toggleFansOnly() {
        fansOnly = !fansOnly;
        if (fansOnly) filterIcon.setImageDrawable(ResourcesCompat.getDrawable(getResources(), R.drawable.ic_online_filter_on, null));
        else filterIcon.setImageDrawable(ResourcesCompat.getDrawable(getResources(), R.drawable.ic_online_filter_off, null));
        ((FansFragmentCore)pagerAdapter.getItem(viewPager.getCurrentItem())).setOnlineOnly(fansOnly);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setupToolbar();
    }

    @Override
    public void onClick(View view) {

    }
}
