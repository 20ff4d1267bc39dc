/*
 * Handles every UI-side reaction on the main thread: other threads and views post numbered
 * messages, and each code drives the renderer, the sender, the dialogs or the sliding menu. It
 * reaches them through MainActivity's statics and the owning activity's fields. Message 0 opens a
 * file and loads its pages on a new thread; 1 and 2 show and advance a spinner, and 3 shows page 0
 * and starts the link. Messages 4, 5 and 6 track an incoming file and ask whether to keep it.
 * Messages 11 and 20 do nothing, unknown codes go to Handler's default no-op, and 127 releases the
 * pages and exits the process.
 */
package com.dorrilin.activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.MotionEvent;
import android.widget.Toast;

import com.dorrilin.process.Constants;
import com.dorrilin.process.DeviceConfig;
import com.dorrilin.statusbar.VideoPlayView;

final class MainHandler extends Handler {
	final MainActivity activity;
	MainHandler(MainActivity activity) {
		super();
		this.activity = activity;
	}
	
	@Override
	public final void handleMessage(Message msg) {
		switch (msg.what) {
		case 0:
			// With arg1 0xff, obj is a choice from the project list. Its text serves both as the
			// project title and as the file to open.
			int flag = msg.arg1;
			String url = msg.obj.toString();
			if (flag == 0xff) {
				if (this.activity.projectDialog != null){
					this.activity.projectDialog.dismiss();
					this.activity.projectDialog = null;
					activity.slidingMenu.closeMenu();
				}
				// Only the saved project itself counts as already open.
				if (url.equals(MainActivity.config.projectData.projectTitle))
					break;
				// A new choice is stored and written out under config.storagePath before the file
				// is opened.
				MainActivity.config.projectData.projectTitle = url;
				MainActivity.config.projectData.exportProject(MainActivity.config.storagePath);
			}
			// The layout is cleared and the loading image shown only if openFile succeeds. The
			// pages then load on a new thread, which keeps the main thread free.
			if (MainActivity.controller.openFile(url)) {
				MainActivity.mapLayout.removeAllViews(); 
				MainActivity.controller.loadImage(url);
				new Thread(new LoadPagesRunnable(activity)).start();
			}
			break;
		
		case 1: 
			// Any earlier progress dialog is closed first, so only one is left on screen. arg1
			// becomes the maximum of the new dialog.
			if (this.activity.progressDialog != null) {
				this.activity.progressDialog.dismiss();
				this.activity.progressDialog.cancel();
			}
			this.activity.progressDialog = new ProgressDialog(this.activity);
			this.activity.progressDialog.setCanceledOnTouchOutside(false);
			this.activity.progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			this.activity.progressDialog.setMessage(MainActivity.resources.getString(R.string.sLoadApp));
			this.activity.progressDialog.setMax(msg.arg1);
			if (!this.activity.progressDialog.isShowing()) {
				this.activity.progressDialog.show();
			}
			break;
		case 2:
			// Requires a progress dialog already built by message 1 or 4, because progressDialog
			// is used without a null check.
			this.activity.progressDialog.setProgress(msg.arg1);
			this.activity.progressDialog.show();
			break;
		case 3:
			this.activity.progressDialog.dismiss();
			// The renderer's imageView is removed and page 0 is shown before the link starts.
			MainActivity.mapLayout.removeView(MainActivity.controller.imageView); 
			MainActivity.controller.showPage(0);
			// protoTcp connects a TCP socket; any other wifiAgr value listens for unicast
			// datagrams.
			if (MainActivity.config.wifiAgr == Constants.protoTcp)
				this.activity.sender.connectTcp();
			else
				this.activity.sender.startUnicastListener();
			// The transport tasks send the heartbeat frame once the link is up.
	        break;
	        
		case 4: 
			if (this.activity.progressDialog != null) {
				this.activity.progressDialog.dismiss();
				this.activity.progressDialog.cancel();
			}
			this.activity.progressDialog = new ProgressDialog(this.activity);
			this.activity.progressDialog.setCanceledOnTouchOutside(false);
			// A horizontal bar, so that message 5 can move it toward the maximum given in arg1.
			this.activity.progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
			this.activity.progressDialog.setMessage(MainActivity.resources.getString(R.string.sRevFile));
			this.activity.progressDialog.setMax(msg.arg1);
			if (!this.activity.progressDialog.isShowing()) {
				this.activity.progressDialog.show();
			}
			break;
		case 5: 
			this.activity.progressDialog.setProgress(msg.arg1);
	        break; 
		case 6: 
			this.activity.progressDialog.dismiss();
			// The prompt is built once and reused; later 6 messages only reset its texts and show
			// it again. OK goes to the save listener and Back to the discard listener.
			if (this.activity.promptDialog == null) {
				this.activity.promptDialog = new AlertDialog.Builder(this.activity)
						.setTitle(MainActivity.resources.getString(R.string.sPrompt))
						.setMessage(MainActivity.resources.getString(R.string.sRevFileEnd))
						.setPositiveButton(R.string.btnOk, new SaveUploadClickListener(this.activity))
						.setNegativeButton(R.string.btnBack, new DiscardUploadClickListener(this.activity)).show();
				this.activity.promptDialog.setCanceledOnTouchOutside(false);
			} else {
				this.activity.promptDialog.setTitle(MainActivity.resources.getString(R.string.sPrompt));
				this.activity.promptDialog.setMessage(MainActivity.resources.getString(R.string.sRevFileEnd));
				this.activity.promptDialog.show();
			}
	        break;
		case 7:
			// The whole message is passed on to the renderer's own handleMessage.
			MainActivity.controller.handleMessage(msg);
	        break;
		case 8:
			Toast toast = Toast.makeText(this.activity, (String) msg.obj, Toast.LENGTH_SHORT);
	        // The toast is anchored at the top with a y offset equal to config.screenHeight.
	        toast.setGravity(Gravity.TOP|Gravity.CENTER_HORIZONTAL, 0, MainActivity.config.screenHeight);
	        toast.show();
	        break;
		case 9:
			MainActivity.clearCache();
			// Message 9 disables all controls and message 126 enables them again.
			MainActivity.controller.setAllEnabled(false);
			break;
		case 10:
			// With items loaded, the current page's window is marked shown again. This step is
			// skipped when currentIndex is -1.
			if (MainActivity.config.itemCount != 0) {
				MainActivity.clearState();
				if (MainActivity.controller.currentIndex != -1)
					MainActivity.controller.pageHolders.get(MainActivity.controller.currentIndex).root
							.setWindowShown(true);
			}
			// A settings dialog still set means settings were just closed. The dialog is
			// dismissed, and the project signature is rewritten if config.machineIp no longer
			// matches ipBytes.
			if (this.activity.settingDialog != null) {
				this.activity.settingDialog.dismiss();
				this.activity.settingDialog = null;
				boolean ipChanged = false;
				byte[] newBytes = DeviceConfig.intToBytes(DeviceConfig
						.ipToInt(MainActivity.config.machineIp));
				// The bytes are stored reversed, so newBytes {5, 0, 0, 10} for 10.0.0.5 end up as
				// ipBytes {10, 0, 0, 5}. Any byte differing from the one it replaces sets ipChanged.
				for (int i = 0; i < 4; i++) {
					if (newBytes[i] != MainActivity.config.ipBytes[3 - i]) {
						ipChanged = true;
					}
					MainActivity.config.ipBytes[ 3 - i ] = newBytes[i];
				}
				if (ipChanged) {
					MainActivity.controller.writeSignature(MainActivity.config.projectData.projectTitle);
				}
			}
			// Every message 10 reconnects with the configured transport, whether or not the
			// settings changed.
			if (MainActivity.config.wifiAgr == Constants.protoTcp) {
				this.activity.sender.connectTcp();
			} else {
				this.activity.sender.startUnicastListener();
			}
			break;
		case 11:
		case 20:
			break;
		case 12:
			// arg1 0x01 shows the battery icon and arg2 0x02 shows the wifi icon, so one message
			// can show both.
			if (msg.arg1 == 0x01)
				MainActivity.statusIcons.showBatteryIcon();
			if (msg.arg2 == 0x02)
				MainActivity.statusIcons.showWifiIcon();
			break;
		case 13:
			// Built once and then only re-texted and re-shown. SocketReceiver sends 13 when a TCP
			// link is lost while still running.
			if (this.activity.okDialog == null) {
				this.activity.okDialog = new AlertDialog.Builder(this.activity)
						.setTitle(MainActivity.resources.getString(R.string.sPrompt))
						.setMessage(MainActivity.resources.getString(R.string.sNetNotLink))
						.setPositiveButton(R.string.btnOk, new ReconnectClickListener(this.activity))
						.setNegativeButton(R.string.btnBack, new CancelClickListener(this.activity)).show();
				this.activity.okDialog.setCanceledOnTouchOutside(false);
			} else {
				this.activity.okDialog.setTitle(MainActivity.resources.getString(R.string.sPrompt));
				this.activity.okDialog.setMessage(MainActivity.resources.getString(R.string.sNetNotLink));
				this.activity.okDialog.show();
			}
			break;
		case 14:
			// obj is the payload and arg1 its length. 0x01 goes to sendData unchanged.
			this.activity.sender.sendData(0x01, (byte[]) msg.obj, msg.arg1);
			break;
		case 18:
			this.activity.sender.connectTcp();
			break;
		case 19:
			this.activity.lastActivityTime = System.currentTimeMillis();
			break;
		case 33:
			MainActivity.controller.sendHeartbeat();
			break;
		case 125:
			// Touches are forwarded with the view id in arg1, and each one counts as activity.
			MotionEvent event = (MotionEvent) msg.obj;
			int id = msg.arg1;
			MainActivity.controller.handleTouch(id, event);
			this.activity.lastActivityTime = System.currentTimeMillis();
			break;
		case 126:
			MainActivity.controller.setAllEnabled(true);
			break;
		case 127:
			// Releases every page's player and unregisters any screen receiver it holds.
			// System.exit(0) then ends the process, so onDestroy does not run.
			for (int i = 0; i < MainActivity.controller.pageHolders.size(); i++) {
				VideoPlayView root = MainActivity.controller.pageHolders.get(i).root;
				root.release();
				if (root.screenReceiver != null) {
					this.activity.unregisterReceiver(root.screenReceiver);
				}
			}
			System.exit(0);
			break;
		case 128:
			// Commands are throttled: one is sent only if more than Constants.commandInterval ms
			// have passed since controller.lastTime, and the rest are dropped, not queued. With
			// lastTime 1000 and an interval of 200, a command at 1150 is dropped, and one at 1250
			// is sent and moves lastTime to 1250.
			if ((System.currentTimeMillis() - MainActivity.controller.lastTime) > Constants.commandInterval) {
				MainActivity.controller.lastTime = System.currentTimeMillis();
				MainActivity.controller.sendCommand(msg.arg1, msg.arg2);
			}
			break;
		case 150:
			// SocketReceiver posts arg1 7022, a byte[] in obj and its valid length in arg2.
			// UdpReceiver posts the sender's port, a DatagramPacket and its length. Both reach
			// handleReceived unchanged.
			this.activity.sender.handleReceived(msg.arg1, msg.obj, msg.arg2);
			break;
		case 160:
			// arg1 1 opens the menu and any other value closes it; menuClosed is updated before
			// the call.
			if (msg.arg1 != 1) {
				activity.slidingMenu.menuClosed = true;
				activity.slidingMenu.closeMenu();
			} else {
				activity.slidingMenu.menuClosed = false;
				activity.slidingMenu.openMenu();
			}
			break;
		case 1024:
			// Resets to an empty state: the renderer is marked not ready, the item count is zeroed
			// and the no-application view is shown. An open project list is closed and the menu
			// left open.
			MainActivity.controller.ready = false;
			MainActivity.config.itemCount = 0;
			MainActivity.controller.showNoApplication();
			if (this.activity.projectDialog != null){
				this.activity.projectDialog.dismiss();
				this.activity.projectDialog = null;
                activity.slidingMenu.menuClosed = false;
                activity.slidingMenu.openMenu();
			}
			break;
		default:
	        super.handleMessage(msg);
	        break;
		}
	}

}
