/*
 * Holds process-wide video chat settings in one instance: the random call entry, which getConfig
 * always returns non-null, and an RTM health check config kept exactly as given. setConfig refuses
 * null and logs it instead, and clear() drops only the call entry.
 */
package tr.com.pelmelin.videochat;

import org.json.JSONObject;

import tr.com.pelmelin.videochat.pojos.RtmHealthCheckConfig;
import tr.com.pelmelin.videochat.pojos.VideoChatRandomCallEntry;

/**
 * Provides video chat configuration with use this class lazy initialization
 *
 * Aims to create entry even if it's initially null
 */
public class VideoChatConfigProviderSingleton implements VideoChatConfigProvider {

    private static VideoChatConfigProviderSingleton mInstance;
    private VideoChatRandomCallEntry callEntry;
    private RtmHealthCheckConfig rtmHealthCheckConfig;

    public static VideoChatConfigProviderSingleton getInstance() {
        if (mInstance == null) {
            mInstance = new VideoChatConfigProviderSingleton();
        }
        return mInstance;
    }

    @Override
    public VideoChatRandomCallEntry getConfig() {
        if (callEntry == null) {
            // The fallback is built from an empty JSONObject, so before any setConfig, or after
            // clear(), the next call gets a fresh default entry.
            callEntry = new VideoChatRandomCallEntry(new JSONObject());
        }
        return callEntry;
    }

    @Override
    public void setConfig(VideoChatRandomCallEntry entry) {
        if (entry != null) {
            callEntry = entry;
        } else {
            // A null entry leaves the previous one in place and is only logged.
            VideoChatConfigurationManager.getInstance().getExceptionLogger().recordException(new Exception("Entry is null 1"));
        }
    }

    public void clear() {
        // rtmHealthCheckConfig is kept through clear(), and getRtmHealthCheckConfig returns null
        // until it has been set.
        callEntry = null;
    }

    public RtmHealthCheckConfig getRtmHealthCheckConfig() {
        return rtmHealthCheckConfig;
    }

    public void setRtmHealthCheckConfig(RtmHealthCheckConfig rtmHealthCheckConfig) {
        this.rtmHealthCheckConfig = rtmHealthCheckConfig;
    }
}
