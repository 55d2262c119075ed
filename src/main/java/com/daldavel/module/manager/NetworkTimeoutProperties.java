package com.daldavel.module.manager;

/**
 * Network timeouts learnt per request kind (such as peppermint_rq), kept in a properties file in
 * the app's files folder so they survive a restart.
 */
public class NetworkTimeoutProperties {
	private static final PropertiesFile file = new PropertiesFile("network_timeout.properties");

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
