// Replacement of the app's backend for tests and local runs: each user's verification steps
// (phone, photo, gesture, story), the next step's prompt and the gesture photo check.
package backend;

import static backend.Backend.failure;
import static backend.Backend.success;

import com.sun.net.httpserver.HttpExchange;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

import javax.imageio.ImageIO;

/**
 * GET valremex/profile/verification_status, GET valremex/profile/next_verification_step,
 * POST valremex/profile/photo_verification, POST valremex/profile/phone_verification (our path, as
 * the app names none: its VerificationManager reports a checked phone there), and the gesture
 * sample images under verification/gesture/. A step is "unverified", "waitingApproval" or
 * "verified"; the phone step is verified by that report, the photo step by a profile photo, the
 * gesture step by two photos sent with the keys of the two gestures the user was given.
 */
public final class VerificationEndpoints {
    static final String[] STEPS = {"phone", "photo", "gesture", "story"};
    static final int GESTURES = 6;
    private static final SecureRandom random = new SecureRandom();
    private static final Map<Store.User, State> states = new WeakHashMap<>();

    /** One user's verification. */
    public static class State {
        public final Map<String, String> status = new LinkedHashMap<>();
        public final int firstKey;
        public final int secondKey;
        public final List<byte[]> gesturePhotos = new ArrayList<>();

        State() {
            for (String step : STEPS) {
                status.put(step, "unverified");
            }
            firstKey = 1 + random.nextInt(GESTURES);
            secondKey = 1 + (firstKey + random.nextInt(GESTURES - 1)) % GESTURES;
        }
    }

    private VerificationEndpoints() {
    }

    public static void register(Backend backend) {
        backend.add("GET", "valremex/profile/verification_status", VerificationEndpoints::status);
        backend.add("GET", "valremex/profile/next_verification_step", VerificationEndpoints::nextStep);
        backend.add("POST", "valremex/profile/photo_verification", VerificationEndpoints::photoVerification);
        backend.add("POST", "valremex/profile/phone_verification", VerificationEndpoints::phoneVerification);
    }

    public static State of(Store.User user) {
        synchronized (states) {
            return states.computeIfAbsent(user, u -> new State());
        }
    }

    /**
     * The steps with their status, in order; the gesture step also names its two gestures.
     */
    static Map<String, Object> status(Backend.Request request) {
        Store.User user = request.user();
        if (user == null) {
            return failure("Please log in.");
        }
        State state = of(user);
        Map<String, Object> answer = new LinkedHashMap<>();
        List<Map<String, Object>> items = new ArrayList<>();
        boolean open = false;
        synchronized (user) {
            refresh(user, state);
            for (Map.Entry<String, String> step : state.status.entrySet()) {
                Map<String, Object> item = new LinkedHashMap<>();
                item.put("type", step.getKey());
                item.put("status", step.getValue());
                item.put("statusDescription", describe(step.getValue()));
                if (step.getKey().equals("gesture")) {
                    item.put("firstImageKey", state.firstKey);
                    item.put("firstImageUrl", sampleUrl(request.backend, state.firstKey));
                    item.put("secondImageKey", state.secondKey);
                    item.put("secondImageUrl", sampleUrl(request.backend, state.secondKey));
                }
                items.add(item);
                open |= step.getValue().equals("unverified");
            }
            answer.put("success", true);
            answer.put("pageTitle", "Verify your profile");
            answer.put("buttonTitle", open ? "Continue verification" : "");
            answer.put("watchTutorialUrl", "");
            answer.put("phoneNumber", user.phone);
            answer.put("items", items);
        }
        return answer;
    }

    /**
     * A candidate_dialog command for the first unverified step, or none when every step is
     * verified or waiting.
     */
    static Map<String, Object> nextStep(Backend.Request request) {
        Store.User user = request.user();
        if (user == null) {
            return failure("Please log in.");
        }
        State state = of(user);
        Map<String, Object> answer = success(null);
        synchronized (user) {
            refresh(user, state);
            String next = state.status.entrySet().stream().filter(e -> e.getValue().equals("unverified"))
                    .map(Map.Entry::getKey).findFirst().orElse(null);
            if (next != null) {
                answer.put("candidate_dialog", next.equals("gesture") ? gestureDialog(request.backend, user, state) : actionDialog(user, next));
            }
        }
        return answer;
    }

    /**
     * Two photos (Base64 images) with the keys of the user's two gestures: the gesture step is done.
     */
    static Map<String, Object> photoVerification(Backend.Request request) throws IOException {
        Store.User user = request.user();
        if (user == null) {
            return failure("Please log in.");
        }
        State state = of(user);
        byte[] first = image(request.param("firstPhoto"));
        byte[] second = image(request.param("secondPhoto"));
        if (first == null || second == null) {
            return failure("Please take both photos.");
        }
        if (!String.valueOf(state.firstKey).equals(request.param("firstImageKey"))
                || !String.valueOf(state.secondKey).equals(request.param("secondImageKey"))) {
            return failure("These are not the gestures you were asked for.");
        }
        synchronized (user) {
            state.gesturePhotos.clear();
            state.gesturePhotos.add(first);
            state.gesturePhotos.add(second);
            state.status.put("gesture", "verified");
        }
        return success(null);
    }

