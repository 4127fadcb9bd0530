/*
 * Story pager for one user whose data list comes from the application's event cache, keyed by
 * userId. When the warehouse is ready, it may look up the index of the item matching storyId, then
 * moves the pager to the pending position once and sets position to -1 so later calls do not move
 * it again. position comes from the arguments on first creation and from saved state after that.
 */
package mobi.valremex.nd;

import android.os.Bundle;

import androidx.annotation.NonNull;

import app.pagination.Warehouse;

import app.story.UserStoryListFragment;

import app.user.CurrentUser;

import mobi.valremex.app.CoreApplication;

public class NdUserStoryPagerFragment extends NdAStoryPagerFragment {

    public UserStoryListFragment viewModel;

    public int position;

    public String userId;

    public String storyId = null;

    /**
     * Stores position and userId only, so storyId stays null and the pager opens at the given
     * index.
     */
    public static NdUserStoryPagerFragment newInstanceAtPosition(String userId, int position) {

        Bundle args = new Bundle();

        args.putInt("position", position);
        args.putString("userId", userId);

        NdUserStoryPagerFragment fragment = new NdUserStoryPagerFragment();
        fragment.setArguments(args);

        return fragment;
    }

    /**
     * Stores no position, so onCreate reads 0 and the index found by storyId in onWarehouseReady
     * is used instead.
     */
    public static NdUserStoryPagerFragment newInstanceForStory(String userId, String storyId) {

        Bundle args = new Bundle();

        args.putString("storyId", storyId);
        args.putString("userId", userId);

        NdUserStoryPagerFragment fragment = new NdUserStoryPagerFragment();
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public void onWarehouseReady() {
        super.onWarehouseReady();

        if (storyId != null) {
            // Compares storyId with each item's getEmail() and keeps the first match. If nothing
            // matches, position keeps its earlier value.
            for (int i = 0; i < getWarehouse().getAdBoard().getWrappedAdapter().getCount(); i++) {
                CurrentUser user = (CurrentUser) getWarehouse().getAdBoard().getWrappedAdapter().getItem(i);
                if (storyId.equals(user.getEmail())) {
                    position = i;
                    break;
                }
            }
            // Returning true consumes every touch, so the pager cannot be swiped when it was
            // opened for a story.
            viewPager.setOnTouchListener((v, event) -> true);
        }

        // Position 0 and the -1 sentinel are not applied. For example, a match at index 3 moves
        // the pager to getDataPosition(3), and position then becomes -1.
        if (position > 0) {
            viewPager.setCurrentItem(getItemList().getWrappedAdapter().getDataPosition(position));

            position = -1;
        }

    }

    @Override
    public UserStoryListFragment getWarehouse() {

        // Fetched from the event cache on first use and cached in viewModel for later calls.
        if (viewModel == null)
            viewModel = CoreApplication.getInstance().getEventCache().getList(userId);

        return viewModel;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        if (savedInstanceState == null) {
            // getInt returns 0 when the arguments have no "position" key, which is the case for
            // newInstanceForStory.
            this.position = getArguments().getInt("position");
        } else {
            // -1 is the default when nothing was saved and means there is no pending jump.
            this.position = savedInstanceState.getInt("position", -1);
        }
    }

    @Override
    public void onExtractArguments(Bundle args) {
        super.onExtractArguments(args);

        userId = args.getString("userId");
        storyId = args.getString("storyId", null);
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saves -1 once the jump has been applied, so a recreated fragment does not jump again.
        outState.putInt("position", position);
    }

}
