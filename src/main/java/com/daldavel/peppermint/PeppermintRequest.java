/*
 * Sends POST requests to a Peppermint server on a background thread and hands the parsed JSON
 * reply, or an error object, to a PeppermintCallback. request posts the caller's JSON merged with
 * module network data. For the guest/key path it chains into requestWithRSA, which builds a
 * guest/generate payload and RSA-encrypts it with the returned public key. Both methods share one
 * retry pattern, whose connect timeout is loaded from and saved back to the "peppermint_rq"
 * network timeout property. Results arrive only through the callback, on the worker thread.
 */
package com.daldavel.peppermint;

import com.daldavel.module.manager.ModuleData;
import com.daldavel.module.manager.ModuleManager;
import com.daldavel.module.manager.NetworkTimeChecker;
import com.daldavel.module.manager.NetworkTimeoutProperties;
import com.daldavel.module.manager.WebCookieManager;
import com.daldavel.peppermint.util.PeppermintEncryption;
import com.daldavel.peppermint.util.PeppermintLog;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.util.Locale;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSession;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The URL and type fields are written by the calling thread and read by the worker when it runs,
 * so a later call on the same instance changes what a pending worker uses.
 */
public class PeppermintRequest {
	
	/**
	 * Full endpoint, formed as the base URL followed by the sub path, for example base B and
	 * "guest/key" give B + "guest/key".
	 */
	private String mUrl;
	/**
	 * Label used in every error object this class builds; both guest steps are labelled
	 * guest/create rather than their sub path.
	 */
	private String mType;
	/**
	 * Base URL without the sub path, kept so the guest/key reply can be chained to requestWithRSA
	 * on the same host; only request sets it.
	 */
	private String requestUrl;
	/**
	 * Raw text of the last response body, overwritten on each attempt that reads one.
	 */
	private String mResponseJSONString = new String();
	
	private static final int K_TIMEOUT_INTERVAL = 30 * 1000;
	
	public PeppermintRequest() {
	}

