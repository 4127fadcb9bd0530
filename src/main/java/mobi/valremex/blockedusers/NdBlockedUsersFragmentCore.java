/*
 * Shows the blocked users held in the session cache as a paginated list, with an unblock action on
 * each row. The paginated base class pulls data through getWarehouse, which lazily takes the
 * blocked-users warehouse, and rows through getAdapter, which lazily builds BlockedUsersAdapter
 * over that warehouse's items. Tapping a row opens the profile, and tapping its time view runs
 * UnblockClickListener. onWarehouseChanged refreshes the options menu when this fragment's own
 * warehouse changes.
 */
package mobi.valremex.blockedusers;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import mobi.valremex.R;

import mobi.valremex.app.AppCoreRecyclerViewPaginatedFragment;
import mobi.valremex.app.CoreApplication;
import mobi.valremex.core.recyclerview.CoreRecyclerViewAdapter;
import mobi.valremex.core.view.NetworkFramedImageView;
import mobi.valremex.nd.NdOneButtonBottomSheetDialog;

import app.core2.AppUtils;
import navigation.ProfileNavigator;
import app.pagination.Warehouse;
import app.user.UserProfile;
import app.chat.media.ImageViewStyler;
import warehouse.BlockedUsersWarehouse;

/**
 *
 * <h2>NdBlockedUsersFragmentCore is a fragment that shows blocked users</h2> The list
 * comes from the blocked users warehouse of the application.
 */
public class NdBlockedUsersFragmentCore extends AppCoreRecyclerViewPaginatedFragment {

	public static Fragment newInstance() {
		return new NdBlockedUsersFragmentCore();
	}

	/**
	 * Cached on first use by getWarehouse, so the fragment and adapter share one warehouse object.
	 */
	public BlockedUsersWarehouse blockedUsers;
	public BlockedUsersAdapter adapter2;
	/**
	 * Assigned by UnblockClickListener when the server reports the user as no longer blocked.
	 */
	public NdOneButtonBottomSheetDialog unblockDialog;

	/**
	 * Inflate the layout for this fragment
	 */
	@Override
	public int getLayoutRes() {
		return R.layout.fragment_blocked_users;
	}

	@Override
	public int getEmptyImageRes() {
		return R.drawable.empty_block_list_bg;
	}

	@Override
	public int getEmptyTitleRes() {
		return 0;
	}

	@Override
	public int getEmptyMessageRes() {
		return R.string.nd_you_dont_have_any_blocked_users;
	}

	@Override
	public BlockedUsersWarehouse getWarehouse() {
		if(blockedUsers == null){
			// Loaded lazily, so the adapter constructor can call this before anything else has set
			// the field.
			blockedUsers = CoreApplication.getInstance().getSessionCache().getProfile();
		}
		return blockedUsers;
	}

	@Override
	public BlockedUsersAdapter getAdapter() {
		if(adapter2 == null){
			adapter2 = new BlockedUsersAdapter();
		}
		return adapter2;
	}

	@Override
	public void onWarehouseChanged(Warehouse warehouse) {
		super.onWarehouseChanged(warehouse);
		// Compares by identity, so changes to other warehouses are ignored.
		if(getWarehouse() == warehouse){
			// getActivity can be null once the fragment is detached. The failure is recorded in
			// Crashlytics instead of propagating.
			try {
				getActivity().invalidateOptionsMenu();
			} catch (Exception e){
				FirebaseCrashlytics.getInstance().recordException(e);
			}
		}
	}

	@Override
	public void onRetry() {

	}

	/**
	 *
	 * Adapter for the blocked users list
	 */
	public class BlockedUsersAdapter extends CoreRecyclerViewAdapter {

		/**
		 * Exposes the outer fragment so UnblockClickListener can reach its presenter, resources,
		 * fragment manager and unblockDialog field.
		 */
		public final NdBlockedUsersFragmentCore fragment = NdBlockedUsersFragmentCore.this;

		public BlockedUsersAdapter() {
			// The adapter is built on the warehouse's item list rather than a separate copy made
			// here.
			super(getActivity(), getWarehouse().getItems());
		}

		@Override
		public FooterViewHolder createHeaderViewHolder(ViewGroup parent) {
			View view = LayoutInflater.from(getActivity()).inflate(R.layout.loading_list_item, parent, false);
			return new FooterViewHolder(view);
		}

		@Override
		public RecyclerView.ViewHolder createItemViewHolder(ViewGroup parent, int viewType) {

			// Reuses a generic list-item layout. detailView shows the name, nameView shows the
			// country, and timeView serves as the unblock control.
			View view = AppUtils.inflate(getActivity(), R.layout.music_list_item, parent, false);
			return new BlockedUserViewHolder(view);

		}

		public class BlockedUserViewHolder extends RecyclerView.ViewHolder {

			public final TextView detailView;
			public final NetworkFramedImageView avatarView;
			public final TextView nameView;
			public final ImageView actionIcon;
			public final ImageView tertiaryIcon;
			public final ImageView secondaryIcon;
			public final TextView timeView;

			public BlockedUserViewHolder(View itemView) {
				super(itemView);

				nameView = itemView.findViewById(R.id.nameView);

				avatarView = itemView.findViewById(R.id.avatarView);
				avatarView.setDefaultImageResId(R.drawable.ic_empty_profile_medium);

				detailView = itemView.findViewById(R.id.detailView);
				actionIcon = itemView.findViewById(R.id.actionIcon);
				secondaryIcon = itemView.findViewById(R.id.secondaryIcon);
				tertiaryIcon = itemView.findViewById(R.id.tertiaryIcon);
				timeView = itemView.findViewById(R.id.timeView);

			}
		}

		@Override
		public void bindItem(RecyclerView.ViewHolder holder, int position) {

			// Every item in the blocked-users warehouse is cast to UserProfile; any other type
			// would fail the cast.
			final UserProfile profile = (UserProfile) getItem(position);

			BlockedUserViewHolder viewHolder = (BlockedUserViewHolder) holder;
			viewHolder.detailView.setText(profile.getDisplayNameOrUsername());
			ImageViewStyler.applyBackgroundState(viewHolder.actionIcon, profile.getOnlineIcon(), profile.getOnlineColor(),4);

			viewHolder.avatarView.setImageUrl(profile.getPhotoSquare(), CoreApplication.getInstance().getImageLoader());

			viewHolder.nameView.setText(profile.getCountry());
			viewHolder.secondaryIcon.setVisibility(View.GONE);
			viewHolder.tertiaryIcon.setVisibility(View.GONE);

			// The listener is replaced on each bind, so a recycled row always acts on the profile
			// it currently shows.
			viewHolder.itemView.setOnClickListener(v -> openProfile(profile, v));

			// Each bind creates a new UnblockClickListener holding this adapter and the row's
			// profile.
			viewHolder.timeView.setOnClickListener(new UnblockClickListener(this, profile));


		}

		private void openProfile(final UserProfile item, View view) {


			// Opens the profile by user id and username only.
			ProfileNavigator.openProfile(getActivity(), item.getUserId(), item.getUsername());

		}
	}

}
