/*
 * Base fragment for a video chat entry screen: it loads entry data, tracks which gender and region
 * the user is searching for, and starts a random call search. Subclasses supply every screen and
 * dialog, and this class decides when to show each one. On resume it replays any cached config,
 * then asks VideoChatCallManager for a fresh entry. Each entry reply goes through
 * getEntryResponseListener into onEntryRefreshedListener, which rebuilds the header, gender and
 * region views and may show one promotion dialog. Gender and region changes resend the search
 * criteria with the same listener, so the reply comes back through that same path. The shared
 * config comes from VideoChatConfigProviderSingleton, and a few boolean flags stop a search or the
 * subscription screen from starting twice.
 */
package tr.com.pelmelin.videochat.fragments;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;

import androidx.fragment.app.DialogFragment;

import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

import tr.com.pelmelin.videochat.VideoChatConfigProvider;
import tr.com.pelmelin.videochat.VideoChatConfigProviderSingleton;
import tr.com.pelmelin.videochat.VideoChatConfigurationManager;
import tr.com.pelmelin.videochat.VideoChatStateManager;
import tr.com.pelmelin.videochat.dialogs.listeners.CoinClaimDialogListener;
import tr.com.pelmelin.videochat.dialogs.listeners.CoinPromotionDialogListener;
import tr.com.pelmelin.videochat.dialogs.listeners.DialogListener;
import tr.com.pelmelin.videochat.dialogs.listeners.GenderChangeCoinDialogListener;
import tr.com.pelmelin.videochat.dialogs.listeners.SelectionDialogListener;
import tr.com.pelmelin.videochat.enumerations.UnexpectedError;
import tr.com.pelmelin.videochat.enumerations.VideoChatEvent;
import tr.com.pelmelin.videochat.enumerations.VideoChatServerEvent;
import tr.com.pelmelin.videochat.helpers.VideoChatCallManager;
import tr.com.pelmelin.videochat.networklisteners.CheckCallResponseListener;
import tr.com.pelmelin.videochat.networklisteners.EntryResponseListener;
import tr.com.pelmelin.videochat.networklisteners.VideoChatRandomCallListener;
import tr.com.pelmelin.videochat.pojos.BehaviorWarningDialogData;
import tr.com.pelmelin.videochat.pojos.InvitePromotionDialogData;
import tr.com.pelmelin.videochat.pojos.VideoChatCountryInfo;
import tr.com.pelmelin.videochat.pojos.VideoChatDirectCalleeInfo;
import tr.com.pelmelin.videochat.pojos.VideoChatRandomCallEntry;
import tr.com.pelmelin.videochat.pojos.WhiteListedUserInfo;

public abstract class EntryFragment extends LifecycleSafeFragment {

    /**
     * Set when setGender or setRegion opens the subscription screen, and cleared in onResume.
     * While it is true, further taps on locked options do not open that screen again.
     */
    private boolean subscriptionBeingShown;

    /**
     * Request code for the coins screen opened from the gender-change coin dialog.
     * onActivityResult resumes the search only for this code with RESULT_OK.
     */
    private static final int KEY_CODE_COIN_ACTIVITY = 13;

    /**
     * Gender codes are used both in comparisons and as switch labels. GENDER_BOTH (-1) means no
     * gender filter and never needs a coin check or a permission flag.
     */
    protected final int GENDER_FEMALE = 1;
    protected final int GENDER_MALE = 0;
    protected final int GENDER_BOTH = -1;

    /**
     * Filled from config.getGenderSelection() on every entry reply, and changed by setGender and
     * the gender selection dialog. onSearchCriteriaUpdated sends this value to the server.
     */
    protected int mSelectedGender;

    /**
     * Reset to false in onResume, so the first entry after a resume runs the full initializeView;
     * later entries only refresh the gender and region views.
     */
    protected boolean mIsInitialized;

    private int selectedRegionIndex;
    /**
     * Becomes true when lookForACall starts a search. It is reset only in onResume or when the
     * config is missing, so a second call before the next resume is reported as
     * ENTRY_ALREADY_LOOKING_FOR_A_CALL.
     */
    private boolean isAlreadyLookingForACall;

