package com.daldavel.module.manager;

import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Properties;

/**
 * A properties file in the app's files folder, so its values survive a restart.
 */
class PropertiesFile {
	private final Properties properties = new Properties();
	private final String name;

	PropertiesFile(String name) {
		this.name = name;
	}

	private File getFile() {
		return new File(ModuleData.getFilesDir(), name);
	}

	/** Replaces the values held in memory with the stored ones; none if nothing is stored yet. */
	synchronized void load() {
		properties.clear();
		File file = getFile();
		if (!file.exists()) {
			return;
		}
		try (InputStream in = new FileInputStream(file)) {
			properties.load(in);
		} catch (IOException e) {
			Log.e(Constants.TAG, name + " load failed", e);
		}
	}

	synchronized String get(String key) {
		return properties.getProperty(key);
	}

	synchronized void set(String key, String value) {
		properties.setProperty(key, value);
	}

	synchronized void store() {
		try (OutputStream out = new FileOutputStream(getFile())) {
			properties.store(out, null);
		} catch (IOException e) {
			Log.e(Constants.TAG, name + " store failed", e);
		}
	}
}
