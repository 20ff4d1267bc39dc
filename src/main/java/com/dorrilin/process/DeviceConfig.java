/*
 * Collects device-wide settings in one object built from an Activity. The constructor reads the
 * real screen size, picks a storage folder on the first volume path and parses project.xml from it
 * into projectData. It then reads the Wi-Fi IP and loads each setting from the private "user"
 * SharedPreferences, writing a default back whenever a stored value is missing or out of range.
 * The static save and get helpers all use that same file through the static appContext, so the
 * constructor must run before any of them. Static converters move IPv4 text, ints and 4-byte
 * arrays between forms, and setDesignSize with scaleBounds maps design coordinates to screen
 * pixels.
 */
package com.dorrilin.process;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.storage.StorageManager;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.Window;

import com.dorrilin.statusbar.PageItem;
import com.dorrilin.store.XmlProjectStore;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

@SuppressLint("UseValueOf")
public final class DeviceConfig
{
    //整机设备相关信息
	public static Context appContext = null;
	public Activity activity = null;
	public static  int connectTimeout = 15000;
	//数据发送设定	
	public static String defaultDeviceName = "ZENTRIX";
	public static String defaultSsidKey = "WIFI_KEY_PLACEHOLDER";
	public static String defaultSsidEncryMode = "WPA";
	
    private StorageManager storageManager = null;
    /**
     * Reflective handle to StorageManager.getVolumePaths, looked up once in the constructor; it
     * stays null if the method is absent, and getStoragePaths then returns null.
     */
    private Method volumePathsMethod;
    
	public static int reservedA = 0;
	public static int reservedB = 0;
	public static int reservedC = 0;
	
	public long reservedLong;
    public Window window = null;
    public int screenWidth = 0; //屏幕宽度
    public int screenHeight = 0; //屏幕高度
    private int designWidth = 0; //设计宽度
    private int designHeight = 0; //设计高度
    /**
     * Design-to-screen factors set by setDesignSize; they stay 1.0 until it is called, since the
     * constructor only copies the screen size into the design size.
     */
    public float scaleX = 1.0f; //宽度缩放比例
    public float scaleY = 1.0f; //高度缩放比例
    public boolean reservedFlag = false;

    public String machineIp;
    /**
     * Each ...Key field names the SharedPreferences entry that holds the field declared just above
     * it.
     */
    public String machineIpKey = "MachineIp";
	public String deviceName; // 设备名称
	public String deviceNameKey = "DeviceName";
	public String exitPassword; // 退出密码
	public String exitPasswordKey = "ExitPassword";

	/**
	 * Initial value only: the constructor replaces it with the low byte of the stored DeviceType,
	 * falling back to Constants.cmdSetA.
	 */
	public byte deviceType = (byte) 0xB8;
	public String deviceTypeKey = "DeviceType";
	public byte deviceAddr = 0x01; //设备地址
	public String deviceAddrKey = "DeviceAddr";
	public int wifiAgr;
	public String wifiAgrKey = "WifiAgr";
	public int backupUdpPort = 7013;
	/**
	 * Starting values only; the constructor overwrites them from the UdpPort and TcpPort prefs,
	 * which use literal keys rather than ...Key fields.
	 */
	public int udpPort = 7012;
	public int tcpPort = 7022;
	
	public String storagePath; // 当前工程存储路径
	public int wifiOn = 0;
	public String ssidName; // wifi 名称
	public String ssidNameKey = "SSIDName";
	public String ssidKey; // wifi 密码
	public String ssidKeyKey = "SSIDKey";
	public String ssidEncryMode = ""; //wifi热点加密设置
	public String ssidEncryModeKey = "SSIDEncryMode";
	
	public int itemCount = 0;
	public int sodLength = 0;
	public boolean reservedFlagN = true;    

	public Typeface typeface = null;
    public int brImgTag=0;
    public int wifiImgTag=0; 
    public int brWidth,brHeight,brX,brY;
    public int wifiWidth,wifiHeight,wifiX,wifiY;
    /**
     * Pref keys for the two status icons, taken by position: 0 and 1 are the image tags, 2 to 5
     * the br size and position, and 6 to 9 the wifi size and position.
     */
    public String[] keyNames = new String[]{"BrImgTag","WifiImgTag","BrW","BrH","BrX","BrY","WifiW","WifiH","WifiX","WifiY","BrStyle","WifiStyle"};

    public int reservedAd = 0;
    public int reservedAe = 0;
    
	//同时也是选定的当前工程(当前工程的修改应走这里)
	public ProjectExporter projectData = new ProjectExporter();
	public byte[] ipBytes; //网络资源
	public String ipAddress;
	public boolean shortCutEnabled = false;

