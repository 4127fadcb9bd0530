package lg;

/**
 * Price class of a gift. Constants carry the lowercase names the server sends in "valuation", so
 * valueOf maps the JSON string directly.
 */
public enum Valuation {
	cheap,
	regular,
	high_quality,
	exclusive
}
