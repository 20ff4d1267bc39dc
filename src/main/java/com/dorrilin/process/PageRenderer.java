/*
 * Loads a touch-panel project from a binary .sov file, builds Android views for its items, and
 * turns touches and incoming device messages into outgoing command frames and view updates.
 * openFile finds index.sov or iPadindex.sov, where the second one sets byteSwap, and readHeader
 * reads the item table offset, the address bytes, the host key and the design sizes. loadPages
 * must come after a successful openFile, because it reads the item records from that offset and
 * then calls buildViews. Outgoing frames and progress reports are handed to the supplied Handler
 * as Messages. handleMessage finds items by commandId and flips their state bits through
 * propagateState and updateVisibility, which share changedIndexes.
 */
package com.dorrilin.process;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.media.ToneGenerator;
import android.os.Handler;
import android.os.Message;
import android.os.StrictMode;
import android.util.Log;
import android.view.Display;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsoluteLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.dorrilin.statusbar.ButtonBackgroundLayout;
import com.dorrilin.statusbar.CharBuffers;
import com.dorrilin.statusbar.ClockView;
import com.dorrilin.statusbar.KeyButtonView;
import com.dorrilin.statusbar.PageItem;
import com.dorrilin.statusbar.ProgressLayout;
import com.dorrilin.statusbar.StatusIcons;
import com.dorrilin.statusbar.VideoPlayView;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.Timer;

@SuppressLint({ "ClickableViewAccessibility", "NewApi" }) 
public final class PageRenderer
{
	// Static, so every instance shares the double-tap count and the down time of the first tap
	// that handleTap uses.
	static int tapCount = 0;
	static long firstTapTime = 0L;
	static KeyButtonView sharedInstance = null;
	// Opened again for each read of index.sod and closed right after.
	RandomAccessFile indexFile;
	// The .sov file at indexPath; readHeader, loadPages, loadImage and writeSignature each open it
	// again and close it when done.
	RandomAccessFile dataFile;
	private RelativeLayout pageLayout = null;
	Context context = null;
	public DeviceConfig settings = null;
	public StatusIcons statusIcons = null;
	Handler handler = null;
	public CharBuffers buffer = new CharBuffers();
	// Indexed by record position in the .sov and holding itemCount entries once loadPages has run;
	// null before that.
	PageItem[] items = null;
	public ImageView imageView = null;
	public Activity activity;
	// Type 1 pages come first, then the type 32768 sub-layouts; findViewIndex searches this list
	// by item index.
	public ArrayList<ButtonBackgroundLayout> pageViews = new ArrayList<ButtonBackgroundLayout>();
	private ArrayList<KeyButtonView> buttons = new ArrayList<KeyButtonView>();
	private ArrayList<ProgressLayout> sliders = new ArrayList<ProgressLayout>();
	private ArrayList<ClockView> animViews = new ArrayList<ClockView>();
	// One ItemGroup per video item; showPage compares each root's playState with page positions.
	public ArrayList<ItemGroup> pageHolders = new ArrayList<ItemGroup>();
	// dragZone starts at 0 and pendingZone at 4; these values mean no corner sequence is under
	// way.
	private int dragZone = 0;
	private int pendingZone = 4;
	// Filled during one state update in handleMessage with the item indexes whose bits changed, so
	// updateVisibility can run on each of them afterwards.
	ArrayList<Integer> changedIndexes = new ArrayList<Integer>();
	// processedRoots and processedLinks hold the commandIds and groupIds already handled, so the
	// recursion in propagateState visits each only once per message.
	ArrayList<Integer> processedRoots = new ArrayList<Integer>();
	ArrayList<Integer> processedLinks = new ArrayList<Integer>();
	public Object lock = new Object();
	public ToneGenerator toneGenerator = null;
	// Position in pageViews of the page on show; loadPages sets it to -1 so that any page counts
	// as new.
	public int currentPage = 0;
	public int currentIndex = -1;
	private boolean loaded = false;
	public boolean enabled = true;
	public int pageCount = 0;
	public long lastTime = 0L;
	// Set true only at the end of a successful loadPages; handleMessage ignores all messages while
	// it is false.
	public boolean ready = false;
	private boolean flag = false;
	private String indexPath = "";
	private float scaleX = 1.0F;
	private float scaleY = 1.0F;
	Timer timer = null;
	public long port;
	boolean running = false;
	public Display display;
	// toggleTimer fills cachedData with at most 64 bytes when the timer starts, and cachedLength
	// holds how many of them are valid.
	byte[] cachedData = null;
	int cachedLength = 0;
	// True when the project was found as iPadindex.sov; every int read from the .sov then goes
	// through swapBytes.
	private boolean byteSwap = false;
	// The first int of the .sov. Item records start at this offset, and the four header ints sit
	// in the 16 bytes just before it.
	private int dataOffset = 0;

	// touchListener is set on page layouts and on the no-application layout; buttonTouchListener
	// is set only on type 3 buttons.
	private View.OnTouchListener touchListener = new ButtonTouchListener(this);
	private View.OnTouchListener buttonTouchListener = new ItemTouchListener(this);

	// Loads nothing itself. With a project title it posts message 0 carrying the title; without
	// one it shows the no-application screen.
	public PageRenderer(final Context context, RelativeLayout pageLayout, DeviceConfig settings, Handler handler, StatusIcons statusIcons)
	{
		this.context = context;
		this.pageLayout = pageLayout;
		this.settings = settings;
		this.statusIcons = statusIcons;
		this.handler = handler;
		if (this.settings.projectData.projectTitle != null)
		{
			Message message = new Message();
			message.what = 0;
			message.obj = this.settings.projectData.projectTitle;
			this.handler.sendMessage(message);
		}else
		{
			showNoApplication();
		}
	}
	
