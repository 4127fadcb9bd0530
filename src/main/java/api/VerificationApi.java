/*
 * Asks for the next verification step with no parameters and passes the reply to the listener.
 */
package api;

import network.ApiClient;
import network.ApiRequests;

public abstract class VerificationApi {
    public static void fetchNextVerificationStep(ApiClient api, ApiRequests.ResponseListener responseListener){
        api.request(0, "valremex/profile/next_verification_step", null, responseListener);
    }
}
