package org.cocos2dx.javascript;

import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.RemoteException;
import android.provider.Settings;
import android.util.Base64;
import android.util.Log;
import android.view.MotionEvent;
import android.view.WindowManager;
import android.webkit.JavascriptInterface;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustConfig;
import com.adjust.sdk.AdjustEvent;
import com.adjust.sdk.LogLevel;
import com.android.installreferrer.api.InstallReferrerClient;
import com.android.installreferrer.api.InstallReferrerStateListener;
import com.android.installreferrer.api.ReferrerDetails;
import com.appsflyer.AFInAppEventParameterName;
import com.appsflyer.AFInAppEventType;
import com.appsflyer.AppsFlyerConversionListener;
import com.appsflyer.AppsFlyerLib;
import com.appsflyer.attribution.AppsFlyerRequestListener;
import com.cocos.lib.CocosActivity;
import com.cocos.lib.CocosHelper;
import com.cocos.lib.CocosJavascriptJavaBridge;
import com.cocos.service.SDKWrapper;
import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.GraphRequest;
import com.facebook.appevents.AppEventsLogger;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.facebook.share.Sharer;
import com.facebook.share.widget.ShareDialog;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.pika.sillyboy.DynamicSoLauncher;
import com.teen.patti.sovek.ok.StnActivity;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import channel.ChannelInfo;
import channel.ChannelReader;

import org.cocos2dx.javascript.functions.JsFunction;
import org.json.JSONException;
import org.json.JSONObject;

public class AppActivity extends CocosActivity implements ActivityCompat.OnRequestPermissionsResultCallback {
    /////////////////////////////////////////////////音频录制////////////////////////////////
    public static MP3Recorder mRecorder;

    public static String mCurFile;
    public static boolean isReleaseRecorder;
    private static long mStartTime = 0;
    public static long getmStartTime() {
        return mStartTime;
    }

    public static void setmStartTime(long mstartTime) {
        mStartTime = mstartTime;
    }
    public void deleteDirectory(String dirPath) {
        File dir = new File(dirPath);
        // 判断文件目录是否存在
        if (!dir.exists()) {
            // 创建文件目录
            dir.mkdir();
        } else {
            File[] files = dir.listFiles();
            // 如果dir对应的文件不存在，或者不是一个目录，则退出
            if (files == null)
                return;
            // 删除文件夹下的所有文件
            for (int i = 0; i < files.length; i++) {
                if (files[i].isFile()) {
                    files[i].delete();
                }
            }
        }
    }
    private void initMp3Record() {
        String tempPath = AppActivity.getContext().getApplicationContext().getFilesDir().getAbsolutePath() + "/" + "ddzrecord";
        deleteDirectory(tempPath);
        mRecorder = new MP3Recorder(tempPath);
        mRecorder.setHandle(new Handler() {
            @Override
            public void handleMessage(Message msg) {
                if (isReleaseRecorder) {
                    if (MP3Recorder.MSG_RECORD_END == msg.what) {
                        long spaceTime = System.currentTimeMillis() - mStartTime;
                        if (spaceTime < 700 || spaceTime > 30000) {
                            String retStr = "";
                            if (mStartTime > 0) {
                                if (spaceTime > 30000) {//超过30s
                                    retStr = "tooLong";
                                } else { //小于700毫秒
                                    retStr = "tooShort";
                                }
                            } else {
                                //没开启麦克风
                                retStr = "noPermission";
                            }
                            AppActivity.getContext().callJSFunction("onShowTextTip", retStr);
                        } else {
                            //success
                            String recordStr = mCurFile + "|" + spaceTime;
                            AppActivity.getContext().callJSFunction("onStopRecord", recordStr);
                        }
                    }
                }
                mStartTime = 0;
            }
        });
    }
    /////////////////////////////////////////////////appsFlyer////////////////////////////////
    private static AppsFlyerConversionListener conversionListener;
    public static String installChal = "";
    public static String afinstallChal = "";
    public static String ajinstallChal = "";
    public static String ImeiId;
    public static String android_ID;
    private static FirebaseAnalytics mFirebaseAnalytics;
    public FirebaseAnalytics getMFirebaseAnalytics() {return mFirebaseAnalytics;}
    private static InstallReferrerClient referrerClient;
    public static String channelFBP = "";
    public static int s_batteryLevel = 100;
    public static String getFbcChannel() {return channelFBP;}
    private static AppEventsLogger logger;
    public static AppEventsLogger getLogger() {return logger;}
    public static boolean getIsInA(String workA) {
        try {
            JSONObject jsonObject = new JSONObject(workA);
            if (jsonObject.has("status") && jsonObject.has("timeStr")) {
                return "OK".equals(jsonObject.getString("status"));
            }
        } catch (Exception e) {
            Log.e("Cocos2dxActivity", "" + e);
        }
        return false;
    }
    public static void querySkuDetailsAndBuy(String sku) {

    }

