/*
 * Wraps one SharedPreferences file with a single shared Editor. Each put commits immediately and
 * synchronously, and the commit result is ignored.
 */
package cn.com.bellarex.util;

import android.content.Context;
import android.content.SharedPreferences;

public class PreferenceHelper
{

	private SharedPreferences prefs = null;

	private SharedPreferences.Editor editor = null;

	private final Context context;

	public PreferenceHelper(Context context, SharedPreferences sharedPreferences)
	{
		this.context = context;
		this.prefs = sharedPreferences;
		this.editor = this.prefs.edit();

	}

	public PreferenceHelper(Context context, String pref_name)
	{
		// Opens the preferences file named pref_name in private mode.
		this(context, context.getSharedPreferences(pref_name,
				Context.MODE_PRIVATE));
	}

	public void putInt(String key, int value)
	{
		this.editor.putInt(key, value);
		this.editor.commit();
	}

	public void putString(String key, String value)
	{
		this.editor.putString(key, value);
		this.editor.commit();
	}

	public int getInt(String key, int defaultValue)
	{
		// Returns defaultValue when the key is absent.
		return this.prefs.getInt(key, defaultValue);
	}

	public String getString(String key, String defaultValue)
	{
		return this.prefs.getString(key, defaultValue);
	}
}
