/*
 * Base activity for a tabbed pager screen. A subclass supplies the layout and the adapter.
 * onCreate wires them, selects the inherited selectedTab and links the tabs to the pager.
 */
package mobi.valremex.nd;

import mobi.valremex.R;
import android.os.Bundle;

import androidx.annotation.LayoutRes;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;

public abstract class NdViewPagerActivity extends CoreFragmentActivity {

	public TabLayout tabLayout;
	public ViewPager viewPager;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(getLayoutId());

		tabLayout = findViewById(R.id.tabLayout);
		viewPager = findViewById(R.id.viewPager);

		viewPager.setAdapter(createAdapter());
		// The page is selected before setupWithViewPager, so the tabs start on the chosen page.
		viewPager.setCurrentItem(selectedTab);

		tabLayout.setupWithViewPager(viewPager);
	}

	/**
	 * The layout must contain views with the ids tabLayout and viewPager; otherwise onCreate
	 * dereferences null.
	 */
	public abstract @LayoutRes int getLayoutId();

	public abstract androidx.viewpager.widget.PagerAdapter createAdapter();
}
