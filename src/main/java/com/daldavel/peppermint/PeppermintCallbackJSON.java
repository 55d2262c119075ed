/*
 * Builds the JSON objects handed to Peppermint callbacks, each with a type, an error_code and,
 * when known, an error_msg. One overload fills a new Dictionary. The other writes the same keys
 * into the caller's Dictionary and returns that same object.
 */
package com.daldavel.peppermint;

import org.json.JSONException;
import org.json.JSONObject;

public class PeppermintCallbackJSON {

	public JSONObject getJSON(String type, int error_code, String error_msg) {
		JSONObject dic_data = new Dictionary();
        
        try {
            dic_data.put("type", type);
            dic_data.put("error_code", error_code);
            dic_data.put("error_msg", error_msg);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        
        return dic_data;
	}
	
	public JSONObject getJSON(String type, Dictionary dic_data) {
		
        try {
        	dic_data.put("type", type);
	        int error_code = 0;
	        // A present error_code must be stored as a String; it is parsed and written back as an
	        // int, and it defaults to 0 when absent.
	        if(dic_data.has("error_code"))
	        	error_code = Integer.parseInt((String)dic_data.get("error_code"));
			dic_data.put("error_code", error_code);
			String error_msg = null;
			if(dic_data.has("error_msg"))
				error_msg = (String)dic_data.get("error_msg");

			if(error_msg != null)
				dic_data.put("error_msg", error_msg);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        
        return dic_data;
	}
}
