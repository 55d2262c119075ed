/*
 * Turns a URL's query string into a JSON object of percent-decoded key/value pairs;
 * queryDictionary parses the URL and passes its query to decodeUrl, while isNumeric separately
 * checks for signed decimal strings.
 */
package com.daldavel.peppermint;

import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLDecoder;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressWarnings("serial")
public class Dictionary extends JSONObject
{
	public Dictionary() {

	}

	public static Dictionary queryDictionary(String url)
	{
		// Swap the custom scheme for http so java.net.URL can parse it
		url = url.replaceFirst("^c2shub", "http");

		try
		{
			URL u = new URL(url);
			String query = u.getQuery();

			if (query != null && query.length() != 0)
			{
				return decodeUrl(query);
			}
		}
		catch (MalformedURLException e)
		{
			// A malformed URL yields an empty Dictionary, unlike a missing query, which yields
			// null.
			return new Dictionary();
		}

		// Reached when the query is null or empty.
		return null;
	}

	private static Dictionary decodeUrl(String s) {
		Dictionary params = new Dictionary();

		if (s != null) {     
			for (String value : s.split("&")) {
				// The limit of 2 keeps later '=' in the value, so "a=b=c" gives key "a", value
				// "b=c"; a pair with no '=' is dropped.
				String[] v = value.split("=", 2);             
				if (v.length == 2) {
					try {
						String key = URLDecoder.decode(v[0], "UTF-8");
						try {
							String val = URLDecoder.decode(v[1], "UTF-8");
							try {
								// A repeated key overwrites the earlier one, so the last
								// occurrence wins.
								params.put(key, val);
							} catch (JSONException e) {
								e.printStackTrace();
							}
						} catch (UnsupportedEncodingException e) {
							e.printStackTrace();
						}
					} catch (UnsupportedEncodingException | IllegalArgumentException e) {
						// A broken escape such as "%" or "%zz" skips the pair.
						e.printStackTrace();
					}         
				}
			}
		}
		return params;
	}

	public static boolean isNumeric(String str)  
	{  
		// Matches "-12" and "3.5" but not "+1", ".5" or "1.".
		return str.matches("-?\\d+(\\.\\d+)?");  
	}

}
