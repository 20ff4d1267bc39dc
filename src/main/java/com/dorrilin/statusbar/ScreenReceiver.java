/*
 * Pauses the video when the screen turns off and resumes it when the screen turns back on. The
 * screenOff flag makes each transition act once. The playing flag is left untouched, so a video
 * the user paused stays paused.
 */
package com.dorrilin.statusbar;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public final class ScreenReceiver extends BroadcastReceiver 
{
	private boolean screenOff = false;
	final VideoPlayView owner;
	
	public ScreenReceiver(VideoPlayView owner) 
	{
		this.owner = owner;
	}

	@Override
	public final void onReceive(Context context, Intent intent) 
	{
		if(intent.getAction().equals(Intent.ACTION_SCREEN_OFF)){
			if(this.screenOff == false){
				this.screenOff = true;
				boolean paused = owner.playing;
				owner.mediaPlayer.pause();
			}
		}else if(intent.getAction().equals(Intent.ACTION_SCREEN_ON)){
			if(this.screenOff){
				this.screenOff = false;
				if(owner.playing)owner.mediaPlayer.start();
			}
		}
  }
}
