/*
 * Application subclass that runs once per process to set up the local database layer, the IM
 * helper, the audio/video control object, the image loader, the speech utility and the video
 * recorder, then exposes itself through a static instance. Most other members are thin getters and
 * setters over one private SharedPreferences file, which onCreate opens and holds statically, so
 * every static setting accessor depends on onCreate having run first. Each setter writes with
 * commit, so the value is on disk when the call returns. A few helpers query the package manager
 * and the Wi-Fi service.
 */
package com.drademex;

import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Environment;
import android.util.Log;

import com.iflytek.cloud.SpeechUtility;
import com.selradex.QavsdkControl;
import com.nostra13.universalimageloader.cache.memory.impl.UsingFreqLimitedMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.core.download.BaseImageDownloader;
import com.drademex.activity.BaseActivity;
import com.drademex.util.Foreground;
import com.yixia.camera.VCamera;
import com.yixia.camera.util.DeviceUtils;

import java.io.File;
import java.util.List;
import java.util.Map;

import org.litepal.LitePalApplication;

public class RmApplication extends LitePalApplication {

    /**
     * Process-wide static flag starting false; it is not persisted, so it resets whenever the
     * process restarts.
     */
    public static boolean IsMonitor = false;
    /**
     * Not persisted; starts at 0 on each process start.
     */
    public static int hasCreateRoom = 0;//是否创建了房间
    /**
     * Public key constant for callers to pass to the generic typed setting accessors.
     */
    public static final String FirstInstall = "firstinstall";

    /**
     * Name of the single private preferences file behind every getter and setter here.
     */
    private static final String SHARED_PREFERENCES_NAME = "com.rm.data";
    /**
     * Static so the static accessors can reach it; it is null until onCreate assigns it, and any
     * accessor called earlier throws NullPointerException.
     */
    private static SharedPreferences mPreferences;

    /**
     * Created with the application object; its init call in onCreate registers the IM connection
     * listener, and isClientStart reports its connection flag.
     */
    private SDKHelper helper = new SDKHelper();
    private static RmApplication instance;



    /**
     * Built in onCreate and rebuilt on demand by getMulQavsdkControl if it is ever null.
     */
    private QavsdkControl mulQavsdkControl = null;

    /**
     * Returns null until onCreate reaches its assignment after the SDK and image loader setup, so
     * code run from those earlier steps cannot rely on it.
     */
    public static RmApplication getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        LitePalApplication.initialize(this);

        // Opened before the SDK setup below, so later steps can already read settings.
        mPreferences = RmApplication.this.getSharedPreferences(
                SHARED_PREFERENCES_NAME, MODE_PRIVATE);
        Foreground.init(this);
        helper.init(this);//构造im核心成员
        mulQavsdkControl = new QavsdkControl(this);
        initImageLoader();
        // Assigned only after the setup above, so getInstance stays null while those steps run.
        instance = this;

        // Builds the speech SDK parameter string by joining "appid=" with the id literal and
        // registers it; FucUtil later reaches this utility through SpeechUtility.getUtility().
        SpeechUtility.createUtility(RmApplication.this, "appid=" + "YOUR_IFLYTEK_APPID");

        // External storage root; every branch below appends a drademex/sendvideo folder to it.
        File dcim = Environment.getExternalStorageDirectory();
        // On ZTE devices the path depends on whether the storage root exists: existing gives
        // /drademex/sendvideo/, missing gives /drademex/sendvideo/cache/; other devices always get
        // /drademex/sendvideo/. The path and debug mode are set before VCamera.initialize runs.
        if (DeviceUtils.isZte()) {
            if (dcim.exists()) {
                VCamera.setVideoCachePath(dcim + "/drademex/sendvideo/");
            } else {
                VCamera.setVideoCachePath(dcim + "/drademex/sendvideo/cache/");
            }
        } else {
            VCamera.setVideoCachePath(dcim + "/drademex/sendvideo/");
        }

