/*
 * Enumerates named unexpected-error kinds, each paired with a lowercase snake-case key string.
 * Entries are grouped by name prefix: search, call manager, direct call, RTM and health check,
 * match, fake match and call. String conversion yields the key rather than the constant name.
 * Renaming a constant therefore leaves the emitted text unchanged, while editing a key string
 * changes it. The enum is public, so code outside this module can refer to these constants.
 */
package tr.com.pelmelin.videochat.enumerations

/**
 * The constructor value is the key each constant reports as text. Nothing here checks that keys
 * differ, so a new entry needs a key not already used in the list if keys are meant to identify
 * one constant.
 */
enum class UnexpectedError(val type: String) {
    DUMMY_ERROR("dummy_error"),
    ENTRY_ALREADY_LOOKING_FOR_A_CALL("entry_already_looking_for_a_call"),
    ENTRY_LOOK_FOR_A_CALL_CONFIG_NULL("entry_look_for_a_call_config_null"),
    SEARCH_START_NULL_CONFIG_ON_CREATE("search_start_null_config_on_create"),
    SEARCH_START_NULL_CONFIG_ON_ATTACH("search_start_null_config_on_attach"),
    SEARCH_START_EMPTY_SIGNALING_DATA("search_start_empty_signaling_data"),
    SEARCH_HTTP_CONNECTION_ERROR("search_http_connection_error"),
    SEARCH_HTTP_CLIENT_EXCEPTION("search_http_client_exception"),
    SEARCH_INCOMING_CALL_HTTP_CONNECTION_ERROR("search_incoming_call_http_connection_error"),
    SEARCH_INCOMING_CALL_HTTP_CLIENT_EXCEPTION("search_incoming_call_http_client_exception"),
    SEARCH_GENDER_CHANGE_HTTP_CONNECTION_ERROR("search_gender_change_http_connection_error"),
    SEARCH_GENDER_CHANGE_HTTP_CLIENT_EXCEPTION("search_gender_change_http_client_exception"),
    SEARCH_PING_HTTP_CONNECTION_ERROR("search_ping_http_connection_error"),
    SEARCH_PING_HTTP_CLIENT_EXCEPTION("search_ping_http_client_exception"),
    SEARCH_LOOK_FOR_A_CALL_CONFIG_ERROR("search_look_for_a_call_config_error"),
    SEARCH_GENDER_DIALOG_FRAGMENT_NOT_ADDED("search_gender_dialog_fragment_not_added"),
    SEARCH_STATE_TRANSITION_MATCH_FOUND_FAIL("search_state_transition_match_found_fail"),
    SEARCH_STATE_TRANSITION_SENT_INVITATION_FAIL("search_state_transition_sent_invitation_fail"),
    SEARCH_DIALOG_DATA_IS_NULL("search_dialog_data_is_null"),
    SEARCH_MATCH_DIALOG_DATA_IS_NULL("search_match_dialog_data_is_null"),
    SEARCH_CALL_INVITATION_MESSAGE_SEND_FAIL("search_call_invitation_message_send_fail"),
    SEARCH_CALL_INVITATION_MESSAGE_IS_NULL("search_call_invitation_message_is_null"),
    SEARCH_CALL_INVITATION_EXCEPTION("search_call_invitation_exception"),
    SEARCH_AGORA_DISCONNECTED("search_agora_disconnected"),
    SEARCH_AGORA_LOGIN_WRONG_STATE("search_agora_login_wrong_state"),
    SEARCH_COIN_PROMOTION_DIALOG_MISSING_DATA("search_coin_promotion_dialog_missing_data"),
    SEARCH_COIN_CLAIM_DIALOG_MISSING_DATA("search_coin_claim_dialog_missing_data"),
    SEARCH_INVITE_DIALOG_MISSING_DATA("search_invite_dialog_missing_data"),
    SEARCH_CANNOT_HANDLE_RESPONSE("search_cannot_handle_response"),

