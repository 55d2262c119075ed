/*
 * Holds a three-part version number; toString joins major, minor and build with dots, such as
 * 2.5.6.
 */
package com.daldavel.module.util;

public class Version {
	protected final int major;
	protected final int minor;
	protected final int build;

	public Version(int major, int minor, int build) {
		this.major = major;
		this.minor = minor;
		this.build = build;
	}

	@Override
	public String toString() {
		return major + "." + minor + "." + build;
	}
}
