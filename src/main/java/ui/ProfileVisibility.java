/*
 * Four plain constants; their declared order fixes their ordinal values.
 */
package ui;

public enum ProfileVisibility {
    PUBLIC,
    PRIVATE,
    PUBLIC_TO_PRIVATE,
    NO_TOOLTIP
}
