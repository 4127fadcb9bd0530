/*
 * Base class for non-paginated list fragments that sends a fixed set of twelve dialog and prompt
 * keys with every request, each mapped to this fragment. Events are passed on to the host activity
 * only while it is attached and implements CommandHandler.
 */
package mobi.valremex.app;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

import java.util.HashMap;
import java.util.Map;

import mobi.valremex.core.recyclerview.CoreRecyclerViewFragment;

import org.json.JSONObject;

import network.CommandHandler;

public abstract class AppRecyclerViewFragment extends CoreRecyclerViewFragment {
    public CommandHandler listener;

    @Override
    public Map getRequestParams() {
        // The keys match the paginated base class; a fresh map is returned each time.
        HashMap params = new HashMap();
        params.put("captcha", this);
        params.put("badge_earn", this);
        params.put("force_rate", this);
        params.put("soft_rate", this);
        params.put("force_privacy_policy_valremex", this);
        params.put("force_adconsent_valremex", this);
        params.put("have_call_waiting", this);
        params.put("gift_sent_dialog", this);
        params.put("received_gift_dialog", this);
        params.put("verify_email_dialog", this);
        params.put("candidate_dialog", this);
        params.put("greenlist_prevention_dialog", this);
        return params;
    }

    @Override
    public void dispatchEvent(String eventName, JSONObject model) {
        if (listener != null) listener.dispatchEvent(eventName, model);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The listener is set only for hosts that implement CommandHandler; otherwise events are
        // silently dropped.
        if (context instanceof CommandHandler) listener = (CommandHandler) context;
    }

    @Override
    public void onDetach() {
        // Reset first, so events dispatched during detach go nowhere.
        listener = null;
        super.onDetach();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // refreshLayout is available only after super.onViewCreated, hence the order.
        refreshLayout.setColorSchemeResources(R.color.valremexAccent);
    }
}