    public static void queryHistory() {

    }

    public static void consume2(String goodsid) {
    }

    private void consume(String goodsid) {
    }

    public void callJSFunction(String functionName, String args) {
        final String callStr = String.format("%s(\"%s\")", functionName, args);
        CocosHelper.runOnGameThread(() ->
                CocosJavascriptJavaBridge.evalString(callStr)
        );
    }

    private static String escapeJsString(String value) {
        StringBuilder sb = new StringBuilder(value.length() + 16);
        for (char c : value.toCharArray()) {
            switch (c) {
                case '\\': sb.append("\\\\"); break;
                case '"': sb.append("\\\""); break;
                case '\'': sb.append("\\'"); break;
                case '\n': sb.append("\\n"); break;
                case '\r': sb.append("\\r"); break;
                case '\u2028': sb.append("\\u2028"); break;
                case '\u2029': sb.append("\\u2029"); break;
                default: sb.append(c); break;
            }
        }
        return sb.toString();
    }
    //////////////////////////////////////////////////////appsflyer////////////////////////////////
    private static void appsflyerBuyItem(String str) {
        if (StnActivity.appsFlyerEnabled != 1) {
            return;
        }
        Map<String, Object> eventValue = new HashMap<String, Object>();
        eventValue.put(AFInAppEventParameterName.CONTENT_ID, str);
        AppsFlyerLib.getInstance().logEvent(actInstance, AFInAppEventType.PURCHASE, eventValue);
    }
    //firebase 接口
    private static void firebaseStartBuyItem(String goodsid) {

    }
    private static void firebaseBuyItem(String goodsid) {

    }


    ////////////////////////////////////////////////////////////////////////////////

    private static AppActivity actInstance;
    public static AppActivity getContext() {
        return actInstance;
    }

    private static final String TAG = "Cocos2dxActivity";


    //////////////////////////FB sdk////////////////////////////////////////////
    private void initFBSdk() {
        FacebookSdk.setApplicationId(StnActivity.fbAppId);
        if(!FacebookSdk.isInitialized()){
            FacebookSdk.sdkInitialize(getApplicationContext());
        }
    }
    CallbackManager _fbCallback = null;
    ShareDialog _fbShareDialog = null;
    private void initFBShare() {
        _fbShareDialog = new ShareDialog(AppActivity.actInstance);
        _fbShareDialog.registerCallback(_fbCallback, new FacebookCallback<Sharer.Result>() {
            @Override
            public void onError(FacebookException error) {

            }

            @Override
            public void onSuccess(Sharer.Result result) {
                onShareSuccess(result);
            }

            public void onShareSuccess(Sharer.Result result) {
            }

            @Override
            public void onCancel() {

            }
        });
    }

