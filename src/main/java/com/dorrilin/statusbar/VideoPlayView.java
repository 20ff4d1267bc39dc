/*
 * Shows a floating system window that plays a list of local video files in a loop. The constructor
 * only prepares window parameters from the PageItem. setWindowShown(true) attaches the window; on
 * the first show it also creates the surface and MediaPlayer and prepares the first playable file.
 * Hiding pauses, detaches and unregisters the screen receiver. Completion and errors advance to
 * the next file, and onPrepared starts playback. PlayTouchListener and ScreenReceiver toggle and
 * read the playing flag, and release ends the player.
 */
package com.dorrilin.statusbar;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.PixelFormat;
import android.media.MediaPlayer;
import android.os.Handler;
import android.util.Log;
import android.view.Gravity;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.Toast;

import com.dorrilin.process.DeviceConfig;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

/**
 * 本地视频文件播放类
 */
@SuppressLint("ClickableViewAccessibility")
public final class VideoPlayView implements MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener,
			MediaPlayer.OnInfoListener, MediaPlayer.OnPreparedListener, MediaPlayer.OnSeekCompleteListener,
			MediaPlayer.OnVideoSizeChangedListener, SurfaceHolder.Callback, View.OnClickListener {
	
	MediaPlayer mediaPlayer;
	private SurfaceHolder surfaceHolder;
	/**
	 * Index of the next entry to try; playNextVideo advances it past each attempt and wraps it to
	 * 0.
	 */
	private int playIndex;
	public int windowId;
	private String TAG = "MyPlayView";
	public static String ACTION = "com.dorrilin.obj.MyPlayView.Action";
	public ViewGroup rootView;
	private SurfaceView surfaceView;
	DeviceConfig settings = null;
	WindowManager windowManager = null;
	WindowManager.LayoutParams windowParams = null;
	private Context context;
	private ArrayList videoPaths = null;
	public PageItem item = null;
	public int playState = 0;
	/**
	 * Starts true; PlayTouchListener flips it on a tap and ScreenReceiver reads it to decide
	 * whether to resume.
	 */
	boolean playing = true;
	public ScreenReceiver screenReceiver = null;
	// The main handler, which StatusIcons keeps for every status view.
	Handler handler = StatusIcons.handler;
	private View.OnTouchListener touchListener = new PlayTouchListener(this);

	/**
	 * 构造函数
	 * @param context 上下文
	 * @param settings 设置配置
	 * @param item 窗口位置与大小配置
	 * @param windowId 窗口编号
	 * @param videoPaths 视频路径
	 */
	public VideoPlayView(Context context,DeviceConfig settings,PageItem item,int windowId,ArrayList videoPaths) {
		this.context = context;
		this.settings = settings;
		this.item = item;
		this.windowId = windowId;
		this.playState = 0;
		this.videoPaths = videoPaths;
		this.rootView = new FrameLayout(context);
		this.rootView.setOnTouchListener(this.touchListener);
		this.windowManager = (WindowManager) context.getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
		this.windowParams = new WindowManager.LayoutParams();
		// A system alert window floats above other apps. FLAG_NOT_TOUCH_MODAL passes touches
		// outside it to the windows behind, and FLAG_LAYOUT_NO_LIMITS lets it extend past the
		// screen edges.
		this.windowParams.type =  WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;
		this.windowParams.format = PixelFormat.RGBA_8888;
		this.windowParams.flags = WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL | WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS;
		// With left-top gravity, x and y are offsets from the screen's top-left corner, so item.x
		// and item.y place the window directly.
		this.windowParams.gravity = Gravity.LEFT | Gravity.TOP;
		this.windowParams.x=this.item.x;
		this.windowParams.y=this.item.y;
		this.windowParams.width=this.item.width;
		this.windowParams.height=this.item.height;
		// The window is not attached yet, so this call does nothing; the window appears only on a
		// later show.
		this.setWindowShown(false);
	}
	
	/**
	 * 播放下一个视频，文件不存在时跳过
	 */
	private void playNextVideo(){
		// The loop wraps the index and plays the first entry that exists and prepares, e.g. with 3
		// paths and playIndex 3 it plays path 0 and leaves the index at 1. Each entry is tried at
		// most once, and an empty list does nothing.
		int skipped = 0;
		while(this.videoPaths.size() > 0){
			// An index past the end wraps to 0 without counting as a skip.
			if (playIndex + 1 > this.videoPaths.size()){
				playIndex = 0;
				continue;
			}
			// Entries are cast to String, so the list must hold path strings.
			File f = new File((String) this.videoPaths.get(playIndex));
			boolean prepared = false;
			if(f.exists()){
				String path = (String) this.videoPaths.get(playIndex);
				try {
					// reset returns the player to its idle state so a new data source can be set
					// after an earlier file.
					mediaPlayer.reset();
					mediaPlayer.setDataSource(path);
					mediaPlayer.prepare();
					prepared = true;
				} catch (IllegalArgumentException e) {
					// A failure is logged and the entry counts as skipped.
					Log.v(TAG, e.getMessage());
				} catch (IllegalStateException e) {
					Log.v(TAG, e.getMessage());
				} catch (IOException e) {
					Log.v(TAG, e.getMessage());
				}
			}
			playIndex = playIndex + 1;
			if (prepared || ++skipped >= this.videoPaths.size())
				break;
		}
	}
	
	/**
	 * 释放视频播放资源
	 */
	public void release(){
		// Hiding first removes an attached window and its screen receiver; a hidden one is left
		// as it is. Exceptions are swallowed.
		try {
			this.setWindowShown(false);
			// If the window was never shown the player is still null, and the catch ends the
			// method at this call.
			if (this.mediaPlayer.isPlaying())
				this.mediaPlayer.pause();
			this.mediaPlayer.stop();
			// After release the MediaPlayer cannot be used again.
			this.mediaPlayer.release();
		} catch (Exception e) {
		}
	}
	
	/**
	 * 设置显示/隐藏窗口
	 * @param show true:显示 false:隐藏
	 */
	public void setWindowShown(boolean show){
		if(show == false){
			// Hiding acts only while the window is attached, so repeated hides do nothing and the
			// receiver is unregistered once.
			if(rootView.getParent() != null){
				// Only a started player can pause; one that never started stays as it is.
				if (this.mediaPlayer.isPlaying())
					this.mediaPlayer.pause();
				this.windowManager.removeView(rootView);
				context.unregisterReceiver(screenReceiver);
				this.screenReceiver = null;
			}
		}else{
			// The show path runs only when detached, so the window and its receiver are never
			// added twice.
			if(rootView.getParent() == null){
				this.windowManager.addView(this.rootView, this.windowParams);
				// The surface and player are created on the first show only; later shows reuse
				// them and resume with start.
				if (surfaceView == null) {
					surfaceView = new SurfaceView(context);
					// Keeps the video surface above the window's own content.
					surfaceView.setZOrderOnTop(true);
					rootView.addView(surfaceView);
					surfaceHolder = surfaceView.getHolder();
					surfaceHolder.setFormat(PixelFormat.TRANSLUCENT);
					surfaceHolder.addCallback(this);
					// Tells older platform versions that the surface's buffers come from the media
					// player; newer versions set this automatically.
					surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
					mediaPlayer = new MediaPlayer();
					mediaPlayer.setOnCompletionListener(this);
					mediaPlayer.setOnErrorListener(this);
					mediaPlayer.setOnPreparedListener(this);
					mediaPlayer.setOnSeekCompleteListener(this);
					mediaPlayer.setOnVideoSizeChangedListener(this);
					mediaPlayer.setScreenOnWhilePlaying(true);
					// Prepares the first playable file synchronously; the display is attached
					// later, in surfaceCreated.
					playNextVideo();
				} else {
					mediaPlayer.start();
				}
				// A new receiver is created for each show, paired with the unregister in the hide
				// path.
				this.screenReceiver=new ScreenReceiver(this);
				IntentFilter filter = new IntentFilter();
				filter.addAction(Intent.ACTION_SCREEN_OFF);
				filter.addAction(Intent.ACTION_SCREEN_ON);
				this.context.registerReceiver(this.screenReceiver,filter);
			}
		}
	}
	
	@Override
	public void onClick(View view) 
	{
	}

	/**
	 * 当前视频播放完毕，继续播放下一个
	 */
	@Override
	public void onCompletion(MediaPlayer player) {
		Log.v(TAG, "onCompletion Called");
		playNextVideo();
	}

	/**
	 * 播放错误
	 */
	@Override
	public boolean onError(MediaPlayer player, int whatError, int extra) {
		Log.v(TAG, "onError Called");
		// Both branches only log.
		if (whatError == MediaPlayer.MEDIA_ERROR_SERVER_DIED) {
			Log.v(TAG, "Media Error, Server Died " + extra);
		} else if (whatError == MediaPlayer.MEDIA_ERROR_UNKNOWN) {
			Log.v(TAG, "Media Error, Error Unknown " + extra);
		}
		// Returning false makes MediaPlayer call onCompletion, which moves on to the next file.
		return false;
	}

	/**
	 * 消息
	 */
	@Override
	public boolean onInfo(MediaPlayer player, int whatInfo, int extra) 
	{
		if (whatInfo == MediaPlayer.MEDIA_INFO_BAD_INTERLEAVING) {
			Log.v(TAG, "Media Info, Media Info Bad Interleaving " + extra);
		} else if (whatInfo == MediaPlayer.MEDIA_INFO_NOT_SEEKABLE) {
			Log.v(TAG, "Media Info, Media Info Not Seekable " + extra);
		} else if (whatInfo == MediaPlayer.MEDIA_INFO_UNKNOWN) {
			Log.v(TAG, "Media Info, Media Info Unknown " + extra);
		} else if (whatInfo == MediaPlayer.MEDIA_INFO_VIDEO_TRACK_LAGGING) {
			Log.v(TAG, "MediaInfo, Media Info Video Track Lagging " + extra);
		} else if (whatInfo == MediaPlayer.MEDIA_INFO_METADATA_UPDATE) {
			Log.v(TAG, "MediaInfo, Media Info Metadata Update " + extra);
		}
		// Info events are only logged; false reports them as not handled.
		return false;
	}

	/**
	 * 播放就绪
	 */
	@Override
	public void onPrepared(MediaPlayer mediaplayer) {
		Log.v(TAG, "onPrepared Called");
		int w = mediaplayer.getVideoWidth();
		int h = mediaplayer.getVideoHeight();
		// Width or height 0 means no video size is known, as for an audio-only file, so playback
		// does not start and a toast appears instead.
		if ((w != 0) && (h != 0)) {
			mediaplayer.start();
		} else {
			Toast toast = Toast.makeText(this.context, "无法播放该视频...", Toast.LENGTH_SHORT);
			// The y offset of screenHeight pushes the toast down from the top by a full screen
			// height.
			toast.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL,0, this.settings.screenHeight);
			toast.show();
		}
	}

	@Override
	public void onSeekComplete(MediaPlayer player) 
	{
		Log.v(TAG, "onSeekComplete Called");
	}

	/**
	 * 视频大小改变
	 */
	@Override
	public void onVideoSizeChanged(MediaPlayer mp, int width, int height) 
	{
		Log.v(TAG, "onVideoSizeChanged Called");
	}

	@Override
	public void surfaceChanged(SurfaceHolder sh, int format, int width,int height) {
		Log.v(TAG, "surfaceChanged Called");
	}

	@Override
	public void surfaceCreated(SurfaceHolder surfaceholder){
		Log.v(TAG, "suc calles");
		// The player draws into the surface only after this call; any exception from preparing
		// again here is logged and not rethrown.
		mediaPlayer.setDisplay(surfaceholder);
		try {
			mediaPlayer.prepare();
		} catch (IllegalStateException e) {
			Log.v(TAG, e.toString());
		} catch (IOException e) {
			Log.v(TAG, e.toString());
		}
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder surfaceholder) {
		Log.v(TAG, "surfaceDestroyed Called");
	}
}
