/*
 * Application subclass that starts monitoring plugins, installs a crash handler, and builds the
 * shared ActionClient from two URL string resources. It then exposes itself through the static app
 * field and sets up push. Push setup creates the notification channel, initialises the push SDK
 * and vendor channels, and registers with the push service only once the protocol screen no longer
 * needs showing. getResources resets the configuration to defaults on every call, and this affects
 * every resource read below, including those in onCreate.
 */
package com.hg.fruitstar.ws;

import android.app.Application;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Build;
import android.support.multidex.MultiDex;
import android.util.Log;

import com.alibaba.ha.adapter.AliHaAdapter;
import com.alibaba.ha.adapter.AliHaConfig;
import com.alibaba.ha.adapter.Plugin;
import com.alibaba.sdk.android.push.CommonCallback;
import com.alibaba.sdk.android.push.huawei.HuaWeiRegister;
import com.alibaba.sdk.android.push.noonesdk.PushServiceFactory;
import com.alibaba.sdk.android.push.register.MiPushRegister;
import com.alibaba.sdk.android.push.register.OppoRegister;
import com.alibaba.sdk.android.push.register.VivoRegister;
import com.fruit1956.core.ActionClient;
import com.fruit1956.core.util.SPUtil;

/**
 * 全局变量
 * 
 */
public class YApplication extends Application {

	private static final String TAG = "YApplication";

    private ActionClient actionClient;
    /**
     * Assigned in onCreate after the ActionClient is built; UpdateService reads it to look up its
     * own providers.
     */
    public static Context app;


	public void onCreate() {
		super.onCreate();

		initHa();

        CrashHandler.setDefaultUncaughtExceptionHandler(this);

        actionClient = new ActionClient(this,
        		getResources().getString(R.string.service_url),
        		getResources().getString(R.string.cloud_storage_url));

        app = this;

        initCloudChannel(this);
	}


    private void initHa(){
        AliHaConfig config = new AliHaConfig();
        // Key, secret and RSA key all come from string resources, each read through the overridden
        // getResources.
        config.appKey = getResources().getString(R.string.com_alibaba_app_appkey);
        config.appVersion = "3.3.8";
        config.appSecret = getResources().getString(R.string.com_alibaba_app_appsecret);

        /**
         * channel号，App的渠道信息
         */
        config.channel = "ws";

        /**
         * 当前用户的昵称
         */
        config.userNick = "";

        /**
         * App的Application
         */
        config.application = this;

        /**
         * SDK当前环境的Context
         */
        config.context = this;
        
        /**
         * 是否是阿里云OS
         */
        config.isAliyunos = false;

        /**
         * tlog相关配置
         */
        config.rsaPublicKey = getResources().getString(R.string.appmonitor_tlog_rsaSecret);

        // The plugins must be added before start(config) for them to be included.
        AliHaAdapter.getInstance().addPlugin(Plugin.crashreporter);
        AliHaAdapter.getInstance().addPlugin(Plugin.apm);
        AliHaAdapter.getInstance().addPlugin(Plugin.tlog);
        AliHaAdapter.getInstance().start(config);
    }


	public ActionClient getActionClient() {
		
		// Throws if called before onCreate has built the client.
		if (actionClient == null) {

            throw new IllegalStateException("actionClient\u6CA1\u6709\u521D\u59CB\u5316");            
		}
		else {

            return actionClient;
		}
		
	}


	/**
	 * 每次获取资源时将Configuration重置为默认值
	 */
	@Override
	public Resources getResources() {

		// Every call builds a default Configuration (font scale 1, for example) and writes it into
		// the shared Resources, overriding device values on each access.
		Resources resources = super.getResources();

		Configuration config = new Configuration();
		config.setToDefaults();

		resources.updateConfiguration(config, resources.getDisplayMetrics());

		return resources;
	}




    /**
     * The channel is created first so that CHANNEL_ID_ORDER exists before anything posts to it,
     * including UpdateService's notifications.
     */
    private void initCloudChannel(Context context) {

        //创建通知渠道
        createNotificationChannel();

        // 初始化SDK
        PushServiceFactory.init(context);

        // 小米通道注册，appId和appKey取自资源
        MiPushRegister.register(context, getResources().getString(R.string.com_xiaomi_app_appid), getResources().getString(R.string.com_xiaomi_app_appkey));

        // 华为通道注册
        HuaWeiRegister.register(this);

        // OPPO通道注册，appKey和appSecret取自资源
        OppoRegister.register(context, getResources().getString(R.string.com_oppo_app_appkey), getResources().getString(R.string.com_oppo_app_appsecret));

        // VIVO通道注册
        VivoRegister.register(context);

        // The flag defaults to true when it has never been stored, so on a first launch
        // registration is skipped; registerPush is public so that it can be run later.
        Boolean showProtocol = (Boolean) SPUtil.get(context, AppSettings.SP_SHOW_PROTOCOL_KEY, true);
        //仍需显示协议时暂不注册推送服务
        if (!showProtocol) {
            registerPush();
        }
    }


    // 注册推送服务
    public void registerPush() {

        // Both outcomes are only logged; a failed registration is not retried here.
        PushServiceFactory.getCloudPushService().register(this, new CommonCallback() {
            @Override
            public void onSuccess(String s) {
                Log.d(TAG, "init cloudchannel success");
            }
            @Override
            public void onFailed(String s, String s1) {
                Log.d(TAG, "init cloudchannel failed -- errorcode:" + s + " -- errorMessage:" + s1);
            }
        });
    }


	@Override
	protected void attachBaseContext(Context base) {
		super.attachBaseContext(base);

		// Installing secondary dex files here makes their classes loadable before onCreate runs.
		MultiDex.install(this);
	}


    private void createNotificationChannel(){
        // Android 8.0 以上的系统新建消息通道
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            //订单通知

            //创建通知渠道
            NotificationChannel notificationChannel = new NotificationChannel("CHANNEL_ID_ORDER", "订单", NotificationManager.IMPORTANCE_HIGH);
            notificationChannel.setDescription("推送订单消息");
            //开启通知闪灯
            notificationChannel.enableLights(true);
            notificationChannel.setLightColor(Color.BLUE);
            //震动模式
            notificationChannel.enableVibration(true);
            //设置震动效果
            long[] vibrationPattern = {100, 200, 300, 400, 500, 400, 300, 200, 400};

            notificationChannel.setVibrationPattern(vibrationPattern);

            NotificationManager notificationManager = this.getSystemService(NotificationManager.class);
            //创建通道
            notificationManager.createNotificationChannel(notificationChannel);
        }
    }

}
