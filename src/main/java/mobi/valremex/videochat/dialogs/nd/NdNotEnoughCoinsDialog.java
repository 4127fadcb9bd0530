/*
 * Shows a dialog that compares the user's coin balance with a required amount, alongside an image,
 * a title and a description, all taken from the arguments. The main button reads "buy coins" when
 * the balance is below the requirement and "OK" otherwise. Both buttons, like every click this
 * fragment handles, only dismiss the dialog.
 */
package mobi.valremex.videochat.dialogs.nd;

import mobi.valremex.R;
import android.app.Dialog;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.annotation.NonNull;

import mobi.valremex.app.CoreApplication;
import mobi.valremex.app.CoreDialogFragment;
import mobi.valremex.core.view.NetworkFramedImageView;

public class NdNotEnoughCoinsDialog extends CoreDialogFragment implements View.OnClickListener {

    /**
     * Read from "user_coin"; a missing key gives 0.
     */
    public int userCoin;

    public int requiredCoin;

    public NdNotEnoughCoinsDialog() {
        // Required empty public constructor
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        dialog.setCanceledOnTouchOutside(false);

        if (dialog.getWindow() != null) {
            dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
            dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);

            Rect displayRectangle = new Rect();
            dialog.getWindow().getDecorView().getWindowVisibleDisplayFrame(displayRectangle);
            // Width is 90% of the visible display frame, so a 720 px frame gives 648 px; the
            // height wraps the content.
            dialog.getWindow().setLayout((int) (displayRectangle.width() * 0.9), WindowManager.LayoutParams.WRAP_CONTENT);
        }

        return dialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.not_enough_coin_nd_dialog, container, false);
        if (getArguments() != null) {
            this.userCoin = getArguments().getInt("user_coin");
            this.requiredCoin = getArguments().getInt("required_coin");
            NetworkFramedImageView imageView = (NetworkFramedImageView) view.findViewById(R.id.imageView2);
            // The image URL is loaded through the application's shared image loader.
            imageView.setImageUrl(getArguments().getString("image"), CoreApplication.getInstance().getImageLoader());
            ((TextView) view.findViewById(R.id.textView4)).setText(getArguments().getString("title"));
            ((TextView) view.findViewById(R.id.textView5)).setText(getArguments().getString("description"));
            ((TextView) view.findViewById(R.id.textView7)).setText(String.valueOf(this.userCoin));
            TextView buyCoinBtn = view.findViewById(R.id.btn_yes);
            buyCoinBtn.setOnClickListener(this);
            // Example: 40 owned and 100 required shows buy coins; 100 owned and 100 required shows
            // OK, because the comparison is strict.
            buyCoinBtn.setText(this.userCoin < this.requiredCoin ? R.string.buy_coins : R.string.ok_dialog_button);
        }
        // The later button is wired even without arguments, while btn_yes is wired only when
        // arguments exist.
        view.findViewById(R.id.btn_later).setOnClickListener(this);
        return view;
    }

    @Override
    public void onClick(View v) {
        // Every wired button routes here, and none is told apart, so all of them simply close the
        // dialog.
        this.dismiss();
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

}