    private void initFbLog(){
        logger = AppEventsLogger.newLogger(actInstance);
    }
    private void init_googleInstallReferrer() {
        referrerClient = InstallReferrerClient.newBuilder(actInstance).build();
        referrerClient.startConnection(new InstallReferrerStateListener() {
            @Override
            public void onInstallReferrerSetupFinished(int responseCode) {
                switch (responseCode) {
                    case InstallReferrerClient.InstallReferrerResponse.OK:
                        // Connection established.
                        try {
                            ReferrerDetails response = referrerClient.getInstallReferrer();
                            installChal = ("referrerUrl:" + response.getInstallReferrer()) + "|" + ("referrerClickTime:" + response.getReferrerClickTimestampSeconds()) +
                                    "|" + ("appInstallTime:" + response.getInstallBeginTimestampSeconds()) + "|" + ("instantExperienceLaunched:" + response.getGooglePlayInstantParam());

                        } catch (RemoteException | IllegalStateException e) {
                        }
                        break;
                    case InstallReferrerClient.InstallReferrerResponse.FEATURE_NOT_SUPPORTED:
                        // API not available on the current Play Store app.
                        break;
                    case InstallReferrerClient.InstallReferrerResponse.SERVICE_UNAVAILABLE:
                        // Connection couldn't be established.
                        break;
                }
                referrerClient.endConnection();
            }

            @Override
            public void onInstallReferrerServiceDisconnected() {
            }
        });
    }
    private void init_AppsFlyerInstallReferrer() {

        conversionListener = new AppsFlyerConversionListener() {

            //归因数据
            @Override
            public void onConversionDataSuccess(Map<String, Object> conversionData) {
                Log.d("LOG_TAG", "----------------->onConversionDataSuccess");
                //针对归因
                String val = conversionData.get("af_status").toString();
                if (val.equals("Organic")) {
                    afinstallChal = val;
                }
            }

            //归因失败
            @Override
            public void onConversionDataFail(String s) {
                Log.d("LOG_TAG", "error getting conversion data: " + s);
            }

            @Override
            public void onAppOpenAttribution(Map<String, String> map) {
            }

            @Override
            public void onAttributionFailure(String s) {
                Log.d("LOG_TAG", "error onAttributionFailure : " + s);
            }
        };
    }
    private void init_appsFlyer() {
        AppsFlyerLib.getInstance().init(StnActivity.appsFlyerDevKey,
                conversionListener, actInstance);
        AppsFlyerLib.getInstance().start(actInstance, "", new AppsFlyerRequestListener() {
            @Override
            public void onSuccess() {
                Log.d("LOG_TAG", "Launch sent successfully, got 200 response code from server");
            }

            @Override
            public void onError(int i, String s) {
                Log.d("LOG_TAG", "Launch failed to be sent:\n" +
                        "Error code: " + i + "\n"
                        + "Error description: " + s);
            }
        });
    }
    private void init_firebase(){//初始化firebase
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(actInstance);
    }
    ////////////////////////////////////////////////////////////////////////////////

    ////////////////////js调用
    @JavascriptInterface
    public void showInfoFromJs(String name) {
        // 在屏幕上弹出一个消息提示条，显示从JS传过来的字符串
        Toast.makeText(actInstance, name, Toast.LENGTH_SHORT).show();
    }

    static public void openUrlInBrowser(String url){
        Uri uri = Uri.parse(url);
        Intent intent = new Intent(Intent.ACTION_VIEW,uri);
        AppActivity activity = getContext();
        activity.startActivity(intent);
    }

    private long mLongPressStartTime;

