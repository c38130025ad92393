/*
 * Sets up process-wide state when the application starts. onCreate stores the application context,
 * allocates the shared collections held in public static fields, and configures audio for voice
 * communication. It then starts the app's service, sends a local start-connection broadcast,
 * installs a default uncaught-exception handler, and prepares the AQuery cache and the Universal
 * Image Loader singleton. Other code reads these statics directly, so they are only usable after
 * onCreate has run.
 */
package com.pelmetor.base;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.media.AudioManager;
import android.support.v4.content.LocalBroadcastManager;
import android.widget.ImageView;

import com.androidquery.AQuery;
import com.androidquery.util.AQUtility;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.pelmetor.manager.ExceptionManager;
import com.pelmetor.manager.IntentManager;
import com.pelmetor.manager.NetworkManager;
import com.pelmetor.model.Point;
import com.pelmetor.util.PelmeTorFileUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 全局获取 Application 的 Context
 */
public class WApplication extends Application {
    private static WApplication mInstance;
    private static Context mContext;
    public static NetworkManager mNetworkUtil;
    public static Map<String, String> jsonDataMap;
    public static Map<Double, Integer> time2CmdMap;
    public static LinkedHashSet<String> readyReqQueue;
    public static float lastmessagetimestamp;
    public static LinkedHashSet<Point> coordinateAnswerIconSet;
    public static AudioManager audioManager;
    public static boolean isChange = false;
    public static List<AnimationDrawable> animationDrawables;
    public static List<ImageView> anmimationPlayViews;
    public static int currentUserId;
    public static boolean isInChatMsgView = false;
    public static AQuery mAquery;
    public static ImageLoader imgLoader;

    /**
     * mContext stays null until the framework calls onCreate, so this returns null if it is used
     * before that.
     */
    public static Context getContext() {
        return mContext;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        mInstance = this;
        mContext = mInstance.getApplicationContext();

        WApplication.coordinateAnswerIconSet = new LinkedHashSet<Point>();
        animationDrawables = new ArrayList<AnimationDrawable>();
        anmimationPlayViews = new ArrayList<ImageView>();
        jsonDataMap = new HashMap<String, String>();
        readyReqQueue = new LinkedHashSet<String>();

        mNetworkUtil = NetworkManager.getInstance();
        WApplication.coordinateAnswerIconSet = new LinkedHashSet<Point>();
        time2CmdMap = new ConcurrentHashMap<Double, Integer>();  // 线程安全
        animationDrawables = new ArrayList<AnimationDrawable>();
        anmimationPlayViews = new ArrayList<ImageView>();
        jsonDataMap = new HashMap<String, String>();

        // These AudioManager calls change the device's audio mode and routing as soon as the
        // process starts, before any screen is shown.
        audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        audioManager.setMicrophoneMute(false);// 打开麦克风
        audioManager.setSpeakerphoneOn(true);// 打开扬声器
        audioManager.setMode(AudioManager.MODE_IN_COMMUNICATION);

        // The service is started before the broadcast is sent. LocalBroadcastManager delivers only
        // to receivers already registered in this process, so a receiver registered later misses
        // this intent.
        IntentManager.startWService(mContext); // 启动此 Service
        LocalBroadcastManager.getInstance(mContext).sendBroadcast(new Intent("com.pelmetor.reveiver.startconn")); // 发送开始连接的本地广播
        // Replaces the handler for every thread that has none of its own, so an uncaught exception
        // on any such thread reaches ExceptionManager.
        Thread.setDefaultUncaughtExceptionHandler(new ExceptionManager(mContext));
        // The cache directory is set before mAquery is built, so AQuery uses that directory from
        // the start.
        AQUtility.setCacheDir(PelmeTorFileUtil.getCacheFile()); // 配置缓存目录
        mAquery = new AQuery(mContext);

        // Create global configuration and initialize ImageLoader with this configuration
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(mContext)
                .diskCacheFileNameGenerator(new Md5FileNameGenerator())
                .build();
        // init must run once before ImageLoader.getInstance() is used to display images, and
        // imgLoader keeps a reference to that same singleton. Md5FileNameGenerator names each
        // disk-cache file by the MD5 hash of the image URI.
        ImageLoader.getInstance().init(config);
        imgLoader = ImageLoader.getInstance();
    }

}
