package contract;

import org.json.JSONObject;

/**
 * Profile data that is filled in place from a profile response.
 */
public interface ProfileData {

	void parse(JSONObject object);
}
