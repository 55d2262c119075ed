/*
 * Static helpers that look up optional security SDK classes by reflection, plus a plain HTTP
 * helper. Because classes are found by name, the code runs whether or not those SDKs are bundled.
 * Each reflective method swallows every exception and then does nothing, returns an empty string
 * or returns a partial string, so callers never see a failure. The methods share no state and can
 * be called in any order.
 */
package com.daldavel.security;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.URL;

public class Hercules{
	public static final int mVersion = 1812191800;
	
	/** Passes the user id to AppGuard, unless the AppGuard SDK version class is present **/
	public static void setAppguardUserId(String user_id)
	{
		// The ID is passed on only when this Version class fails to load. Class.forName throws
		// rather than returning null when a class is absent, and the empty catch lets control fall
		// through to the second block.
		try{
			Class<?> cl_version = Class.forName("com.inca.security.AppGuard.Sdk.Version");
			if(cl_version != null)
			return;
		}catch(Exception e){}

		try{
			Class<?> cl_agc = Class.forName("com.inca.security.AppGuard.AppGuardClient");
			if(cl_agc != null)
			{
				Method m = cl_agc.getDeclaredMethod("setUserId",new Class[]{String.class});
				// A new client is made through its no-argument constructor on every call.
				m.invoke(cl_agc.newInstance(), new Object[]{user_id});
			}
		}catch(Exception e){}
	}
	
	/** AppGuard SDK / Extra Version checker **/
	public static String getAppguardVersion()
	{		
		String verRet = null;

		try{
			Class<?> cl_agc = Class.forName("com.inca.security.AppGuard.AppGuardClient");
			if(cl_agc == null)
			return "";

			Method m = cl_agc.getDeclaredMethod("getVersion");
			// A failure to load the client, a failed getVersion call or a null result all yield an
			// empty string.
			verRet = (String) m.invoke(cl_agc.newInstance());
			if(verRet == null)
			return "";
		}
		catch(Exception e){
			return "";
		}

		try{
			Field f = null;

			Class<?> cl_sdkver = Class.forName("com.inca.security.AppGuard.Sdk.Version");
			f = cl_sdkver.getField("SDK_VERSION");
			// Both fields are static ints, read with a null target and printed in hex, so 26
			// becomes "1a". If the Sdk part fails, the bare version is returned. If only the Extra
			// part fails, the Sdk part is kept.
			verRet += " Sdk:" + String.format("%x", f.getInt(null));

			Class<?> cl_extraver = Class.forName("com.inca.security.AppGuard.Extra.Version");
			f = cl_extraver.getField("EXTRA_VERSION");
			verRet += " Extra:" + String.format("%x", f.getInt(null));
		}
		catch(Exception e){
			return verRet;
		}

		return verRet;
	}

	/** Xigncode revision / SDK version checker **/
	public static String getXigncodeVersion()
	{
		try{
			Class<?> cl_xc = Class.forName("com.wellbia.xigncode.XigncodeClient");
			if(cl_xc != null)
			{
				Method m = cl_xc.getMethod("getInstance");
				Object xcInst = m.invoke(null);
				
				// The singleton keeps its working object in a private field, so the revision comes
				// from that object's own runtime class; getDeclaredMethod and getDeclaredField do
				// not search superclasses.
				Field f = cl_xc.getDeclaredField("mXigncodeClient");
				f.setAccessible(true);
				Object xcsInst = f.get(xcInst);
				if(xcsInst != null)
				{
					cl_xc = xcsInst.getClass();
					
					Method _m = cl_xc.getDeclaredMethod("ZCWAVE_GetRevision");
					_m.setAccessible(true);
					int rev = (int)_m.invoke(xcsInst);
					// A revision of zero or less falls through to the empty string. JAR_VERSION is
					// optional and is appended in decimal, giving for example "Rev:5 Sdk:3".
					if(rev > 0)
					{
						String verRet = "Rev:" + rev;
							
						try {
							Field _f = cl_xc.getDeclaredField("JAR_VERSION");
							_f.setAccessible(true);
							int jar_version = _f.getInt(xcsInst);
							verRet += " Sdk:" + jar_version;
						}catch(Exception e) {}
						
						return verRet;
					}
				}
			}
		}catch(Exception e){}

		return "";
	}
	
	/** http GET (no data) or POST (data), returns the response body **/
	public static byte[] HttpRequest(String httpUrl, byte[] sendData)
	{
		HttpURLConnection conn = null;

		byte[] result = null;
		InputStream inputStream = null;
		ByteArrayOutputStream byteOutputStream = null;

		try {
			URL url = new URL(httpUrl);

			conn = (HttpURLConnection) url.openConnection();
			// Output only for POST: on Android it turns a GET into a POST.
			conn.setDoOutput(sendData != null);
			conn.setUseCaches(false);
			conn.setDefaultUseCaches(false);
			
			if (sendData == null)
			{
				conn.setRequestMethod("GET");
			}
			else 
			{
				conn.setRequestMethod("POST");
				conn.setRequestProperty("Content-Type", "application/octet-stream");
	
				OutputStream os = conn.getOutputStream();
				os.write(sendData);
				os.close();
			}
			
			// getInputStream throws on error status codes, so those requests end in the catch and
			// return null.
			inputStream = conn.getInputStream();
			byteOutputStream = new ByteArrayOutputStream();	

			byte[] buffer = new byte[4096];
			while (true)
			{
				int len = inputStream.read(buffer);
				// An empty body gives a zero-length array, which differs from the null returned
				// after any exception.
				if (len < 0)
				{
					result = byteOutputStream.toByteArray();
					break;
				}
				byteOutputStream.write(buffer, 0, len);
			}
			inputStream.close();
			byteOutputStream.close();
		}
		catch (Exception e) {
			e.printStackTrace();
		}
		finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
		
		return result;
	}
}
