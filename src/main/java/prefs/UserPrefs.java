/*
 * Persists the user's ID, name, session ID and token, an advertising ID, and the app and OS
 * versions under fixed keys. Absent strings read back as empty and absent versions as 0, so
 * callers cannot tell an unset value from one stored as empty or 0.
 */
package prefs;

import android.content.Context;

public class UserPrefs extends PreferencesStore
{
	public UserPrefs(Context context, String resId) {
		super(context, resId);
	}


	public String getAdvertisingId ()
	{
		return getString("advertisingId", "");
	}

	/**
	 * The key is valremexVersion, unlike the appVersion key in RegistrationPrefs, so the two
	 * classes keep separate version values even when opened on the same file.
	 */
	public int getAppVersion ()
	{
		return getInt("valremexVersion", 0);
	}

	public int getOsVersion ()
	{
		return getInt("osVersion", 0);
	}
	
	public String getSessionId ()
	{
		return getString("sessionID", "");
	}

	public String getUserId ()
	{
		return getString("userID", "");
	}

	public String getUserToken ()
	{
		return getString("userToken", "");
	}


	public String getUsername ()
	{
		return getString("username", "");
	}

	
	public void setAdvertisingId (String advertisingId)
	{
		putString2("advertisingId", advertisingId);
	}

	public void setAppVersion (int value)
	{
		putInt2("valremexVersion", value);
	}

	public void setOsVersion (int osVersion)
	{
		putInt2("osVersion", osVersion);
	}
	
	public void setSessionId (String sessionId)
	{
		putString2("sessionID", sessionId);
	}
	
	public void setUserId (String userId)
	{
		putString2("userID", userId);
	}
	
	public void setUserToken (String userToken)
	{
		putString2("userToken", userToken);
	}

	public void setUsername (String username)
	{
		putString2("username", username);
	}
}
