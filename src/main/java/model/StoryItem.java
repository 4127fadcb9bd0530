package model;

/**
 * One entry of a story's watched-users list, handed to the watched-users sheet: a user who
 * watched the story.
 */
public class StoryItem {

	public String userId;

	public String userName;

	public StoryItem(String userId, String userName) {
		this.userId = userId;
		this.userName = userName;
	}
}