	// Reads the item's dataRange bytes from index.sod and splits them at each '$'. For example,
	// the bytes a$bc$ give [a, bc]; text after the last '$' is not added. The list is empty when
	// the file is missing or the range is refused.
	private ArrayList loadNames(PageItem paramPageItem)
	{
		ArrayList localArrayList = new ArrayList();
		int i = 10;
		byte[] arrayOfByte = new byte[0];
		try {
			this.indexFile = new RandomAccessFile(this.settings.storagePath + this.settings.projectData.projectTitle + "/index.sod", "r");
		} catch (FileNotFoundException e) {
			
			e.printStackTrace();
			return localArrayList;
		}
		try {
			// Same guard as in sendItemCommand; when it fails, i becomes -1 and the split is
			// skipped.
			if (paramPageItem.dataRange[0] < this.settings.sodLength
					&& rangeFits(paramPageItem.dataRange, this.indexFile.length())) {
				arrayOfByte = new byte[paramPageItem.dataRange[1]];
				this.indexFile.seek(paramPageItem.dataRange[0]);
				// read can return fewer bytes than dataRange[1], so only the first i bytes are
				// scanned.
				i = this.indexFile.read(arrayOfByte);
			} else {
				i = -1;
			}
			this.indexFile.close();
		} catch (IOException e) {
			
			e.printStackTrace();
		}
		
		if (i != -1)
		{
			int j = 0;
			int k = 0;
			for (;;)
			{
				if (k < i)
				{
					// entries are separated by '$'
					if (36 == arrayOfByte[k])
					{
						// Decoded with the platform default charset.
						localArrayList.add(new String(arrayOfByte, j, k - j));
						j = k + 1;
					}
				}
				else
					break;
				k++;
			}
		}
		
		return localArrayList;
	}

	// A state of 1 starts a repeating timer only when none is running. It copies the bytes into
	// cachedData and schedules SendTimerTask with paramInt1 as both delay and period, so 500 means
	// a first run after 500 ms and then one every 500 ms. A state of 0 cancels it. Other states,
	// or 1 while already running, change nothing, so the first cached bytes stay.
	final void toggleTimer(byte paramByte, int paramInt1, byte[] paramArrayOfByte, int paramInt2)
	{
		if ((this.timer == null) && (paramByte == 1))
		{
			this.timer = new Timer();
			if (this.cachedData == null)
				this.cachedData = new byte[64];
			// Longer input is cut to the 64-byte cache, and cachedLength never exceeds 64.
			if (paramInt2 > 64)
				paramInt2 = 64;
			for (int i = 0; i < paramInt2; i++)
			{
				this.cachedData[i] = paramArrayOfByte[i];
			}
			
			this.cachedLength = paramInt2;
			this.running = true;
			
			this.timer.schedule(new SendTimerTask(this), paramInt1, paramInt1);
		}
		if ((this.timer != null) && (paramByte == 0))
		{
			this.timer.cancel();
			this.timer = null;
			this.running = false;
		}
	}

	// Sets or clears bits on every item that shares the source item's commandId, and runs at most
	// once per commandId per message because of processedRoots. Type 3 items use onFlag and other
	// types use visibleFlag. Most changes only go into changedIndexes, but a visibility clear
	// calls updateVisibility at once.
	private void propagateState(int sourceIndex, String text)
	{
		if (!this.processedRoots.contains(Integer.valueOf(this.items[sourceIndex].commandId)))
		{
			processedRoots.add(Integer.valueOf(this.items[sourceIndex].commandId));
			for (int index = 0; index < this.settings.itemCount; index++)
			{
				if (this.items[index].commandId == items[sourceIndex].commandId){
					// Compared by reference, so only the Constants.onText object turns things on;
					// any other string, even an equal one, takes the off path.
					if(text==Constants.onText){
						// Type 3 items keep their on state in the onFlag bit. Other types use
						// visibleFlag for visibility.
						if(this.items[index].type == 3){
							if((items[index].state & Constants.onFlag) == 0){
								items[index].state |= Constants.onFlag;
								if(!(changedIndexes.contains(index))){
									changedIndexes.add(Integer.valueOf(index));
								}
								// A grouped item being switched on handles its ring once per
								// groupId. The walk follows nextInGroup until it comes back to
								// index, so the links must form a cycle through it, and each other
								// member that was on is turned off and, if linked, propagated as
								// off.
								if((items[index].nextInGroup != -1 )&& !(processedLinks.contains(items[index].groupId))){
									processedLinks.add(Integer.valueOf(items[index].groupId));
									if((items[index].state & Constants.onFlag) == 0 ){
										items[index].state |= Constants.onFlag;
										if(!(changedIndexes.contains(index))){
											changedIndexes.add(Integer.valueOf(index));
										}
										if (items[index].linkId != -1){
											propagateState(index,Constants.onText);
										}
									}
									// switch off the other members of the group ring
									int member=items[index].nextInGroup;
									while(member != index){
										if((items[member].state & Constants.onFlag) != 0){
											items[member].state &= ~Constants.onFlag;
											if(!(changedIndexes.contains(member))){
												changedIndexes.add(Integer.valueOf(member));
											}
											if (items[member].linkId != -1){
												propagateState(member,Constants.offText);
											}
										}
										member=items[member].nextInGroup;
									}
								}
							}
						}else{
							if((items[index].state & Constants.visibleFlag) == 0){
								items[index].state |= Constants.visibleFlag;
								if(!(changedIndexes.contains(index))){
									changedIndexes.add(Integer.valueOf(index));
								}
							}
							
						}
					}else{
						if(this.items[index].type == 3){
							if((items[index].state & Constants.onFlag) != 0){
								items[index].state &= ~Constants.onFlag;
								if(!(changedIndexes.contains(index))){
									changedIndexes.add(Integer.valueOf(index));
								}
							}
						}else{
							if((items[index].state & Constants.visibleFlag) != 0){
								items[index].state &= ~Constants.visibleFlag;
								updateVisibility(index);
							}
						}
					}
				}
			}
		}
	}

	// Each call starts a new thread running RendererTask.
	static void startBackgroundTask(PageRenderer renderer)
	{
		new Thread(new RendererTask(renderer)).start();
	}