	/**
	 * Returns at once, and the worker calls r.run with the reply or an error object: 2000 for
	 * general failures, 2100 for a timeout once the checker stops retrying, and 2101 when the body
	 * is not JSON.
	 */
	public PeppermintRequest request(final String in_url, final String subPath, final JSONObject jObj, final PeppermintCallback r) {
		
		PeppermintLog.i("request url=" + in_url + " subPath=" + subPath + " jObj=" + jObj);
		
		this.mUrl = in_url + subPath ;
		this.requestUrl = in_url;
		// guest/key is the first step of guest creation, so its errors carry guest/create, the
		// same type requestWithRSA gives the second step.
		if(subPath.equals("guest/key")) {
			this.mType = "guest/create";
			PeppermintLog.i("request, mType convert : guest api type");
		} else {
			this.mType = subPath;
		}
		final String cookieUrl = PeppermintURL.PEPPERMINT_QPYOU_COOKIE_URL;
		
		Thread t = new Thread(new Runnable() {

			@Override
			public void run() {
				// When jObj is null and the network data merge returns null, the body sent is the
				// empty string.
				String jsonStr = "";
				
				if ( jObj == null ) {
					jsonStr = "";
				} else {
					jsonStr = jObj.toString();
				}
				
				JSONObject sendDataToJSON = new JSONObject();
				
				if ( jObj != null ) {
					// The caller's own object, not a copy, is passed to addNetworkDataFromJson.
					sendDataToJSON = jObj;
				}
				
				sendDataToJSON = ModuleManager.getDatas(Peppermint.getPeppermintMainActivity()).addNetworkDataFromJson( sendDataToJSON );
				
				// A null merge result leaves jsonStr as the caller's JSON text.
				if ( sendDataToJSON != null ) {
					jsonStr = sendDataToJSON.toString();
				}
				
				PeppermintLog.i("request, jsonStr : " + jsonStr);
				
				HttpURLConnection conn = null;
				
				// The last measured round-trip time is reused as this request's connect timeout;
				// with none stored, the checker's minimum wait is used.
				NetworkTimeoutProperties.loadProperties();
				int timeout = 0;
				if ( NetworkTimeoutProperties.getProperty("peppermint_rq") == null ) {
					// 아직 저장된 정보가 없으면, min 데이터 사용
					// This is a default value
					timeout = (int) NetworkTimeChecker.MIN_TIME_TO_WAIT;
				} else {
					// This class stores the property as a decimal millisecond count, so "850"
					// gives an 850 ms starting timeout.
					timeout = Integer.parseInt(NetworkTimeoutProperties.getProperty("peppermint_rq"));
				}
                // 최대 재시도 회수 3회, 타임 아웃 결정
				NetworkTimeChecker timout_peppermint_rq= new NetworkTimeChecker(3, timeout);
				
				// Retry the request if it failed
				while ( timout_peppermint_rq.shouldRetry() ) {
				
				// Start of this attempt, used to measure the elapsed time that is saved as the
				// next timeout.
				long timestamp = System.currentTimeMillis();
				
				try  {
					URL url = new URL(mUrl);
	                 conn = (HttpURLConnection) url.openConnection();
	                
	                // The custom verifier delegates every check to the default hostname verifier.
	                if (conn instanceof HttpsURLConnection) {
	                    ((HttpsURLConnection)conn).setHostnameVerifier(new HostnameVerifier() {
	                        @Override
	                        public boolean verify(String hostname, SSLSession session) {
	                            return HttpsURLConnection.getDefaultHostnameVerifier().verify(hostname, session);
	                        }
	                    }); 
	                }
	                
					String cookieString = WebCookieManager.getCookieString(cookieUrl);
					PeppermintLog.i("request cookieString = " + (cookieString == null ? "null" : cookieString));
	                conn.setRequestProperty("Content-Type", "text/plain; charset=utf-8");
					PeppermintLog.i("Accept-Language : " + ModuleManager.getDatas(Peppermint.getPeppermintMainActivity()).getGameLanguage()+"-"+Locale.getDefault().getCountry());
					// The header is the game language plus the default locale's country, for
					// example "ko" and "KR" give "ko-KR".
					conn.setRequestProperty("Accept-Language",ModuleManager.getDatas(Peppermint.getPeppermintMainActivity()).getGameLanguage()+"-"+Locale.getDefault().getCountry());
					
	                // Read on every attempt, so any change the checker makes in errorOccured
	                // applies to the next retry.
	                int timout_now = (int) timout_peppermint_rq.getTimeToWait();
	                conn.setConnectTimeout(timout_now);
	
	                conn.setRequestMethod("POST");
	                conn.setDoInput(true);
	                conn.setDoOutput(true);
	
	                OutputStream os = conn.getOutputStream();
	                os.write(jsonStr.getBytes());
	                os.flush();
	                os.close();
	
	                int responseCode = conn.getResponseCode();
	                PeppermintLog.i("ResponseCode="+responseCode);
	
	                InputStream is = null;
	                
	                // Status 400 and above carry their body on the error stream, so a server error
	                // body is still read and parsed.
	                if(responseCode >= 400)
	                	is = conn.getErrorStream();
	                else
	                	is = conn.getInputStream();
	                
	                ByteArrayOutputStream baos = new ByteArrayOutputStream();
	                byte[] buffer = new byte[8096];
	                int read_len = -1;
	                
	                // Collects the whole body until read returns 0 or -1 before any decoding.
	                while((read_len = is.read(buffer)) > 0 ) {
	                        baos.write(buffer, 0, read_len);
	                }

	                String cookieValue = conn.getHeaderField("Set-Cookie");
					PeppermintLog.i("request Server sent cookieValue : " + cookieValue);
					WebCookieManager.syncCookie();
	                
	                mResponseJSONString = baos.toString();
					PeppermintLog.i("response="+mResponseJSONString);
					
					// The elapsed time of this successful attempt, for example start 1000 and end
					// 1850 give 850, is passed to the checker and its resulting wait is stored for
					// the next request.
					timout_peppermint_rq.setTimeToWait( (int)(System.currentTimeMillis() - timestamp));
					
					NetworkTimeoutProperties.setProperty("peppermint_rq", String.valueOf(timout_peppermint_rq.getTimeToWait()) );
					NetworkTimeoutProperties.storeProperties();
					
					// stopRetry is called on every path that calls r.run; only a timeout whose
					// errorOccured returns normally skips it and goes round the loop again.
					timout_peppermint_rq.stopRetry();
					
					JSONObject rsConDic;
					
					try {
						// A body that is not JSON, an empty one included, becomes error 2101
						// labelled with mType.
						rsConDic = new JSONObject( mResponseJSONString );
					} catch ( JSONException e ) {
						rsConDic = new JSONObject();
						rsConDic.put("type", mType);
						rsConDic.put("error_code", 2101);
						rsConDic.put("error_msg", "Invalid JSON Format");
					}
					
					if(subPath.equals("guest/key")){
						
						// A reply with public_key moves to the second step: this connection is
						// closed and the whole reply is passed as jObj, from which requestWithRSA
						// reads signature and public_key; that method's worker then calls r.
						if(rsConDic.has("public_key"))
						{
							if ( conn != null ) 
								conn.disconnect();
							requestWithRSA(requestUrl, "guest/generate", rsConDic, r);
						}
						else
						{
							// Without a key, the reply is returned as a guest/create result, its
							// own type replaced.
							if ( rsConDic.has("type") ) rsConDic.remove("type");
				            
							try {
								rsConDic.put("type", mType);
								r.run(rsConDic);
							} catch (Exception e) {
				                PeppermintLog.i("json put type exception");
				                e.printStackTrace();
				            }
						}
						
					} 
					else {
						
						// Replies from other paths reach the callback as parsed.
						r.run(rsConDic);
					}
					
	            } catch ( SocketTimeoutException e ) {
	            	e.printStackTrace();
	            	
	            	try {
		            	// A normal return from errorOccured means another attempt, with a new
		            	// connection on the next pass. If it throws, the attempts are over: the
		            	// elapsed time is saved as the timeout and 2100 is reported.
		            	timout_peppermint_rq.errorOccured();
	            	} catch (Exception e1) {
	            		PeppermintLog.i("PeppermintRequest request : " + e1.toString());
	            		timout_peppermint_rq.setTimeToWait( (int)(System.currentTimeMillis() - timestamp));
	            		NetworkTimeoutProperties.setProperty("peppermint_rq", String.valueOf(timout_peppermint_rq.getTimeToWait()) );
	            		NetworkTimeoutProperties.storeProperties();
						
	            		timout_peppermint_rq.stopRetry();
	            		
	            		JSONObject rsConDic;
	            		
	            		rsConDic = new JSONObject();
	            		
	            		try {
            				rsConDic.put("type", mType);
            				rsConDic.put("error_code", 2100);
            				rsConDic.put("error_msg", "Connection Timeout");
	            		} catch (JSONException ee) {
	            			ee.printStackTrace();
	            		}
	            		r.run(rsConDic);
	            	}
	            	
	            } catch (Exception e) {
	            	e.printStackTrace();
	            	
	            	// Any other exception, such as a malformed URL or a refused connection, is not
	            	// retried; code 2000 carries the exception text.
	            	timout_peppermint_rq.stopRetry();
	        		
	        		JSONObject rsConDic;
	        		
	        		rsConDic = new JSONObject();
	        		try {
	        			rsConDic.put("type", mType);
	        			rsConDic.put("error_code", 2000);
	        			rsConDic.put("error_msg", e.toString());
	        		} catch (JSONException e1) {
	        			e1.printStackTrace();
	        		}
	        		r.run(rsConDic);
	        		
	            }
				
				finally {
					
					// Runs after every attempt, retries included, so each pass opens its own
					// connection; in the public_key branch conn was already disconnected once
					// before chaining.
					if ( conn != null ) {
						PeppermintLog.i("connection is not null. so try to disconnect.");
						conn.disconnect();
					}
				}
				
				}
			}
		});
		t.start();
		return this;
	}