	public DeviceConfig(Activity mActivity, Context mContext) 
	{
        activity = mActivity;
        appContext = mContext;

        //设计缩放信息
        DisplayMetrics dm = new DisplayMetrics();
        Display display = activity.getWindowManager().getDefaultDisplay();   
        display.getMetrics(dm);
        // getRealMetrics is called reflectively and gives the full display size; if it fails,
        // screenWidth and screenHeight stay 0, because the getMetrics values in dm are copied only
        // after this call succeeds.
        try {
        	Class.forName("android.view.Display")
    				.getMethod("getRealMetrics", DisplayMetrics.class)
    				.invoke(display, dm);
        	screenWidth = dm.widthPixels;
	        screenHeight = dm.heightPixels;
        } catch (Exception e) {
			e.printStackTrace();
		};
		//设计宽度,高度暂时设定为与当前屏幕宽度,高度一样
        designWidth = screenWidth;//设计宽度
        designHeight = screenHeight;//设计高度
        
        //sd path
        storageManager = (StorageManager) appContext.getSystemService(Context.STORAGE_SERVICE);
        try {
        	volumePathsMethod = storageManager.getClass().getMethod("getVolumePaths");
		} catch (NoSuchMethodException e1) {
			e1.printStackTrace();
		}
        String[] sdList = getStoragePaths();        
        if(sdList != null) {
	        Log.d("SD Path", "StorgaeList size: " + sdList.length);
	        // With two or more volumes the first one is still used, exactly as with one.
	        if(sdList.length >= 2) {
	        	storagePath = sdList[0] + "/Dorrilin/StARun/";
	        }
	        else if(sdList.length == 1) {
	        	storagePath = sdList[0] + "/Dorrilin/StARun/";
	        }
	        File file = new File(storagePath);
	        // mkdirs also creates any missing parent folders, so the whole subpath appears in one
	        // call.
	        if (!file.exists())
            {
            	file.mkdirs();
            }         
        }
        
        //工程相关信息
        ProjectExporter exporter = projectData;
        // The storage folder doubles as projectName, the base that MenuItemClickHandler joins with
        // a project name to build that project's folder path.
        String projectPath = exporter.projectName = storagePath;
        try {
        	// A missing project.xml raises FileNotFoundException, which is an IOException, so
        	// projectStore, files and projectTitle keep the values ProjectExporter starts with.
        	FileInputStream stream = new FileInputStream(projectPath + "project.xml");
        	if (stream.getChannel() != null) {
        		exporter.projectStore = new XmlProjectStore();
        		exporter.projectStore.parse(stream);
        		exporter.files = exporter.projectStore.getProjectNames();
        		exporter.projectTitle = exporter.projectStore.getCurrentProject();
        	}
        } catch (IOException e) {
        	e.printStackTrace();
        }

        //网络相关信息,放在程序开始启动处		
		WifiManager wifiManager = (WifiManager) appContext.getSystemService(Context.WIFI_SERVICE); 
		WifiInfo wifiinfo= wifiManager.getConnectionInfo();		
		// WifiInfo.getIpAddress keeps the first octet in the low byte, which intToIp reads first.
		ipAddress = intToIp(wifiinfo.getIpAddress());
	    ipBytes = new byte[4];
	    
        //初始化数据,如果与保存状态不同则以保存状态为准
		wifiAgr = getIntPref(wifiAgrKey);
		if (wifiAgr != Constants.protoUdp && wifiAgr != Constants.protoTcp){
			wifiAgr = Constants.protoUdp;
			saveInt(wifiAgrKey, wifiAgr);
		}
		// saveByte stores the byte as an int and getBytesPref splits it big-endian, so index 3 is
		// the low byte: a stored 1 gives {0,0,0,1}, and index 3 is 1.
		deviceType = getBytesPref(deviceTypeKey)[3];
		if (deviceType != Constants.cmdSetA && deviceType != Constants.cmdSetB) {
			deviceType = Constants.cmdSetA;
			saveByte(deviceTypeKey, deviceType);
		}
		
		deviceAddr = getBytesPref(deviceAddrKey)[3];
		// deviceAddr is a signed byte, so stored values 128 to 255 read back negative and are
		// reset to 1, as 0 is.
		if (deviceAddr <= 0) {
			deviceAddr = 1;
			saveByte(deviceAddrKey, deviceAddr);
		}
		
		machineIp = getStringPref(machineIpKey);
		if(machineIp.length() == 0) {
			machineIp = "192.168.0.192";
			saveString(machineIpKey, machineIp);
		}
		ipBytes = intToBytes(ipToInt(machineIp));
		
		udpPort = getIntPref("UdpPort");
		if(udpPort == 0) {
			udpPort = 7012;
			saveInt("UdpPort", udpPort);
		}
		
		tcpPort = getIntPref("TcpPort");
		if(tcpPort == 0) {
			tcpPort = 7022;
			saveInt("TcpPort", tcpPort);
		}
		
		deviceName = getStringPref(deviceNameKey);
		if(deviceName.length() == 0) {
			deviceName = "ZENTRIX";
			saveString(deviceNameKey, deviceName);
		}
		
		exitPassword = getStringPref(exitPasswordKey);
		if(exitPassword.length() == 0) {
			exitPassword = "12345";
			saveString(exitPasswordKey, exitPassword);
		}
		
		try {
			// If the setting is not found, the exception is logged and wifiOn keeps 0.
			wifiOn = android.provider.Settings.System.getInt(appContext.getContentResolver(),android.provider.Settings.Global.WIFI_ON);
		} catch (Settings.SettingNotFoundException e) {
			e.printStackTrace();
		}
		
		ssidName = getStringPref(ssidNameKey);
		if(ssidName.length() == 0) {
			ssidName = "ZENTRIX";
			saveString(ssidNameKey, ssidName);
		}
		
		ssidKey = getStringPref(ssidKeyKey);
		if(ssidKey.length() == 0) {
			ssidKey = defaultSsidKey;
			saveString(ssidKeyKey, ssidKey);
		}
		
        ssidEncryMode = getStringPref(ssidEncryModeKey);
        if(ssidEncryMode.length() == 0) {
        	ssidEncryMode = defaultSsidEncryMode;
			saveString(ssidEncryModeKey, ssidEncryMode);
        }

        // A missing tag defaults to 1 without being saved, unlike the sizes below; a stored 0 is
        // kept.
        if(hasPref(keyNames[0])) {
	        brImgTag = getIntPref(keyNames[0]);
        }
        else {
	        brImgTag = 1;
        }
         
        brWidth = getIntPref(keyNames[2]);
        if(brWidth <= 0) {
        	brWidth = 38;
        	saveInt(keyNames[2], brWidth);
        }
        brHeight = getIntPref(keyNames[3]);
        if(brHeight <= 0) {
        	brHeight = 38;
        	saveInt(keyNames[3], brHeight);
        }
        // Positions are not range-checked, and absent keys read as 0.
        brX = getIntPref(keyNames[4]);
        brY = getIntPref(keyNames[5]);
        if(hasPref(keyNames[1])) {
	        wifiImgTag = getIntPref(keyNames[1]);
        }
        else {
        	wifiImgTag = 1;
        }
        
        wifiWidth = getIntPref(keyNames[6]);
        if(wifiWidth <= 0) {
        	wifiWidth = 38;
        	saveInt(keyNames[6], wifiWidth);
        }
        wifiHeight = getIntPref(keyNames[7]);
        if(wifiHeight <= 0) {
        	wifiHeight = 38;
        	saveInt(keyNames[7], wifiHeight);
        }
        wifiX = getIntPref(keyNames[8]);
        wifiY = getIntPref(keyNames[9]);
        // Keeps the two icons from overlapping: with no stored positions both are at 0,0, so wifiX
        // becomes 38 and is saved.
        if(wifiX == brX && wifiY == brY) {
        	wifiX = brX + 38;
        	saveInt(keyNames[8], wifiX);
        }
        // Any positive stored value enables shortcuts; an absent key reads as 0 and disables them.
        if(getIntPref("ShortCut") > 0)
        	shortCutEnabled = true;
        else
        	shortCutEnabled = false;
    }

