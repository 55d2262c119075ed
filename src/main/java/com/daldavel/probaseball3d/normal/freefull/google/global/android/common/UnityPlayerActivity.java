/*
 * Hosts the Unity player as the app's main activity and bridges it to Android services and
 * plugins. onCreate fills static fields (device id, country, language, MAC address, first-run
 * flag, tablet flag, vibrator, sensor handles), sets up the games helper and the Xigncode client,
 * then builds the Unity view. The static helpers read those fields or post work to the UI thread
 * through mainactivity, so they need onCreate to have run first. Lifecycle, input and activity
 * results are forwarded to the UnityPlayer and the helpers, and replies reach Unity through
 * UnitySendMessage. A QA switch turns on temperature sampling from the ambient sensor, the battery
 * broadcast and a thermal file, kept in static fields for the getters.
 */
package com.daldavel.probaseball3d.normal.freefull.google.global.android.common;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.PixelFormat;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Vibrator;
import android.provider.Settings;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.Window;
import android.view.WindowManager;

import com.daldavel.module.inapp.unityplugin.InAppUnityPlugin;
import com.daldavel.module.otacertification.OTACertification;
import com.flurry.android.FlurryAgent;
import com.google.android.gms.games.quest.Quest;
import com.google.android.gms.games.quest.QuestUpdateListener;
import com.unity3d.player.UnityPlayer;
import com.wellbia.xigncode.XigncodeClient;
import com.wellbia.xigncode.XigncodeClientSystem;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class UnityPlayerActivity extends Activity implements GameHelper.ApiResultListener, QuestUpdateListener, GameHelper.GameHelperListener, XigncodeClientSystem.Callback
{
	final String TAG = "YSC";
	/**
	 * True once this activity has paused Unity, or from creation when it starts in multi-window
	 * mode; in multi-window mode onResume resumes Unity only while this is true, then clears it.
	 */
	private boolean	 m_PauseState   = false;
    protected UnityPlayer mUnityPlayer;											// don't change the name of this variable; referenced from native code
    private GameHelper mHelper;
    private static HubUnityController mHubUnityController = null;
    private static AlertDialog.Builder hackDialog = null;
    
    public static final int REQUEST_ACTIVITY_LEDERBOARD = 0x10FF;
    public static final int REQUEST_ACTIVITY_ACHIEVEMENTS = 0x1100;
    public static final int REQUEST_ACTIVITY_QUESTS = 0x1101;
    
    /**
     * Set in onCreate; static helpers that post to the UI thread or need a Context read it, and
     * only the Flurry helpers check it for null first.
     */
    protected static UnityPlayerActivity mainactivity = null;
  
	private static String m_DeviceId;
	private static String m_Country;
	private static String m_Language;
	private static String m_MacAddress;
	/**
	 * False on the very first launch and true on every later one; see CheckGameFirstRun.
	 */
	private static boolean m_GameFirstRunState;
	
	private static Window m_Window = null;											// m_Window : 현재 액티비티의 윈도우 핸들
	private static WindowManager.LayoutParams m_WindowAttributes = null;			// m_Window의 속성값
		
	// Progress Bar
	private static ProgressDialog pDialog = null;
	
	private static Vibrator            vibrator = null;

	private static boolean tabletSize = false;
	
	/**
	 * Set only by CallUnityFunc_SetNativeQA; it gates the temperature getters and both listeners.
	 */
	private static boolean isQABuild = false;
	
	//온도센서
	private static boolean isEnableDeviceTemperature_Type1  = false;				// 기기별 온도측정 지원 타입
	private static SensorManager mySensorManager;
	private static Sensor myTemperatureSensor;
	private static IntentFilter intentBatteryTemperature = null;
	
	//디바이스 온도 값
	private static float m_fTemperatureX = 0;										//측정값(TimeWarp 온도지표)
	private static float m_fTemperatureY = 0;
	private static float m_fTemperatureZ = 0;
	private static float m_fTemperature_CPU = 0;									//측정값(CPU 온도)
	private static float m_fTemperature_Battery = 0;								//측정값(배터리 온도)
	private static float m_fSaveSystemBrightness = 1.0f;

	/**
	 * Zero until FlurryStart runs; FlurrySend and FlurryEnd do nothing while it is zero, and its
	 * value picks the event call and the log settings.
	 */
	private static int flurryAgentVersion = 0;

	// main
    @Override
	protected void onCreate(Bundle savedInstanceState)
	{
    	// Stored first so the multi-window check below and every static helper can reach this
    	// instance.
    	mainactivity = this;

    	m_Window = getWindow(); 													//m_Window: 현재 액티비티의 윈도우 핸들
    	m_WindowAttributes = m_Window.getAttributes(); 								//m_Window의 속성값

    	mySensorManager = (SensorManager)getSystemService(Context.SENSOR_SERVICE);
    	// Null when the device has no ambient temperature sensor; SetSensorListener checks this
    	// before registering.
    	myTemperatureSensor = mySensorManager.getDefaultSensor(Sensor.TYPE_AMBIENT_TEMPERATURE);	//TYPE_AMBIENT_TEMPERATURE

    	super.onCreate(savedInstanceState);

		// Multi-Window Mode 여부에 따른 Pause 상태값 초기화
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
		{
			// Starting in multi-window mode counts as paused, because in that mode onResume
			// resumes Unity only from a paused state.
			if (mainactivity.isInMultiWindowMode())
			{
				m_PauseState = true;
			}
		}

    	Intent newActivity = new Intent(this, SplashActivity.class);
		startActivity(newActivity);

		//Remove Titlebar
		requestWindowFeature(Window.FEATURE_NO_TITLE);		 						// enable 'no title'

		mHubUnityController = new HubUnityController(this);

    	// The three-letter language code of the default locale, for example "kor".
    	m_Language = Locale.getDefault().getISO3Language();
    	m_Country = Locale.getDefault().getCountry();
    	m_DeviceId = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
    	// The mask keeps only the size bits, so LARGE and XLARGE screens count as tablets while
    	// SMALL and NORMAL do not.
    	tabletSize = (getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    	WifiManager wifiManager;
		wifiManager = (WifiManager)getApplicationContext().getSystemService(Context.WIFI_SERVICE);
		WifiInfo wInfo = wifiManager.getConnectionInfo();
		// Read once here; GetMacAddress returns this stored value.
		m_MacAddress = wInfo.getMacAddress();
          
        // Vibrate
        vibrator = (Vibrator)getSystemService(Context.VIBRATOR_SERVICE);
        
        // Check Game First run
        CheckGameFirstRun();
        
        mHelper = new GameHelper(this, 3);
        mHelper.setApiResultListener(this);
        
        mHelper.setup(this);
        mHelper.setConnectOnStart(false);
        
        XigncodeClient xclient = XigncodeClient.getInstance();
        // This activity is the callback, so OnHackDetected and SendPacket receive the client's
        // calls; a nonzero return code goes to the same dialog with the info "InitFail".
        int rc = xclient.initialize(this, "VLHcNscitNa4", "", this);
        // Tags the client with the Android id; XignCodeUserInfo later adds a "UID:" tag supplied
        // by the game.
        xclient.setUserInfo("AID:"+Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID));
        if(rc != 0) {
           	OnHackDetected(rc, "InitFail");
        }

        ActivityManager.getInstance().addActivity(this);
        // The launch intent is handled like later ones, so a deep link that started the app is
        // read too.
        onNewIntent(getIntent());
		getWindow().setFormat(PixelFormat.RGBX_8888);
		
		// Created after the window settings above; requestWindowFeature in particular must run
		// before setContentView.
		mUnityPlayer = new UnityPlayer(this);
		setContentView(mUnityPlayer);
		mUnityPlayer.requestFocus();

		NavigationBarController.getInstance().create(getWindow().getDecorView());
	}
    
	
	@Override protected void onDestroy ()
	{
		mUnityPlayer.quit();
		super.onDestroy();
	}

	// Pause Unity
	@Override protected void onPause()
	{
		super.onPause();

		// From Android N on, Unity is paused only outside multi-window mode, so it keeps running
		// while the window shares the screen.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
		{
			if (mainactivity.isInMultiWindowMode() == false)
			{
				m_PauseState = true;

				mUnityPlayer.pause();
				XigncodeClient.getInstance().onPause();
			}
		}
		else
		{
			m_PauseState = true;
			
			mUnityPlayer.pause();
			XigncodeClient.getInstance().onPause();
		}
	}

	// Resume Unity
	@Override protected void onResume()
	{
		super.onResume();

		// Multi-Window Mode 여부 체크 후 정상적인 분기 처리
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
		{
			// In multi-window mode Unity resumes only if it was paused (by onPause outside that
			// mode or at creation), and the flag is cleared; outside that mode it always resumes.
			if (mainactivity.isInMultiWindowMode())
			{
				if (m_PauseState == true)
				{
					m_PauseState = false;

					mUnityPlayer.resume();
					XigncodeClient.getInstance().onResume();
				}
			}
			else
			{
				mUnityPlayer.resume();
				XigncodeClient.getInstance().onResume();
			}
		}
		else
		{
			mUnityPlayer.resume();
			XigncodeClient.getInstance().onResume();
		}
	}
	
	@Override protected void onStart()
	{
		super.onStart();
		mUnityPlayer.start();
	}

	@Override protected void onStop()
	{
		super.onStop();
		mUnityPlayer.stop();
	}

	// Low Memory Unity
	public void onLowMemory()
	{
		super.onLowMemory();
		mUnityPlayer.lowMemory();
	}

	// Trim Memory Unity
	public void onTrimMemory(int level)
	{
		super.onTrimMemory(level);
		// Only the running-critical level reaches Unity; lighter trim levels go to the superclass
		// alone.
		if (level == TRIM_MEMORY_RUNNING_CRITICAL)
		{
				mUnityPlayer.lowMemory();
		}
	}

	// Notify Unity of the configuration change.
	@Override public void onConfigurationChanged(Configuration newConfig)
	{
		super.onConfigurationChanged(newConfig);
		mUnityPlayer.configurationChanged(newConfig);
	}
	
	protected void onActivityResult(int requestCode, int resultCode, Intent data) 
	{
		super.onActivityResult(requestCode, resultCode, data);

		// Each result goes to the games helper, then to Peppermint when the controller has one,
		// then to the in-app plugin.
		mHelper.onActivityResult(requestCode, resultCode, data);

		if(mHubUnityController != null && mHubUnityController.getPeppermint() != null)
			mHubUnityController.getPeppermint().onActivityResult(requestCode, resultCode, data);

		// Exceptions from the in-app plugin are printed and kept from leaving this callback.
		try {
			InAppUnityPlugin.getInstance().onActivityResult(requestCode, resultCode, data);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// Notify Unity of the focus change.
	@Override public void onWindowFocusChanged(boolean hasFocus)
	{
		super.onWindowFocusChanged(hasFocus);
		mUnityPlayer.windowFocusChanged(hasFocus);
	}
    
	@Override
	public boolean onCreateOptionsMenu(Menu menu) 
	{
		return true;
	}
	
	// Key Events
	@Override public boolean dispatchKeyEvent(KeyEvent event)
	{
		// Repeated-key events go straight to Unity; other keys take normal dispatch, which reaches
		// onKeyDown and onKeyUp below.
		if (event.getAction() == KeyEvent.ACTION_MULTIPLE)
        {
			return mUnityPlayer.injectEvent(event);
        }
		return super.dispatchKeyEvent(event);
	}

	@Override public boolean onKeyUp(int keyCode, KeyEvent event)
	{
		return mUnityPlayer.injectEvent(event);
	}
	
	@Override public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		return mUnityPlayer.injectEvent(event);
	}
	
	// Touch Events
	@Override public boolean onTouchEvent(MotionEvent event)
	{
		return mUnityPlayer.injectEvent(event);
	}

	@Override public boolean onGenericMotionEvent(MotionEvent event)
	{
		return mUnityPlayer.injectEvent(event);
	}
	
    // CheckGameFirstRun
    private void CheckGameFirstRun()
    {
		SharedPreferences prefs = getSharedPreferences(
	            "SaveGameFirstRunState", MODE_PRIVATE);
	    SharedPreferences.Editor prefsEditor = prefs.edit();
	    
	    // With nothing stored the default false means this launch is the first: the field stays
	    // false and true is saved, so the next launch reads true.
	    m_GameFirstRunState = prefs.getBoolean("GameFirstRunState", false);
	    
	    if(m_GameFirstRunState == false)
	    {
	    	prefsEditor.putBoolean("GameFirstRunState", true);
	    	// commit writes synchronously, so the flag is stored before the method returns.
	    	prefsEditor.commit();
	    }
    }
    
    // Send Device Id to Unity
	// 장치id 전달
    public static String  GetUserDeviceID() 
    {
      return m_DeviceId;
    }
    
    public static String  GetMacAddress()
    {
      return m_MacAddress;
    }
    
    public static String  GetDeviceCountry() 
    {
      return m_Country;
    }
    
    public static String  GetDeviceLanguage() 
    {
      return m_Language;
    }
    
    // Get Game First Run
    public static boolean GetGameFirstRunState()
    {
    	return m_GameFirstRunState;
    }

	//진동 On
	public static boolean AndroidVibrateOn(int msg)
	{
		// Vibrates for msg milliseconds using the vibrator fetched in onCreate; the result is
		// always true.
		vibrator.vibrate(msg);
		
		return true;
	}
	
	//진동 Off
	public static boolean AndroidVibrateOff()
	{
		vibrator.cancel();
		
		return true;
	}
    
    //ProgressBar
    public static void ProgressOpenActivity()
    {
		System.out.println("StartActivity Before");
		try
		{
			// Dialogs must be shown on the UI thread; when called from another thread this only
			// posts the work, so the After line can print before the spinner appears.
			mainactivity.runOnUiThread(new Runnable() {
				public void run() {
					// Any spinner already open is cancelled first, so pDialog refers to one
					// spinner at a time.
					if(pDialog != null)
						pDialog.cancel();

					pDialog = ProgressDialog.show(mainactivity, "", "Wait...", true);
					System.out.println("StartActivity ing");
					pDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
					// Not cancelable, so the spinner stays until ProgressCloseActivity runs.
					pDialog.setCancelable(false);
				}
			});
		}
		catch(Exception e)
		{
			e.printStackTrace();
			return;
		}

		System.out.println("StartActivity After");
    }
	
    public static void ProgressCloseActivity()
    {
		System.out.println("CloseActivity Before");
		try
		{		
			mainactivity.runOnUiThread(new Runnable() {
				public void run() {
					// Nothing to close when no spinner is open.
					if(pDialog == null)
						return;
					
					pDialog.cancel();
					pDialog.dismiss();
					// Cleared so a second close hits the null check and returns.
					pDialog = null;
					
					System.out.println("CloseActivity");
				}
			});
		}
		catch(Exception e)
		{
			e.printStackTrace();
			return;
		}
		System.out.println("CloseActivity After");
    }

	public static boolean IsTablet()
	{
		return tabletSize;
	}

	//이미지를 저장할 때 미디어 리플래쉬
	public static boolean SaveJPGProcess(String szPath)
	{
		// Only the system may send ACTION_MEDIA_MOUNTED; the scanner is asked for the saved file.
		MediaScannerConnection.scanFile(mainactivity, new String[] { szPath }, null, null);
		// scanFile works asynchronously, so true comes back before the scan finishes.
		return true;
	}
	
	public static boolean AndroidversionCheck()
	{
		// True on Android M and later, where permissions are granted at run time.
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;
	}

	public static boolean PermissionStorageCheck()
	{
		// A permission check yields only GRANTED or DENIED, so this is true exactly when read
		// access is granted.
		return ContextCompat.checkSelfPermission(mainactivity, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_DENIED;
	}
	
	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
	{		
		// Forwarded only while Peppermint exists and has a dialog; other permission results are
		// dropped.
		if(mHubUnityController.getPeppermint() != null && mHubUnityController.getPeppermint().getDialog() != null)
		mHubUnityController.getPeppermint().onRequestPermissionsResult(requestCode, permissions, grantResults);

	}

	// GameCenter
	public void logIn()
    {
    	mHelper.beginUserInitiatedSignIn();
    }
    
    public void logOut()
    {
    	mHelper.signOut();
    }
    
    public void showAchievements()
    {
    	mHelper.showAchievements();
    }
    
    public void unlockAchievement(final String strAchievementID)
    {
    	mHelper.unlockAchievement(strAchievementID);
    }
    
    public void setAchivementSteps(final String strAchievementID, final int numSteps)
    {
    	mHelper.setAchivementSteps(strAchievementID, numSteps);
    }
    
    public void showLeaderBoard()
    {
    	mHelper.showLeaderBoard();
    }
    
    public void incrementScore(final String strName, final long lScore)
    {
    	mHelper.submitScore(strName, lScore);
    }

    public void incrementEvent(final String strEventID, final int incrementAmount)
    {
    	mHelper.incrementEvent(strEventID, incrementAmount);
    }

    public void showQuests()
    {
    	mHelper.showQuests();
    }
    
    @Override 
    public void onQuestCompleted(Quest quest) 
    {
    	mHelper.onQuestCompleted(quest);
    }
    
    public GameHelper getGameHelper()
    {
    	return mHelper;
    }
    
    public void setApiResultListener(GameHelper.ApiResultListener apiResultListener)
    {
    	mHelper.setApiResultListener(apiResultListener);
    }
    
    public void registerQuestUpdateListener(QuestUpdateListener quListener)
    {
    	mHelper.registerQuestUpdateListener(quListener);
    }
    
    @Override
	public void onSignInFailed() 
    {
    	
    }
    
    public boolean isLogined()
    {
    	return mHelper.isSignedIn();
    }
    
    @Override
	public void onSignInSucceeded() 
    {
    	
    }
    
    public void onApiResult(int param)
	{
       	getGameHelper().debugLog("GameHelper OnApi Result :: " + param );
       	// Codes other than 1 and 2 are only logged; on success this activity is registered for
       	// quest updates before Unity is told.
       	switch(param)
       	{
       	case 1: // login success
       		getGameHelper().registerQuestUpdateListener(this);
            UnityPlayer.UnitySendMessage("C2SModuleManage", "OnGameCenterLoginSuccess", "");
            break;
       	case 2: // login failure
       		UnityPlayer.UnitySendMessage("C2SModuleManage", "OnGameCenterLoginFail", "");
			break;
       	}
	}
    
    public void QuestClear()
    {
    	mHelper.debugLog("Quest Clear MainActivity Call");
    	mHelper.QuestClear(); 
    }
    
   	@Override public void OnHackDetected(int nHackCode, final String szInfo)
    {
    	// Eight uppercase hex digits, compared as text; negative codes show their two's
    	// complement, e.g. -1 gives FFFFFFFF, and 125 gives 0000007D.
    	String szHackCode = String.format("%08X", nHackCode);
    	
    	final String[] szHackMsg = { "비 정상적인 환경에서의 게임 실행이 감지 되었습니다. 모바일 디바이스에서 게임을 설치하여 실행해 주시기 바랍니다. (100)",
    		          				 "게임에 영향을 줄 수 있는 프로그램이 감지 되었습니다. 게임 이외의 프로그램을 종료하고 다시 실행해 주시기 바랍니다. (101)",
    		          				 "게임에 악영향을 줄 수 있는 악성 프로그램이 감지 되었습니다. 게임 이외의 프로그램을 종료하고 다시 실행해 주시기 바랍니다. (102)",
								 	 "게임에 악영향을 줄 수 있는 악성 프로그램이 감지 되었습니다. 게임 이외의 프로그램을 종료하고 다시 실행해 주시기 바랍니다. (103)",
						 			 "게임의 데이터가 손상되었습니다. 마켓에서 다시 다운받아 실행해 주시기 바랍니다. (104)",
								 	 "게임 실행 환경이 변경되었습니다. 불필요한 프로그램을 종료하고 다시 실행해 주시기 바랍니다. (105)",
			 					 	 "게임의 데이터가 손상되었습니다. 마켓에서 다시 다운받아 실행해 주시기 바랍니다. (106)" 	};
    	// Index 6 is the fallback for any code not matched below, including the 125 sent by
    	// ServerCookieError.
    	int nMsgIdx = 6;
    	
    	if (szHackCode.equals("E0191017") == true)
    	{
    		nMsgIdx = 0;
    	}
    	else if (szHackCode.equals("E0191015") == true)
    	{
    		nMsgIdx = 1;
    	}
    	else if (szHackCode.equals("E019100B") == true)
    	{
    		nMsgIdx = 2;
    	}
    	else if (szHackCode.equals("E0191019") == true)
    	{
    		nMsgIdx = 3;
    	}
    	else if (szHackCode.equals("E0191016") == true)
    	{
    		nMsgIdx = 4;
    	}
    	else if (szHackCode.equals("E0191018") == true)
    	{
    		nMsgIdx = 5;
    	}
    	
    	final String szMsg = szHackMsg[nMsgIdx];
    	
      	// The dialog is built on the UI thread; confirming it calls finishAllActivity on
      	// ActivityManager.
      	mainactivity.runOnUiThread(new Runnable() 
      	{
      		public void run()
      		{
            	hackDialog = new AlertDialog.Builder(mainactivity);
            	
              	hackDialog.setTitle("알림")
	              	.setMessage(szMsg)
	              	.setPositiveButton("확인", new DialogInterface.OnClickListener() {
	    				public void onClick(DialogInterface dialog, int which) {
	    					ActivityManager.getInstance().finishAllActivity();
	    				}
	    			})
	    			.show();
      		}
      	});
    }

	public void OnLog(String szLog)
	{
	}
	@Override public int SendPacket(byte[] cPackets)
    {
        return 0;
    } 
    
    @Override protected void onNewIntent(Intent intent)
	{
		super.onNewIntent(intent);
		// Null when the intent carries no URI, which leaves any earlier coupon in place.
		String dat = intent.getDataString();
		
		if (dat != null)
		{
			Uri uri = Uri.parse(dat);
			// getQuery returns the decoded text after '?', e.g. "?code=ABC" gives "code=ABC", or
			// null when there is none.
			strDeepLinkCoupon = uri.getQuery();
			GetAndroidDeepLinkInfo();
		}
	}
	
	public void GetAndroidDeepLinkInfo()
	{
		// Nothing is sent while no query has arrived; calling again later resends the stored
		// coupon.
		if (strDeepLinkCoupon != null)
		{
			UnityPlayer.UnitySendMessage("UIOnOffController", "SendDeepLinkCouponInfoToMercury", strDeepLinkCoupon);
		}
	}
	
	public static void OTASetting()
	{
		OTACertification.startOnUiThread(mainactivity);
	}
	public static void XignCodeUserInfo(String psPIN)
	{
		XigncodeClient.getInstance().setUserInfo("UID:"+psPIN);
	}
	
	public static String GetXignCodeCookie()
	{
		return XigncodeClient.getInstance().getCookie();
	}
		
	public static String GetXignCodeCookie2(String sTag)
	{
		return XigncodeClient.getInstance().getCookie2(sTag);
	} 

	public static void ServerCookieError()
	{
		// Reuses the detection dialog; 125 matches no listed code, so the last message is shown.
		mainactivity.OnHackDetected(125, "Invalid XignCodeCookie");
	}

	//플러리 애널리틱스
	public static void FlurryStart(String strKey)
	{
		if(mainactivity != null)
		{
			// The version is read before init; above 130 verbose logging is enabled, and
			// FlurrySend also uses it to pick its call.
			flurryAgentVersion = FlurryAgent.getAgentVersion();
			FlurryAgent.init(mainactivity, strKey);
			if(flurryAgentVersion > 130)
			{
				FlurryAgent.setLogEnabled(true);
				FlurryAgent.setLogLevel(Log.VERBOSE);
				FlurryAgent.setLogEvents(true);
			}
			FlurryAgent.onStartSession(mainactivity, strKey);
		}
	}

	//이벤트 전송
	public static void FlurrySend(String Event, int DataNum, String[] Data)
	{
		if(mainactivity != null && flurryAgentVersion != 0)
		{
			Map<String, String> eventParams = new HashMap<String, String>();
			// With no pairs nothing is logged.
			if(DataNum == 0) return; //데이터가 반드시 필요함

			// Data holds DataNum value-key pairs, value first: DataNum 2 with
			// {"v1","k1","v2","k2"} gives {k1=v1, k2=v2}; Data needs at least 2*DataNum entries,
			// and a repeated key keeps its last value.
			for(int i = 0; i < DataNum; i++)
			{
				eventParams.put(Data[(i*2)+1], Data[i*2]);
			}

			// Below 130 uses onEvent and 130 and up logEvent, so exactly 130 logs events without
			// the verbose settings from FlurryStart.
			if(flurryAgentVersion < 130)
			{
				FlurryAgent.onEvent(Event, eventParams);
			}
			else
			{
				FlurryAgent.logEvent(Event, eventParams);
			}
		}
	}

	//세션 종료
	public static void FlurryEnd()
	{
		if(mainactivity != null && flurryAgentVersion != 0)
		{
			// Ends the session only if one is active, so a repeated call does nothing more.
			if(FlurryAgent.isSessionActive())
				FlurryAgent.onEndSession(mainactivity);
		}
	}

	//디바이스 온도 지표 측정
	protected static void CallUnityFunc_SetNativeQA()
	{
		try
		{
			// The catch covers only failure to post, such as mainactivity still being null, and
			// then reports false to Unity.
			mainactivity.runOnUiThread(new Runnable() {
				public void run() {

					isQABuild = true;
					SetSensorListener();

					SetBatteryTemperatureListener();

					UnityPlayer.UnitySendMessage("UIOnOffController", "Callback_SetNativeQA", "true");
				}
			});

		}catch(Exception e){

			UnityPlayer.UnitySendMessage("UIOnOffController", "Callback_SetNativeQA", "false");

		}
	}
	
	//기기의 온도 지표 수집 지원 여부
	protected static boolean GetEnableDeviceTemperature_Type1()
	{
		return isEnableDeviceTemperature_Type1;
	}

	//TimeWarp 지표
	protected static String GetDeviceTemperature_X()
	{
		// Returns "0" unless QA mode is on and the ambient sensor was registered; Y and Z follow
		// the same rule.
		if(isQABuild && isEnableDeviceTemperature_Type1)
			return String.valueOf(m_fTemperatureX);
		else
			return "0";
	}

	protected static String GetDeviceTemperature_Y()
	{
		if(isQABuild && isEnableDeviceTemperature_Type1)
			return String.valueOf(m_fTemperatureY);
		else
			return "0";
	}

	protected static String GetDeviceTemperature_Z()
	{
		if(isQABuild && isEnableDeviceTemperature_Type1)
			return String.valueOf(m_fTemperatureZ);
		else
			return "0";
	}

	//CPU 온도수치(리눅스 명령어 사용)
	protected static String GetDeviceTemperature_CPU()
	{
		if(isQABuild == false)
			return "0";
		else
		{
			try
			{
				// When called off the UI thread the read is only posted, so the value returned
				// comes from an earlier read, or 0 before the first.
				mainactivity.runOnUiThread(new Runnable() {
					public void run() {

						try
						{
							// get the CPU temperature
							java.lang.Process process =	Runtime.getRuntime().exec("cat sys/class/thermal/thermal_zone0/temp");
							// Waits for cat to exit before reading its single output line.
							process.waitFor();

							// read the output of "cat..." command

							BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(process.getInputStream()));

							String output = bufferedReader.readLine();
							// Destroying the finished process closes its streams.
							process.destroy();
							// Divides the file value by 1000, e.g. 42000 becomes 42.0; a missing
							// or non-numeric line lands in the catch and stores 0.
							m_fTemperature_CPU = Float.parseFloat(output) / 1000F;
						}
						catch (Exception e)
						{
							e.printStackTrace();
							m_fTemperature_CPU = 0;
						}
					}
				});
			}catch(Exception e){
				m_fTemperature_CPU = 0;
			}

			return String.valueOf(m_fTemperature_CPU);
		}
	}


	//배터리 온도
	protected static String GetDeviceTemperature_Battery()
	{
		// No QA check here; the value stays 0 unless the battery receiver stored one in QA mode.
		return String.valueOf(m_fTemperature_Battery);
	}

	//타입1 센서 리스너
	protected static void SetSensorListener()
	{
		try
		{
			// Type1 support is flagged only when onCreate found the sensor.
			if(myTemperatureSensor != null)
			{
				isEnableDeviceTemperature_Type1 = true;
				mySensorManager.registerListener(myTemperatureSensorListener, myTemperatureSensor, SensorManager.SENSOR_DELAY_NORMAL);
			}
		}catch(Exception e){

			e.printStackTrace();
		}
	}

	//타입1 온도 수치 수집
	private static final SensorEventListener myTemperatureSensorListener = new SensorEventListener()
	{
		@Override
		public void onSensorChanged(SensorEvent event) {
			// Samples are ignored unless QA mode and sensor support are both set.
			if(isQABuild && isEnableDeviceTemperature_Type1)
			{
				if(event.sensor.getType() == Sensor.TYPE_AMBIENT_TEMPERATURE) 		//TYPE_AMBIENT_TEMPERATURE
				{
					// An ambient temperature sensor reports one value; Y and Z only where more come.
					m_fTemperatureX = event.values[0];
					if(event.values.length > 2)
					{
						m_fTemperatureY = event.values[1];
						m_fTemperatureZ = event.values[2];
					}
				}
			}
		}
		@Override
		public void onAccuracyChanged(Sensor sensor, int accuracy)
		{

		}
	};

	//배터리 온도 수치 수집 리스너 등록
	protected static void SetBatteryTemperatureListener()
	{
		try
		{
			// registerReceiver needs the activity instance, so this static entry posts a call to
			// the instance method on the UI thread.
			mainactivity.runOnUiThread(new Runnable() {
				public void run() {

					mainactivity.coreSetBatteryTemperatureListener();

				}});

		}catch(Exception e){

			e.printStackTrace();
		}
	}

	protected void coreSetBatteryTemperatureListener()
	{
		intentBatteryTemperature = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
		// The battery broadcast is sticky, so the current reading arrives soon after registering
		// and again on each change.
		this.registerReceiver(myBroadcastReceiver,  intentBatteryTemperature);
	}

	//배터리온도 수집 동작
	private static BroadcastReceiver myBroadcastReceiver = new BroadcastReceiver()
	{
		@Override
		public void onReceive(Context context, Intent intent)
		{
			// The extra is in tenths of a degree, e.g. 315 becomes 31.5; a missing extra stores 0.
			if(isQABuild)
				m_fTemperature_Battery = intent.getIntExtra("temperature", 0) / 10F;
		}
	};
    
    /**
     * Query text of the latest deep link; null until an intent with data arrives.
     */
    String strDeepLinkCoupon = null;
}
