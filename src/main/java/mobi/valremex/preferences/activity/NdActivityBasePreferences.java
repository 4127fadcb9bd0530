package mobi.valremex.preferences.activity;

import android.view.View;

import androidx.fragment.app.Fragment;

import mobi.valremex.R;
import mobi.valremex.nd.CoreActivity;

/**
 * Base of the settings screens: one content fragment in R.id.container under a toolbar whose back
 * button is shown when the screen asks for it.
 */
public abstract class NdActivityBasePreferences extends CoreActivity {

    public boolean hasBackButton() {
        return isToolbarBackEnabled();
    }

    public boolean isToolbarBackEnabled() {
        return false;
    }

    /**
     * Whether setContentLayout adds a toolbar layout (the one with a back button when
     * isToolbarBackEnabled).
     */
    public boolean isToolbarEnabled() {
        return hasBackButton();
    }

    public void setContentLayout(int layoutId) {
        setContentView(layoutId);
        if (isToolbarBackEnabled()) {
            setToolbarLayout(R.layout.nd_toolbar_layout_back);
        } else if (isToolbarEnabled()) {
            setToolbarLayout(R.layout.nd_toolbar_layout_action_bar);
        }
    }

    /**
     * The plain settings screen: the toolbar over the content fragment's container.
     */
    public void initContentView() {
        setContentView(R.layout.activity_container_nd_top_shadow);
    }

    public void setContentFragment(Fragment fragment) {
        getSupportFragmentManager().beginTransaction().replace(R.id.container, fragment).commit();
    }

    public void showFragment(Fragment fragment) {
        setContentFragment(fragment);
    }

    /**
     * The screen's optional view (R.id.optional_view), or null when its layout has none.
     */
    public View getOptionalView() {
        return findViewById(R.id.optional_view);
    }

    @Override
    public void onToolbarLayoutAdded(View layout) {
        super.onToolbarLayoutAdded(layout);
        View back = layout.findViewById(R.id.toolbar_back_button);
        if (back != null) {
            back.setVisibility(hasBackButton() ? View.VISIBLE : View.GONE);
        }
    }
}
