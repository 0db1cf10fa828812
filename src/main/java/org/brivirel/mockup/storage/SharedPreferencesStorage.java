/*
 * Stores typed values in a private SharedPreferences file named by the config. Writes collect in
 * one lazily opened editor and reach the preferences only on commit or apply; reads go straight to
 * the preferences.
 */
package org.brivirel.mockup.storage;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;

public class SharedPreferencesStorage implements StorageManager.Storage {
	private StorageManager.StorageConfig config;
	private SharedPreferences preferences;

	/**
	 * Shared by every put until commit or apply clears it, so the next write opens a fresh editor.
	 */
	private SharedPreferences.Editor editor;
	
	SharedPreferencesStorage(StorageManager.StorageConfig config) {
		this.config = config;
		preferences = config.context.getSharedPreferences(config.name, Context.MODE_PRIVATE);
	}
	
	
	
	@SuppressLint("CommitPrefEdits")
	private void ensureEditor() {
		if(editor == null) {
			editor = preferences.edit();
		}
	}

	@Override
	public void putString(String key, String value) {
		ensureEditor();
		editor.putString(key, value);
	}

	/**
	 * A missing key reads as null here, 0 in getInt and false in getBoolean; puts not yet
	 * committed or applied are not seen.
	 */
	@Override
	public String getString(String key) {
		return preferences.getString(key, null);
	}

	@Override
	public void putInt(String key, int value) {
		ensureEditor();
		editor.putInt(key, value);
	}

	@Override
	public int getInt(String key) {
		return preferences.getInt(key, 0);
	}

	@Override
	public void putBoolean(String key, boolean value) {
		ensureEditor();
		editor.putBoolean(key, value);
	}

	@Override
	public boolean getBoolean(String key) {
		return preferences.getBoolean(key, false);
	}

	/**
	 * commit writes synchronously and its success flag is dropped; apply writes in the background.
	 * Both work even with no pending puts.
	 */
	@Override
	public void commit() {
		ensureEditor();
		editor.commit();
		editor = null;
	}

	@Override
	public void apply() {
		ensureEditor();
		editor.apply();
		editor = null;
	}

}