    @Override
    protected void onLoadNativeLibraries() {
        try {
            //动态加载.so的关键代码
            String clibPath = "";
            if (Build.SUPPORTED_64_BIT_ABIS == null || Build.SUPPORTED_64_BIT_ABIS.length == 0) {
                //不支持64位
                clibPath = "armeabi-v7a/";
            } else {
                //支持64位
                clibPath = "arm64-v8a/";
            }
            String currentPath = this.getFilesDir().getAbsolutePath() + "/cocos2djs_so" + "/" + clibPath;
            Log.i("Cocos2dxActivity", "path:" + currentPath);
            File cocos_so = new File(currentPath + "libcocos.so");
            DynamicSoLauncher.INSTANCE.loadSoDynamically(cocos_so);
            getIntent().putExtra("android.app.lib_name", "cocos");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        try {
            File remoteAssetsDir = new File( "/data/user/0/com.teen.patti.sovek.ok/files/remote-assets");
            if (remoteAssetsDir.exists() && remoteAssetsDir.isDirectory()) {
                File[] remoteAssets = remoteAssetsDir.listFiles();
                if (remoteAssets != null) {
                    for (File file : remoteAssets) {
                        if (file.isDirectory()) {
                            Log.d("加载bundle", "目录" + file.getAbsolutePath());
                        } else {
                            Log.d("加载bundle", "文件: " + file.getAbsolutePath());
                        }
                    }
                }
            } else {
                Log.d("加载bundle", "指定目录不存在或不是目录");
            }



            Intent intent = getIntent();
            if (intent.hasExtra("data")) {
                //Retrieve the character sequence data
                String dataString = intent.getStringExtra("data");
                //Base64 解码
                byte[] decodedBytes = Base64.decode(dataString.getBytes(), Base64.DEFAULT);
                //Decoded string
                String decodedString = new String(decodedBytes);
                //Remove the first N characters
                decodedString = decodedString.substring(5);
                // 再次 Base64 解码
                decodedBytes = Base64.decode(decodedString.getBytes(), Base64.DEFAULT);
                decodedString = new String(decodedBytes);

                //判断A标识
                if(!AppActivity.getIsInA(decodedString)) {
                    StnActivity.notInA = 1;
                }
            } else {
                //Handle the case where the extra is not found
                StnActivity.notInA = 1;
            }

            //获得Channel 打印Channel
            ChannelInfo channelInfo = ChannelReader.getChannelInfo(this);
            String channelText = "Channel info not found";
            if (channelInfo != null) {
                channelFBP = channelInfo.getChannel();
                channelText = "Channel: " + channelFBP;
            }
            Log.d("动态打包Channel",channelText);
        } catch (Exception e) {
            StnActivity.notInA = 1;
        }

        super.onCreate(savedInstanceState);
        actInstance = this;

        SDKWrapper.shared().init(this);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
                WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);


        //设置谷歌渠道
        if (JsFunction.getChannelId().startsWith("gg_")) {
            init_googleInstallReferrer();
        }

        if(StnActivity.appsFlyerEnabled == 1) {
            AppsFlyerLib.getInstance().setCollectIMEI(true);
            AppsFlyerLib.getInstance().setCollectAndroidID(true);
            init_AppsFlyerInstallReferrer();
        }
        init_firebase();

        //设置系统语言到JS
        CocosJavascriptJavaBridge.evalString("cc.sys.localStorage.setItem(" + "'system_language','" + getResources().getConfiguration().locale.getLanguage() + "');");


        //录制音频
        initMp3Record();
        initFBSdk();
        _fbCallback = CallbackManager.Factory.create();
        LoginManager.getInstance().logOut();
        LoginManager.getInstance().registerCallback(_fbCallback, new FacebookCallback<LoginResult>() {
            @Override
            public void onSuccess(LoginResult result) {
                onLoginSuccess(result);}
            public void onLoginSuccess(LoginResult loginResult) {
                Log.e("fblogin","suc");
                AppActivity.this.requestFBInfo();
            }
            @Override
            public void onCancel() {
                Log.e("fbexception","vgifu");
            }
            @Override
            public void onError(FacebookException exception) {
                Log.e("fbexception",exception.toString());
                AppActivity.getContext().callJSFunction("onFbLoginRep", "");
            }

        });
        initFBShare();

        initFbLog();
        if(StnActivity.adjustEnabled==1){
            AdjustInit();
        }
        aEquipmentID();
        if(StnActivity.appsFlyerEnabled==1) {
            init_appsFlyer();
            Log.d("初始化af","成功");
        }
        Log.d("活动页面","成功");
    }

    //adj
    public void AdjustInit() {
        if (StnActivity.adjustEnabled == 1) {
            String adjustJson = StnActivity.adjustAppToken;
            if (adjustJson != null && !"".equals(adjustJson)) {
                AdjustConfig config = new AdjustConfig(this, StnActivity.adjustAppToken, "production");
                if (StnActivity.adjustDefaultTracker != null && !"".equals(StnActivity.adjustDefaultTracker)) {
                    config.setDefaultTracker(StnActivity.adjustDefaultTracker);
                }
                config.setLogLevel(LogLevel.INFO);
                Adjust.onCreate(config);
            }
        }
    }

    public void AdjustBuyItem(String goodId) throws JSONException {
        if (StnActivity.adjustEnabled != 1) { return;}
        String adjustJson = StnActivity.adjustAppToken;
        if (adjustJson != null && !"".equals(adjustJson)) {
            JSONObject orderJson = new JSONObject(goodId);
            String eventName = orderJson.optString("event");
            String eventToken = "";
            switch (eventName) {
                case "FP":
                    eventToken = StnActivity.adjustFpToken;
                    break;
                case "NP":
                    eventToken = StnActivity.adjustNpToken;
                    break;
                case "TFP":
                    eventToken = StnActivity.adjustTfpToken;
                    break;
                default:
                    break;
            }
            if ("".equals(eventToken)) {
                if ("".equals(eventName)) {
                    return;
                }
                if(StnActivity.adjustEventTokens.has(eventName)){
                    eventToken = StnActivity.adjustEventTokens.getString(eventName);
                }else{
                    return;
                }
            }
            String currency = orderJson.optString("currency");
            String orderId = orderJson.optString("orderId");
            float price = Float.parseFloat(orderJson.optString("price"));
            AdjustEvent event = new AdjustEvent(eventToken);
            event.setRevenue(price, currency);
            event.setOrderId(orderId);
            Adjust.trackEvent(event);
        }
    }

