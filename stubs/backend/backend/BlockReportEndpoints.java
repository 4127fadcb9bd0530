// Replacement of the app's backend for tests and local runs: blocking, unblocking and reporting a
// user.
package backend;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * POST userreport/block_report/{userId}: block=true blocks the user, block=false unblocks, no block
 * param reports the user for "reason" (reason -1 is no report). The answer says whether the user
 * is blocked now.
 */
public final class BlockReportEndpoints {

    private static final Map<Store.User, List<String>> REPORTS = new WeakHashMap<>();

    private BlockReportEndpoints() {
    }

    public static void register(Backend backend) {
        backend.add("POST", "userreport/block_report/*", BlockReportEndpoints::blockReport);
    }

    /**
     * "reported id: reason (ref)" of each report the user sent.
     */
    public static synchronized List<String> reportsBy(Store.User user) {
        return REPORTS.computeIfAbsent(user, u -> new CopyOnWriteArrayList<>());
    }

    static Map<String, Object> blockReport(Backend.Request request) {
        Map<String, Object> answer = new LinkedHashMap<>();
        Store.User user = request.user();
        if (user == null) {
            answer.put("success", false);
            answer.put("flash", "Please log in.");
            return answer;
        }
        Store.User target = request.backend.store.userById(MessageEndpoints.last(request));
        if (target == null || target == user) {
            answer.put("success", false);
            answer.put("flash", "This user can't be found.");
            return answer;
        }
        String block = request.param("block");
        String flash;
        synchronized (user) {
            if ("true".equals(block)) {
                user.blockedIds.add(target.id);
                flash = target.namesurname + " is blocked. You won't get messages or calls from them.";
            } else if ("false".equals(block)) {
                user.blockedIds.remove(target.id);
                flash = target.namesurname + " is unblocked.";
            } else {
                reportsBy(user).add(target.id + ": " + request.param("reason") + " (" + request.param("ref") + ")");
                flash = "Thank you, we will look into your report.";
            }
            answer.put("success", true);
            answer.put("isUserBlocked", user.blockedIds.contains(target.id));
        }
        answer.put("flash", flash);
        return answer;
    }
}
