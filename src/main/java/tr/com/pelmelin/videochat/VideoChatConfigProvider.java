package tr.com.pelmelin.videochat;

import tr.com.pelmelin.videochat.pojos.VideoChatRandomCallEntry;

/**
 * Gives the screens the current random-call entry configuration.
 */
public interface VideoChatConfigProvider {

    VideoChatRandomCallEntry getConfig();

    void setConfig(VideoChatRandomCallEntry entry);
}