    /**
     * These three call-manager cases keep the search prefix on both the constant and the key.
     */
    SEARCH_CALL_MANAGER_HTTP_CONNECTION_ERROR("search_call_manager_http_connection_error"),
    SEARCH_CALL_MANAGER_CHECK_HEALTH_EXCEPTION("search_call_manager_http_client_exception"),
    SEARCH_CALL_MANAGER_CHECK_HEALTH_ERROR("search_call_manager_check_health_error"),


    /**
     * Direct-call entries separate health-check, connection and client-exception cases, with an
     * in-stream variant of each.
     */
    DIRECT_CALL_IN_STREAM_CHECK_HEALTH_ERROR("direct_call_in_stream_check_health_error"),
    DIRECT_CALL_IN_STREAM_HTTP_CONNECTION_ERROR("direct_call_in_stream_http_connection_error"),
    DIRECT_CALL_IN_STREAM_HTTP_CLIENT_EXCEPTION("direct_call_in_stream_http_client_exception"),
    DIRECT_CALL_CHECK_HEALTH_ERROR("direct_call_check_health_error"),
    DIRECT_CALL_HTTP_CONNECTION_ERROR("direct_call_http_connection_error"),
    DIRECT_CALL_HTTP_CLIENT_EXCEPTION("direct_call_http_client_exception"),
    DIRECT_CALL_RTM_HEALTH_CHECK_CONFIG_PARSE_FAIL("direct_call_rtm_health_check_config_parse_fail"),

    RTM_LOGIN_ERROR("rtm_login_error"),
    CHECK_HEALTH_HTTP_ERROR("check_health_http_error"),

    CHECK_HEALTH_LOGIN_ERROR("check_health_login_error"),

    /**
     * Match entries cover missing configuration or arguments, state errors for each accept and
     * decline outcome, and Agora messaging or creation failures.
     */
    MATCH_CONFIG_NULL("match_config_null"),
    MATCH_RESUME_STATE_ERROR("match_resume_state_error"),
    MATCH_BUNDLE_ARGS_NULL("match_bundle_args_null"),
    MATCH_CONFIG_ON_ATTACH_NULL("match_config_on_attach_null"),
    MATCH_AGORA_CALLBACKS_RTM_HELPER_CREATION_FAIL("match_agora_callbacks_rtm_helper_creation_fail"),
    MATCH_AGORA_CALL_INVITATION_ACCEPT_CREATION_FAIL("match_agora_call_invitation_accept_creation_fail"),
    MATCH_AGORA_MESSAGE_SEND_FAILED("match_agora_message_send_failed"),
    MATCH_OWN_CHOICE_ACCEPTED_STATE_ERROR("match_own_choice_accepted_state_error"),
    MATCH_OWN_CHOICE_DECLINED_STATE_ERROR("match_own_choice_declined_state_error"),
    MATCH_ACCEPT_MATCH_OTHER_STATE_ERROR("match_accept_match_other_state_error"),
    MATCH_OTHER_CHOICE_DECLINED_STATE_ERROR("match_other_choice_declined_state_error"),
    MATCH_CALL_INVITATION_ACCEPT_MESSAGE_EMPTY("match_call_invitation_accept_message_empty"),

    FAKE_MATCH_RESUME_STATE_ERROR("fake_match_resume_state_error"),

    CALL_START_STATE_ERROR("call_start_state_error"),
    CALL_ON_ATTACH_NULL_CONFIG("call_on_attach_null_config"),
    CALL_PAYMENT_REQUEST_EXCEPTION("call_payment_request_exception"),
    CALL_PAYMENT_NETWORK_ERROR("call_payment_network_error"),
    /**
     * The last constant ends with a semicolon because the enum body goes on to declare a member. A
     * new entry added after it must take over the semicolon.
     */
    CALL_RTC_INITIALIZATION_FAIL("call_rtc_initialization_fail");

    /**
     * Returns the key, so string templates and logging print it: "$RTM_LOGIN_ERROR" gives
     * rtm_login_error rather than RTM_LOGIN_ERROR, while name still returns the constant name.
     */
    override fun toString(): String {
        return this.type
    }
}