    /**
     * The app checked the user's phone by an SMS code (the SMS stand-in hands out no token, so on
     * the app's word): the phone step is done. Answers the new status.
     */
    static Map<String, Object> phoneVerification(Backend.Request request) {
        Store.User user = request.user();
        if (user != null) {
            synchronized (user) {
                of(user).status.put("phone", "verified");
            }
        }
        return status(request);
    }

    /**
     * GET verification/gesture/&lt;key&gt;.png: the sample picture of a gesture.
     */
    public static void sample(HttpExchange exchange) throws IOException {
        String name = exchange.getRequestURI().getPath().replaceAll(".*/", "").replace(".png", "");
        int key;
        try {
            key = Integer.parseInt(name);
        } catch (NumberFormatException e) {
            key = 0;
        }
        if (key < 1 || key > GESTURES) {
            exchange.sendResponseHeaders(404, -1);
            exchange.close();
            return;
        }
        BufferedImage picture = new BufferedImage(32, 32, BufferedImage.TYPE_INT_RGB);
        picture.setRGB(key, key, 0xFFFFFF);
        ByteArrayOutputStream data = new ByteArrayOutputStream();
        ImageIO.write(picture, "png", data);
        exchange.getResponseHeaders().set("Content-Type", "image/png");
        exchange.sendResponseHeaders(200, data.size());
        try (OutputStream out = exchange.getResponseBody()) {
            data.writeTo(out);
        }
    }

    private static void refresh(Store.User user, State state) {
        if (!user.profilePhoto.isEmpty() && state.status.get("photo").equals("unverified")) {
            state.status.put("photo", "verified");
        }
    }

    private static Map<String, Object> gestureDialog(Backend backend, Store.User user, State state) {
        Map<String, Object> dialog = new LinkedHashMap<>();
        dialog.put("dialogType", "gesture_verification_dialog");
        dialog.put("headerText", "Copy the gesture in the picture");
        dialog.put("avatarUrl", user.profilePhoto);
        dialog.put("examplePhotoUrl", sampleUrl(backend, state.firstKey));
        dialog.put("firstPhotoUrl", sampleUrl(backend, state.firstKey));
        dialog.put("secondPhotoUrl", sampleUrl(backend, state.secondKey));
        dialog.put("firstImageKey", String.valueOf(state.firstKey));
        dialog.put("secondImageKey", String.valueOf(state.secondKey));
        dialog.put("successMessage", "Thank you! We received your photos.");
        dialog.put("dialog", Map.of("title", "Verify with two gestures", "position", user.namesurname,
                "intro", "Take two photos copying the gestures we show you.", "action", "Take the photos"));
        dialog.put("content", Map.of("title", "Your photos", "subtitle", "Do they match the gestures?",
                "description", "We compare them with your profile photo.", "actionText", "Check your photos",
                "retryButtonText", "Retake", "continueButtonText", "Send"));
        return dialog;
    }

    private static Map<String, Object> actionDialog(Store.User user, String step) {
        Map<String, Object> dialog = new LinkedHashMap<>();
        switch (step) {
            case "phone":
                dialog.put("title", "Verify your phone number");
                dialog.put("buttonAction", "verifyPhone");
                dialog.put("phone", user.phone);
                break;
            case "photo":
                dialog.put("title", "Add a profile photo");
                dialog.put("buttonAction", "addPhoto");
                break;
            default:
                dialog.put("title", "Share a story");
                dialog.put("buttonAction", "addStory");
                break;
        }
        dialog.put("subtitle", "This is the next step of your verification.");
        dialog.put("footer", "Continue");
        return dialog;
    }

    private static String sampleUrl(Backend backend, int key) {
        return backend.baseUrl() + "verification/gesture/" + key + ".png";
    }

    private static String describe(String status) {
        switch (status) {
            case "verified":
                return "Verified";
            case "waitingApproval":
                return "Waiting for approval";
            default:
                return "Not verified";
        }
    }

    /** The decoded image, or null when the text is no Base64 of a readable picture. */
    private static byte[] image(String base64) throws IOException {
        if (base64 == null) {
            return null;
        }
        byte[] data;
        try {
            data = Base64.getMimeDecoder().decode(base64);
        } catch (IllegalArgumentException e) {
            return null;
        }
        return ImageIO.read(new ByteArrayInputStream(data)) == null ? null : data;
    }
}
