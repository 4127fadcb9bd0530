/*
 * Shows an untitled, borderless dialog that lists regions and a coin amount, both taken from the
 * fragment arguments. onCreate reads the "video_chat_call_info" parcelable list and the
 * "coin_amount" string into fields. onCreateDialog removes the title and window background.
 * onCreateView then inflates one row per list entry through addCountryItem into region_container
 * and writes the coin amount into its text view. Tapping a region row or the close button
 * dismisses the dialog.
 */
package mobi.valremex.videochat.dialogs;

import mobi.valremex.R;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import java.util.ArrayList;

import mobi.valremex.app.CoreDialogFragment;

import tr.com.pelmelin.videochat.pojos.VideoChatCountryInfo;

public class NdVideoChatRegionSelectionDialog extends CoreDialogFragment implements View.OnClickListener {

    /**
     * Raw list filled in onCreate. onCreateView casts each element to VideoChatCountryInfo, so it
     * must hold only that type and must be set before the view is built.
     */
    public ArrayList callInfos;
    public String coinAmount;

    /**
     * Inflates one row with attachToRoot false, so the row is added only by the explicit addView
     * at the end. Returns without adding anything when the fragment is detached, because the
     * inflater needs the activity.
     */
    public final void addCountryItem(ViewGroup region_container, final VideoChatCountryInfo videoChatCountryInfo) {
        if (getActivity() == null) {
            return;
        }
        LayoutInflater inflater = LayoutInflater.from(getActivity());
        View regionView = inflater.inflate(R.layout.video_chat_nd_fragment_region_item, region_container, false);
        TextView textView = regionView.findViewById(R.id.textView);
        ImageView imageView = regionView.findViewById(R.id.view);
        textView.setText(videoChatCountryInfo.getText());
        // Picks the selected or unselected drawable from the entry's isSelected flag; nothing here
        // changes that flag.
        imageView.setImageDrawable(videoChatCountryInfo.isSelected() ?
                getResources().getDrawable(R.drawable.video_chat_nd_selected):
                getResources().getDrawable(R.drawable.video_chat_nd_unselected));
        // Each row's lambda captures its own info object, so a tap reports the entry that built
        // that row.
        regionView.setOnClickListener(view -> onRegionClicked(videoChatCountryInfo, view));
        region_container.addView(regionView);
    }

    /**
     * Any region tap only dismisses the dialog; neither the entry nor the view is read.
     */
    private void onRegionClicked(VideoChatCountryInfo videoChatCountryInfo, View view) {
        dismiss();
    }

    @Override
    public void onClick(View v) {
        if (getActivity() == null) {
            return;
        }
        // Only the close button is handled; any other view routed here does nothing.
        if (v.getId() == R.id.btn_close) {
            dismiss();
        }
    }

    public NdVideoChatRegionSelectionDialog() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments, both fields stay null.
        if (getArguments() != null) {
            this.callInfos = getArguments().getParcelableArrayList("video_chat_call_info");
            this.coinAmount = getArguments().getString("coin_amount");
        }
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        // The no-title feature is requested on the freshly created dialog, before any content is
        // set on it.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);


        if (dialog.getWindow() != null) {
            // A transparent window background lets the inflated layout's own background define the
            // visible shape.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }

        return dialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.video_chat_nd_fragment_region, container, false);
        final LinearLayout region_container = view.findViewById(R.id.region_container);
        // Rows are added in list order, so the display order follows the order of the arguments
        // list.
        for (Object object : this.callInfos) {
            VideoChatCountryInfo videoChatCountryInfo = (VideoChatCountryInfo) object;
            addCountryItem(region_container, videoChatCountryInfo);
        }
        view.findViewById(R.id.btn_close).setOnClickListener(this);
        ((TextView) view.findViewById(R.id.textView2)).setText(String.valueOf(this.coinAmount));
        // String.valueOf turns a null coin amount into the text "null" rather than throwing.
        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

}
