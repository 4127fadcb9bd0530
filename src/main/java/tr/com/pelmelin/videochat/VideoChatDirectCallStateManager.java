/*
 * Tracks the state of a single direct call as a singleton state machine. The constructor builds a
 * table of the events each state accepts, plus a list of events accepted in every state. onEvent
 * checks an event against these, moves to the state mapped for it, and returns a transition
 * holding the before and after states and whether the event was accepted. destroy drops the
 * singleton, so the next getInstance starts again at READY.
 */
package tr.com.pelmelin.videochat;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import tr.com.pelmelin.videochat.enumerations.VideoChatDirectCallState;
import tr.com.pelmelin.videochat.enumerations.VideoChatEvent;

public class VideoChatDirectCallStateManager {

    /**
     * Maps each state to the events it accepts; a state missing from the map accepts only the
     * always-applicable events.
     */
    private final HashMap<VideoChatDirectCallState, List<VideoChatEvent>> applicableActions;
    /**
     * Accepted in any state; isEventApplicable checks this list before the per-state table.
     */
    private final List<VideoChatEvent> alwaysApplicableActions;
    private static VideoChatDirectCallStateManager mInstance = null;
    /**
     * Each new instance, including one made after destroy, starts at READY.
     */
    private VideoChatDirectCallState mCurrentState = VideoChatDirectCallState.READY;

    private VideoChatDirectCallStateManager() {
        applicableActions = new HashMap<>();
        applicableActions.put(VideoChatDirectCallState.READY, Arrays.asList(
                VideoChatEvent.OPENED_ACTIVITY,
                VideoChatEvent.DIRECT_CALLEE_JOINED,
                VideoChatEvent.DIRECT_CALL_SENT_JOINED,
                VideoChatEvent.DIRECT_CALLING,
                VideoChatEvent.ACTIVITY_CLOSED
        ));

        applicableActions.put(VideoChatDirectCallState.WAITING_FOR_CALLEE_JOIN, Arrays.asList(
                VideoChatEvent.OPENED_ACTIVITY,
                VideoChatEvent.DIRECT_CALLEE_JOINED,
                VideoChatEvent.DIRECT_CALLER_CANCELLED,
                VideoChatEvent.DIRECT_CALLER_TIMED_OUT,
                VideoChatEvent.ACTIVITY_CLOSED
        ));

        applicableActions.put(VideoChatDirectCallState.WAITING_FOR_CALLER_JOIN_ACK, Arrays.asList(
                VideoChatEvent.OPENED_ACTIVITY,
                VideoChatEvent.ACK_TIMEOUT,
                VideoChatEvent.DIRECT_CALL_GOT_JOIN_ACK,
                VideoChatEvent.ACTIVITY_CLOSED
        ));

        applicableActions.put(VideoChatDirectCallState.WAITING_FOR_CALLEE_ACCEPT, Arrays.asList(
                VideoChatEvent.OPENED_ACTIVITY,
                VideoChatEvent.DIRECT_CALLEE_ACCEPTED,
                VideoChatEvent.DIRECT_CALL_SENT_ACCEPTED,
                VideoChatEvent.DIRECT_CALLER_CANCELLED,
                VideoChatEvent.DIRECT_CALLEE_REJECTED,
                VideoChatEvent.ACTIVITY_CLOSED
        ));

        applicableActions.put(VideoChatDirectCallState.WAITING_FOR_CALLER_ACCEPT_ACK, Arrays.asList(
                VideoChatEvent.OPENED_ACTIVITY,
                VideoChatEvent.ACK_TIMEOUT,
                VideoChatEvent.DIRECT_CALL_GOT_ACCEPT_ACK,
                VideoChatEvent.DIRECT_CALLER_CANCELLED,
                VideoChatEvent.DIRECT_CALLEE_REJECTED,
                VideoChatEvent.ACTIVITY_CLOSED
        ));

        // IN_CALL accepts REMOTE_VIDEO_FROZEN, but the switch in onEvent has no case for it, so
        // the state stays IN_CALL. ACTIVITY_CLOSED is accepted here only through the
        // always-applicable list.
        applicableActions.put(VideoChatDirectCallState.IN_CALL, Arrays.asList(
                VideoChatEvent.OPENED_ACTIVITY,
                VideoChatEvent.REMOTE_VIDEO_FROZEN
        ));

        // Of these three events, only OPENED_ACTIVITY has a case in onEvent, where it resets to
        // READY; ACTIVITY_CLOSED and ON_ERROR are accepted but leave the state as it is.
        alwaysApplicableActions = Arrays.asList(
                VideoChatEvent.OPENED_ACTIVITY,
                VideoChatEvent.ACTIVITY_CLOSED,
                VideoChatEvent.ON_ERROR
        );
    }

    public synchronized static VideoChatDirectCallStateManager getInstance() {
        if (mInstance == null) {
            mInstance = new VideoChatDirectCallStateManager();
        }

        return mInstance;
    }

