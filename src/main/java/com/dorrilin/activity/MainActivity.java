/*
 * Runs a full-screen, landscape activity that builds the app's shared objects and publishes them
 * in static fields, which MainHandler and the dialogs reach through the class. onCreate sets
 * context and mainHandler first, then builds the config, status icons, page renderer and update
 * sender in that order. It also registers a receiver for screen on, screen off and minute ticks.
 * Later work arrives as messages on MainHandler, which creates, reuses and clears the dialog
 * fields here. onDestroy unregisters that receiver and the status receivers.
 */
package com.dorrilin.activity;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.KeyguardManager;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.PowerManager;
import android.util.Log;
import android.view.Display;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.dorrilin.process.DeviceConfig;
import com.dorrilin.process.PageRenderer;
import com.dorrilin.process.UpdateProcess;
import com.dorrilin.projectlist.ProjectListDialog;
import com.dorrilin.settings.SettingsDialog;
import com.dorrilin.slidingmenu.SlidingMenu;
import com.dorrilin.statusbar.StatusIcons;

@SuppressLint({ "HandlerLeak", "CutPasteId", "ClickableViewAccessibility", "SimpleDateFormat" })
@TargetApi(Build.VERSION_CODES.GINGERBREAD)
public class MainActivity extends Activity {
	
	public static RelativeLayout mapLayout = null; 
	// These statics stay null until onCreate assigns them, and MainHandler reads them through the
	// class rather than an instance.
	public static Context context = null; 
	public static Context rootContext = null; 
	public static DeviceConfig config = null;
	public static Resources resources;
	public static StatusIcons statusIcons = null;
	public static PageRenderer controller = null;
	public static Handler mainHandler = null;
	public static PowerManager.WakeLock wakeLock = null;
	public static WifiManager.WifiLock wifiLock = null;	 
	public static BroadcastReceiver screenReceiver = null; 	 
	
	// Package-visible so MainHandler can build, reuse, dismiss and null these dialogs.
	ProgressDialog progressDialog = null;
	Dialog dialog = null;
	AlertDialog okDialog = null;
	AlertDialog retryDialog = null;
	AlertDialog promptDialog = null;
	private Display display;
	boolean screenOff = false;
    // MainHandler sets this to the current time on message 19 and on every forwarded touch (125).
    long lastActivityTime = 0;
	// MainHandler starts this link over TCP or as a unicast listener, depending on config.wifiAgr.
	public UpdateProcess sender = null;
	ProjectListDialog projectDialog = null;
	SettingsDialog settingDialog;
    SlidingMenu slidingMenu;
    private ImageView projectButton;
    private ImageView settingButton;
    
	// Built during construction, before onCreate runs, so it exists when onCreate copies it into
	// mainHandler.
	public Handler handler = new MainHandler(this);