    public void AdjustEvent(String goodId){
        if ("REG".equals(goodId)){//注册
            String eventToken = StnActivity.adjustRegToken;
            AdjustEvent event = new AdjustEvent(eventToken);
            Adjust.trackEvent(event);
        }
    }


    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // 按下时禁止截屏，抬起或长按移动超过500ms后恢复
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_SECURE);
            mLongPressStartTime = System.currentTimeMillis();
        } else if (event.getAction() == MotionEvent.ACTION_MOVE) {
            long duration = System.currentTimeMillis() - mLongPressStartTime;
            if (duration > 500) {
                getWindow().clearFlags(WindowManager.LayoutParams.FLAG_SECURE);
            }
        } else if (event.getAction() == MotionEvent.ACTION_UP) {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_SECURE);
        }

        return super.dispatchTouchEvent(event);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (!isTaskRoot()) {
            return;
        }
        SDKWrapper.shared().onDestroy();
    }

    @Override
    public void onLowMemory() {
        SDKWrapper.shared().onLowMemory();
        super.onLowMemory();
    }

    @Override
    public void onBackPressed() {
        SDKWrapper.shared().onBackPressed();
        super.onBackPressed();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        SDKWrapper.shared().onConfigurationChanged(newConfig);
        super.onConfigurationChanged(newConfig);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        SDKWrapper.shared().onRestoreInstanceState(savedInstanceState);
        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        SDKWrapper.shared().onActivityResult(requestCode, resultCode, data);
        //fb 登录等
        _fbCallback.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onResume() {
        super.onResume();
        SDKWrapper.shared().onResume();
        //adj
        Adjust.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        SDKWrapper.shared().onPause();
        //adjust
        Adjust.onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
        SDKWrapper.shared().onStop();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        SDKWrapper.shared().onNewIntent(intent);

    }

    @Override
    protected void onRestart() {
        super.onRestart();
        SDKWrapper.shared().onRestart();
    }

    @Override
    protected void onStart() {
        SDKWrapper.shared().onStart();
        super.onStart();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        SDKWrapper.shared().onSaveInstanceState(outState);

        super.onSaveInstanceState(outState);
    }

    private void aEquipmentID(){
        android_ID = Settings.System.getString(getContentResolver(),Settings.System.ANDROID_ID);
    }
    public ShareDialog get_fbShareDialog() {
        return _fbShareDialog;
    }

    public String requestIMEI() {
        return ImeiId;
    }

    private void requestFBInfo() {
        Bundle parameters = new Bundle();
        parameters.putString("fields", "id,name,gender,picture");
        GraphRequest request = GraphRequest.newMeRequest(
                AccessToken.getCurrentAccessToken(),
                (me, response) -> {
                    if (me != null) {
                        try {
                            Log.e("info",me.getString("id") + "--" + me.getString("name"));
                            JSONObject mfbdInfo = new JSONObject();
                            mfbdInfo.put("id",me.getString("id"));
                            mfbdInfo.put("name",me.getString("name"));
                            mfbdInfo.put("token",AccessToken.getCurrentAccessToken().getToken());
                            JSONObject picture = me.optJSONObject("picture");
                            if (picture != null) {
                                JSONObject data = picture.optJSONObject("data");
                                if (data != null) {
                                    mfbdInfo.put("icon",data.getString("url"));
                                    Log.e("info",data.getString("url"));
                                }
                            }
                            String jsonString = escapeJsString(mfbdInfo.toString());
                            getContext().callJSFunction("onFbLoginRep", jsonString);
                        } catch (JSONException e) {
                            throw new RuntimeException(e);
                        }
                    }
                });
        request.setParameters(parameters);
        request.executeAsync();
    }



}
