/*
 * Tracks the video chat flow as a single shared state machine. Callers get the one instance
 * through getInstance, feed it events with onEvent, and read back a transition record holding the
 * state before and after. Each event is first checked against a per-state table and against a
 * short list of events accepted in any state. Only accepted events can move the state; rejected
 * ones leave it unchanged. All reads and writes of the current state go through methods
 * synchronized on the instance, so events are handled one at a time.
 */
package tr.com.pelmelin.videochat;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import tr.com.pelmelin.videochat.enumerations.VideoChatEvent;
import tr.com.pelmelin.videochat.enumerations.VideoChatState;

public class VideoChatStateManager {
    /**
     * Lazily created shared instance, guarded by the class lock that both getInstance (static
     * synchronized) and destroy take.
     */
    private static VideoChatStateManager mInstance;
    /**
     * State the machine is in; it starts at READY and changes only inside onEvent or through
     * setmCurrentState.
     */
    private VideoChatState mCurrentState;
    /**
     * For each state, the events it accepts. A state with no entry accepts only the events in
     * alwaysApplicableActions. The lists come from Arrays.asList, so they are fixed-size.
     */
    private final HashMap<VideoChatState, List<VideoChatEvent>> applicableActions;
    /**
     * Events accepted in every state, checked before the per-state table; OPENED_ACTIVITY and
     * ACTIVITY_CLOSED are also listed per state, which changes nothing.
     */
    private final List<VideoChatEvent> alwaysApplicableActions;

    private VideoChatStateManager() {
        this.mCurrentState = VideoChatState.READY;

        applicableActions = new HashMap<>();
        // Apart from the always-accepted events, FAKE_MATCH_FOUND is left only by fetching again
        // or by declining, and declining returns to READY.
        applicableActions.put(VideoChatState.FAKE_MATCH_FOUND, Arrays.asList(
                VideoChatEvent.FETCHING,
                VideoChatEvent.OWN_CHOICE_DECLINED));
        applicableActions.put(VideoChatState.READY, Arrays.asList(
                VideoChatEvent.OPENED_ACTIVITY,
                VideoChatEvent.WAITING_FOR_PERMISSIONS,
                VideoChatEvent.FETCHING,
                VideoChatEvent.ACTIVITY_CLOSED));
        applicableActions.put(VideoChatState.FETCHING, Arrays.asList(
                VideoChatEvent.OPENED_ACTIVITY,
                VideoChatEvent.STOPPED_SEARCH,
                VideoChatEvent.NO_MATCH_FOUND,
                VideoChatEvent.MATCH_FOUND,
                VideoChatEvent.ACTIVITY_CLOSED,
                VideoChatEvent.FAKE_MATCH_FOUND));
        applicableActions.put(VideoChatState.NO_MATCH_WAITING, Arrays.asList(
                VideoChatEvent.OPENED_ACTIVITY,
                VideoChatEvent.GOT_INVITATION,
                VideoChatEvent.STOPPED_SEARCH,
                VideoChatEvent.SENT_ACK,
                VideoChatEvent.SHOWED_DIALOG,
                VideoChatEvent.ACTIVITY_CLOSED,
                VideoChatEvent.PING_SEARCH_FAILED));
        applicableActions.put(VideoChatState.MATCH_CALLING, Arrays.asList(
                VideoChatEvent.OPENED_ACTIVITY,
                VideoChatEvent.STOPPED_SEARCH,
                VideoChatEvent.SENT_INVITATION,
                VideoChatEvent.ACTIVITY_CLOSED));
        applicableActions.put(VideoChatState.WAITING_FOR_ACK, Arrays.asList(
                VideoChatEvent.OPENED_ACTIVITY,
                VideoChatEvent.GOT_ACK,
                VideoChatEvent.ACK_TIMEOUT,
                VideoChatEvent.STOPPED_SEARCH,
                VideoChatEvent.SHOWED_DIALOG,
                VideoChatEvent.ACTIVITY_CLOSED));
        // The three NEED_*_ACCEPT entries let the two acceptances arrive in either order.
        // NEED_MATCH_ACCEPT does not list OWN_CHOICE_ACCEPTED or STOPPED_SEARCH, so both are
        // rejected there.
        applicableActions.put(VideoChatState.NEED_BOTH_ACCEPT, Arrays.asList(
                VideoChatEvent.OPENED_ACTIVITY,
                VideoChatEvent.OWN_CHOICE_ACCEPTED,
                VideoChatEvent.STOPPED_SEARCH,
                VideoChatEvent.OWN_CHOICE_DECLINED,
                VideoChatEvent.MATCH_CHOICE_ACCEPTED,
                VideoChatEvent.MATCH_CHOICE_DECLINED,
                VideoChatEvent.DIALOG_TIMEOUT,
                VideoChatEvent.ACTIVITY_CLOSED));
        applicableActions.put(VideoChatState.NEED_SELF_ACCEPT, Arrays.asList(
                VideoChatEvent.OPENED_ACTIVITY,
                VideoChatEvent.OWN_CHOICE_ACCEPTED,
                VideoChatEvent.STOPPED_SEARCH,
                VideoChatEvent.OWN_CHOICE_DECLINED,
                VideoChatEvent.DIALOG_TIMEOUT,
                VideoChatEvent.ACTIVITY_CLOSED));
        applicableActions.put(VideoChatState.NEED_MATCH_ACCEPT, Arrays.asList(
                VideoChatEvent.OPENED_ACTIVITY,
                VideoChatEvent.MATCH_CHOICE_ACCEPTED,
                VideoChatEvent.MATCH_CHOICE_DECLINED,
                VideoChatEvent.DIALOG_TIMEOUT,
                VideoChatEvent.ACTIVITY_CLOSED));
        // The video-start states do not list ACTIVITY_CLOSED but still accept it through the
        // always list; STOPPED_SEARCH is rejected in them.
        applicableActions.put(VideoChatState.NEED_BOTH_VIDEO_START, Arrays.asList(
                VideoChatEvent.CALL_TIMEOUT,
                VideoChatEvent.OTHER_STARTED_CALL,
                VideoChatEvent.SELF_STARTED_CALL,
                VideoChatEvent.OPENED_ACTIVITY));
        applicableActions.put(VideoChatState.NEED_SELF_VIDEO_START, Arrays.asList(
                VideoChatEvent.CALL_TIMEOUT,
                VideoChatEvent.SELF_STARTED_CALL,
                VideoChatEvent.OPENED_ACTIVITY));
        applicableActions.put(VideoChatState.NEED_MATCH_VIDEO_START, Arrays.asList(
                VideoChatEvent.CALL_TIMEOUT,
                VideoChatEvent.OTHER_STARTED_CALL,
                VideoChatEvent.OPENED_ACTIVITY));
        applicableActions.put(VideoChatState.IN_CALL, Arrays.asList(
                VideoChatEvent.OPENED_ACTIVITY,
                VideoChatEvent.CALL_CLOSED,
                VideoChatEvent.REMOTE_USER_LEFT,
                VideoChatEvent.REMOTE_VIDEO_FROZEN));
        // ON_ERROR appears in no per-state list, so it is accepted only through this list. The
        // switch has no case for it, so it is reported as successful with the state unchanged.
        alwaysApplicableActions = Arrays.asList(
                VideoChatEvent.OPENED_ACTIVITY,
                VideoChatEvent.ACTIVITY_CLOSED,
                VideoChatEvent.ON_ERROR);
    }