    protected VideoChatConfigProvider configProvider;
    /**
     * Set by the gender selection promotion dialog; the next entry reply clears it and starts the
     * permission check and search.
     */
    protected boolean isAutomatedGenderChange;

    public abstract boolean hasVideoChatPermission();

    public abstract boolean shouldCheckVideoPermissionBeforeEntry();

    public abstract void initializeView(View view);

    public abstract void initializeGenderOptions(int selectedGender);

    public abstract void initializeRegionSelection(List<VideoChatCountryInfo> countryInfoList);

    public abstract void prepareHeaderItems(View view, boolean initializeCoinIcon);

    public abstract void updateCoinText();

    public abstract void startCoinsActivity();

    public abstract void startCoinsActivity(int requestCode, int genderChangeCoin);

    public abstract void startVideoChatSubscriptionActivity();

    public abstract void startVideoChatSubscriptionActivity(String source);

    public abstract void startVideoChatPermissionFlow();

    public abstract void showConnectionError();

    public abstract void startRandomCallActivity();

    public abstract void startCalleeActivity(VideoChatDirectCalleeInfo callInfo);

    public abstract void onEntryResponse(JSONObject data);

    public abstract void onGenderSelectionDone(int selectedGender);

    public abstract void onRegionSelectionSuccess();

    public abstract void onRegionSelectionFail();

    public abstract void showBehaviorWarningDialog(final BehaviorWarningDialogData warningDialogData, final DialogListener dialogListener);

    public abstract void showWhitelistedCandidateDialog(final JSONObject whitelistedRedirectDialogData, final DialogListener dialogListener);

    public abstract DialogFragment getGenderChangePurchaseCoinsDialog(final GenderChangeCoinDialogListener callback);

    public abstract DialogFragment getGenderSelectionDialog(final int currentSelectedGender, final SelectionDialogListener<Integer> selectionDialogCallback);

    public abstract DialogFragment getCoinPromotionDialog(final JSONObject data, final CoinPromotionDialogListener listener);

    public abstract DialogFragment getCoinClaimDialog(final JSONObject data, final CoinClaimDialogListener listener);

    public abstract DialogFragment getInvitePromotionDialog(final InvitePromotionDialogData data, final DialogListener listener);

    public abstract void showCamouflageDialog();

    /**
     * Without permission, the state manager moves to WAITING_FOR_PERMISSIONS and the subclass
     * permission flow starts. With permission, the search starts at once unless a specific gender
     * is selected and the balance is short.
     */
    public void checkVideoChatPermissionAndLookForACall() {
        if (!hasVideoChatPermission()) {
            VideoChatStateManager.getInstance().onEvent(VideoChatEvent.WAITING_FOR_PERMISSIONS);
            startVideoChatPermissionFlow();
        } else {

            // The check is strictly greater-than, so a balance equal to the cost passes. Example:
            // with female selected, a cost of 10 and 4 coins, 10 > 4 shows the purchase dialog.
            // With GENDER_BOTH, or with 10 coins, lookForACall runs directly.
            if (mSelectedGender != GENDER_BOTH && configProvider.getConfig().getGenderChangeRequiredCoin() > configProvider.getConfig().getCoins()) {
                DialogFragment dialogFragment = getGenderChangePurchaseCoinsDialog(
                        new GenderChangeCoinDialogListener() {
                            @Override
                            public void onShown() {

                            }

                            @Override
                            public void onClose() {

                            }

                            @Override
                            public void onButtonClicked() {

                            }

                            @Override
                            public void onDismiss() {

                            }

                            @Override
                            public void onBuyCoinsButtonClicked() {
                                // Opens the coins screen with KEY_CODE_COIN_ACTIVITY and the
                                // required amount; a successful purchase comes back through
                                // onActivityResult, which calls lookForACall.
                                startCoinsActivity(KEY_CODE_COIN_ACTIVITY, configProvider.getConfig().getGenderChangeRequiredCoin());
                            }

                            @Override
                            public void onContinueWithBothOptionClicked() {
                                // Starts the search directly. mSelectedGender is not changed here.
                                lookForACall();
                            }
                        });
                //noinspection ConstantConditions
                if (isAdded() && dialogFragment != null) {
                    // The dialog is shown only while the fragment is added, because
                    // getParentFragmentManager throws when it is detached. Any failure to show is
                    // recorded instead of thrown.
                    try {
                        showDialog(getParentFragmentManager(), dialogFragment);
                    } catch (Exception e) {
                        VideoChatConfigurationManager.getInstance().getExceptionLogger().recordException(e);
                    }
                }
            } else {
                lookForACall();
            }
        }
    }