	/**
	 * Second step of guest creation: builds a plaintext JSON, RSA-encrypts it with jObj's
	 * public_key and posts the cipher text with the same retry, timeout and error codes as
	 * request. Unlike request, it adds no module network data and leaves requestUrl unchanged.
	 */
	public PeppermintRequest requestWithRSA(final String in_url, final String subPath, final JSONObject jObj, final PeppermintCallback r) {
		PeppermintLog.i("requestWithRSA url = "+in_url+", subPath = "+subPath+", jObj = "+jObj);
		this.mUrl = in_url + subPath ;
		// Maps guest/generate to guest/create so errors match the label of the first step.
		if(subPath.equals("guest/generate")) {
			this.mType = "guest/create";
			PeppermintLog.i("requestWithRSA, mType convert : guest api type");
		} else {
			this.mType = subPath;
		}
		final String cookieUrl = PeppermintURL.PEPPERMINT_QPYOU_COOKIE_URL;
		
		Thread t = new Thread(new Runnable() {

			@Override
			public void run() {
				
				String jsonStr = "";
				
				if ( jObj == null ) 
				{
					jsonStr = "";
				} else {
					jsonStr = jObj.toString();
				}
				// For sub paths other than guest/generate this stays empty, so the plaintext
				// encrypted is "{}".
				JSONObject resultJSON = new JSONObject();
				
				if(subPath.equals("guest/generate"))
				{
					// A null jObj fails here and is reported as error 2000 "set json data error"
					// before any connection is made.
					try {
						
						/// server에서 key를 발급받아서 RSA로 암호화하는 부분
						resultJSON.put("signature", jObj.optString("signature"));
						resultJSON.put("appid", Peppermint.getAppId());
						resultJSON.put("did", ModuleData.getInstance(Peppermint.getPeppermintMainActivity()).getDID());
						resultJSON.put("hive_country", ModuleData.getInstance(Peppermint.getPeppermintMainActivity()).getHiveCountry());
						
						// Whole seconds since the epoch, for example 1700000000123 ms gives
						// "1700000000", sent as a string.
						long now = System.currentTimeMillis() / 1000;
						resultJSON.put("expire_time", String.valueOf(now));
						
					} catch (Exception e) {
						PeppermintLog.i("exception : put json data exception for GUEST API");
						e.printStackTrace();
		            	
		        		JSONObject rsConDic;
		        		
		        		rsConDic = new JSONObject();
		        		try {
		        			rsConDic.put("type", mType);
		        			rsConDic.put("error_code", 2000);
		        			rsConDic.put("error_msg", "set json data error");
		        		} catch (JSONException e1) {
		        			PeppermintLog.i("put json exception");
		        			e1.printStackTrace();
		        		}
		        		r.run(rsConDic);
		        		return;
					}
					
				}
				
				PeppermintLog.i("RSA Encrypt start, plain data : "+resultJSON.toString());
				
				try {
					// Any exception from encryption, including one raised by a null jObj, ends in
					// error 2000 "encrypt error" without a network call.
					jsonStr = PeppermintEncryption.RsaEncrypt(resultJSON.toString(), jObj.optString("public_key"));
				} catch (Exception e) {
					PeppermintLog.i("exception : encrypt exception for GUEST API");
					e.printStackTrace();
	            	
	        		JSONObject rsConDic;
	        		
	        		rsConDic = new JSONObject();
	        		try {
	        			rsConDic.put("type", mType);
	        			rsConDic.put("error_code", 2000);
	        			rsConDic.put("error_msg", "encrypt error");
	        		} catch (JSONException e1) {
	        			PeppermintLog.i("put json exception");
	        			e1.printStackTrace();
	        		}
	        		r.run(rsConDic);
	        		return;
				}
				
				PeppermintLog.i("RSA Encrypt end, cipher data : "+jsonStr);
				
				HttpURLConnection conn = null;
				
				NetworkTimeoutProperties.loadProperties();
				int timeout = 0;
				if ( NetworkTimeoutProperties.getProperty("peppermint_rq") == null ) {
					timeout = (int) NetworkTimeChecker.MIN_TIME_TO_WAIT;
				} else {
					timeout = Integer.parseInt(NetworkTimeoutProperties.getProperty("peppermint_rq"));
				}
                // 최대 재시도 회수 3회, 타임 아웃 결정
				NetworkTimeChecker timout_peppermint_rq= new NetworkTimeChecker(3, timeout);
				
				// Every attempt sends the same cipher text; only the connect timeout can differ
				// between attempts.
				while ( timout_peppermint_rq.shouldRetry() ) {
				
				long timestamp = System.currentTimeMillis();
				
				try  {
					URL url = new URL(mUrl);
	                 conn = (HttpURLConnection) url.openConnection();
	                
	                if (conn instanceof HttpsURLConnection) {
	                    ((HttpsURLConnection)conn).setHostnameVerifier(new HostnameVerifier() {
	                        @Override
	                        public boolean verify(String hostname, SSLSession session) {
	                            return HttpsURLConnection.getDefaultHostnameVerifier().verify(hostname, session);
	                        }
	                    }); 
	                }
	                
					String cookieString = WebCookieManager.getCookieString(cookieUrl);
					PeppermintLog.i("request cookieString = " + (cookieString == null ? "null" : cookieString));
	                conn.setRequestProperty("Content-Type", "text/plain; charset=utf-8");
					PeppermintLog.i("Accept-Language : " + ModuleManager.getDatas(Peppermint.getPeppermintMainActivity()).getGameLanguage()+"-"+Locale.getDefault().getCountry());
					conn.setRequestProperty("Accept-Language",ModuleManager.getDatas(Peppermint.getPeppermintMainActivity()).getGameLanguage()+"-"+Locale.getDefault().getCountry());
					
	                int timout_now = (int) timout_peppermint_rq.getTimeToWait();
	                conn.setConnectTimeout(timout_now);
	
	                conn.setRequestMethod("POST");
	                conn.setDoInput(true);
	                conn.setDoOutput(true);
	
	                OutputStream os = conn.getOutputStream();
	                os.write(jsonStr.getBytes());
	                os.flush();
	                os.close();
	
	                int responseCode = conn.getResponseCode();
	                PeppermintLog.i("ResponseCode="+responseCode);
	
	                InputStream is = null;
	                
	                if(responseCode >= 400)
	                	is = conn.getErrorStream();
	                else
	                	is = conn.getInputStream();
	                
	                ByteArrayOutputStream baos = new ByteArrayOutputStream();
	                byte[] buffer = new byte[8096];
	                int read_len = -1;
	                
	                while((read_len = is.read(buffer)) > 0 ) {
	                        baos.write(buffer, 0, read_len);
	                }

	                String cookieValue = conn.getHeaderField("Set-Cookie");
					PeppermintLog.i("request Server sent cookieValue : " + cookieValue);
					WebCookieManager.syncCookie();
	                
	                mResponseJSONString = baos.toString();
					PeppermintLog.i("response="+mResponseJSONString);
					PeppermintLog.i("asyncRequest, timestamp(end) : "+System.currentTimeMillis());
					// As in request, the elapsed time of the successful attempt becomes the stored
					// timeout for later requests.
					timout_peppermint_rq.setTimeToWait( (int)(System.currentTimeMillis() - timestamp));
					
					NetworkTimeoutProperties.setProperty("peppermint_rq", String.valueOf(timout_peppermint_rq.getTimeToWait()) );
					NetworkTimeoutProperties.storeProperties();
					
					timout_peppermint_rq.stopRetry();
					
					JSONObject rsConDic;
					
					try {
						rsConDic = new JSONObject( mResponseJSONString );
						
						// The server's guest/generate type is renamed guest/create, the label
						// request gives the guest/key step, so callers see one type for the whole
						// guest flow.
						if( rsConDic.has("type") && rsConDic.optString("type").equals("guest/generate") )
						{
							rsConDic.remove("type");
							rsConDic.put("type", "guest/create");
						}
					} catch ( JSONException e ) {
						rsConDic = new JSONObject();
						rsConDic.put("type", mType);
						rsConDic.put("error_code", 2101);
						rsConDic.put("error_msg", "Invalid JSON Format");
					}

					// Every parsed reply, error or not, reaches the callback unchanged apart from
					// that rename.
					r.run(rsConDic);
					
	            } catch ( SocketTimeoutException e ) {
	            	e.printStackTrace();
	            	
	            	try {
		            	// Same timeout rule as request: a normal return retries, a thrown
		            	// exception saves the elapsed time and reports 2100.
		            	timout_peppermint_rq.errorOccured();
	            	} catch (Exception e1) {
	            		PeppermintLog.i("PeppermintRequest request : " + e1.toString());
	            		timout_peppermint_rq.setTimeToWait( (int)(System.currentTimeMillis() - timestamp));
						
	            		NetworkTimeoutProperties.setProperty("peppermint_rq", String.valueOf(timout_peppermint_rq.getTimeToWait()) );
	            		NetworkTimeoutProperties.storeProperties();
						
	            		timout_peppermint_rq.stopRetry();
	            		
	            		JSONObject rsConDic;
	            		
	            		rsConDic = new JSONObject();
	            		
	            		try {
            				rsConDic.put("type", mType);
            				rsConDic.put("error_code", 2100);
            				rsConDic.put("error_msg", "Connection Timeout");
	            		} catch (JSONException ee) {
	            			ee.printStackTrace();
	            		}
	            		r.run(rsConDic);
	            	}
	            	
	            } catch (Exception e) {
	            	e.printStackTrace();
	            	
	            	// Non-timeout failures are final and reported as 2000 with the exception text.
	            	timout_peppermint_rq.stopRetry();
	        		
	        		JSONObject rsConDic;
	        		
	        		rsConDic = new JSONObject();
	        		try {
	        			rsConDic.put("type", mType);
	        			rsConDic.put("error_code", 2000);
	        			rsConDic.put("error_msg", e.toString());
	        		} catch (JSONException e1) {
	        			e1.printStackTrace();
	        		}
	        		r.run(rsConDic);
	        		
	            }
				
				finally {
					
					// Closes the connection after each attempt, including ones that will be
					// retried.
					if ( conn != null ) {
						PeppermintLog.i("connection is not null. so try to disconnect.");
						conn.disconnect();
					}
				}
				
				}
			}
		});
		// The caller gets this instance back before the worker has sent anything.
		t.start();
		
		return this;
	}

}
