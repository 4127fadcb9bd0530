/*
 * Base class for paginated list fragments that sends the same set of dialog and prompt keys with
 * every request, each mapped to this fragment. Events go to the hosting activity when it
 * implements CommandHandler and are dropped otherwise. The pull-to-refresh spinner uses the app's
 * accent colour.
 */
package mobi.valremex.app;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

import java.util.HashMap;
import java.util.Map;

import mobi.valremex.core.recyclerview.CoreRecyclerViewPaginatedFragment;

import org.json.JSONObject;

import network.CommandHandler;

public abstract class AppCoreRecyclerViewPaginatedFragment extends CoreRecyclerViewPaginatedFragment {
    public CommandHandler listener;

    @Override
    public Map getRequestParams() {
        // A new map is built on each call, holding twelve keys, and every value is this fragment.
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
        // A host that does not implement CommandHandler leaves listener null, so dispatchEvent
        // does nothing.
        if (context instanceof CommandHandler) listener = (CommandHandler) context;
    }

    @Override
    public void onDetach() {
        // Cleared before super.onDetach so no event reaches a host that is leaving.
        listener = null;
        super.onDetach();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        refreshLayout.setColorSchemeResources(R.color.valremexAccent);
    }

}
