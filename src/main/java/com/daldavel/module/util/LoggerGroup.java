/*
 * Makes a Logger writing Android debug lines under the given name.
 */
package com.daldavel.module.util;

public class LoggerGroup {
	public static Logger createLogger(String name) {
		return new Logger(name);
	}
}
