/*
 * Observable holder of live-stream figures: assigning liveStreamStats or totalCoins calls
 * setChanged then notifyObservers, while startTimeTS changes without notifying anyone.
 */
package tr.com.pelmelin.videochat.livestream.pojos

import java.util.Observable

class LiveStreamInfo : Observable() {

    var liveStreamStats: LiveStreamStats = LiveStreamStats()
        set(value) {
            field = value
            setChanged()
            notifyObservers()
        }

    var totalCoins: Int = -1
        set(value) {
            field = value
            setChanged()
            notifyObservers()
        }

    var startTimeTS: Long = -1L


}
