/*
 * Hands out a key-value Storage through a lazily created singleton manager. The context overload
 * builds a shared-preferences config for the file common_util. The config overload switches on the
 * type: only the shared-preferences type is built, and any other throws
 * UnsupportedOperationException.
 */
package org.brivirel.mockup.storage;

import android.content.Context;

public class StorageManager {
	
	private static volatile StorageManager instance;
	private Storage storage;
	
	public static StorageManager getInstance() {
		if(instance == null) {
			synchronized (StorageManager.class) {
				if(instance == null) {
					instance = new StorageManager();
				}
			}
		}
		return instance;
	}
	
	
	public Storage getStorage(Context ctx) {
		StorageConfig config = new StorageConfig();
		config.context = ctx;
		config.type = StorageType.SHARE_PREFERENCE;
		config.name = "common_util";
		
		return getStorage(config);
	}
	
	
	public Storage getStorage(StorageConfig config) {
		switch (config.type) {
			case SHARE_PREFERENCE:
				return createStorage(config);

			default:
				throw new UnsupportedOperationException();
		}
	}
		
	/**
	 * The first storage built is kept and returned for every later call, so a later config's
	 * context or file name has no effect.
	 */
	private Storage createStorage(StorageConfig config) {
		if(storage != null){
			return storage;
		}else{
			storage = new SharedPreferencesStorage(config);
			return storage;
		}
	}
	
	
	public  interface Storage {
		void putString(String key, String value);
		String getString(String key);
		
		void putInt(String key, int value);
		int getInt(String key);
		
		void putBoolean(String key, boolean value);
		boolean getBoolean(String key);
		
		void commit();
		
		void apply();
	}
	
	static enum StorageType {
		SHARE_PREFERENCE, INTERNAL_STORAGE, EXTERNAL_STORAGE, SQLITE_DATABASE, NETWORK_CONNECTION
	}
	
	/**
	 * Filled field by field by the caller; type must be set, since switching on a null enum throws
	 * NullPointerException.
	 */
	static class StorageConfig {
		StorageType type;
		Context context;
		String name; // share preference config file name
	}
	
	
}
