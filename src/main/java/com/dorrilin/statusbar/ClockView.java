package com.dorrilin.statusbar;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Message;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dorrilin.process.DeviceConfig;

import java.sql.Date;
import java.text.SimpleDateFormat;

/**
 * 状态栏显示时钟组件
 */
@SuppressLint("SimpleDateFormat")
public final class ClockView extends TextView{
	/**
	 * Status bar clock, refreshed once a minute by ACTION_TIME_TICK.
	 */
	private Context context;
	private DeviceConfig settings = null;
	public Handler handler = null;
	private BroadcastReceiver timeTickReceiver = new TimeTickReceiver(this);

	/**
	 * 构造函数
	 * @param context 上下文环境
	 * @param settings 系统配置
	 * @param handler 主消息循环
	 * @param parent 所在页面
	 * @param item 配置
	 */
	public ClockView(Context context, DeviceConfig settings, Handler handler,ButtonBackgroundLayout parent, PageItem item) {
		super(context);
		this.context = context;
		this.settings = settings;
		this.handler = handler;
		// The text is set at once because TIME_TICK fires only at the next minute boundary.
		String str = new SimpleDateFormat("HH:mm").format(new Date(System.currentTimeMillis()));
		setText(str);
		setTypeface(settings.typeface);
		setTextScaleX(1.4F);
		setTextColor(item.parameter);
		setTextSize(item.styleLow);
		IntentFilter filter = new IntentFilter();
		filter.addAction(Intent.ACTION_TIME_TICK);
		// Registered in the constructor; unregister() must be called once when the clock is
		// discarded.
		context.registerReceiver(this.timeTickReceiver, filter);
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(item.width,item.height);
		lp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		// item holds screen coordinates and the margins are relative to the parent page, e.g.
		// item.x 300 and parent.data.x 100 give a margin of 200.
		lp.leftMargin = item.x - parent.data.x;
		lp.topMargin = item.y - parent.data.y;
		parent.addView(this, lp);
	}

	/**
	 * 注销状态栏广播监听
	 */
	public void unregister(){
		context.unregisterReceiver(this.timeTickReceiver);
	}

	/**
	 * 与记录时间相差超过10小时时向主消息循环发送消息
	 */
	public void checkTimeSync(){
		// Ten hours is 36,000,000 ms, which fits in an int. Message 20 is sent on every call while
		// the stored time is older than that.
		long ms = 1000*60*60*10;
		if((System.currentTimeMillis()-this.settings.reservedLong)>ms){
			Message msg = new Message();
			msg.what = 20;
			this.handler.sendMessage(msg);
		}
	}
}