	//ip地址转为int整数
    public static  int ipToInt(String ipStr) {
    	int result = 0;
        String[] split=ipStr.split("[.]");
        int num1=Integer.parseInt(split[3]);
        int num2=Integer.parseInt(split[2]);
        int num3=Integer.parseInt(split[1]);
        int num4=Integer.parseInt(split[0]);
         
        result=(num1<<24)+(num2<<16)+(num3<<8)+num4;
    
        return result;
    }
    
    //byte[]转int
    public static int bytesToInt(byte[] bb) {
        // Big-endian: {0x12,0x34,0x56,0x78} gives 0x12345678, undoing intToBytes; only the first
        // four bytes are read, and a shorter array throws.
        int status = 0;
        int len = 4;
        for (int i = 0; i < len; i++) {
            status += (bb[0 + i] & 0x000000ff) << (8 * (3 - i));
        }
        return status;
    }
   
    //返回字节的十六进制表示
    public static String byteToHex(byte b) {
    	StringBuffer result = new StringBuffer();
    	// For 0xA5, msb is 10 and lsb is 5, so the result is "A5"; masking with 0xf0 first drops
    	// the sign bits of negative bytes.
    	int msb = (b & 0xf0) >> 4;
    	int lsb = b & 0x0f;
    	
    	result.append(hexDigit((byte) msb));
    	result.append(hexDigit((byte) lsb));
    	return result.toString();
    }
    