    /**
     * The null check and creation run under the class lock, so two threads cannot create two
     * instances.
     */
    public synchronized static VideoChatStateManager getInstance() {
        if (mInstance == null) {
            mInstance = new VideoChatStateManager();
        }
        return mInstance;
    }

    public synchronized VideoChatState getmCurrentState() {
        return mCurrentState;
    }

    /**
     * Sets the state directly, with no check against the applicable-event table; the next onEvent
     * judges events from whatever state is set here.
     */
    public synchronized void setmCurrentState(VideoChatState mCurrentState) {
        this.mCurrentState = mCurrentState;
    }

    /**
     * Checks the event against the current state, applies the matching transition if it is
     * accepted, and returns the states before and after. Example: in NEED_BOTH_ACCEPT,
     * OWN_CHOICE_ACCEPTED is listed, so the state becomes NEED_MATCH_ACCEPT and the result is
     * (true, NEED_BOTH_ACCEPT, NEED_MATCH_ACCEPT); a later MATCH_CHOICE_ACCEPTED then gives
     * NEED_BOTH_VIDEO_START.
     */
    public synchronized VideoChatStateTransition onEvent(final VideoChatEvent event) {
        // Captured before the switch so the returned transition can report where the event started
        // from.
        VideoChatState beforeState = mCurrentState;
        boolean isEventApplicable = isEventApplicable(event);
        if (isEventApplicable) {
            // Trace messages are built but not written anywhere
            new StringBuilder().append("Current state ").append(mCurrentState.getLabel()).append(", New event ")
                    .append(event.getLabel());
            // Accepted events with no case here, such as GOT_INVITATION, SENT_ACK and GOT_ACK,
            // pass through the switch and leave the state as it was.
            switch (event) {
                case FAKE_MATCH_FOUND:
                    mCurrentState = VideoChatState.FAKE_MATCH_FOUND;
                    break;
                case OPENED_ACTIVITY:
                    mCurrentState = VideoChatState.READY;
                    break;
                case FETCHING:
                    mCurrentState = VideoChatState.FETCHING;
                    break;
                case NO_MATCH_FOUND:
                    mCurrentState = VideoChatState.NO_MATCH_WAITING;
                    break;
                case MATCH_FOUND:
                    mCurrentState = VideoChatState.MATCH_CALLING;
                    break;
                case SENT_INVITATION:
                    mCurrentState = VideoChatState.WAITING_FOR_ACK;
                    break;
                case SHOWED_DIALOG:
                    mCurrentState = VideoChatState.NEED_BOTH_ACCEPT;
                    break;
                // The result depends on which acceptance is still pending: from NEED_BOTH_ACCEPT
                // only the match's choice is still needed, and from NEED_SELF_ACCEPT both sides
                // have now accepted. The table accepts this event only in those two states, so the
                // branches cover every accepted case.
                case OWN_CHOICE_ACCEPTED:
                    if (mCurrentState == VideoChatState.NEED_BOTH_ACCEPT) {
                        mCurrentState = VideoChatState.NEED_MATCH_ACCEPT;
                    } else if (mCurrentState == VideoChatState.NEED_SELF_ACCEPT) {
                        mCurrentState = VideoChatState.NEED_BOTH_VIDEO_START;
                    }
                    break;
                // Mirror of the own-choice case: NEED_BOTH_ACCEPT moves to NEED_SELF_ACCEPT, and
                // NEED_MATCH_ACCEPT completes to NEED_BOTH_VIDEO_START.
                case MATCH_CHOICE_ACCEPTED:
                    if (mCurrentState == VideoChatState.NEED_BOTH_ACCEPT) {
                        mCurrentState = VideoChatState.NEED_SELF_ACCEPT;
                    } else if (mCurrentState == VideoChatState.NEED_MATCH_ACCEPT) {
                        mCurrentState = VideoChatState.NEED_BOTH_VIDEO_START;
                    }
                    break;
                case OWN_CHOICE_DECLINED:
                    mCurrentState = VideoChatState.READY;
                    break;
                case MATCH_CHOICE_DECLINED:
                    mCurrentState = VideoChatState.READY;
                    break;
                // Video start follows the same two-sided pattern: from NEED_BOTH_VIDEO_START only
                // the match is then awaited, and from NEED_SELF_VIDEO_START the call goes live.
                case SELF_STARTED_CALL:
                    if (mCurrentState == VideoChatState.NEED_BOTH_VIDEO_START) {
                        mCurrentState = VideoChatState.NEED_MATCH_VIDEO_START;
                    } else if (mCurrentState == VideoChatState.NEED_SELF_VIDEO_START) {
                        mCurrentState = VideoChatState.IN_CALL;
                    }
                    break;
                case OTHER_STARTED_CALL:
                    if (mCurrentState == VideoChatState.NEED_BOTH_VIDEO_START) {
                        mCurrentState = VideoChatState.NEED_SELF_VIDEO_START;
                    } else if (mCurrentState == VideoChatState.NEED_MATCH_VIDEO_START) {
                        mCurrentState = VideoChatState.IN_CALL;
                    }
                    break;
                // Every stop, timeout, close or failure event resets to READY, whatever state it
                // came from.
                case STOPPED_SEARCH:
                case ACK_TIMEOUT:
                case DIALOG_TIMEOUT:
                case CALL_TIMEOUT:
                case ACTIVITY_CLOSED:
                case CALL_CLOSED:
                case REMOTE_VIDEO_FROZEN:
                case REMOTE_USER_LEFT:
                case PING_SEARCH_FAILED:
                    mCurrentState = VideoChatState.READY;
                    break;
            }
        } else {
            // Rejected event: the state is not touched, and the transition comes back with success
            // false and equal before and after states.
            new StringBuilder().append("Event not applicable, Current state ").append(mCurrentState.getLabel())
                    .append(", event ").append(event.getLabel());
        }
        new StringBuilder().append("Current state ").append(mCurrentState.getLabel()).append(", After event ")
                .append(event.getLabel());
        new StringBuilder().append("Returning pair: ").append(beforeState.getLabel()).append(", ")
                .append(mCurrentState.getLabel());
        // The record is an inner-class instance, so it holds a reference to this manager.
        return new VideoChatStateTransition(
                isEventApplicable,
                beforeState,
                mCurrentState);
    }

