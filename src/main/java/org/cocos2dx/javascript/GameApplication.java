package org.cocos2dx.javascript;

import android.app.Application;
import android.os.Build;

import com.pika.sillyboy.DynamicSoLauncher;

import app.loader.GameLoader;
import app.loader.LoadStageStore;

import java.io.File;

import com.squareup.leakcanary.LeakCanary;
import com.squareup.leakcanary.RefWatcher;

public class GameApplication extends Application {

    public GameLoader mGameLoadingUtils = new GameLoader();

    private static volatile GameApplication mInstance;
    public static RefWatcher sRefWatcher;

    public static GameApplication getInstance() {
        return mInstance;
    }

    @Override
    public void onCreate() {
        mInstance = this;
        super.onCreate();
        sRefWatcher = LeakCanary.install(this);

        setupDynamicSoCallBack();
        LoadStageStore.resetStages(GameApplication.getInstance());
    }

    private void setupDynamicSoCallBack() {
        //动态加载.so的关键代码
        String clibPath = "";
        if (Build.SUPPORTED_64_BIT_ABIS == null || Build.SUPPORTED_64_BIT_ABIS.length == 0) {
            //不支持64位
            clibPath = "armeabi-v7a/";
        } else {
            //支持64位
            clibPath = "arm64-v8a/";
        }
        String nativeLibsPath = getFilesDir().getAbsolutePath() + "/cocos2djs_so" + "/" + clibPath;
        File nativeLibsFolder = new File(nativeLibsPath);
        if(!nativeLibsFolder.exists()){
            nativeLibsFolder.mkdirs();
        }
        DynamicSoLauncher.INSTANCE.initDynamicSoConfig(this,nativeLibsPath, (fileName) -> true);
    }
}