    /**
     * GENDER_BOTH is always allowed. Female and male depend on the config flags, and any other
     * value returns false.
     */
    public boolean canUserSelectGender(int genderSelection) {
        return genderSelection == GENDER_BOTH
                || (genderSelection == GENDER_FEMALE && configProvider.getConfig().canSelectFemale())
                || (genderSelection == GENDER_MALE && configProvider.getConfig().canSelectMale());
    }

    /**
     * Reports which gender was tapped. setGender calls it before checking permission, so locked
     * choices are reported too. Values outside the three codes send nothing.
     */
    public void sendGenderSelectionEvent(int genderSelection) {
        if (genderSelection == GENDER_BOTH) {
            VideoChatCallManager.Companion.getInstance().sendServerEvent(VideoChatServerEvent.VIDEO_CHAT_BOTH_CLICKED, "", "", "", null);
        } else if (genderSelection == GENDER_MALE) {
            VideoChatCallManager.Companion.getInstance().sendServerEvent(VideoChatServerEvent.VIDEO_CHAT_MALE_CLICKED, "", "", "", null);
        } else if (genderSelection == GENDER_FEMALE) {
            VideoChatCallManager.Companion.getInstance().sendServerEvent(VideoChatServerEvent.VIDEO_CHAT_FEMALE_CLICKED, "", "", "", null);
        }
    }

    /**
     * The flag is set before the config check. On a null config it is reset, a fresh entry is
     * requested and an error is reported, and the method returns without starting the call screen;
     * the user has to tap again once the entry arrives.
     */
    public void lookForACall() {

        if (!isAlreadyLookingForACall) {
            isAlreadyLookingForACall = true;
            if (configProvider.getConfig() == null) {
                isAlreadyLookingForACall = false;
                VideoChatCallManager.Companion.getInstance()
                        .randomVideoCallEntry(getEntryResponseListener());
                VideoChatCallManager.Companion.getInstance()
                        .sendUnexpectedError(UnexpectedError.ENTRY_LOOK_FOR_A_CALL_CONFIG_NULL);
                return;
            }

            // The call screen opens first, and only after that is the search-clicked server event
            // sent.
            startRandomCallActivity();
            VideoChatCallManager.Companion.getInstance().sendServerEvent(VideoChatServerEvent.VIDEO_CHAT_SEARCH_CLICKED, "", "", "", null);
        } else {
            VideoChatCallManager.Companion.getInstance()
                    .sendUnexpectedError(UnexpectedError.ENTRY_ALREADY_LOOKING_FOR_A_CALL);
        }
    }

    /**
     * Any value outside the three codes falls back to the "both" message, the same as GENDER_BOTH.
     */
    public String getGenderChargeMessage(int genderSelection){
        switch (genderSelection){
            case GENDER_BOTH: {
                return configProvider.getConfig().getBothChargeMessage();
            }
            case GENDER_FEMALE: {
                return configProvider.getConfig().getFemaleChargeMessage();
            }
            case GENDER_MALE: {
                return configProvider.getConfig().getMaleChargeMessage();
            }
            default:
                return configProvider.getConfig().getBothChargeMessage();
        }
    }

