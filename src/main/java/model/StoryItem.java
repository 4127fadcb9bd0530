package model;

/**
 * One entry of a story's watched-users list, handed to the watched-users sheet: a user who
 * watched the story, and the story's post id.
 */
public class StoryItem {

	public String userId;

	public String userName;

	public String postId;

	public StoryItem(String userId, String userName, String postId) {
		this.userId = userId;
		this.userName = userName;
		this.postId = postId;
	}
}
