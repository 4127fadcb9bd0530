/*
 * Parses one photo entry from JSON in the constructor and implements PhotoItem so its like and
 * comment state can be updated in place. smallFileName holds the square 350 variant and fileName
 * the plain 350 one, which getFileName returns.
 */
package app.user;

import org.json.JSONObject;

import contract.PhotoItem;

public class Photo implements PhotoItem {

	public String photoId;

	public String smallFileName;

	public String fileName;

	public boolean liked;

	public int commentCount;

	public int likeCount;

	public String fromId;

	public boolean hidden;

	public String displayName;

	public String username;

	public Photo(JSONObject jsonObject) {
		photoId = jsonObject.optString("id");
		smallFileName = jsonObject.optString("file_name_350_square");
		fileName = jsonObject.optString("file_name_350");
		// True only for the integer 1; 0, a missing key or any other number gives false.
		liked = jsonObject.optInt("liked") == 1;
		commentCount = jsonObject.optInt("comment_count");
		likeCount = jsonObject.optInt("like_count");
		fromId = jsonObject.optString("from_id");
		hidden = jsonObject.optBoolean("hidden");
		displayName = jsonObject.optString("display_name");
		username = jsonObject.optString("username");
	}

	public String getSmallFileName() {
		return smallFileName;
	}

	@Override
	public void setCommentCount(int count) {
		commentCount = count;
	}

	@Override
	public String getFileName() {
		return fileName;
	}

	@Override
	public String getId() {
		return photoId;
	}

	@Override
	public void setLiked(boolean liked) {
		this.liked = liked;
	}

	@Override
	public void setLikeCount(int count) {
		likeCount = count;
	}
}
