// Replacement of the app's backend for tests and local runs: the home shell's part of the panel
// (update prompt, flags, events, the commands an answer carries) and the endpoints the commands'
// buttons call.
package backend;

import static backend.Backend.failure;
import static backend.Backend.success;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * What GET panel adds from the user's state, and POST android/valremex_rate_dialog_result,
 * GET valremex/mail/resend_confirmation, GET valremex/consent/answer, POST gift/dialog_seen.
 */
public final class ShellEndpoints {

    private ShellEndpoints() {
    }

    public static void register(Backend backend) {
        backend.add("POST", "android/valremex_rate_dialog_result", ShellEndpoints::rateResult);
        backend.add("GET", "valremex/mail/resend_confirmation", ShellEndpoints::resendConfirmation);
        backend.add("GET", "valremex/consent/answer", ShellEndpoints::consent);
        backend.add("POST", "gift/dialog_seen", ShellEndpoints::giftDialogSeen);
    }

    /**
     * Queues a command with its payload for the user's next panel answer.
     */
    public static void push(Store.User user, String command, Map<String, Object> payload) {
        synchronized (user) {
            user.pendingCommands.put(command, payload);
        }
    }

    /**
     * The gifts switch; an update prompt when the app's appVersion is below the required version
     * (forced: no skip button) or below the latest one (soft); initializeStory once after the
     * story settings changed; the queued analytics events and commands, each delivered once.
     */
    static void panel(Backend.Request request, Store.User user, Map<String, Object> answer) {
        synchronized (user) {
            answer.put("isGiftsEnabled", user.giftsEnabled);
            String version = request.param("appVersion");
            if (version != null) {
                int appVersion = Integer.parseInt(version);
                if (appVersion < user.requiredAppVersion) {
                    answer.put("updateForcerData", update(false));
                } else if (appVersion < user.latestAppVersion) {
                    answer.put("updateForcerData", update(true));
                }
            }
            if (user.storyConfigChanged) {
                answer.put("initializeStory", true);
                user.storyConfigChanged = false;
            }
            answer.put("sendFirebaseEvent", new ArrayList<>(user.pendingEvents));
            user.pendingEvents.clear();
            answer.putAll(user.pendingCommands);
            user.pendingCommands.clear();
        }
    }

    private static Map<String, Object> update(boolean skippable) {
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("imageUrl", "");
        data.put("title", skippable ? "A new version is available" : "Please update the app");
        data.put("description", skippable ? "Update to get the newest features." : "This version is no longer supported.");
        data.put("updateButtonText", "Update");
        data.put("targetUrl", "");
        data.put("skipButtonText", skippable ? "Later" : "");
        return data;
    }

    /**
     * Keeps "result/type/star" of each rating dialog answer.
     */
    static Map<String, Object> rateResult(Backend.Request request) {
        Store.User user = request.user();
        if (user == null) {
            return failure("Please log in.");
        }
        synchronized (user) {
            user.rateResults.add(request.param("result") + "/" + request.param("type") + "/" + request.param("star"));
        }
        return success(null);
    }

    /**
     * Sends another confirmation mail (SettingsEndpoints.mailEmailLink), unless the user has no
     * address or it is confirmed already.
     */
    static Map<String, Object> resendConfirmation(Backend.Request request) {
        Store.User user = request.user();
        if (user == null) {
            return failure("Please log in.");
        }
        synchronized (user) {
            if (user.email.isEmpty()) {
                return failure("Please add your e-mail address first.");
            }
            if (user.emailConfirmed) {
                return failure("Your e-mail address is already confirmed.");
            }
            user.confirmationMailsSent++;
            SettingsEndpoints.mailEmailLink(request, user);
            return success("We sent a new confirmation e-mail to " + user.email + ".");
        }
    }

    /**
     * The answer to a consent dialog (consent=privacy_policy|ads, answer=...), last one kept.
     */
    static Map<String, Object> consent(Backend.Request request) {
        Store.User user = request.user();
        if (user == null) {
            return failure("Please log in.");
        }
        synchronized (user) {
            user.consents.put(request.param("consent"), request.param("answer"));
        }
        return success(null);
    }

    /**
     * The received-gift dialog of gift_id was closed.
     */
    static Map<String, Object> giftDialogSeen(Backend.Request request) {
        Store.User user = request.user();
        if (user == null) {
            return failure("Please log in.");
        }
        synchronized (user) {
            user.seenGiftDialogs.add(request.param("gift_id"));
        }
        return success(null);
    }
}
