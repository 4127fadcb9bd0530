/*
 * Wraps one private SharedPreferences file, named by the constructor's string, with typed reads
 * and writes. Reads return the caller's default when the key is absent. Each write or removal
 * opens its own editor and finishes with apply, which updates the in-memory values at once and
 * writes to disk in the background. RegistrationPrefs and UserPrefs build their fixed-key
 * accessors on these methods, so two stores given the same name see the same keys.
 */
package prefs;

import android.content.Context;
import android.content.SharedPreferences;

public class PreferencesStore
{
	public SharedPreferences prefs;

	public PreferencesStore (Context context, String resId)
	{
		// MODE_PRIVATE keeps the file to this app; the name alone selects the file.
		prefs = context.getSharedPreferences(resId, Context.MODE_PRIVATE);
	}

	/**
	 * Erases every key in the file, including keys written through other stores opened with the
	 * same name.
	 */
	public void clear ()
	{
		SharedPreferences.Editor editor = prefs.edit();
		editor.clear();
		editor.apply();
	}

	public void remove (String key)
	{
		SharedPreferences.Editor editor = prefs.edit();
		editor.remove(key);
		editor.apply();
	}

	/**
	 * Reports presence only, so a stored value equal to a getter's default still counts as
	 * present.
	 */
	public boolean contains (String key)
	{
		return prefs.contains(key);
	}

	public boolean getBoolean (String key, boolean defaultValue)
    {
    	return prefs.getBoolean(key, defaultValue);
    }
	
	/**
	 * As with SharedPreferences in general, reading a key stored under another type throws
	 * ClassCastException rather than returning the default.
	 */
	public int getInt (String key, int defaultValue)
	{
		return prefs.getInt(key, defaultValue);
	}
    
	public long getLong (String key, long defaultValue)
	{
		return prefs.getLong(key, defaultValue);
	}
    
	public String getString (String key, String defaultValue)
	{
		return prefs.getString(key, defaultValue);
	}

	/**
	 * Each put commits alone, so several puts in a row are separate edits rather than one atomic
	 * change.
	 */
	public void putBoolean2 (String key, boolean value)
	{
		prefs.edit().putBoolean(key, value).apply();
	}

	public void putInt2 (String key, int value)
	{
		prefs.edit().putInt(key, value).apply();
	}

	public void putLong2 (String key, long value)
	{
		prefs.edit().putLong(key, value).apply();
	}

	public void putString2 (String key, String value)
	{
		prefs.edit().putString(key, value).apply();
	}

	// Callers use both names for the writers above.
	public void putBoolean (String key, boolean value) { putBoolean2(key, value); }

	public void putInt (String key, int value) { putInt2(key, value); }

	public void putLong (String key, long value) { putLong2(key, value); }

	public void putString (String key, String value) { putString2(key, value); }
}
