/*
 * Enumerates further unexpected-condition kinds from the search and match flows, kept apart from
 * UnexpectedError. Each entry carries a lowercase snake-case key that serves as its text form.
 * Unlike UnexpectedError, this enum is internal and can only be referenced within its module.
 */
package tr.com.pelmelin.videochat.enumerations

internal enum class UnexpectedTrivialError(val type: String) {
    SEARCH_FRAGMENT_UNAVAILABLE("search_fragment_unavailable"),
    SEARCH_HAS_ACTIVE_DIALOG("search_has_active_dialog"),
    SEARCH_WAIT_LOOKING_FOR_A_CALL("search_wait_looking_for_a_call"),
    SEARCH_COIN_CLAIM_SHOW_FAIL("search_coin_claim_show_fail"),
    SEARCH_COIN_PROMOTION_SHOW_FAIL("search_coin_promotion_show_fail"),
    SEARCH_BEHAVIOR_WARNING_SHOW_FAIL("search_behavior_warning_show_fail"),
    SEARCH_INVITE_SHOW_FAIL("search_invite_show_fail"),
    SEARCH_GENDER_DIALOG_SHOW_FAIL("search_gender_dialog_show_fail"),
    SEARCH_FAKE_MATCH_FAIL("search_fake_match_fail"),
    SEARCH_GOT_INVITATION_STATE_ERROR("search_got_invitation_state_error"),
    SEARCH_SENT_ACK_STATE_ERROR("search_sent_ack_state_error"),
    SEARCH_GOT_ACK_STATE_ERROR("search_got_ack_state_error"),
    SEARCH_DIALOG_DATA_NULL("search_dialog_data_null"),
    SEARCH_DIALOG_DATA_ME_NULL("search_dialog_data_me_null"),
    SEARCH_RECEIVED_MESSAGE_EXCEPTION("search_received_message_exception"),
    SEARCH_MATCH_FOUND_SHOW_DIALOG_STATE_ERROR("search_match_found_show_dialog_state_error"),
    MATCH_GOT_NON_PARSABLE_MESSAGE("match_got_non_parsable_message"),
    MATCH_GOT_EMPTY_MESSAGE("match_got_empty_message");

    /**
     * String conversion yields the key, so "$SEARCH_FAKE_MATCH_FAIL" prints
     * search_fake_match_fail.
     */
    override fun toString(): String {
        return this.type
    }
}