	// Sends the item's command: a fixed packet when no data range is given,
	// otherwise the raw bytes stored in index.sod.
	static void sendItemCommand(PageRenderer renderer, PageItem item, int[] range, byte state)
	{
		// Defaults to 10, the size of the fixed packet; stays -1 only when the stored range is
		// refused. A commandId of 0 sends nothing at all.
		int length = 10;
		if (item.commandId != 0)
		{
			byte[] arrayOfByte;
			if (range[0] == -1)
			{
				arrayOfByte = new byte[10];
				arrayOfByte[Constants.frameStart] = -6;
				arrayOfByte[Constants.frameType] = renderer.settings.deviceType;
				arrayOfByte[Constants.frameReserved] = 0;
				arrayOfByte[Constants.frameAddr] = renderer.settings.deviceAddr;
				// The command id is split into two bytes: 300 gives a low byte of 44 (300 % 256)
				// and a high byte of 1 (300 / 256). Ids above 65535 lose their upper bits in the
				// byte cast.
				arrayOfByte[Constants.frameCmdLow] = (byte)(item.commandId % 256);
				arrayOfByte[Constants.frameCmdHigh] = (byte)(item.commandId / 256);
				arrayOfByte[Constants.frameValue0] = state;
				arrayOfByte[Constants.frameValue1] = 0;
				arrayOfByte[Constants.frameValue2] = 0;
				arrayOfByte[Constants.frameValue3] = 0;
			}
			else
			{
				arrayOfByte = new byte[0];
				try {
					renderer.indexFile = new RandomAccessFile(renderer.settings.storagePath + renderer.settings.projectData.projectTitle + "/index.sod", "r");
				} catch (FileNotFoundException e) {
					// Without index.sod there are no stored bytes, so nothing is sent.
					e.printStackTrace();
					return;
				}
				try {
					// The stored bytes are read only when the offset is below sodLength and the
					// whole range lies in the file. Otherwise length is -1 and nothing is sent.
					if (range[0] < renderer.settings.sodLength
							&& rangeFits(range, renderer.indexFile.length())) {
						arrayOfByte = new byte[range[1]];
						renderer.indexFile.seek(range[0]);
						length = renderer.indexFile.read(arrayOfByte);
					} else {
						length = -1;
					}
					renderer.indexFile.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			// The bytes are posted as message 14 with their length in arg1.
			if (length != -1)
			{
				Message localMessage = new Message();
				localMessage.what = 14;
				localMessage.arg1 = length;
				localMessage.obj = arrayOfByte;
				renderer.handler.sendMessage(localMessage);
				// Repeat sending is only set up for items that have repeatFlag, are not in a group
				// ring and have neither the single-shot nor the latch option. The state passed
				// along makes 1 start the timer and 0 stop it.
				if ((item.state & Constants.repeatFlag) != 0 && item.nextInGroup == -1
						&& (item.options & Constants.singleShotOption) == 0
						&& (item.options & Constants.latchOption) == 0)
				{
					renderer.toggleTimer(state, item.interval, arrayOfByte, length);
				}
			}
		}
	}

	// A double tap near the top edge sends 160/0, any other tap sends 160/1.
	static void handleTap(PageRenderer renderer, boolean moved, MotionEvent event)
	{
		int y = (int) event.getY();
		if (!moved)
		{
			// y is in the touched view's coordinates. A second tap counts only if its down time is
			// under 500 ms after the first: taps at 1000 and 1400 send 160/0, while taps at 1000
			// and 1600 send nothing. Either way the count resets, so a third tap starts a new
			// pair.
			if (y < 80)
			{
				if (++tapCount == 1)
				{
					firstTapTime = event.getDownTime();
				}
				else if (tapCount == 2)
				{
					if (event.getDownTime() - firstTapTime < 500L)
					{
						Message localMessage = new Message();
						localMessage.what = 160;
						localMessage.arg1 = 0;
						renderer.handler.sendMessage(localMessage);
					}
					tapCount = 0;
				}
			}
			else
			{
				Message localMessage = new Message();
				localMessage.what = 160;
				localMessage.arg1 = 1;
				renderer.handler.sendMessage(localMessage);
				tapCount = 0;
			}
		}
		else
		{
			Message localMessage = new Message();
			localMessage.what = 160;
			localMessage.arg1 = 1;
			renderer.handler.sendMessage(localMessage);
			tapCount = 0;
		}
	}
	
	// Tells whether an offset/length pair lies within a file of the given length.
	private static boolean rangeFits(int[] range, long fileLength)
	{
		// The long cast keeps the sum from overflowing: an offset of 2,000,000,000 plus a length
		// of 500,000,000 would wrap negative as an int and wrongly pass.
		return range[0] >= 0 && range[1] >= 0 && range[0] + (long) range[1] <= fileLength;
	}

	// Reverses the byte order of a 32-bit value.
	private static int swapBytes(int paramInt)
	{
		// Example: 0x11223344 becomes 0x44332211. The mask on the last term drops the sign bits
		// that >> shifts in.
		return paramInt << 24 | 0xFF0000 & paramInt << 8 | 0xFF00 & paramInt >> 8 | 0xFF & paramInt >> 24;
	}
	
	// Sets the text on every type 4 button with the given commandId; type 3 buttons with the same
	// id are left as they are.
	private void setLabelText(int id, String text)
	{
		for (int index = 0; index < this.buttons.size(); index++){
			if(this.buttons.get(index).data.commandId == id){
				if(buttons.get(index).data.type == 4){
					buttons.get(index).setDrawText(text);
					Log.d("Call_SetLabelText", "Call_SetLabelText");
				}
			}
		}
	}
	
	// Returns the last position whose view holds the given item index, or -1 when no view does.
	private int findViewIndex(int itemIndex)
	{
		int i = -1;
		for (int index = 0; index < pageViews.size(); index++){
			if(itemIndex == pageViews.get(index).data.index){
				i = index;
			}
		}
		
		return i;
	}
	
	// Matches on the view id, which buildViews sets to the item index, and returns the first match
	// or -1.
	private int findButtonIndex(int itemIndex)
	{
		for (int index = 0; index < this.buttons.size(); index++){
			if (itemIndex == this.buttons.get(index).getId()){
				return index;
			}
		}
		
		return -1;
	}
	
	// Builds the views in three passes. The first pass makes pages from the leading run of type 1
	// items and stops at the first item of another type, so pages must come first in the file. The
	// second pass nests each type 32768 item inside its parent view. The third pass creates
	// buttons, sliders, clocks and video holders. A parent is found by parentId through
	// findViewIndex, so it has to be built in an earlier pass.
	private void buildViews()
	{
		// pages come first in the item list
		for (int index = 0; index < settings.itemCount && items[index].type == 1; ){
			ButtonBackgroundLayout buttonBackgroundLayout = new ButtonBackgroundLayout(context,settings,items[index]);
			pageViews.add(buttonBackgroundLayout);
			buttonBackgroundLayout.setId(index);
			buttonBackgroundLayout.setOnTouchListener(touchListener);
 			if (0 == (items[index].state & Constants.visibleFlag))
				buttonBackgroundLayout.setVisibility(View.INVISIBLE);
			else{
				buttonBackgroundLayout.setVisibility(View.VISIBLE);
				buttonBackgroundLayout.bringToFront();
			}
			index++;
		}
		
		for (int index = 0; index < settings.itemCount; ){
			if (items[index].type == 32768) {

				ButtonBackgroundLayout buttonBackgroundLayout = 
					new ButtonBackgroundLayout(context, settings, items[index]);

				pageViews.add(buttonBackgroundLayout);
				buttonBackgroundLayout.setId(index);
				buttonBackgroundLayout.setOnTouchListener(touchListener);
				ButtonBackgroundLayout parent = this.pageViews.get(findViewIndex(this.items[index].parentId));
				
				RelativeLayout.LayoutParams layoutParams2 = 
					new RelativeLayout.LayoutParams(this.items[index].width, this.items[index].height);

				layoutParams2.addRule(RelativeLayout.ALIGN_PARENT_TOP);
				// Margins are relative to the parent: an item at x 150 inside a parent at x 100
				// gets a leftMargin of 50.
				layoutParams2.leftMargin = (items[index].x - parent.data.x);
				layoutParams2.topMargin = (items[index].y - parent.data.y);
				parent.addView(buttonBackgroundLayout, layoutParams2);
								
				if (0 == (this.items[index].state & Constants.visibleFlag)) {
					buttonBackgroundLayout.setVisibility(View.INVISIBLE);
				}else{
					buttonBackgroundLayout.setVisibility(View.VISIBLE);
					buttonBackgroundLayout.bringToFront();
				}
				
			}
			index++;
		}
		
		ButtonBackgroundLayout buttonParent = null;
		for (int index = 0; index < settings.itemCount; ){
			// buttonParent is only looked up for types other than 1 and 32768; for those two it
			// keeps the previous value.
			if(items[index].type != 1 && items[index].type != 32768){
				buttonParent = this.pageViews.get(findViewIndex(items[index].parentId));
			}
				
			KeyButtonView buttonViewHolder;
			boolean visible = (this.items[index].state & Constants.visibleFlag) != 0;
			// The visible flag is not applied here to type 3 and type 4 buttons.
			if (items[index].type == 3 || items[index].type == 4){
				 buttonViewHolder = new KeyButtonView(context, settings, buttonParent,
                         items[index]);
				buttons.add(buttonViewHolder);
				buttonViewHolder.setId(index);

				if(items[index].type == 3){
					buttonViewHolder.setTouchListener(buttonTouchListener);
				}

			}else{
				if (items[index].type == 6 || items[index].type == 7){
					
					ProgressLayout progressLayout = new ProgressLayout(context,
							settings, buttonParent, items[index], handler,
							settings.scaleX, settings.scaleY);
					sliders.add(progressLayout);
					progressLayout.setId(index);
					if (!visible) {
						progressLayout.setVisibility(View.INVISIBLE);
					} else {
						progressLayout.setVisibility(View.VISIBLE);
						progressLayout.bringToFront();
						progressLayout.valueText.setVisibility(View.VISIBLE);
						progressLayout.valueText.bringToFront();
					}
				}else if (this.items[index].type == 5){
					
					ClockView clockView = new ClockView(context,settings, handler, buttonParent, items[index]);
					this.animViews.add(clockView);
					clockView.setId(index);
					if (!visible){
						clockView.setVisibility(View.INVISIBLE);
					}else{
						clockView.setVisibility(View.VISIBLE);
						clockView.bringToFront();
					}
				}else if (items[index].type == Constants.videoType){
					ItemGroup itemGroup = new ItemGroup(this);
					// The names from index.sod are given to both the group and its VideoPlayView.
					ArrayList names = loadNames(items[index]);
					itemGroup.items = names;

					itemGroup.root = new VideoPlayView(context, settings, items[index], index,names);
					pageHolders.add(itemGroup);
				}
			}
			index++;
		}
	}
	
	
	
	// Reads the header of the .sov at path: the data offset as the int at byte 0, the address
	// bytes at byte 76, a NUL-terminated key of up to 42 bytes at byte 198, and four ints just
	// before the data offset. It returns false on an IOException or when the item count cannot fit
	// in the file.
	private boolean readHeader(String path)
	{
		try
		{
			this.dataFile = new RandomAccessFile(path, "r");
			this.indexPath = path;
			this.dataFile.seek(0L);
			this.dataOffset = this.dataFile.readInt();
			if (this.byteSwap)
				this.dataOffset = swapBytes(this.dataOffset);
			this.dataFile.seek(76);

			this.dataFile.read(settings.ipBytes);	

			// the stored address bytes are in reverse order
			byte[] array = {settings.ipBytes[3],settings.ipBytes[2],settings.ipBytes[1],settings.ipBytes[0]};

			int machineAddress = DeviceConfig.bytesToInt(array);
			
			this.dataFile.seek(198L);
			byte[] arrayOfByte = new byte[42];
			this.dataFile.read(arrayOfByte);
			int j = 0; 
			// Stops at the first zero byte, or after all 42 bytes if there is none.
			while ((j < arrayOfByte.length)&&(((byte) 0) != arrayOfByte[j]))
			{
				j++;
			}
			
			// The key is replaced only when it is longer than 5 bytes; a shorter one leaves the
			// previous machineIpKey in place.
			if (j > 5)
				this.settings.machineIpKey = new String(arrayOfByte, 0, j, "UTF-8");
			
			// The exact key MachineIp means the address comes from the stored bytes. Any other key
			// is a host name, with an optional :port after it.
			if (!"MachineIp".equals(this.settings.machineIpKey))
			{
				int portSymbolIndex = this.settings.machineIpKey.indexOf(":");
				if (portSymbolIndex != -1)
				{
					// For host:8000 this gives udpPort 8000 and key host. A port that is not a
					// number makes Integer.valueOf throw NumberFormatException, which the
					// IOException handlers here do not catch. Without a colon, udpPort becomes
					// 7012.
					String udpPort = this.settings.machineIpKey.substring(portSymbolIndex + 1);
					this.settings.udpPort = Integer.valueOf(udpPort);
					this.settings.machineIpKey = this.settings.machineIpKey.substring(0, portSymbolIndex);
				}else{
					this.settings.udpPort = 7012;
				}
				 
				try
				{
					// Allows network access on the calling thread so the name lookup is not
					// refused by StrictMode; this policy stays set on that thread afterwards.
					StrictMode.ThreadPolicy localThreadPolicy = new StrictMode.ThreadPolicy.Builder().permitNetwork().build();
					StrictMode.setThreadPolicy(localThreadPolicy);		
					InetAddress localInetAddress = InetAddress.getByName(this.settings.machineIpKey);
					this.settings.machineIp = localInetAddress.getHostAddress();
				} catch (IOException localIOException) {
					
					localIOException.printStackTrace();
					this.settings.machineIp = "192.168.0.192";
				}
			}else
			{
				this.settings.machineIp = DeviceConfig.intToIp(machineAddress);
			}

			int keyOffset = 16;
			// The four ints just before dataOffset are the design width, the design height,
			// sodLength and itemCount, read in that order.
			this.dataFile.seek(this.dataOffset - keyOffset);
			int screenWidth = this.dataFile.readInt();
			if (this.byteSwap)
				screenWidth = swapBytes(screenWidth);
			
			int screenHeight = this.dataFile.readInt();
			if (this.byteSwap)
				screenHeight = swapBytes(screenHeight);

			this.settings.sodLength = this.dataFile.readInt();
			if (this.byteSwap)
				this.settings.sodLength = swapBytes(this.settings.sodLength);
			
			this.settings.itemCount = this.dataFile.readInt();
			if (this.byteSwap)
				this.settings.itemCount = swapBytes(this.settings.itemCount);

			// Each record is 80 bytes. A 10,000-byte file with a dataOffset of 2,000 allows at
			// most (10000 - 2000) / 80 = 100 items, so a count of 101 or a negative one is
			// refused.
			if (this.settings.itemCount < 0
					|| this.settings.itemCount > (this.dataFile.length() - this.dataOffset) / itemRecordSize)
			{
				this.dataFile.close();
				return false;
			}

			// The design size is only stored after the count check has passed.
			this.settings.setDesignSize(screenWidth, screenHeight);
			
			this.dataFile.close();
			
			return true;
			
		} catch (IOException e) {
			e.printStackTrace();
		}
		return false;		
	}
	
	
	// Pages are only ever shown here, never hidden. Type 3 images follow the onFlag bit, and hidden
	// type 3 buttons become invisible.
	private void updateVisibility(int index){

		boolean visible = (this.items[index].state & Constants.visibleFlag) != 0;
		switch (items[index].type){
		// Goes through showPage, which ignores the page already on show.
		case 1:
			if(visible){
				showPage(findViewIndex(index));
			}
			break;
			
		case 3:
			if(visible){
				if( 0 == (items[index].state & Constants.onFlag)){
					buttons.get(findButtonIndex(index)).updateImage(0);
				}else{
					buttons.get(findButtonIndex(index)).updateImage(1);
				}
				
			}else{
				buttons.get(findButtonIndex(index)).setVisibility(View.INVISIBLE);
			}
			break;
		// Type 32768 sub-layouts are shown on top or hidden to match the flag; types not named
		// here are left as they are.
		case 32768:
			if(visible){
				this.pageViews.get(findViewIndex(index)).setVisibility(View.VISIBLE);
				this.pageViews.get(findViewIndex(index)).bringToFront();
			}else{
				this.pageViews.get(findViewIndex(index)).setVisibility(View.INVISIBLE);
			}
		}
		
	}
	
	
	
	// Tears down the previous project first: it interrupts the slider pollers, unregisters the
	// clocks and hides the video windows before emptying the lists. It then reads itemCount
	// records from dataOffset, posting message 1 with the count, message 2 for each item and
	// message 3 when done. It depends on indexPath, dataOffset and itemCount from a successful
	// openFile. On an IOException it posts 1024 and resets ready and itemCount.
	public final void loadPages()
	{
		int i = 0;
		pageViews.clear();
		buttons.clear();
		// Each slider's polling thread ends with the slider.
		for (i = 0; i < sliders.size(); i++)
			sliders.get(i).poller.interrupt();
		sliders.clear();		
		currentPage = -1;
		if (animViews.size() > 0)
		{
			for (i = 0; i < animViews.size(); i++)
				animViews.get(i).unregister();
			animViews.clear();
		}
		
		// Called before pageHolders is cleared, so the old video windows can still be reached and
		// hidden.
		setAllEnabled(false);
		pageHolders.clear();
		items = new PageItem[settings.itemCount];
		Message message = new Message();
		message.what = 1;
		message.arg1 = settings.itemCount;
		this.handler.sendMessage(message);
		
		Message localMessage;
		try
		{
			this.dataFile = new RandomAccessFile(indexPath, "r");
			if (this.dataFile != null)
			{
				
				this.dataFile.seek(this.dataOffset);
				i = 0; 
				while (i < this.settings.itemCount)
				{
					this.items[i] = new PageItem();					
					this.items[i].index = i;
					this.items[i].auxRange = new int[2];					
					this.items[i].dataRange = new int[2];
					this.items[i].objectId = this.dataFile.readInt();
					if (this.byteSwap)
						this.items[i].objectId = swapBytes(this.items[i].objectId);
					int j = this.dataFile.readInt();
					if (this.byteSwap)
						j = swapBytes(j);
					// Two fields packed into one int: the low 16 bits give nextInGroup and the
					// high 16 bits give groupId, both read as signed shorts. For example,
					// 0x0002FFFF gives a nextInGroup of -1 and a groupId of 2.
					this.items[i].nextInGroup = ((short)(j & 0xFFFF));
					this.items[i].groupId = ((short)(j >> 16));
					this.items[i].type = this.dataFile.readInt();
					if (this.byteSwap)
						this.items[i].type = swapBytes(this.items[i].type);
					this.items[i].state = this.dataFile.readInt();
					if (this.byteSwap)
						this.items[i].state = swapBytes(this.items[i].state);
					this.items[i].x = this.dataFile.readInt();
					if (this.byteSwap)
						this.items[i].x = swapBytes(this.items[i].x);
					this.items[i].y = this.dataFile.readInt();
					if (this.byteSwap)
						this.items[i].y = swapBytes(this.items[i].y);
					this.items[i].width = this.dataFile.readInt();
					if (this.byteSwap)
						this.items[i].width = swapBytes(this.items[i].width);
					this.items[i].height = this.dataFile.readInt();
					if (this.byteSwap)
						this.items[i].height = swapBytes(this.items[i].height);
					// Called right after the geometry fields are read, so buildViews later works
					// with the scaled x, y, width and height.
					this.settings.scaleBounds(this.items[i]);
					int k = this.dataFile.readInt();
					if (this.byteSwap)
						k = swapBytes(k);
					// Packed the same way: actionId comes from the low half and linkId from the
					// high half, where -1 means no link.
					this.items[i].actionId = ((short)(k & 0xFFFF));
					this.items[i].linkId = ((short)(k >> 16));
					int m = this.dataFile.readInt();
					if (this.byteSwap)
						m = swapBytes(m);
					this.items[i].styleLow = ((short)(m & 0xFFFF));
					this.items[i].styleHigh = ((short)(m >> 16));
					this.items[i].parentId = this.dataFile.readInt();
					if (this.byteSwap)
						this.items[i].parentId = swapBytes(this.items[i].parentId);
					this.items[i].parameter = this.dataFile.readInt();
					if (this.byteSwap)
						this.items[i].parameter = swapBytes(this.items[i].parameter);
					this.items[i].imageId = this.dataFile.readInt();
					if (this.byteSwap)
						this.items[i].imageId = swapBytes(this.items[i].imageId);
					this.items[i].commandId = this.dataFile.readInt();
					if (this.byteSwap)
						this.items[i].commandId = swapBytes(this.items[i].commandId);
					this.items[i].options = this.dataFile.readInt();
					if (this.byteSwap)
						this.items[i].options = swapBytes(this.items[i].options);
					this.items[i].interval = this.dataFile.readInt();
					if (this.byteSwap)
						this.items[i].interval = swapBytes(this.items[i].interval);
					// The record holds 20 four-byte ints in this fixed order, 80 bytes in all,
					// which matches itemRecordSize.
					this.items[i].auxRange[0] = this.dataFile.readInt();
					if (this.byteSwap)
						this.items[i].auxRange[0] = swapBytes(this.items[i].auxRange[0]);
					this.items[i].auxRange[1] = this.dataFile.readInt();  
					if (this.byteSwap)
						this.items[i].auxRange[1] = swapBytes(this.items[i].auxRange[1]);
					this.items[i].dataRange[0] = this.dataFile.readInt();
					if (this.byteSwap)
						this.items[i].dataRange[0] = swapBytes(this.items[i].dataRange[0]);
					this.items[i].dataRange[1] = this.dataFile.readInt();
					if (this.byteSwap)
						this.items[i].dataRange[1] = swapBytes(this.items[i].dataRange[1]);
					localMessage = new Message();
					localMessage.what = 2;
					localMessage.arg1 = i;
					this.handler.sendMessage(localMessage);
					
					i++;
				}
				// Runs only after all records are read, because parent lookups can point to any
				// item.
				this.buildViews();
				localMessage = new Message();
				localMessage.what = 3;
				localMessage.arg1 = 0;
				this.handler.sendMessage(localMessage);
				this.dataFile.close();
				this.ready = true;
				this.settings.reservedFlag = true;		
				
			}else{
				this.ready = false;
				this.settings.itemCount = 0;
			}
			
		} catch (IOException e) {
			
			e.printStackTrace();
			localMessage = new Message();
			localMessage.what = 1024;
			localMessage.arg1 = 0;			
			this.handler.sendMessage(localMessage);
			this.ready = false;
			this.settings.reservedFlag =false;
			this.settings.itemCount = 0;
		}
		
	}
	
	
	
	// Ignores an index out of range or equal to currentPage. A type 1 page replaces everything in
	// pageLayout at full screen size and is marked selected; any other view is only shown on top.
	// Video holders tied to the old page are hidden, and the last one whose playState equals the
	// new index is shown and becomes currentIndex.
	public final void showPage(int paramInt)
	{
		Log.v("TAG:", "DisplayPage");
		if (paramInt < 0 || paramInt > pageViews.size() - 1 ||paramInt == currentPage){
			return;
		}else{
			
			if (pageViews.get(paramInt).data.type == 1){
				ButtonBackgroundLayout buttonBackgroundLayout = pageViews.get(paramInt);
				pageLayout.removeAllViews();
				pageViews.get(paramInt).setVisibility(View.VISIBLE);
				pageViews.get(paramInt).bringToFront();

				buttonBackgroundLayout.setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN);

				RelativeLayout.LayoutParams localLayoutParams = 
						new RelativeLayout.LayoutParams(settings.screenWidth, settings.screenHeight);
				localLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
 				localLayoutParams.leftMargin = 0;
				localLayoutParams.topMargin = 0;
				pageLayout.addView(buttonBackgroundLayout, localLayoutParams);
				pageViews.get(paramInt).selected = true;

			}else{
				pageViews.get(paramInt).setVisibility(View.VISIBLE);
				pageViews.get(paramInt).bringToFront();
				pageViews.get(paramInt).selected = false;
			}
			
			if (pageHolders.size() > 0){
				int index = -1;
				for (int i = 0; i < pageHolders.size(); i++){
					
					if((pageHolders.get(i).root.playState == currentPage)&&(pageHolders.get(i).root != null)){
							pageHolders.get(i).root.setWindowShown(false);		
					}
					
					if(pageHolders.get(i).root.playState == paramInt){
						index = i;
					}
				}
    			if((index != -1)&&(pageHolders.get(index).root != null)){
    				
    				currentIndex = index;
    				pageHolders.get(index).root.setWindowShown(true);
    			}
			}
    			
			// Updated only after the video loop, which needs the old value to find the windows to
			// hide.
			currentPage = paramInt;
			if (this.settings.brImgTag == 1)
				this.statusIcons.showBatteryIcon();			
			if (this.settings.wifiImgTag == 1)
				this.statusIcons.showWifiIcon();	
		}
	}
	
	

	// Builds the same 10-byte frame as the fixed packet in sendItemCommand. Elements 3, 2 and 1 of
	// intToBytes go into value bytes 0 to 2, and the hex of the frame is logged before it is
	// posted as message 14.
	public final void sendCommand(int iComId, int iComValue)
	{
		byte[] arrayOfByte1 = new byte[10];
		byte[] arrayOfByte2 = DeviceConfig.intToBytes(iComValue);
		
		arrayOfByte1[Constants.frameStart] = -6;
		arrayOfByte1[Constants.frameType] = this.settings.deviceType;
		arrayOfByte1[Constants.frameReserved] = 0;
		arrayOfByte1[Constants.frameAddr] = this.settings.deviceAddr;
		arrayOfByte1[Constants.frameCmdLow] = (byte)(iComId % 256);
		arrayOfByte1[Constants.frameCmdHigh] = (byte)(iComId / 256);
		
		arrayOfByte1[Constants.frameValue0] = arrayOfByte2[3];
		arrayOfByte1[Constants.frameValue1] = arrayOfByte2[2];
		arrayOfByte1[Constants.frameValue2] = arrayOfByte2[1];
		// The top value byte contributes only its low 4 bits, ORed with analogFlag.
		arrayOfByte1[Constants.frameValue3] = (byte)(arrayOfByte2[0] & 0xF | Constants.analogFlag);
		
		int xindex = 0;
		String valueStr = "";
		StringBuilder valueStr1 = new StringBuilder(valueStr);  
		if (arrayOfByte1.length > 0){ 
			while (xindex < arrayOfByte1.length){
				// Masking with 0xFF makes negative bytes print as two digits: -1 gives ff, and 5
				// gives 05 after the leading zero is added.
				String hex = Integer.toHexString(arrayOfByte1[xindex]&0xFF);  
				if (hex.length() < 2){  
					valueStr1.append(0); 
				}  
				valueStr1.append(hex);
				valueStr1.append(" ");
				xindex++;
			}
			valueStr = valueStr1.toString();
		}else{  
			valueStr = null;
		}
		
		String str2 = "SendTouchVal:";
		Log.d(str2, valueStr);
		
		Message localMessage = new Message();
		localMessage.what = 14;
		localMessage.arg1 = 10;
		localMessage.obj = arrayOfByte1;
		
		this.handler.sendMessage(localMessage);
		
	}
	
	
	
	// Posts message 19 for every event; only ACTION_DOWN does more. The corner test uses the
	// item's x and y plus the touch point, with 100-pixel corners, or 200 when screenWidth is
	// 2048.
	public final void handleTouch(int itemIndex, MotionEvent event)
	{

		float eventX = event.getX();
		float eventY = event.getY();
		
		Message localMessage = new Message();
		localMessage.what = 19;
		this.handler.sendMessage(localMessage);
		
		int zone = 0;
		
		switch(event.getAction())  
        {   
            case MotionEvent.ACTION_DOWN:   				                 
            	int x = 0;
            	int y = 0; 
            	if (settings.itemCount > 0){           	
            		x = items[itemIndex].x;
            		y = items[itemIndex].y;
            	}
            	int corner = 100;
            	if (this.settings.screenWidth == 2048)
            		corner *= 2;
            	
            	// corner zones: 1 top left, 2 top right, 3 bottom right
            	if ((x + eventX < corner) && (y + eventY < corner)){
            		zone = 1;
            	}else if ((x + eventX > settings.screenWidth - corner) && (y + eventY < corner)){
            		zone = 2;
            	}else if ((x + eventX > settings.screenWidth - corner) && (y + eventY > settings.screenHeight - corner)){
            		zone = 3;
            	}else{
            		zone = 0;
            	}           	
            	
            	// dragZone tracks the sequence 1-2-3, pendingZone the sequence 3-2-1
            	for (int iVale = 1; iVale <= 2; iVale++){
            		if (iVale == 1){
            			if(zone - dragZone == 1){
            				dragZone = zone;
            			}else{
            				dragZone = 0;
            			}
            		}else if(iVale == 2){
            			if(pendingZone - zone == 1){
            				pendingZone = zone;
            			}else{
            				pendingZone = 4;
            			}
            		}
            	}
            	if (pendingZone == 1){
            		pendingZone = 4;
            		dragZone = 0;
            		this.setAllEnabled(false);
        			Message localMessage1 = new Message();
        			localMessage1.what = 127;
        			handler.sendMessage(localMessage1);
            	}else if (dragZone == 3){
            		dragZone = 0;
            		pendingZone = 4;
        			Message localMessage2 = new Message();
        			localMessage2.what = 9;
        			handler.sendMessage(localMessage2);
            	}
				
                break;   

    		case MotionEvent.ACTION_MOVE: 
    			
    			break;

    		case MotionEvent.ACTION_UP:  

                break;   
        }  	
	}
	
	
	
	// arg1 is a command id, matched against the first item with that commandId; an unknown id is
	// ignored. With no obj, arg2 carries a state or a slider value. With an obj, that obj is a
	// byte array and arg2 is the number of its bytes to use as label text.
	public final void handleMessage(Message paramMessage)
	{	
		
		int i = 0;
		int j = 0;

		if (this.ready)
		{
			int id = paramMessage.arg1;

			for (i = 0; i < settings.itemCount; i++)
			{
				if (items[i].commandId == id)
				{
					break;
				}
			}
			if (i == settings.itemCount)
				i = -1;
			if (i != -1){
				if(paramMessage.obj == null){
					// With no obj, the top byte of arg2 selects the kind of update: stateKind for a
					// state change, analogFlag for a slider value.
					if (((paramMessage.arg2 >> 24) & Constants.kindMask) == Constants.stateKind){
						
						// The source index is listed first so its own view is refreshed even when
						// propagateState changes no bit on it.
						changedIndexes.clear();
						changedIndexes.add(i);
						processedLinks.clear();
						processedRoots.clear();
						// Grouped items ignore an arg2 of 0, so they are only switched off through
						// their ring. A type 1 item with a nonzero arg2 shows its page; with 0 and
						// no link, nothing more happens. Only an arg2 of 1 counts as on.
						if(!((items[i].nextInGroup != -1) && (paramMessage.arg2 == 0))){
							if(items[i].type == 1){
								if(paramMessage.arg2 == 0){
									if(items[i].linkId == -1){
										return;
									}
								}else{
    								showPage(findViewIndex(i));
								}
							}
							
							if(paramMessage.arg2 == 1){
								propagateState(i, Constants.onText);
							}else{
								propagateState(i, Constants.offText);
							}
							
							j = 0;
							while (j < this.changedIndexes.size()){
								updateVisibility(this.changedIndexes.get(j));
								j++;
							}
						}
					}else{
						if (((paramMessage.arg2 >> 24) & Constants.kindMask) == Constants.analogFlag){
							// Keeps the low 28 bits as thousandths: 750 becomes 0.75 and 2500
							// becomes 2.5. The value goes to every slider with this commandId.
							int thousandths = paramMessage.arg2 & 0xFFFFFFF;
							while (j < this.sliders.size()){
								if(this.sliders.get(j).item.commandId == id){
									this.sliders.get(j).frontView.setProgressByValue(thousandths / 1000.0F);
									this.sliders.get(j).frontView.updateProgressText();
								}
								 j++;
							}
						}
					}
					
				}else{
					String str = "str:";
					String str1 = "str++++++++++++++++++++";
					Log.d(str, str1);
					Log.d("长度", Integer.toString(paramMessage.arg2));
					str = "str:";
					str1 = "objTyte Is Label";
					Log.d(str, str1);
					
					int iLen = paramMessage.arg2;
					
					if(iLen > 0){
						str = "str:";
						str1 = "nLen > 0";
						Log.d(str, str1);
						
						byte[] priVal = new byte[iLen];
						byte[] recVal = (byte[]) paramMessage.obj;
						// arg2 must not exceed the array's length, or arraycopy throws; the text
						// is decoded with the platform default charset.
						System.arraycopy(recVal, 0, priVal, 0, iLen);
						String strValue = new String(priVal);
						
						str = "RecvString:";
						Log.d(str, strValue);
						
						setLabelText(id, strValue);
					}
				}
				
			}
			
		}
	}

	// Shows or hides the window of each video holder; does nothing when there are none.
	public final void setAllEnabled(boolean paramBoolean)
	{
		
		if (this.pageHolders.size() > 0){
			for (int i = 0; i < this.pageHolders.size(); i++) {
				 this.pageHolders.get(i).root.setWindowShown(paramBoolean);
				
			}
		}
		
	}
	
	// Writes settings.ipBytes at byte 76 of the project's .sov, where readHeader reads them. It
	// uses iPadindex.sov if index.sov is missing and sets byteSwap to match. It returns false when
	// neither file exists or on an IOException.
	public final boolean writeSignature(String paramString)
	{
		boolean bool = false;
		try
		{
			this.byteSwap = false;			
			String str = this.settings.storagePath + paramString + "/index.sov";
            File file = new File(str);
              
            if (!file.exists()){                
                str = this.settings.storagePath + paramString + "/iPadindex.sov";
                file = new File(str);
               
                if(file.exists()){
                	this.byteSwap = true;
                }else{
                    return bool;
                }
            }
            this.dataFile = new RandomAccessFile(str, "rw");
			this.dataFile.seek(76);
			this.dataFile.write(this.settings.ipBytes);
			this.dataFile.close();
			
			bool = true;
			
		} catch (IOException localIOException) {
			
			localIOException.printStackTrace();
		}
		
		return bool;
		
	}
	
	// Clears the page area, tags it 0, attaches touchListener and shows the no-application
	// background, then redraws the status icons chosen by the tags.
	@SuppressLint("NewApi")
	public final void showNoApplication()
	{
		this.pageLayout.removeAllViews();
		this.pageLayout.setTag(0);
		this.pageLayout.setOnTouchListener(touchListener); 
		
		this.pageLayout.setBackgroundResource(com.dorrilin.activity.R.drawable.noapplication);
		
		if (this.settings.brImgTag == 1)
			this.statusIcons.showBatteryIcon();
		
		if (this.settings.wifiImgTag == 1)
			this.statusIcons.showWifiIcon();
			
	}
	
	
	// Resets ready, reservedFlag and byteSwap before looking for the file. A missing file or a
	// refused header posts message 1024 with arg1 0 and returns false. Success means only the
	// header is read; loadPages still has to be called.
	public final boolean openFile(String paramString)
	{
		
		this.ready = false;
		this.settings.reservedFlag = false;
		this.byteSwap = false;
		String str = settings.storagePath + paramString + "/index.sov";
		
		File localFile = new File(str);
		if (!localFile.exists())
		{
			str = this.settings.storagePath + paramString + "/iPadindex.sov";
			localFile = new File(str);
			if (!localFile.exists())
			{
				Message localMessage2 = new Message();
				localMessage2.what = 1024;
				localMessage2.arg1 = 0;
				this.handler.sendMessage(localMessage2);				
				return false;
			}
			this.byteSwap = true;
		}
		if(readHeader(str) != true){
			Message localMessage1 = new Message();
			localMessage1.what = 1024;
			localMessage1.arg1 = 0;
			this.handler.sendMessage(localMessage1);
			this.ready = false;
			this.settings.itemCount = 0;
			return false;
		}
		return true;
		
	}

	// A fixed 10-byte frame with constant command bytes and zero value bytes, posted as message 14
	// like the other frames.
	public final void sendHeartbeat()
	{
		byte[] arrayOfByte = new byte[10];
		arrayOfByte[Constants.frameStart] = -6;
		arrayOfByte[Constants.frameType] = settings.deviceType;
		arrayOfByte[Constants.frameReserved] = 0;
		arrayOfByte[Constants.frameAddr] = settings.deviceAddr;
		arrayOfByte[Constants.frameCmdLow] = 97;
		arrayOfByte[Constants.frameCmdHigh] = -22;
		arrayOfByte[Constants.frameValue0] = 0;
		arrayOfByte[Constants.frameValue1] = 0;
		arrayOfByte[Constants.frameValue2] = 0;
		arrayOfByte[Constants.frameValue3] = 0;
		Message localMessage1 = new Message();
		localMessage1.what = 14;
		localMessage1.arg1 = 10;
		localMessage1.obj = arrayOfByte;
		this.handler.sendMessage(localMessage1);
	}
	
	// Reads the imageId of the first item record, which sits at dataOffset + 48, using the
	// indexPath from the last readHeader. On an IOException the id keeps the PageItem default. For
	// id 7 the candidate files end in /07.png and then /17.png. When one decodes, it replaces the
	// page area with a full-screen ImageView.
	public final void loadImage(String paramString){
		PageItem localObject = new PageItem();
		try
		{
			this.dataFile = new RandomAccessFile(this.indexPath, "r");
			this.dataFile.seek(0L);
			
			int i1 = this.dataFile.readInt();
			if (this.byteSwap)
				i1 = swapBytes(i1);
			
			this.dataFile.seek(i1 + imageIdOffset);
			localObject =new PageItem();
			localObject.imageId = this.dataFile.readInt();
			if (this.byteSwap)
				localObject.imageId = swapBytes(localObject.imageId);
			
			this.dataFile.close();
		} catch (IOException localIOException) {
			
			localIOException.printStackTrace();
		}
		
		// "/0" is tried before "/1" between the name and the imageId.
		String str = this.settings.storagePath + paramString + "/0" + String.valueOf(localObject.imageId) + ".png";
		File localFile = new File(str);
		if (!localFile.exists())
		{
			str = this.settings.storagePath + paramString + "/1" + String.valueOf(localObject.imageId) + ".png";
			localFile = new File(str);
			
		}
		if (localFile.exists())
		{
			Drawable localDrawable = Drawable.createFromPath(str);
			if (localDrawable != null)
			{
				this.imageView = new ImageView(this.context);
				this.imageView.setImageDrawable(localDrawable); 
				this.pageLayout.removeAllViews();
				AbsoluteLayout.LayoutParams localLayoutParams = new AbsoluteLayout.LayoutParams(this.settings.screenWidth, this.settings.screenHeight, 0, 0);
				this.pageLayout.addView(this.imageView, localLayoutParams);
			}				
		}
	}
	// Byte offset of imageId inside an item record: 12 ints of 4 bytes come before it.
	private static final int imageIdOffset= 48;
	// Bytes per item record: 20 ints of 4 bytes each, as read by loadPages.
	private static final int itemRecordSize = 80;
	
	
}
