// Stand-in for io.agora.rtm.RtmChannelAttribute of the Agora RTM SDK 1.x. Not the real SDK: the app
// names the type in a listener it leaves empty, and the stand-in keeps no channel attributes.
package io.agora.rtm;

public class RtmChannelAttribute {
}
