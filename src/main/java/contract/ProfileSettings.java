package contract;

import java.util.Map;

import org.json.JSONObject;

/**
 * Editable profile settings: parsed from a response and sent back as request params.
 */
public interface ProfileSettings {

	void parse(JSONObject object);

	Map toParams();
}
