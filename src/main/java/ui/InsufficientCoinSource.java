/*
 * Three plain constants, with no fields or methods attached to any of them.
 */
package ui;

public enum InsufficientCoinSource {
    USER_CLICK,
    DIRECT_CALL_INSUFFICIENT_COIN,
    GIFT_INSUFFICIENT_COIN
}
