/*
 * Mutable string pair with plain getters and setters; both parts start null.
 */
package app.user;

public class KeyValuePair {

	public String key;

	public String value;

	public String getKey() {
		return key;
	}

	public String getValue() {
		return value;
	}

	public void setKey(String key) {
		this.key = key;
	}

	public void setValue(String value) {
		this.value = value;
	}
}
