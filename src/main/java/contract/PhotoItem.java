package contract;

/**
 * A photo of a photo page, with its like and comment counters.
 */
public interface PhotoItem {

	String getId();

	String getFileName();

	void setLikeCount(int count);

	void setCommentCount(int count);

	void setLiked(boolean liked);
}