        // 开启log输出,ffmpeg输出到logcat
        VCamera.setDebugMode(BuildConfig.DEBUG);
        // 初始化拍摄SDK，必须
        VCamera.initialize(this);
    }

    /**
     * Configures the global ImageLoader singleton, which must happen before any image display
     * call; onCreate does so. Decoded images in memory are capped at 480x800, four worker threads
     * run at priority 3 (NORM_PRIORITY 5 minus 2), the memory cache drops least frequently used
     * entries within 2 * 1024 * 1024 = 2097152 bytes, only one size per image is cached, the
     * newest queued task runs first (LIFO), and downloads use a 5000 ms connect and 30000 ms read
     * timeout.
     */
    @SuppressWarnings("deprecation")
    public void initImageLoader() {
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(this)
                .memoryCacheExtraOptions(480, 800)
                .threadPoolSize(4)
                .threadPriority(Thread.NORM_PRIORITY - 2)
                .denyCacheImageMultipleSizesInMemory()
                .memoryCache(new UsingFreqLimitedMemoryCache(2 * 1024 * 1024))
                .memoryCacheSize(2 * 1024 * 1024)
                .tasksProcessingOrder(QueueProcessingType.LIFO)
                .defaultDisplayImageOptions(DisplayImageOptions.createSimple())
                .imageDownloader(new BaseImageDownloader(this, 5 * 1000, 30 * 1000))
                .writeDebugLogs() // Remove for release app
                .build();
        ImageLoader.getInstance().init(config);
    }

    /**
     * Lazily recreates the control object when the field is null, so callers receive a non-null
     * instance.
     */
    public QavsdkControl getMulQavsdkControl() {
        if (mulQavsdkControl == null) {
            mulQavsdkControl = new QavsdkControl(this);
        }
        return mulQavsdkControl;
    }

    /**
     * Delegates to the helper's connection flag, which starts true and is flipped by the IM
     * connect and disconnect callbacks.
     */
    public boolean isClientStart() {
        return helper.getClientStarted();
    }

    /**
     * Looks up this app's own package info; if the lookup throws NameNotFoundException the stack
     * trace is printed and null is returned.
     */
    public String getVersionName() {
        PackageManager packageManager = getPackageManager();
        PackageInfo packInfo = null;
        String version = null;
        try {
            packInfo = packageManager.getPackageInfo(getPackageName(), 0);
            version = packInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return version;
    }

    /**
     * Same lookup as getVersionName, but a failed lookup yields 0.
     */
    public int getVersionCode() {
        PackageManager packageManager = getPackageManager();
        PackageInfo packInfo = null;
        int version = 0;
        try {
            packInfo = packageManager.getPackageInfo(getPackageName(), 0);
            version = packInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return version;
    }

    /**
     * Reads the MAC address from the Wi-Fi service's current connection info.
     */
    public String getMacAddress() {
        WifiManager wifi = (WifiManager) getSystemService(WIFI_SERVICE);
        WifiInfo info = wifi.getConnectionInfo();
        return info.getMacAddress();
    }

    /**
     * Falls back to "family" only when the key is absent; after removeUserData stores an empty
     * string, this returns "" rather than "family".
     */
    public String getUserrole() {
        return mPreferences.getString("userrole", "family");
    }

    public void setUserrole(String userrole) {
        SharedPreferences.Editor editor = mPreferences.edit();
        editor.putString("userrole", userrole);
        editor.commit();
    }

    public String getUsericon() {
        return mPreferences.getString("usericon", "");
    }

    public String getUserSig() {
        return mPreferences.getString("userSig", "");
    }

    public void setUserSig(String sig) {
        SharedPreferences.Editor editor = mPreferences.edit();
        editor.putString("userSig", sig);
        editor.commit();
    }

    public void setUsericon(String usericon) {
        SharedPreferences.Editor editor = mPreferences.edit();
        editor.putString("usericon", usericon);
        editor.commit();
    }

    /**
     * Logs the stored value under the "sql" tag on every read.
     */
    public String getChildname() {
        String ret = mPreferences.getString("childname", "");
        Log.i("sql", "取小孩的名字 ===" + ret);
        return ret;
    }

    /**
     * Trims before storing, so " abc " is saved as "abc"; a null argument throws
     * NullPointerException at trim.
     */
    public void setChildname(String childname) {
        Log.i("sql", "存小孩的名字 ===" + childname);
        SharedPreferences.Editor editor = mPreferences.edit();
        editor.putString("childname", childname.trim());
        editor.commit();
    }

    /**
     * Defaults to the literal "男" when nothing is stored.
     */
    public String getChildSex() {
        return mPreferences.getString("childsex", "男");
    }

    public void setChildSex(String childsex) {
        SharedPreferences.Editor editor = mPreferences.edit();
        editor.putString("childsex", childsex);
        editor.commit();
    }

    /**
     * Age is kept as a string, defaulting to "2".
     */
    public String getChildAge() {
        return mPreferences.getString("childage", "2");
    }

    public void setChildAge(String childage) {
        SharedPreferences.Editor editor = mPreferences.edit();
        editor.putString("childage", childage);
        editor.commit();
    }

    /**
     * Defaults to "爸爸"; the setter below trims before storing.
     */
    public String getNickname() {
        return mPreferences.getString("nickname", "爸爸");
    }

    public void setNickname(String nickname) {
        SharedPreferences.Editor editor = mPreferences.edit();
        editor.putString("nickname", nickname.trim());
        editor.commit();
    }

    /**
     * The generic typed accessors read and write arbitrary keys in the same file as the named
     * getters, so passing a key such as "userrole" here touches the same value; reading a key as a
     * different type than it was stored with makes SharedPreferences throw ClassCastException.
     */
    public static long getSettingLong(String key, long defaultVal) {
        return mPreferences.getLong(key, defaultVal);
    }

    public static void setSettingLong(String key, long val) {
        SharedPreferences.Editor editor = mPreferences.edit();
        editor.putLong(key, val);
        editor.commit();
    }

    public static int getSettingInt(String key, int defaultVal) {
        return mPreferences.getInt(key, defaultVal);
    }

    public String getPassword() {
        return mPreferences.getString("password", "");
    }

    public void setPassword(String password) {
        SharedPreferences.Editor editor = mPreferences.edit();
        editor.putString("password", password);
        editor.commit();
    }

    public static void setSettingInt(String key, int val) {
        SharedPreferences.Editor editor = mPreferences.edit();
        editor.putInt(key, val);
        editor.commit();
    }

    /**
     * Empty-string default, so a missing key and a stored "" look the same.
     */
    public static String getSettingString(String key) {
        return mPreferences.getString(key, "");
    }

    public static void setSettingString(String key, String val) {
        SharedPreferences.Editor editor = mPreferences.edit();
        editor.putString(key, val);
        editor.commit();
    }

    /**
     * Returns every key and value in the preferences file, across all stored types.
     */
    public static Map<String, ?> getAllString() {
        return mPreferences.getAll();
    }


    public void setWidthPixels(int widthpix) {
        Log.i("sql", "设置屏幕的宽度 ==" + widthpix);
        SharedPreferences.Editor editor = mPreferences.edit();
        editor.putInt("widthpix", widthpix);
        editor.commit();
    }

    /**
     * Defaults to 720, and the height getter to 1280, until setWidthPixels and setHeiPixels store
     * measured values.
     */
    public int getWidthPixels() {
        return mPreferences.getInt("widthpix", 720);
    }

    public void setHeiPixels(int heightpix) {
        Log.i("sql", "设置屏幕的高度 ==" + heightpix);
        SharedPreferences.Editor editor = mPreferences.edit();
        editor.putInt("heightpix", heightpix);
        editor.commit();
    }

    public int getHeiPixels() {
        return mPreferences.getInt("heightpix", 1280);
    }

    public static boolean getSettingBoolean(String key, boolean defaultVal) {
        return mPreferences.getBoolean(key, defaultVal);
    }

    public void setSettingBoolean(String key, boolean val) {
        SharedPreferences.Editor editor = mPreferences.edit();
        editor.putBoolean(key, val);
        editor.commit();
    }

    /**
     * Both first-run flags default to true until their setters store false.
     */
    public boolean getAvFirst() {
        return mPreferences.getBoolean("avfirst", true);
    }

    public void setAvFirst(boolean avfirst) {
        SharedPreferences.Editor editor = mPreferences.edit();
        editor.putBoolean("avfirst", avfirst);
        editor.commit();
    }

    public boolean getSubFirst() {
        return mPreferences.getBoolean("subfirst", true);
    }

    public void setSubFirst(boolean subfirst) {
        SharedPreferences.Editor editor = mPreferences.edit();
        editor.putBoolean("subfirst", subfirst);
        editor.commit();
    }

    public static float getSettingFloat(String key, float defaultVal) {
        return mPreferences.getFloat(key, defaultVal);
    }

    public static void setSettingFloat(String key, float val) {
        SharedPreferences.Editor editor = mPreferences.edit();
        editor.putFloat(key, val);
        editor.commit();
    }

    /**
     * getUserName and setUserName both use the key "uername", so the two must keep the same
     * spelling for values to round-trip.
     */
    public String getUserName() {
        return mPreferences.getString("uername", "");
    }

    /**
     * Reads the "deviceId" key written by setDeviceId; removeUserData sets it to "".
     */
    public String getDeviceId_2() {
        return mPreferences.getString("deviceId", "");
    }

    public void setDeviceId(String dev) {
        SharedPreferences.Editor editor = mPreferences.edit();
        editor.putString("deviceId", dev);
        editor.commit();
    }

    /**
     * Returns the literal default "12345678910" until setPushcode stores a value.
     */
    public String getPushcode() {
        return mPreferences.getString("pushcode", "12345678910");
    }

    public void setPushcode(String pushcode) {
        SharedPreferences.Editor editor = mPreferences.edit();
        editor.putString("pushcode", pushcode);
        editor.commit();
        // Logged only after commit has returned.
        Log.i("push", "=====push代码保存成功 = " + pushcode);
    }

    /**
     * Default 480 until settSendTime stores a value.
     */
    public int getSendTime() {
        return mPreferences.getInt("sendTime", 480);
    }

    public void settSendTime(int sendTime) {
        SharedPreferences.Editor editor = mPreferences.edit();
        editor.putInt("sendTime", sendTime);
        editor.commit();
    }

    public int getUpdate() {
        return mPreferences.getInt("update", 0);
    }

    public void settUpdate(int update) {
        SharedPreferences.Editor editor = mPreferences.edit();
        editor.putInt("update", update);
        editor.commit();
    }

    public int getJiangeTime() {
        return mPreferences.getInt("jiangetime", 5);
    }

    public void setJiangeTime(int jiangetime) {
        SharedPreferences.Editor editor = mPreferences.edit();
        editor.putInt("jiangetime", jiangetime);
        editor.commit();
    }

    /**
     * Returns -1 when nothing has been stored.
     */
    public int getDataInfo() {
        return mPreferences.getInt("data", -1);
    }

    public void setDataInfo(int data) {
        SharedPreferences.Editor editor = mPreferences.edit();
        editor.putInt("data", data);
        editor.commit();
    }

    /**
     * true means nothing stored yet; setLoginFirst(false) turns it off.
     */
    public boolean getLoginFirst() {
        return mPreferences.getBoolean("isFirst", true);
    }

    public void setLoginFirst(boolean isFirst) {
        SharedPreferences.Editor editor = mPreferences.edit();
        editor.putBoolean("isFirst", isFirst);
        editor.commit();
    }

    public String getAdmin() {
        return mPreferences.getString("admin", "");
    }

    public void setAdmin(String admin) {
        SharedPreferences.Editor editor = mPreferences.edit();
        editor.putString("admin", admin);
        editor.commit();
    }

    public String getUpdateText() {
        return mPreferences.getString("updatetext", "");
    }

    /**
     * Trimmed on save; a null argument throws at trim.
     */
    public void setUpdateText(String updatetext) {
        SharedPreferences.Editor editor = mPreferences.edit();
        editor.putString("updatetext", updatetext.trim());
        editor.commit();
    }

    /**
     * Trims and stores under "uername", the key getUserName reads; null throws at trim.
     */
    public void setUserName(String userName) {
        SharedPreferences.Editor editor = mPreferences.edit();
        editor.putString("uername", userName.trim());
        editor.commit();
    }


    /**
     * Overwrites four keys with empty strings instead of removing them, so their getters return ""
     * rather than their defaults; for example getUserrole then yields "" not "family". User name,
     * password, user signature and child data are left in place.
     */
    public void removeUserData() {
        setAdmin("");
        setUsericon("");
        setUserrole("");
        setDeviceId("");
    }


    /**
     * Linear scan of all installed packages, comparing names case-insensitively; returns false
     * when none match, including for an empty list.
     */
    public boolean isAvilible(String packageName) {
        final PackageManager packageManager = getPackageManager();
        List<PackageInfo> pinfo = packageManager.getInstalledPackages(0);
        for (int i = 0; i < pinfo.size(); i++) {
            if (pinfo.get(i).packageName.equalsIgnoreCase(packageName))
                return true;
        }
        return false;
    }


    /**
     * Null until first set; only setCurrActivity changes it.
     */
    private BaseActivity currActivity = null;

    public void setCurrActivity(BaseActivity activity) {
        currActivity = activity;
    }

    public BaseActivity getCurrActivity() {

        return currActivity;
    }
}