    /**
     * Called only from onEvent, which already holds the instance lock. containsKey guards get, so
     * a state with no table entry falls back to the always list instead of dereferencing null.
     */
    private boolean isEventApplicable(final VideoChatEvent event) {
        return alwaysApplicableActions.contains(event) ||
                (applicableActions.containsKey(mCurrentState) && applicableActions.get(mCurrentState).contains(event));
    }

    /**
     * Clears only the shared reference, under the class lock. An existing instance keeps its state
     * and stays usable by whoever holds it, while the next getInstance builds a fresh one at
     * READY.
     */
    public void destroy() {
        synchronized (VideoChatStateManager.class) {
            mInstance = null;
        }
    }

    /**
     * Immutable result of one onEvent call; success tells whether the event was accepted, not
     * whether the state changed.
     */
    public class VideoChatStateTransition {
        private final boolean success;
        private final VideoChatState beforeState;
        private final VideoChatState afterState;

        public VideoChatStateTransition(boolean success, VideoChatState beforeState, VideoChatState afterState) {
            this.success = success;
            this.beforeState = beforeState;
            this.afterState = afterState;
        }

        public VideoChatState getAfterState() {
            return afterState;
        }

        public VideoChatState getBeforeState() {
            return beforeState;
        }

        public boolean isSuccess() {
            return success;
        }
    }
}