	// Re-requests landscape when the new configuration is landscape; any other orientation leaves
	// the request made in onCreate.
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		Log.v("SCREEN", "SCREENChange---------------------------");
		super.onConfigurationChanged(newConfig);
		switch (newConfig.orientation) {
			case Configuration.ORIENTATION_LANDSCAPE:
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
				break;
		}
	}

	@SuppressLint({ "InlinedApi", "NewApi" }) 
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// requestWindowFeature has to come before setContentView, or the platform throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		// Disables the keyguard through a KeyguardLock, so the lock screen does not cover the app.
		KeyguardManager km = (KeyguardManager) getSystemService(Context.KEYGUARD_SERVICE);
		KeyguardManager.KeyguardLock kl = km.newKeyguardLock("");
		kl.disableKeyguard();
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		// Later code reads MainActivity.context, so it is assigned first.
		context = this;
		mainHandler = this.handler;
		resources = context.getResources();
		// The content view must be set before findViewById, or mapLayout and the sliding menu
		// lookups return null.
		this.setContentView(R.layout.activity_main);  
		mapLayout = (RelativeLayout) findViewById(R.id.id_mal);
		{
			int currentapiVersion = Build.VERSION.SDK_INT;
			// Above Honeycomb and below KitKat, the raw flag value 8 is set. From KitKat on,
			// sticky immersive mode hides the navigation bar again after a swipe reveals it.
			// Honeycomb and older set no flags.
			if (currentapiVersion > Build.VERSION_CODES.HONEYCOMB && currentapiVersion < Build.VERSION_CODES.KITKAT){
				getWindow().getDecorView().setSystemUiVisibility(8);
	    	}else if(currentapiVersion >= Build.VERSION_CODES.KITKAT){
				getWindow().getDecorView().setSystemUiVisibility(
						View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
			}
		}
		// config is created before statusIcons, controller and sender, which all take it.
		config = new DeviceConfig(this, context);
		// window and typeface are filled in after config is constructed. StatusIcons is built
		// before typeface is set, so it sees typeface unset during construction.
		config.window = getWindow(); 
		statusIcons = new StatusIcons(context, MainActivity.mapLayout, config, mainHandler);
		config.typeface = Typeface.createFromAsset(this.getAssets(),"fonts/arial.ttf");
		this.display = ((WindowManager) getSystemService(WINDOW_SERVICE)).getDefaultDisplay();
		controller = new PageRenderer(context, MainActivity.mapLayout, config, mainHandler, statusIcons);
		// activity and display are set after the renderer is constructed, so they are not
		// available inside its constructor.
		controller.activity = this;
		controller.display = this.display;
		 // TIME_TICK is only delivered to receivers registered at runtime, as this one is.
		 screenReceiver = new ScreenStateReceiver(this);
		 IntentFilter localIntentFilter = new IntentFilter("android.intent.action.SCREEN_ON");
		 localIntentFilter.addAction("android.intent.action.SCREEN_OFF");
		 localIntentFilter.addAction("android.intent.action.TIME_TICK");
		 MainActivity.context.registerReceiver(screenReceiver, localIntentFilter);
		PowerManager powerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);
		// A screen that is already off at start sends no SCREEN_OFF broadcast, so the state is
		// recorded here.
		if (!powerManager.isScreenOn()) {
			this.screenOff = true;
		}

		this.sender = new UpdateProcess(MainActivity.context, mainHandler, config);
		
		//load menu
		slidingMenu=(SlidingMenu) findViewById(R.id.id_menu);
        // The menu starts with the saved project marked as selected.
        slidingMenu.projectSelected = config.projectData.projectTitle;
        
        projectButton =(ImageView) slidingMenu.findViewById(R.id.project);
     	projectButton.setOnTouchListener(touchListener);
     	
     	settingButton =(ImageView) slidingMenu.findViewById(R.id.setting);
     	settingButton.setOnTouchListener(touchListener);
	}
	// Field initializers run before onCreate, so this listener already exists when onCreate
	// attaches it to both menu buttons.
	private View.OnTouchListener touchListener = new MenuTouchListener(this);
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Each status receiver is unregistered only when its image tag in config is nonzero;
		// unregisterReceiver throws IllegalArgumentException for a receiver that is not
		// registered.
		if (config.brImgTag != 0) {
			unregisterReceiver(statusIcons.batteryReceiver);
		}

		if (config.wifiImgTag != 0) {
			unregisterReceiver(statusIcons.wifiReceiver);
		}
			
		 // screenReceiver was registered through context, which is this activity, so this instance
		 // unregisters it.
		 unregisterReceiver(screenReceiver);
	}
/*
 * @see android.app.Activity#onKeyDown(int, android.view.KeyEvent)
 * 捕获手机的回退按钮事件
 */
	@Override
	public boolean onKeyDown(int keycode, KeyEvent event) {
		// The back key never reaches super.onKeyDown and the method returns false. Every other key
		// gets the default handling.
		boolean flag = false;
		switch (keycode) {
			case KeyEvent.KEYCODE_BACK:
				break;
			default:
				flag = super.onKeyDown(keycode, event);
				break;
		}
		return flag;
	}

	// Called by MainHandler on message 10 before the current page's window is restored; does
	// nothing.
	public static void clearState() {
	}
	
	// Called by MainHandler on message 9 before all controls are disabled; does nothing.
	public static void clearCache() {
	}

	@Override
	protected void onResume() {
		super.onResume();
	}
	public void showSettings(){
		// A new dialog is built on every call. MainHandler treats a non-null settingDialog on
		// message 10 as settings just closed, then dismisses it and clears the field.
		settingDialog = new SettingsDialog(context, mainHandler, config);
		settingDialog.show();
	}

	public void showProjectList(){
		// MainHandler closes this dialog and nulls the field on message 0 with flag 0xff and on
		// message 1024.
		projectDialog = new ProjectListDialog(context, mainHandler, config.projectData);
		projectDialog.show();
	}
}
