package prefs;

import android.content.Context;

public class DeviceIdPrefs extends PreferencesStore
{
	public DeviceIdPrefs (Context context, String resId) {
		super(context, resId);
	}


	/**
	 * Whether or not the device ID changed since the last time it was checked.
	 * <p>
	 * If that's the case, this method then erases the value.
	 * </p>
	 */
	public boolean consumeDeviceIdChanged ()
	{
		// If "deviceIdHasChanged" exists, its value will always be true.
		boolean toReturn = contains("deviceIdHasChanged");
		
		// Removing the key makes this return true at most once per markDeviceIdChanged call.
		if (toReturn) {
			remove("deviceIdHasChanged");
		}

		return toReturn;
	}

	public String getDeviceId ()
	{
		// Returns null when the key was never stored, unlike UserPrefs getters, which return an
		// empty string.
		return getString("deviceId", null);
	}


	public String getGeneratedId1 ()
	{
		return getString("generatedId1", null);
	}


	public String getGeneratedId2 ()
	{
		return getString("generatedId2", null);
	}


	public void markDeviceIdChanged ()
	{
		// Only the key's presence is checked, so the stored value itself is never read.
		putBoolean2("deviceIdHasChanged", true);
	}


	public void setDeviceId (String id)
	{
		putString2("deviceId", id);
	}


	public void setGeneratedId1 (String id)
	{
		putString2("generatedId1", id);
	}


	public void setGeneratedId2 (String id)
	{
		putString2("generatedId2", id);
	}
}
