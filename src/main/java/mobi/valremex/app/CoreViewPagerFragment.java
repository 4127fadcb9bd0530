/*
 * Generic view pager fragment base that maps 11 callback keys to itself in getRequestParams. It
 * forwards each onCallbackEvent to the hosting context when that context implements
 * CommandHandler. Unlike CoreFragment, it has no verify_email_dialog key and keeps no list of
 * Handlers to clear on detach.
 */
package mobi.valremex.app;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

import network.CommandHandler;

abstract public class CoreViewPagerFragment<T> extends mobi.valremex.core.app.CoreViewPagerFragment<T> {

    public CommandHandler listener;

    @Override
    public Map getRequestParams() {
        HashMap<String, Object> hashMap = new HashMap<>();
        hashMap.put("captcha", this);
        hashMap.put("badge_earn", this);
        hashMap.put("force_rate", this);
        hashMap.put("soft_rate", this);
        hashMap.put("force_privacy_policy_valremex", this);
        hashMap.put("force_adconsent_valremex", this);
        hashMap.put("have_call_waiting", this);
        hashMap.put("gift_sent_dialog", this);
        hashMap.put("received_gift_dialog", this);
        hashMap.put("candidate_dialog", this);
        hashMap.put("greenlist_prevention_dialog", this);
        return hashMap;
    }

    @Override
    public void onCallbackEvent(String str, JSONObject jSONObject) {
        CommandHandler commandHandler = this.listener;
        // Without a CommandHandler host attached, events are dropped.
        if (commandHandler != null) {
            commandHandler.onCallbackEvent(str, jSONObject);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof CommandHandler) {
            this.listener = (CommandHandler) context;
        }
    }

    @Override
    public void onDetach() {
        // Clearing the listener here means events that arrive after detach are dropped.
        this.listener = null;
        super.onDetach();
    }
}
