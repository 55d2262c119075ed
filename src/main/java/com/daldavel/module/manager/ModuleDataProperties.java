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
 * Module settings (such as the analytics id), kept in a properties file in the app's files folder
 * so they survive a restart.
 */
public class ModuleDataProperties {
	private static final Properties properties = new Properties();

	private static File getFile() {
		return new File(ModuleData.getFilesDir(), "module_data.properties");
	}

	/** Replaces the values held in memory with the stored ones; none if nothing is stored yet. */
	public static synchronized void loadProperties() {
		properties.clear();
		File file = getFile();
		if (!file.exists()) {
			return;
		}
		try (InputStream in = new FileInputStream(file)) {
			properties.load(in);
		} catch (IOException e) {
			Log.e(Constants.TAG, "ModuleDataProperties load failed", e);
		}
	}

	public static synchronized String getProperty(String key) {
		return properties.getProperty(key);
	}

	public static synchronized void setProperty(String key, String value) {
		properties.setProperty(key, value);
	}

	public static synchronized void storeProperties() {
		try (OutputStream out = new FileOutputStream(getFile())) {
			properties.store(out, null);
		} catch (IOException e) {
			Log.e(Constants.TAG, "ModuleDataProperties store failed", e);
		}
	}
}
