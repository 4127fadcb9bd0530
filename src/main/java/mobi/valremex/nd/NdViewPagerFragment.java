/*
 * Base fragment for a pager screen. onCreateView inflates the layout, lets the subclass fill the
 * pager in setupPages, then selects a starting page from the "navigation_tab" argument.
 */
package mobi.valremex.nd;

import mobi.valremex.R;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewpager.widget.ViewPager;

import mobi.valremex.app.CoreFragment;

public abstract class NdViewPagerFragment extends CoreFragment {

	public ViewPager viewPager;
	/**
	 * Defaults to 0, the first page, when there are no arguments or no "navigation_tab" entry.
	 */
	public int initialTab;

	@Nullable
	@Override
	public View onCreateView(@NonNull LayoutInflater inflater, @Nullable final ViewGroup container, @Nullable Bundle inState) {
		final View rootView = inflater.inflate(getLayoutResId(), container, false);

		viewPager = rootView.findViewById(R.id.viewPager);
		// Runs before the arguments are read, so setupPages cannot rely on initialTab.
		setupPages();

		if (getArguments() != null) {
			initialTab = getArguments().getInt("navigation_tab", 0);
		}

		// Posted, so the page is chosen once the pages exist and a subclass has set its adapter.
		viewPager.post(() -> viewPager.setCurrentItem(initialTab));

		return rootView;
	}

	/**
	 * Subclasses can override this, but the layout must still contain a view with the id
	 * viewPager.
	 */
	public int getLayoutResId() {
		return R.layout.fragment_nd_view_pager;
	}

	public abstract void setupPages();
}