    /**
     * Nothing is sent while the config has no region key; TextUtils.isEmpty treats null and ""
     * alike. The reply arrives through the shared entry listener.
     */
    public void onSearchCriteriaUpdated() {
        String selectedRegionServerKey = configProvider.getConfig().getSelectedRegionServerKey();
        if (!TextUtils.isEmpty(selectedRegionServerKey)) {
            VideoChatCallManager.Companion.getInstance()
                    .changeSearchCriteria(mSelectedGender, selectedRegionServerKey, getEntryResponseListener());
        }
    }

    /**
     * The provider is taken at construction time, so it is already set before any lifecycle
     * callback or listener runs.
     */
    public EntryFragment() {
        configProvider = VideoChatConfigProviderSingleton.getInstance();
    }

    @Override
    public void onResume() {
        super.onResume();

        // Entry loading runs when the subclass needs no pre-entry permission check or the
        // permission is already granted; otherwise resuming does nothing here.
        if (!shouldCheckVideoPermissionBeforeEntry() || hasVideoChatPermission()) {

            isAlreadyLookingForACall = false;
            mIsInitialized = false;

            // A cached config counts only if it carries a signaling token. It is replayed at once
            // with inviteCandidate false, so the views fill without promotion dialogs while the
            // fresh request below is in flight.
            boolean entryDataExists = configProvider.getConfig() != null && !TextUtils.isEmpty(configProvider.getConfig().getSignalingToken());
            if (entryDataExists) {
                onEntryRefreshedListener.onEntry(configProvider.getConfig(), false);
            }
            VideoChatCallManager.Companion.getInstance().randomVideoCallEntry(getEntryResponseListener());

            // Returning from the subscription screen resumes the fragment, so clearing the flag
            // here lets a later locked tap open that screen again.
            if (subscriptionBeingShown) {
                subscriptionBeingShown = false;
            }
        }
    }

    /**
     * Receives both the cached replay from onResume and every entry reply from the server,
     * including the replies to criteria changes.
     */
    private final VideoChatRandomCallListener onEntryRefreshedListener = new VideoChatRandomCallListener() {
        @Override
        public void onEntry(VideoChatRandomCallEntry entryResponse, boolean inviteCandidate) {

            //noinspection ConstantConditions
            mSelectedGender = configProvider.getConfig().getGenderSelection();
            // View work is posted to the UI thread, and it is skipped when the fragment has no
            // activity or no view. The fields and calls after this block run on the calling
            // thread.
            Activity activity = getActivity();
            if (activity != null) {
                activity.runOnUiThread(() -> {
                    View view = getView();
                    if (view != null) {
                        prepareHeaderItems(view, true);

                        // The first entry after a resume builds the whole view. Later entries only
                        // reapply the gender and region from the updated config.
                        if (!mIsInitialized) {
                            initializeView(view);
                            initializeRegionSelection(configProvider.getConfig().getCountries());
                            mIsInitialized = true;
                        } else {
                            initializeGenderOptions(configProvider.getConfig().getGenderSelection());
                            initializeRegionSelection(configProvider.getConfig().getCountries());
                        }
                        // Only a server reply can mark an invite candidate; the onResume replay
                        // always passes false, so promotion dialogs wait for the network reply.
                        if (inviteCandidate) {
                            showPromotionDialogIfExists();
                        }
                    }
                });
            }

            // The flag is cleared before the search starts, so one dialog choice triggers one
            // search, even if the search then shows the coin dialog.
            if(isAutomatedGenderChange){
                isAutomatedGenderChange = false;
                checkVideoChatPermissionAndLookForACall();
            }
            // The coin balance is read from the singleton provider, not from entryResponse.
            VideoChatConfigurationManager.getInstance().getCoinAmountListener().update(
                    VideoChatConfigProviderSingleton.getInstance().getConfig().getCoins());

            // One-shot request: the flag is cleared on the response object before the logs are
            // sent.
            if (entryResponse.isSendLocalLogs()) {
                entryResponse.setSendLocalLogs(false);
                VideoChatCallManager.Companion.getInstance().sendLocalLogs();
            }
        }

        // A failed entry closes the hosting activity, if there is one.
        @Override
        public void onEntryError() {
            if (getActivity() != null) {
                getActivity().finish();
            }
        }
    };

