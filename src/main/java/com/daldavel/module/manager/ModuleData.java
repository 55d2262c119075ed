package com.daldavel.module.manager;

import android.content.Context;

import com.daldavel.peppermint.Peppermint;

import java.io.File;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The app's one set of module data: device language and country, and this install's device id.
 * The module properties files live in the files folder of the context it is first made with.
 */
public class ModuleData {
	private static ModuleData instance = null;

	private final Context context;

	private ModuleData(Context context) {
		this.context = context.getApplicationContext();
	}

	public static synchronized ModuleData getInstance(Context context) {
		if (instance == null) {
			instance = new ModuleData(context);
		}
		return instance;
	}

	static File getFilesDir() {
		return instance.context.getFilesDir();
	}

	public String getGameLanguage() {
		return Locale.getDefault().getLanguage();
	}

	public String getHiveCountry() {
		return Locale.getDefault().getCountry();
	}

	public String getDID() {
		return AnalyticsID.getInstance().toString();
	}

	/**
	 * Adds appid, did, language and country to jObj and returns it; null if they cannot be added.
	 */
	public JSONObject addNetworkDataFromJson(JSONObject jObj) {
		try {
			jObj.put("appid", Peppermint.getAppId());
			jObj.put("did", getDID());
			jObj.put("language", getGameLanguage());
			jObj.put("country", getHiveCountry());
			return jObj;
		} catch (JSONException e) {
			e.printStackTrace();
			return null;
		}
	}
}
