/*
 * Fragment base that returns from getRequestParams a fixed map of callback keys, each mapped to
 * itself. It forwards every onCallbackEvent to the hosting context when that context implements
 * CommandHandler. The listener is set in onAttach and cleared in onDetach, where every Handler in
 * the handlers list also loses its pending callbacks and is removed.
 */
package mobi.valremex.app;

import android.content.Context;
import android.os.Handler;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import mobi.valremex.core.app.CoreWarehouseFragment;

import org.json.JSONObject;

import network.CommandHandler;

public class CoreFragment extends CoreWarehouseFragment {
    /**
     * Subclasses add Handlers here so their pending work is cancelled on detach; null entries are
     * skipped.
     */
    public final ArrayList handlers = new ArrayList();
    public CommandHandler listener;

    @Override
    public Map getRequestParams() {
        HashMap<String, Object> hashMap = new HashMap<>();
        // All 12 keys map to this fragment itself.
        hashMap.put("captcha", this);
        hashMap.put("badge_earn", this);
        hashMap.put("force_rate", this);
        hashMap.put("soft_rate", this);
        hashMap.put("force_privacy_policy_valremex", this);
        hashMap.put("force_adconsent_valremex", this);
        hashMap.put("have_call_waiting", this);
        hashMap.put("gift_sent_dialog", this);
        hashMap.put("received_gift_dialog", this);
        hashMap.put("verify_email_dialog", this);
        hashMap.put("candidate_dialog", this);
        hashMap.put("greenlist_prevention_dialog", this);
        return hashMap;
    }

    @Override
    public void onCallbackEvent(String str, JSONObject jSONObject) {
        CommandHandler commandHandler = this.listener;
        // Events that arrive before attach or after detach, or from a host that is not a
        // CommandHandler, are dropped.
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
        this.listener = null;
        Iterator iterator = this.handlers.iterator();
        while (iterator.hasNext()) {
            Handler next = (Handler) iterator.next();
            if (next != null) {
                // Passing null removes every pending callback and message of that Handler.
                next.removeCallbacksAndMessages(null);
            }
            iterator.remove();
        }
        super.onDetach();
    }
}
