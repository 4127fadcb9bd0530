/*
 * Mutable holder pairing a count with a title and a separate label, set and read through plain
 * accessors.
 */
package app.user;

public class TitledCount {

	public String title;

	public int count;

	public String label;

	public int getCount() {
		return count;
	}

	public String getLabel() {
		return label;
	}

	public String getTitle() {
		return title;
	}

	public void setCount(int count) {
		this.count = count;
	}

	public void setLabel(String label) {
		this.label = label;
	}

	public void setTitle(String title) {
		this.title = title;
	}

}
