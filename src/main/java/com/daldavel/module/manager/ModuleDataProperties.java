package com.daldavel.module.manager;

/**
 * Module settings (such as the analytics id), kept in a properties file in the app's files folder
 * so they survive a restart.
 */
public class ModuleDataProperties {
	private static final PropertiesFile file = new PropertiesFile("module_data.properties");

	public static void loadProperties() {
		file.load();
	}

	public static String getProperty(String key) {
		return file.get(key);
	}

	public static void setProperty(String key, String value) {
		file.set(key, value);
	}

	public static void storeProperties() {
		file.store();
	}
}
