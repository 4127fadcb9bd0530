/*
 * Keeps a registration ID, the app version it belongs to and a token-changed flag under fixed
 * keys. With nothing stored, the version reads as Integer.MIN_VALUE, the ID as an empty string and
 * the flag as false.
 */
package prefs;

import android.content.Context;

public class RegistrationPrefs extends PreferencesStore
{
	public RegistrationPrefs(Context context, String resId) {
		super(context, resId);
	}


	/**
	 * Integer.MIN_VALUE as default lets callers tell a missing version from any version actually
	 * stored.
	 */
	public int getAppVersion () 
	{
		return getInt("appVersion", Integer.MIN_VALUE);
	}
	
	
	public String getRegistrationId ()
    {
    	return getString("registration_id", "");
    }
	
	
	public boolean isTokenChanged ()
    {
    	return getBoolean("tokenChanged", false);
    }
	
	
	public void setAppVersion (int value)
	{
		putInt2("appVersion", value);
	}
	
	
	public void setRegistrationId (String value)
	{
		putString2("registration_id", value);
	}

	public void setTokenChanged (boolean value)
	{
		putBoolean2("tokenChanged", value);
	}
}
