/*
 * Places the battery and WiFi status icons in the main layout at positions from DeviceConfig, and
 * saves new positions after a drag. Static fields hold the battery icon, its last reading, the
 * animation flag and the main handler. BatteryReceiver, BatteryAnimTask, IconTouchListener and
 * VideoPlayView share these fields. The constructor must therefore run before any of them reads
 * the handler. Each icon is shown only when its config tag is nonzero.
 */
package com.dorrilin.statusbar;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.dorrilin.activity.R;
import com.dorrilin.process.DeviceConfig;

@SuppressLint("HandlerLeak")
public final class StatusIcons 
{
	public static ImageView batteryIcon = null;
	/**
	 * batteryLevel holds the scaled percentage, batteryLevelRaw the unscaled reading, and
	 * animFrame the next charging animation frame.
	 */
	public static int batteryStatus,batteryLevel,batteryLevelRaw,animFrame = 0;
	public static boolean animating = false;
	public static Handler handler = null;
	static Runnable animTask = new BatteryAnimTask();
	
	/**
	 * Press state written by IconTouchListener: start point of the current drag step, last dragged
	 * left and top, and press time.
	 */
	int touchStartX;
	int touchStartY;
	int iconLeft;
	int iconTop;
	long touchDownTime;
	Context context = null;
	DeviceConfig settings = null;
	private RelativeLayout layout = null;
	public BroadcastReceiver batteryReceiver = null,wifiReceiver = null;
	public ImageView wifiIcon  = null;
	private View.OnTouchListener iconTouchListener = new IconTouchListener(this);
	
	/**
	 * 构造函数
	 * @param context 上下文环境
	 * @param layout 主窗口容器
	 * @param settings 系统设置
	 * @param handler 主窗口消息循环
	 */
	public StatusIcons(Context context, RelativeLayout layout,DeviceConfig settings,Handler handler) 
	{
		this.context = context;
		this.settings = settings;
		// Stored statically, so the latest instance's handler serves every status view.
		StatusIcons.handler = handler;
		this.layout = layout;
		this.showBatteryIcon();
		this.showWifiIcon();
	}
	
	/**
	 * 将电量百分比换算为电池图标等级（0~6）
	 */
	static int batteryIconLevel(int level)
	{
		// Maps a percentage to one of seven levels: 100 or more gives 6, 81 to 99 gives 5, 61 to
		// 80 gives 4, and so on down to 11 to 20 giving 1; anything else, including negatives,
		// gives 0.
		return (level >= 100) ? 6:(( level>80 && level<100)?5:((level>60 && level<=80) ? 4
				: ((level>40 && level<=60)?3:((level>20 && level<=40)?2:((level>10 && level<=20)?1:0)))));
	}
	
	/**
	 * 显示电池图标
	 */
	public final void showBatteryIcon()
	{
		if(this.settings.brImgTag != 0){
			// The icon is static, so it and its receiver are created once; a later instance only
			// lays out the existing icon and keeps a null batteryReceiver.
			if (batteryIcon == null) {
				batteryIcon = new ImageView(this.context);
				batteryIcon.setTag(1);
				batteryIcon.setOnTouchListener(this.iconTouchListener);
				batteryIcon.setImageResource(R.drawable.status_battery_imglist);
				this.batteryReceiver = new BatteryReceiver(context,batteryIcon);
				IntentFilter filter = new IntentFilter();
				filter.addAction(Intent.ACTION_BATTERY_CHANGED);
				context.registerReceiver(batteryReceiver, filter);
			}
			if (batteryIcon != null) {
				RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(this.settings.brWidth, this.settings.brHeight);
				lp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
				lp.leftMargin=this.settings.brX;
				lp.topMargin=this.settings.brY;
				// Showing again updates the position of an attached icon instead of adding it
				// twice.
				if(batteryIcon.getParent() == null)layout.addView(batteryIcon,lp );
				else batteryIcon.setLayoutParams(lp);
				batteryIcon.bringToFront();
				batteryIcon.setVisibility(View.VISIBLE);
			}
		}
	}
	
	/**
	 * 保存状态栏图标的位置坐标
	 * @param item 图标项目编号（1：电量；2：wifi信号强度）
	 * @param left  左边坐标
	 * @param top 上边坐标
	 */
	public final void saveIconPosition(int item,int left, int top)
	{
		if(item == 1){
			// Each coordinate is written only when it differs from the stored value. keyNames 4
			// and 5 hold the battery position and 8 and 9 the WiFi one; other item numbers change
			// nothing.
			if(left != this.settings.brX){
				this.settings.brX = left;
				this.settings.saveInt(this.settings.keyNames[4], left);
			}
			if(top != this.settings.brY){
				this.settings.brY = top;
				this.settings.saveInt(this.settings.keyNames[5], top);
			}
		}else if(item == 2){
			if(left != this.settings.wifiX){
				this.settings.wifiX = left;
				this.settings.saveInt(this.settings.keyNames[8], left);
			}
			if(top != this.settings.wifiY){
				this.settings.wifiY = top;
				this.settings.saveInt(this.settings.keyNames[9], top);
			}
		}
	}
	
	/**
	 * 显示WiFi图标
	 */
	public final void showWifiIcon()
	{
		if(this.settings.wifiImgTag != 0){
			// Unlike the battery icon, the WiFi icon and its receiver belong to this instance.
			if (this.wifiIcon == null) {
				this.wifiIcon = new ImageView(context);
				this.wifiIcon.setTag(2);
				this.wifiIcon.setOnTouchListener(this.iconTouchListener);
				this.wifiIcon.setImageResource(R.drawable.status_wifi_imglist);
				
				this.wifiReceiver = new WifiReceiver(this,context,this.wifiIcon);
				IntentFilter filter = new IntentFilter();
		        filter.addAction(WifiManager.RSSI_CHANGED_ACTION);
		        filter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
		        filter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
		        context.registerReceiver(this.wifiReceiver, filter);
			}
			if (this.wifiIcon != null) {
				RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(this.settings.wifiWidth, this.settings.wifiHeight);
				lp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
				lp.leftMargin=this.settings.wifiX;
				lp.topMargin=this.settings.wifiY;
				if(this.wifiIcon.getParent() == null)layout.addView(this.wifiIcon,lp );
				else this.wifiIcon.setLayoutParams(lp);
				this.wifiIcon.bringToFront();
				this.wifiIcon.setVisibility(View.VISIBLE);
			}
		}
	}
}
