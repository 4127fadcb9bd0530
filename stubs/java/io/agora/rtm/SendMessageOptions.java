// Stand-in for io.agora.rtm.SendMessageOptions of the Agora RTM SDK 1.x. Not the real SDK: the app
// only passes the default options (no offline messaging).
package io.agora.rtm;

public class SendMessageOptions {
}
