/*
 * Mutable description of one media item (URL, position order, title and caption), filled through
 * setters after the empty constructor.
 */
package app.user;

public class MediaMeta {

	public String url;

	public int order;

	public String title;

	public String caption;

	public MediaMeta() {}

	public void setOrder(int order) {
		this.order = order;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public void setCaption(String caption) {
		this.caption = caption;
	}

}
