/*
 * Runs a pager over one user's photos and replaces the host toolbar with a counter, a back arrow,
 * and either an owner's options sheet or a report button. The arguments supply userId, username
 * and order; isOwnProfile compares userId with the signed-in user and decides which toolbar
 * control appears. The photo list comes from the profile registry keyed by userId and order, and
 * profile data comes from the profile provider. Reports go through BlockReportApi. If the response
 * flags the user as blocked, a bottom sheet appears, and dismissing it finishes the activity with
 * an isBlocked result. setupToolbar runs in onCreate, so isOwnProfile must already be set by then.
 */
package mobi.valremex.profile;

import mobi.valremex.R;
import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import api.BlockReportApi;

import mobi.valremex.app.CoreApplication;
import mobi.valremex.nd.ConfirmDialog;
import mobi.valremex.nd.CoreActivity;
import mobi.valremex.nd.NdOneButtonBottomSheetDialog;
import mobi.valremex.nd.NdUserReportBottomSheet;

import network.ApiRequests;

import org.json.JSONObject;

import app.core.UserReportManager;

import app.social.PhotoListPage;
import app.social.ProfileEditPage;

import listeners.ClickListener;

import app.user.FullUser;
import app.user.Photo;

public class NdUserPhotosFragment extends NdAUserPhotosFragment<Photo> {

    private static final String ARG_USERID = "userId";
    private static final String ARG_USERNAME = "username";
    private static final String ARG_ORDER = "order";

    public PhotoListPage photoModel;

    public String userId;

    public String username;

    public String order;

    public ProfileEditPage photoSource;

    public boolean isOwnProfile;

    public TextView counterView;

    public NdOneButtonBottomSheetDialog blockedDialog;

    /**
     * Casts every report response to JSONObject before handling it.
     */
    public ApiRequests.ResponseListener2 reportCallback =
            (response,success,cancelled) -> handleUserStatus((JSONObject)response,success,cancelled);

    public static NdUserPhotosFragment newInstance(
            final String userId,String userName,String order, int position) {
        NdUserPhotosFragment fr = new NdUserPhotosFragment();
        Bundle args = new Bundle();
        args.putString(ARG_USERID, userId);
        args.putString(ARG_ORDER, order);
        args.putString(ARG_USERNAME, userName);
        // The pager position is stored under a literal key, not one of the constants above.
        args.putInt("position", position);
        fr.setArguments(args);
        return fr;
    }

    public final void showBlockConfirm() {
        // Confirming runs blockUser on the photo at currentPosition. Declining only dismisses.
        final ConfirmDialog.OnConfirmListener listener = () -> blockUser();
        final Resources resources = getResources();
        final View view = getLayoutInflater().inflate(R.layout.nd_confirm_dialog_view,null);
        TextView textView = view.findViewById(R.id.confirmDialogMessage);
        textView.setText(resources.getString(R.string.nd_block_dialog_description));
        new ConfirmDialog.Builder()
                .setTitle(resources.getString(R.string.nd_block_dialog_title))
                .setContentView(view)
                .setPositiveButton(resources.getString(R.string.nd_block_dialog_confirm_text), listener)
                .setNegativeButton(resources.getString(R.string.nd_block_dialog_decline_text), null)
                .show(getActivity());
    }

    public final void showUnblockConfirm() {
        final ConfirmDialog.OnConfirmListener listener = () -> unblockUser();
        final Resources resources = getResources();
        final View view = getLayoutInflater().inflate(R.layout.nd_confirm_dialog_view,null);
        TextView textView = view.findViewById(R.id.confirmDialogMessage);
        textView.setText(resources.getString(R.string.nd_unblock_dialog_description));
        new ConfirmDialog.Builder()
                .setTitle(resources.getString(R.string.nd_unblock_dialog_title))
                .setContentView(view)
                .setPositiveButton(resources.getString(R.string.nd_unblock_dialog_confirm_text), listener)
                .setNegativeButton(resources.getString(R.string.nd_block_dialog_decline_text), null)
                .show(getActivity());
    }

    public ProfileEditPage getPhotoSource() {

        if (photoSource == null) {
            // Fetched once and cached. Later calls return the same ProfileEditPage even if userId
            // changes.
            photoSource = CoreApplication.getInstance().getProfileProvider().getProfile(userId,username);
        }

        return photoSource;
    }

    @Override
    public PhotoListPage getWarehouse() {
        if (photoModel == null) {
            // Keyed by both userId and order, so each order gets its own list from the registry.
            photoModel = CoreApplication.getInstance().getProfileRegistry().getEntry(userId,order);
        }
        return photoModel;
    }

    private void blockUser(){
        getWarehouse()
                .block(getItemList().getWrappedAdapter().getItem(currentPosition));
    }

    private void unblockUser(){
        getWarehouse()
                .unblock(getItemList().getWrappedAdapter().getItem(currentPosition));
    }

    public void showBlockedDialog(){

        FullUser user = (FullUser) getPhotoSource().getUser();
        // Marks the profile user as block-checked before the sheet is shown.
        user.setBlockChecked(true);

        blockedDialog = new NdOneButtonBottomSheetDialog.BottomSheetBuilder()
                .setDescription(getResources().getString(R.string.nd_user_blocked))
                .setButtonText(getResources().getString(R.string.nd_ok))
                .setImageRes(R.drawable.ic_user_photos_block)
                .setListener(new NdOneButtonBottomSheetDialog.BottomSheetListener() {
                    @Override
                    public void onButtonClicked() { }

                    @Override
                    public void onDismissed() {
                        // On dismissal the host activity gets RESULT_OK with isBlocked true and
                        // then finishes. The null check covers a dismissal that arrives after the
                        // fragment has detached.
                        Intent intent = new Intent();
                        intent.putExtra("isBlocked",true);

                        if(getActivity() != null) {
                            getActivity().setResult(Activity.RESULT_OK, intent);
                            getActivity().finish();
                        }
                    }
                })
                .build();
        getChildFragmentManager()
                .beginTransaction()
                .add(blockedDialog, "User_Blocked")
                .commit();
    }