    public synchronized VideoChatDirectCallState getmCurrentState() {
        return mCurrentState;
    }

    /**
     * Example: in WAITING_FOR_CALLEE_JOIN, DIRECT_CALLEE_JOINED moves to WAITING_FOR_CALLEE_ACCEPT
     * and returns (true, WAITING_FOR_CALLEE_JOIN, WAITING_FOR_CALLEE_ACCEPT). DIRECT_CALLING while
     * IN_CALL is not accepted and returns (false, IN_CALL, IN_CALL).
     */
    public synchronized VideoChatDirectCallStateTransition onEvent(VideoChatEvent event) {
        boolean isEventApplicable = isEventApplicable(event);
        // Captured before the switch so the returned transition reports the prior state.
        VideoChatDirectCallState before = mCurrentState;

        if (isEventApplicable) {
            new StringBuilder().append("Current state ")
                    .append(mCurrentState.getLabel())
                    .append(", New event ")
                    .append(event.getLabel());
            
            // An accepted event with no case below leaves mCurrentState unchanged, yet the
            // transition still reports success.
            switch (event) {
                case OPENED_ACTIVITY:
                    mCurrentState = VideoChatDirectCallState.READY;

                    break;
                case DIRECT_CALLING:
                    mCurrentState = VideoChatDirectCallState.WAITING_FOR_CALLEE_JOIN;
                    break;
                case DIRECT_CALL_SENT_JOINED:
                    mCurrentState = VideoChatDirectCallState.WAITING_FOR_CALLER_JOIN_ACK;
                    break;
                case DIRECT_CALLEE_JOINED:
                    mCurrentState = VideoChatDirectCallState.WAITING_FOR_CALLEE_ACCEPT;
                    break;
                case DIRECT_CALL_SENT_ACCEPTED:
                    mCurrentState = VideoChatDirectCallState.WAITING_FOR_CALLER_ACCEPT_ACK;
                    break;
                case DIRECT_CALLEE_ACCEPTED:
                    mCurrentState = VideoChatDirectCallState.IN_CALL;
                    break;
                case DIRECT_CALL_GOT_JOIN_ACK:
                    mCurrentState = VideoChatDirectCallState.WAITING_FOR_CALLEE_ACCEPT;
                    break;
                case DIRECT_CALL_GOT_ACCEPT_ACK:
                    mCurrentState = VideoChatDirectCallState.IN_CALL;
                    break;

                // Timeouts, rejection and cancellation all return to READY, the state whose list
                // accepts DIRECT_CALLING again.
                case ACK_TIMEOUT:
                case DIRECT_CALLEE_REJECTED:
                case DIRECT_CALLER_CANCELLED:
                case DIRECT_CALLER_TIMED_OUT:
                    mCurrentState = VideoChatDirectCallState.READY;
                    break;
            }
        } else {
            new StringBuilder().append("Event not applicable, Current state ")
                    .append(mCurrentState.getLabel())
                    .append(", event ").append(event.getLabel());
        }

        new StringBuilder().append("Current state ")
                .append(mCurrentState.getLabel())
                .append(", After event ")
                .append(event.getLabel());

        new StringBuilder().append("Returning pair: ")
                .append(before.getLabel())
                .append(", ").append(mCurrentState.getLabel());


        return new VideoChatDirectCallStateTransition(isEventApplicable, before, mCurrentState);
    }

    /**
     * Called only from the synchronized onEvent. && binds tighter than ||, so the always list wins
     * first; containsKey keeps get from returning null for an unmapped state.
     */
    private boolean isEventApplicable(VideoChatEvent event) {
        return alwaysApplicableActions.contains(event) ||
                applicableActions.containsKey(mCurrentState) &&
                        applicableActions.get(mCurrentState).contains(event);
    }

    /**
     * Locks the class, the same monitor the static synchronized getInstance uses, so a reset
     * cannot interleave with creation. References already handed out keep their old state.
     */
    public void destroy() {
        synchronized (VideoChatDirectCallStateManager.class) {
            mInstance = null;
        }
    }

    /**
     * A non-static inner class, so each transition is tied to an enclosing manager instance.
     */
    public class VideoChatDirectCallStateTransition {
        private final boolean success;
        private final VideoChatDirectCallState beforeState;
        private final VideoChatDirectCallState afterState;

        public VideoChatDirectCallStateTransition(boolean success,
                                                  VideoChatDirectCallState beforeState,
                                                  VideoChatDirectCallState afterState) {
            this.success = success;
            this.beforeState = beforeState;
            this.afterState = afterState;
        }

        public VideoChatDirectCallState getAfterState() {
            return afterState;
        }

        public VideoChatDirectCallState getBeforeState() {
            return beforeState;
        }

        public boolean isSuccess() {
            return success;
        }
    }

}