    /**
     * A new listener is built for each request. Each callback either hands off to a subclass hook
     * or routes entries into onEntryRefreshedListener.
     */
    private EntryResponseListener getEntryResponseListener() {
        return new EntryResponseListener() {
            @Override
            public void onSuccess(JSONObject response) {
                onEntryResponse(response);
            }

            @Override
            public void onShowWhiteListedInfo(WhiteListedUserInfo whiteListedUserInfo) {
                // Opens the redirect address in an external viewer through ACTION_VIEW, then
                // clears the force-redirect flag on that info object.
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(whiteListedUserInfo.getRedirectUrl()));
                getNonNullContext().startActivity(intent);

                whiteListedUserInfo.setShouldForceRedirect(false);
            }

            @Override
            public void onWhitelistedCandidateDialog(JSONObject jsonObject) {
                showWhitelistedCandidateDialog(jsonObject, new DialogListener() {
                    @Override
                    public void onShown() {

                    }

                    @Override
                    public void onClose() {

                    }

                    @Override
                    public void onButtonClicked() {

                    }

                    @Override
                    public void onDismiss() {

                    }
                });
            }

            @Override
            public void onHasWaitingCall() {
                // Asks the server about the pending call. Only a callee result acts, by opening
                // the callee screen; the other results are ignored.
                VideoChatCallManager.Companion.getInstance().checkCall(new CheckCallResponseListener() {
                    @Override
                    public void onStartCalleeActivity(VideoChatDirectCalleeInfo videoChatDirectCalleeInfo) {
                        startCalleeActivity(videoChatDirectCalleeInfo);
                    }

                    @Override
                    public void onConnectionFailed() {
                    }

                    @Override
                    public void onSuccess(JSONObject response) {
                    }

                    @Override
                    public void onExceptionOccurred(Exception e) {
                    }
                });
            }

            @Override
            public void onConnectionFailed() {
                showConnectionError();
            }

            @Override
            public void onExceptionOccurred(Exception e) {
                VideoChatConfigurationManager.getInstance().getExceptionLogger().recordException(e);
            }

            @Override
            public void onBehaviorWarning(BehaviorWarningDialogData behaviorWarningData) {
                showBehaviorWarningDialog(behaviorWarningData, new DialogListener() {
                    @Override
                    public void onShown() {
                        // The warning counts as seen when the dialog appears, not when the user
                        // closes it.
                        VideoChatCallManager.Companion.getInstance().sendWarningDialogSeen();
                    }

                    @Override
                    public void onClose() {

                    }

                    @Override
                    public void onButtonClicked() {

                    }

                    @Override
                    public void onDismiss() {

                    }
                });
            }

            @Override
            public void onEntry(VideoChatRandomCallEntry entryResponse, boolean inviteCandidate) {
                // Entry data from this response takes the same path as the cached replay.
                onEntryRefreshedListener.onEntry(entryResponse, inviteCandidate);
            }
        };
    }

    /**
     * The selection event is sent first, even when the choice is locked. An allowed choice updates
     * the field, resends the criteria and notifies the subclass. A locked choice opens the
     * subscription screen at most once until the next resume.
     */
    public void setGender(int newGender) {
        sendGenderSelectionEvent(newGender);

        if (canUserSelectGender(newGender)) {
            mSelectedGender = newGender;
            onSearchCriteriaUpdated();
            onGenderSelectionDone(newGender);
        } else {
            if (!subscriptionBeingShown) {
                startVideoChatSubscriptionActivity();
                subscriptionBeingShown = true;
            }
        }
    }

    /**
     * Three outcomes: a selectable country that is not yet selected becomes the only selected one;
     * tapping the already selected country reports failure; a locked country opens the
     * subscription screen once. The tap event with the country's server key is sent in every case.
     */
    public void setRegion(int regionIndex) {
        VideoChatCountryInfo selectedCountry = configProvider.getConfig().getCountries().get(regionIndex);

        HashMap<String, String> eventParams = new HashMap<>();
        eventParams.put("selectedCountry", selectedCountry.getServerKey());

        VideoChatCallManager.Companion.getInstance().sendServerEvent(VideoChatServerEvent.VIDEO_CHAT_ENTRY_REGION_CLICK, null, null, null, eventParams);


        if (selectedCountry.isCanSelect() && !selectedCountry.isSelected()) {
            try {
                // The index is looked up again in the list by the country object itself, and that
                // index is the one marked and stored.
                int index = configProvider.getConfig().getCountries().indexOf(selectedCountry);
                // Every country is cleared before the tapped one is marked. Example:
                // with index 0 selected, tapping index 3 clears countries[0], marks countries[3]
                // and stores 3.
                for (VideoChatCountryInfo country : configProvider.getConfig().getCountries()) {
                    country.setSelected(false);
                }
                configProvider.getConfig().getCountries().get(index).setSelected(true);
                selectedRegionIndex = index;
                onSearchCriteriaUpdated();
                onRegionSelectionSuccess();
            } catch (ArrayIndexOutOfBoundsException e) {
                VideoChatConfigurationManager.getInstance().getExceptionLogger().recordException(e);
                onRegionSelectionFail();
            }
        } else if (selectedCountry.isSelected()) {
            onRegionSelectionFail();
        } else {
            if (!subscriptionBeingShown) {
                startVideoChatSubscriptionActivity("video_chat_region");
                subscriptionBeingShown = true;
            }
        }

        // This runs after every branch, so the criteria are sent even on the fail and subscription
        // paths.
        onSearchCriteriaUpdated();
    }

    /**
     * Shows at most one dialog per call. The config flags are checked in order: gender selection,
     * coin promotion, coin claim, invite promotion, then camouflage, and the first one set wins.
     */
    public void showPromotionDialogIfExists() {
        if (configProvider.getConfig().isShouldShowGenderSelectionDialog()) {
            final DialogFragment dialogFragment = getGenderSelectionDialog(mSelectedGender,
                    new SelectionDialogListener<Integer>() {

                        @Override
                        public void onShown() {
                            // The flag is cleared only once the dialog appears, so a dialog that
                            // never shows is offered again on the next invite entry.
                            VideoChatCallManager.Companion.getInstance().sendPromotionDialogSeenEvent(configProvider.getConfig().getPromotionDialogCallbackUrl());
                            configProvider.getConfig().setShouldShowGenderSelectionDialog(false);
                        }

                        @Override
                        public void onClose() {

                        }

                        @Override
                        public void onButtonClicked() {

                        }

                        @Override
                        public void onDismiss() {

                        }

                        @Override
                        public void onItemSelected(Integer selectedGender) {
                            // Choosing the current gender does nothing. Any other choice marks an
                            // automated change and resends the criteria; the reply reaches
                            // onEntry, which then starts the permission check and search.
                            if (mSelectedGender == selectedGender) {
                                return;
                            }
                            mSelectedGender = selectedGender;

                            isAutomatedGenderChange = true;
                            EntryFragment.this.onSearchCriteriaUpdated();
                        }
                    });

            //noinspection ConstantConditions
            if (isAdded()) {
                try {
                    showDialog(getParentFragmentManager(), dialogFragment);
                } catch (Exception e) {
                    VideoChatConfigurationManager.getInstance().getExceptionLogger().recordException(e);
                }
            }
        } else if (configProvider.getConfig().isShouldShowPromotionDialog()) {

            // When the flag is set but there is no data, nothing is shown and the flag stays set.
            final JSONObject rawData = configProvider.getConfig().getCoinPromotionDialogData();

            if (rawData != null) {
                final DialogFragment dialogFragment = getCoinPromotionDialog(
                        rawData,
                        new CoinPromotionDialogListener() {
                            @Override
                            public void onShown() {
                                VideoChatCallManager.Companion.getInstance().sendPromotionDialogSeenEvent(configProvider.getConfig().getPromotionDialogCallbackUrl());

                            }

                            @Override
                            public void onClose() {

                            }

                            @Override
                            public void onButtonClicked() {

                            }

                            @Override
                            public void onDismiss() {

                            }

                            @Override
                            public void onCoinPurchase(int newCoinAmount) {
                                // The new balance is written to the shared config before the
                                // subclass redraws the coin text.
                                configProvider.getConfig().setCoins(newCoinAmount);
                                updateCoinText();
                            }
                        });

                //noinspection ConstantConditions
                if (isAdded()) {
                    try {
                        if (dialogFragment != null) {
                            showDialog(getParentFragmentManager(), dialogFragment, "promotionDialog");
                        }
                        // The flag is cleared even when the subclass returned no dialog, so this
                        // offer is used up. If showDialog throws, the flag stays set.
                        configProvider.getConfig().setShouldShowPromotionDialog(false);
                    } catch (Exception e) {
                        VideoChatConfigurationManager.getInstance().getExceptionLogger().recordException(e);
                    }
                }
            }

        } else if (configProvider.getConfig().isShouldShowCoinClaimDialog()) {
            JSONObject rawData = configProvider.getConfig().getCoinClaimDialog();

            if (rawData != null) {
                DialogFragment dialogFragment = getCoinClaimDialog(
                        rawData,
                        new CoinClaimDialogListener() {
                            @Override
                            public void onShown() {
                                VideoChatCallManager.Companion.getInstance().sendPromotionDialogSeenEvent(configProvider.getConfig().getPromotionDialogCallbackUrl());
                            }

                            @Override
                            public void onClose() {

                            }

                            @Override
                            public void onButtonClicked() {

                            }

                            @Override
                            public void onDismiss() {

                            }

                            @Override
                            public void onNavigateToCoinsPage() {
                            }

                            @Override
                            public void onCoinClaimed(int newCoinAmount) {
                                // A claim stores the new balance and refreshes the coin text, the
                                // same way as a promotion purchase.
                                configProvider.getConfig().setCoins(newCoinAmount);
                                updateCoinText();
                            }
                        });

                //noinspection ConstantConditions
                if (isAdded()) {
                    try {
                        // The claim dialog uses the same "promotionDialog" tag, and its
                        // flag-clearing step runs only after a successful show.
                        showDialog(getParentFragmentManager(), dialogFragment, "promotionDialog");
                        configProvider.getConfig().setShouldShowPromotionDialog(false);
                    } catch (Exception e) {
                        VideoChatConfigurationManager.getInstance().getExceptionLogger().recordException(e);
                    }
                }
            }

        } else if (configProvider.getConfig().isInvitePromotionDialog()) {
            InvitePromotionDialogData data = configProvider.getConfig().getInvitePromotionDialogData();
            if(data != null) {
                DialogFragment dialogFragment = getInvitePromotionDialog(data, new DialogListener() {
                    @Override
                    public void onShown() {

                    }

                    @Override
                    public void onClose() {

                    }

                    @Override
                    public void onButtonClicked() {

                    }

                    @Override
                    public void onDismiss() {
                        // For the invite promotion, the seen event is sent on dismiss rather than
                        // when the dialog appears.
                        VideoChatCallManager.Companion.getInstance().sendPromotionDialogSeenEvent(configProvider.getConfig().getPromotionDialogCallbackUrl());
                    }
                });
                // This overload takes no fragment manager. The invite flag is cleared right after,
                // so the dialog is offered once per flag.
                showDialog(dialogFragment, "invitePromotionDialog");
                configProvider.getConfig().setInvitePromotionDialog(false);
            }
        } else if (configProvider.getConfig().isShowCamouflageDialog()) {
            // The camouflage dialog is the last fallback. Its flag is not changed here.
            showCamouflageDialog();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a successful return from the coins screen started with KEY_CODE_COIN_ACTIVITY
        // resumes the search; every other result or request code is ignored.
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == KEY_CODE_COIN_ACTIVITY) {
                lookForACall();
            }
        }
    }
}
