/*
 * Shared constants: the log tag, version parts composed into a version string, and the minimum
 * supported versions.
 */
package com.daldavel.module.manager;

import com.daldavel.module.util.Version;
import com.daldavel.module.util.VersionEx;

public interface Constants {
    static final String TAG = "ModuleManager";
    
    
    static final String STATUS = null; // null: real deal
    static final int REVISION = 0;
    
    
    static final int VERSION_MAJOR = 2;
    static final int VERSION_MINOR = 5;
    static final int VERSION_BUILD = 6;
    
    /**
     * Built once when the interface initializes, from the five constants above.
     */
    static final String Version = (new VersionEx(VERSION_MAJOR, VERSION_MINOR, VERSION_BUILD, STATUS, REVISION)).toString();
    
    public static final Version supportedActiveUserVersion = new Version(1,  0,  0);
	public static final Version supportedNewsBanner2Version = new Version(1,  0,  0);
}