    public final void setupToolbar(){
        final CoreActivity activity = (CoreActivity)getActivity();
        Toolbar toolbar = activity.getToolbar();
        // With no toolbar, counterView stays null, so setCounterText later does nothing.
        if(toolbar == null){
            return;
        }
        toolbar.setNavigationIcon(null);
        toolbar.setTitle("");
        // Clears earlier custom views so a repeated call does not stack a second toolbar layout.
        toolbar.removeAllViews();
        final View view = getLayoutInflater().inflate(R.layout.nd_user_photos_toolbar,toolbar,false);
        counterView = view.findViewById(R.id.user_photos_counter);
        view.findViewById(R.id.user_photos_toolbar_back_arrow).setOnClickListener(this::onBackClicked);
        view.findViewById(R.id.user_photos_toolbar_icon_container).setVisibility(View.VISIBLE);
        // Exactly one of the two controls shows: the options button on one's own profile, the
        // report button otherwise.
        view.findViewById(R.id.user_photos_more_option).setVisibility(isOwnProfile ? View.VISIBLE : View.GONE);
        view.findViewById(R.id.user_photos_more_option_report).setVisibility(isOwnProfile ? View.GONE : View.VISIBLE);
        if(isOwnProfile){
            view.findViewById(R.id.user_photos_more_option).setOnClickListener(new ClickListener() {
                @Override
                public void onViewClicked(View v) {
                    final NdPhotosViewMoreBottomSheet sheet = NdPhotosViewMoreBottomSheet.newInstance();
                    sheet.setOptionsListener(new NdPhotosViewMoreBottomSheet.OptionsListener() {
                        @Override
                        public void onProfilePictureClick() {
                            // In the options sheet, the profile-picture option opens the unblock
                            // confirm and the delete option opens the block confirm.
                            showUnblockConfirm();
                        }

                        @Override
                        public void onDeleteClick() {
                            showBlockConfirm();
                        }
                    });
                    getChildFragmentManager()
                            .beginTransaction()
                            .add(sheet, "User Photos More")
                            .commit();
                }
            });
        } else {
            view.findViewById(R.id.user_photos_more_option_report).setOnClickListener(new ClickListener() {
                @Override
                public void onViewClicked(View v) {
                    NdUserReportBottomSheet sheet = NdUserReportBottomSheet.newInstance(UserReportManager.getInstance().getReportOptions());
                    sheet.setListener(chosenOption -> submitReport(chosenOption));
                    getChildFragmentManager()
                            .beginTransaction()
                            .add(sheet,"User_Report_Bottom")
                            .commit();
                }

                private void submitReport(String reason){
                    String photoId = null;
                    // Any failure while finding the current photo is swallowed, so photoId stays
                    // null and the report is still sent without a photo.
                    try {
                        Photo photo = ((Photo)getAdapter().getWarehouse().getWrappedAdapter().getItem(viewPager.getCurrentItem()));
                        photoId = photo.getId();
                    }catch (Exception e){}
                    api.BlockReportApi.sendReport(NdUserPhotosFragment.this,
                            userId,
                            username,
                            reason,
                            true,
                            NdUserPhotosFragment.this.getClass().getSimpleName(),
                            photoId,
                            reportCallback);
                }
            });
        }

        toolbar.addView(view);
    }

    public final void setCounterText(final String text){
        // Empty or null text is ignored, so the previous counter stays.
        if(TextUtils.isEmpty(text)){
            return;
        }
        TextView textView = counterView;
        if(getActivity() != null && textView != null){
            counterView.setText(text);
        }
    }

    @Override
    public void onPageSelected(int position) {
        super.onPageSelected(position);
        // The counter is 1-based: position 0 of 5 photos shows 1/5.
        setCounterText((position + 1) + "/" + getAdapter().getCount());
    }

    @Override
    public void onItemRemoved(int position) {
        // Removing the last photo closes the activity. Otherwise the counter shows the raw
        // position: removing at position 2 with 4 left shows 2/4.
        if(getWarehouse().getPhotos().isEmpty()){
            getActivity().finish();
        } else {
            setCounterText(position + "/" + getAdapter().getCount());
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setupToolbar();
    }

    @Override
    public void onExtractArguments(Bundle args) {
        super.onExtractArguments(args);
        this.userId = args.getString(ARG_USERID);
        this.username = args.getString(ARG_USERNAME);
        this.order = args.getString(ARG_ORDER);
        // The comparison is made on the signed-in id, so a null userId gives false and the screen
        // is treated as someone else's profile.
        isOwnProfile = CoreApplication.getInstance().getUserAuthenticationData().getUserId().equals(userId);
    }


    private void handleUserStatus(JSONObject response,boolean success,boolean cancelled){
        // optBoolean yields false when the key is missing, so a response without the flag shows no
        // dialog.
        boolean isUserBlocked = response.optBoolean("isUserBlocked");

        if(isUserBlocked){
            showBlockedDialog();
        }

        // The session cache is cleared on every response, whether it succeeded, failed or was
        // cancelled.
        CoreApplication.getInstance().getSessionCache().clear();
    }

    private void onBackClicked(View view){
         // The back arrow reuses the activity's normal back handling.
         getActivity().onBackPressed();
    }

}
