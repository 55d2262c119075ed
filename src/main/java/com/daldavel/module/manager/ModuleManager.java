package com.daldavel.module.manager;

import android.app.Activity;

/**
 * Entry point of the module manager: hands out the app's module data.
 */
public class ModuleManager {
	public static ModuleData getDatas(Activity activity) {
		return ModuleData.getInstance(activity);
	}
}