    //保存配置参数到 shareUtils
    private static void saveByte(String key,byte value) {
    	// The byte is widened to an int with its sign, so 0xB8 is stored as -72, and getBytesPref
    	// still recovers 0xB8 as index 3.
    	SharedPreferences preferences = appContext.getSharedPreferences("user", Context.MODE_PRIVATE);
    	SharedPreferences.Editor editor = preferences.edit();
    	if(key != null) {
	    	editor.putInt(key, value);
	    	editor.commit();
    	}
    }
    //保存配置参数到 shareUtils
    public static void saveInt(String key,int value) {
    	SharedPreferences preferences = appContext.getSharedPreferences("user", Context.MODE_PRIVATE);
    	SharedPreferences.Editor editor = preferences.edit();
    	// commit writes synchronously before returning; a null key writes nothing.
    	if(key != null) {
	    	editor.putInt(key, value);
	    	editor.commit();
    	}
    }
    //保存配置参数到 shareUtils
    public static void saveString(String key,String value) {
    	SharedPreferences preferences = appContext.getSharedPreferences("user", Context.MODE_PRIVATE);
    	SharedPreferences.Editor editor = preferences.edit();
    	if(key != null) {
	    	editor.putString(key, value);
	    	editor.commit();
    	}
    }    
    
    //int转网络
    public static byte[] intToBytes(int status)
    {
    	int len = 4;
    	// Big-endian split: 0x12345678 gives {0x12,0x34,0x56,0x78}.
    	byte[] bb = new byte[len];
        for (int i = 0; i < len; i++) {
            bb[0 + i] = (byte) ((status >> 8 * (3 - i)) & 0xFF);
        }
        return bb;
    }
    
    //获取数字存储代表的外部存储设备路径
    private String[] getStoragePaths() {
    	// Returns null when the method was not found or the reflective call throws. The
    	// constructor then skips all storage setup.
    	String[] paths = null;
		try {
			if (volumePathsMethod != null)
				paths = (String[]) volumePathsMethod.invoke(storageManager);
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (InvocationTargetException e) {
			e.printStackTrace();
		}
    	return paths;
    }

    //工具,辅助byteToHex
    private static char hexDigit(byte halfByte) {
			char ch;
     Byte b = new Byte(halfByte);
			int i = b.intValue();
			// Values from byteToHex are 0 to 15, so the negative branch does not fire for them; 10
			// to 15 map to 'A' to 'F'.
			i = i<0?i+16:i;
			if ((i >= 0) && (i <= 9))
				ch =(char) (i + '0');
			else
				ch = (char) (i - 10 + 'A');
			return ch;
    }
    
    //获取配置参数从 shareUtils
    private static int getIntPref(String key) {
    	SharedPreferences preferences = appContext.getSharedPreferences("user", Context.MODE_PRIVATE);
    	// Missing keys read as 0, which the constructor treats as unset for ports and sizes.
    	return preferences.getInt(key, 0);
    }

	public static String intToIp(int i) {
	   return (i & 0xFF)+"."+((i >> 8 ) & 0xFF)+"."+((i >> 16 ) & 0xFF)+"."+( i >> 24 & 0xFF) ;
	}
    //获取配置参数从 shareUtils
    private static String getStringPref(String key) {
    	SharedPreferences preferences = appContext.getSharedPreferences("user", Context.MODE_PRIVATE);
    	// Missing keys read as an empty string, which the constructor replaces with a default.
    	return preferences.getString(key, "");
    }

    //获取配置参数从 shareUtils
    private static byte[] getBytesPref(String key) {
    	SharedPreferences preferences = appContext.getSharedPreferences("user", Context.MODE_PRIVATE);
    	// A missing key gives {0,0,0,0}.
    	return intToBytes(preferences.getInt(key, 0));
    }

    //获取配置参数从 shareUtils
    private static boolean hasPref(String key) {
    	SharedPreferences preferences = appContext.getSharedPreferences("user", Context.MODE_PRIVATE);
    	// Lets the constructor tell an absent key from a stored 0.
    	return preferences.contains(key);
    }

    //设置设计尺寸
    public final void setDesignSize(int width, int height) {
        designWidth = width;
        designHeight = height;
        // Float division: a screen width of 1920 over a design width of 1280 gives 1.5.
        scaleX = (float) screenWidth/designWidth;
        scaleY = (float) screenHeight/designHeight;
    }
    
    //按当前屏幕比例调整位置,大小尺寸
    public final void scaleBounds(PageItem item) {
    	// Adding 0.5 before the int cast rounds halves up for non-negative values: 33 * 1.5 = 49.5
    	// becomes 50. The item is changed in place, so scaling it twice compounds.
    	item.x = (int) (item.x * scaleX + 0.5);
    	item.y = (int) (item.y * scaleY + 0.5);
    	item.width = (int) (item.width * scaleX + 0.5);
    	item.height = (int) (item.height * scaleY + 0.5);
	}

}
