/*
 * Hosts the game in an Egret native runtime and connects it to the ad SDK and the analytics agent.
 * onCreate configures and starts the runtime, places a splash image over it, and registers the
 * named interfaces the game's JavaScript calls to request banner, rewarded video, interstitial and
 * interstitial-video ads. Once ad SDK initialization reports success, the permission check loads
 * the ads and opens FullScreenActivity. The ad objects are created once and held in fields, and
 * the lifecycle methods forward pause, resume and destroy to them. Video results go back to the
 * game through the videoResult interface as "1" or "0".
 */
package com.dorderio.catIsBeautiful;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.Display;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.shenqi.sdk.listener.BannerListener;
import com.shenqi.sdk.listener.IInitListener;
import com.shenqi.sdk.listener.InterstitialListener;
import com.shenqi.sdk.listener.VideoListener;
import com.shenqi.sqsdk.SQBanner;
import com.shenqi.sqsdk.SQInit;
import com.shenqi.sqsdk.SQInterstitial;
import com.shenqi.sqsdk.SQInterstitialVideo;
import com.shenqi.sqsdk.SQVideo;
import com.umeng.analytics.MobclickAgent;
import com.umeng.commonsdk.UMConfigure;

import java.util.ArrayList;
import java.util.List;

import org.egret.egretnativeandroid.EgretNativeAndroid;
import org.egret.runtime.launcherInterface.INativePlayer;
import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends Activity {

    //广告id
    public static String fullScreenAdId = "YOUR_FULLSCREEN_AD_ID";
    /**
     * These static IDs are read both here and in FullScreenActivity, which takes fullScreenAdId
     * when it builds its ad.
     */
    public static String videoAdId = "YOUR_VIDEO_AD_ID";
    public static String interstitialAdId = "YOUR_INTERSTITIAL_AD_ID";
    public static String interstitialVideoAdId = "YOUR_INTERSTITIAL_VIDEO_AD_ID";

    private final String logTag = "MainActivity";
    private EgretNativeAndroid egretNative;
    private ImageView splashImage = null;
    private FrameLayout rootLayout = null;

    /**
     * The three permissions that gate every ad load here. The banner check uses its own list so it
     * does not reuse the startup list.
     */
    String[] permissions = {Manifest.permission.READ_PHONE_STATE,Manifest.permission.WRITE_EXTERNAL_STORAGE,Manifest.permission.ACCESS_FINE_LOCATION};
    List<String> missingPermissions = new ArrayList<>();
    List<String> missingBannerPermissions = new ArrayList<>();

    private SQBanner banner = null;
    private FrameLayout bannerContainer;

    SQVideo video = null;
    /**
     * Set only by onVideoAdPlayComplete and reset before each play, so a close without completion
     * reports no reward.
     */
    Boolean videoRewarded = false;

    SQInterstitial interstitialAd = null;

    SQInterstitialVideo interstitialVideoAd =null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        egretNative = new EgretNativeAndroid(this);

        // Without OpenGL ES 2.0 the method returns before any content view or ad setup, and the
        // activity stays empty.
        if (!egretNative.checkGlEsVersion()) {
            Toast.makeText(this, "This device does not support OpenGL ES 2.0.", Toast.LENGTH_LONG).show();
            return;
        }

        egretNative.config.showFPS = false;
        egretNative.config.fpsLogTime = 30;
        egretNative.config.disableNativeRender = false;
        egretNative.config.clearCache = false;
        egretNative.config.loadingTimeout = 0;

        // Interfaces are registered before initialize so they already exist when the game's script
        // starts calling them.
        registerNativeCallbacks();
        if (!egretNative.initialize("https://tool.egret-labs.org/Weiduan/game/index.html")) {
            Toast.makeText(this, "Initialize native failed.", Toast.LENGTH_LONG).show();
            return;
        }

        setContentView(egretNative.getRootFrameLayout());
        // The splash image is added to this same root layout, so it covers the game view until the
        // engine reports "running".
        rootLayout = egretNative.getRootFrameLayout();

        addSplashImage();

        //初始化神启接口
        SQInit.Init(MainActivity.this, "YOUR_SQ_APP_ID", new IInitListener() {
            @Override
            public void onInit(int result, String msg) {
                if (result == 0) {
                    Log.i("debug_init", "msg=" + msg);
                    //神起初始化后再开始加载广告
                    checkPermissionsAndLoadAds();
                } else {
                    Log.i(logTag, "初始化失败,状态码:" + result + ",");
                }
            }
        });

        //友盟数据统计
        UMConfigure.init(this, null, null,1, null);
        MobclickAgent.setPageCollectionMode(MobclickAgent.PageMode.AUTO);
    }

    /**
     * @brief Should call the pause () method.
     */
    @Override
    protected void onPause() {
        super.onPause();
        egretNative.pause();
        // Only ad types that have already been created are forwarded; the banner and the rewarded
        // video get no pause or resume here.
        if(interstitialAd!=null){interstitialAd.onPause();}
        if(interstitialVideoAd!=null){interstitialVideoAd.onPause();}
        MobclickAgent.onPause(this);
    }

    /**
     * @brief Should call the resume () method.
     */
    @Override
    protected void onResume() {
        super.onResume();
        egretNative.resume();
        if(interstitialAd!=null){interstitialAd.onResume();}
        if(interstitialVideoAd!=null){interstitialVideoAd.onResume();}
        MobclickAgent.onResume(this);
    }

    /**
     * @brief Releases the ad objects.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Each ad object is released only if it was ever created; the null checks cover sessions
        // where permissions blocked loading.
        if(banner != null){banner.onDestory();}
        if(video != null){video.onDestory();}
        if(interstitialAd!=null){interstitialAd.onDestory();}
        if(interstitialVideoAd!=null){interstitialVideoAd.onDestory();}
    }

    /**
     * @brief It is better to correspond to the disposal of the time when the return key is pressed.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // The runtime is told to exit, and super still handles the key, so the default back
            // behaviour also runs.
            egretNative.exitGame();
        }
        return super.onKeyDown(keyCode, event);
    }

    private void registerNativeCallbacks() {
        // Test echo: whatever the script sends comes back on sendToJS prefixed with "Native get
        // message: ".
        egretNative.setExternalInterface("sendToNative", new INativePlayer.INativeInterface() {
            @Override
            public void callback(String message) {
                String toJSMessage = "Native get message: " + message;

                Log.d(logTag, toJSMessage);

                egretNative.callExternalInterface("sendToJS", toJSMessage);
            }
        });
        egretNative.setExternalInterface("showBannerAd", new INativePlayer.INativeInterface() {
            @Override
            public void callback(String message) {
                Log.d(logTag,"Native get msg:"+message);
                // The banner appears only if all permissions are already granted; this path never
                // asks for them.
                checkBannerPermissions();
            }
        });
        egretNative.setExternalInterface("jsVideo", new INativePlayer.INativeInterface() {
            @Override
            public void callback(String message) {
                Log.d(logTag,"Native get msg:"+message);
                playVideoAd();
            }
        });
        egretNative.setExternalInterface("showInsertAd", new INativePlayer.INativeInterface() {
            @Override
            public void callback(String message) {
                Log.d(logTag,"Native get msg:"+message);
                showInterstitialAd();
            }
        });
        egretNative.setExternalInterface("showInsertVideoAd", new INativePlayer.INativeInterface() {
            @Override
            public void callback(String message) {
                Log.d(logTag,"Native get msg:"+message);
                showInterstitialVideoAd();
            }
        });
        egretNative.setExternalInterface("@onError", new INativePlayer.INativeInterface() {
            @Override
            public void callback(String message) {
                try {
                    JSONObject messageObj = new JSONObject(message);
                    // The runtime reports errors as JSON with an "error" field. A parse failure
                    // logs and returns, so the raw message is logged only when parsing succeeds.
                    handleError(messageObj.getString("error"));
                } catch (JSONException e) {
                    Log.e(logTag, "onError message failed to analyze");
                    return;
                }

                Log.e(logTag, "Native get onError message: " + message);
            }
        });
        egretNative.setExternalInterface("@onState", new INativePlayer.INativeInterface() {
            @Override
            public void callback(String message) {
                try {
                    JSONObject messageObj = new JSONObject(message);
                    // Unlike the error handler, a parse failure here still falls through to
                    // logging the raw message.
                    handleState(messageObj.getString("state"));
                } catch (JSONException e) {
                    Log.e(logTag, " onState message failed to analyze");
                }
                Log.e(logTag, "Native get onState message: " + message);
            }
        });
    }

    /**
     * Maps the runtime's error codes to log names only; unknown codes are ignored.
     */
    private void handleError(String error) {

        switch (error) {
            case "load":
                Log.e(logTag, "errorIndexLoadFailed");
                break;
            case "start":
                Log.e(logTag, "errorJSLoadFailed");
                break;
            case "stopRunning":
                Log.e(logTag, "errorJSCorrupted");
                break;
        }
    }

    private void handleState(String state) {
        switch (state) {
            case "starting":
                Log.e(logTag, "stateEngineStarted");
                break;
            case "running":
                Log.e(logTag, "stateEngineRunning");
                // The splash stays on screen until the engine is running, which hides the blank
                // view during startup.
                removeSplashImage();
                break;
        }
    }

    private void addSplashImage(){
        splashImage = new ImageView(this);
        // The image fills the whole root layout via MATCH_PARENT so the game view is fully
        // covered.
        Drawable drawable = getResources().getDrawable(R.drawable.bg);
        splashImage.setImageDrawable(drawable);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        rootLayout.addView(splashImage, params);
    }

    private void removeSplashImage() {
        // View changes must run on the UI thread, so the removal is posted there whichever thread
        // delivers the state.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                rootLayout.removeView(splashImage);
                Drawable drawable = splashImage.getDrawable();
                splashImage.setImageDrawable(null);
                // The drawable's callback is cleared and the image and field are dropped so the
                // splash can be collected once removed.
                drawable.setCallback(null);
                splashImage = null;
            }
        });
    }

    //加载banner并且在权限获取后显示/////////////////////////////////////////////////////////////////////////////////////////////////////////////////////
    private void checkBannerPermissions() {
        missingBannerPermissions.clear();
        for (int i = 0; i < permissions.length; i++) {
            if (ContextCompat.checkSelfPermission(this, permissions[i]) != PackageManager.PERMISSION_GRANTED) {
                missingBannerPermissions.add(permissions[i]);
            }
        }
        if (missingBannerPermissions.isEmpty()){
            showBannerAd();
        }
        //没有权限就什么都不做
    }

    private void showBannerAd(){
        // The banner and its container are built only once; later calls while a banner exists do
        // nothing.
        if (banner == null) {
            //加载banner
            bannerContainer = new FrameLayout(this);
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

            //设置banner的摆放位置
            //先粗略计算banner广告的高度
            WindowManager wm = (WindowManager) getApplication().getSystemService(Context.WINDOW_SERVICE);

            Display defaultDisplay = wm.getDefaultDisplay();
            Point outPoint = new Point();

            // Both branches fill outPoint through getSize and differ only in the log text.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                defaultDisplay.getSize(outPoint);
                Log.d(logTag,"可能有虚拟按键："+ outPoint);
            } else {
                defaultDisplay.getSize(outPoint);
                Log.d(logTag,"没有虚拟按键："+ outPoint);
            }
            int screenWidth = outPoint.x;
            int screenHeight = outPoint.y;

            // The height is estimated from the width alone. Example: width 1080 gives 1080 ×
            // 0.88888888 / 6.4 ≈ 150, and with height 1920 the top margin becomes 1920 − 150 − 5 =
            // 1765, putting the banner near the bottom.
            double bannerHeight = screenWidth * 0.88888888 / 6.4;
            Log.d(logTag,"计算banner宽度为："+bannerHeight);
            int bannerTopshift = screenHeight-(int)bannerHeight-5;

            layoutParams.topMargin = bannerTopshift;
            // addContentView puts the container above the game's root layout, so the top margin
            // positions it against the whole window.
            addContentView(bannerContainer, layoutParams);

            try{
                banner = new SQBanner(this, "YOUR_SQ_APP_ID", bannerContainer, new BannerListener() {
                    @Override
                    public void onAdShow() {
                        Log.d(logTag,"bannerAd show");
                        Log.d(logTag,"广告容器宽度："+bannerContainer.getWidth()+",广告容器高度："+bannerContainer.getHeight());
                    }

                    @Override
                    public void onAdClick() {
                        Log.d(logTag,"bannerAd click");
                    }

                    @Override
                    public void onAdError(String msg) {Log.d(logTag,"bannerAd error:"+msg);

                    }

                    @Override
                    public void onAdClose() {
                        Log.d(logTag,"bannerAd close");
                    }
                });
            }catch(Exception e){
                Log.e(logTag,"bannerAd creare error:"+e);
                ((ViewGroup) bannerContainer.getParent()).removeView(bannerContainer);
            }
        }
    }

    //全屏广告接口
    private void openFullScreenActivity(){
        Log.d(logTag,"do fullScreenDo()...");
        Intent goFullScreen = new Intent(MainActivity.this, FullScreenActivity.class);
        startActivity(goFullScreen);
    }

    //视频广告接口
    private void loadVideoAd(){
        if (video == null){
            // Created once. The listener starts the next fetch itself after each close, so a new
            // video is requested after every play.
            video = new SQVideo(this,videoAdId, new VideoListener() {
                @Override
                public void onVideoAdReady() {
                    Log.d(logTag,"videoAd ready!");
                }

                @Override
                public void onVideoAdFailed(String msg) {
                    Log.d(logTag,"videoAd fail!");
                }

                @Override
                public void onVideoAdPlayFailed(String msg) {
                    Log.d(logTag,"videoAd play fail!");
                }

                @Override
                public void onVideoAdPlayComplete() {
                    Log.d(logTag,"videoAd play complete!");
                    videoRewarded = true;
                }

                @Override
                public void onVideoAdClose() {
                    Log.d(logTag,"videoAd close!");
                    if (videoRewarded){
                        // The game learns the outcome only on close: "1" if playback completed,
                        // otherwise "0", followed by a matching toast.
                        egretNative.callExternalInterface("videoResult","1");
                        Toast.makeText(MainActivity.this,"获取成功",Toast.LENGTH_SHORT).show();
                    } else{
                        egretNative.callExternalInterface("videoResult","0");
                        Toast.makeText(MainActivity.this,"未能获得奖励",Toast.LENGTH_SHORT).show();
                    }
                    video.fetcgedVideo();
                }
            });
            video.fetcgedVideo();
        }

    }
    private void playVideoAd(){
        if (video != null){
            //游戏中播放
            if (video.isVideoReady()) {
                // Cleared before each play so that a reward from an earlier video cannot carry
                // over.
                videoRewarded = false;
                video.playVideoAd(this);
            } else {
                //如果加载失败则重新加载一次
                video.fetcgedVideo();
                //发送加载失败的消息，取消按钮状态改变
                egretNative.callExternalInterface("videoResult","0");
                Toast.makeText(MainActivity.this,"视频加载失败",Toast.LENGTH_SHORT).show();
            }
        } else {
            // When no video object exists (ads never loaded), only a toast is shown and no
            // videoResult is sent to the game.
            Toast.makeText(MainActivity.this,"视频加载失败",Toast.LENGTH_SHORT).show();
        }
    }

    //插屏广告接口
    private void loadInterstitialAd(){
        if (interstitialAd==null)
        {
            // The interstitial is built with both the interstitial and the interstitial-video IDs;
            // the close callback reloads it so one is ready for the next request.
            interstitialAd = new SQInterstitial(this, interstitialAdId, interstitialVideoAdId, new InterstitialListener() {
                @Override
                public void onInterstitialAdShow() {
                    Log.d(logTag,"insertAd show!");
                }

                @Override
                public void onInterstitialAdClick() {
                    Log.d(logTag,"insertAd click!");
                }

                @Override
                public void onInterstitialAdFailed(String msg) {
                    Log.d(logTag,"insertAd fail!");
                }

                @Override
                public void onInterstitialAdClose() {
                    Log.d(logTag,"insertAd close!");
                    interstitialAd.loadInterstitialAd();
                }

                @Override
                public void onInterstitialAdReady() {
                    Log.d(logTag,"insertAd ready!");
                }
            });
            //加载广告
            interstitialAd.loadInterstitialAd();

        }

    }

    private void showInterstitialAd(){
        if (interstitialAd!=null){
            // If no interstitial is ready, the request only starts a load, and nothing is shown
            // until the game asks again.
            if (interstitialAd.isInterstitialAdReady())
            {
                interstitialAd.showInterstitialAd(this);
            }else {
                interstitialAd.loadInterstitialAd();
            }
        }
    }

    //插屏视频广告接口
    private void loadInterstitialVideoAd(){
        if (interstitialVideoAd==null)
        {
            Log.d(logTag,"start new insertVideoAd");
            // Same pattern as the interstitial: created once, loaded immediately and reloaded
            // after every close.
            interstitialVideoAd = new SQInterstitialVideo(this, interstitialVideoAdId, new InterstitialListener() {
                @Override
                public void onInterstitialAdShow() {
                    Log.d(logTag,"insertVideoAd show!");
                }

                @Override
                public void onInterstitialAdClick() {
                    Log.d(logTag,"insertVideoAd click!");
                }

                @Override
                public void onInterstitialAdFailed(String msg) {
                    Log.d(logTag,"insertVideoAd fail!"+msg);
                }

                @Override
                public void onInterstitialAdClose() {
                    Log.d(logTag,"insertVideoAd close!");
                    interstitialVideoAd.loadInterstitialVideoAd();
                }

                @Override
                public void onInterstitialAdReady() {
                    Log.d(logTag,"insertVideoAd ready!");
                }
            });
            //加载广告
            interstitialVideoAd.loadInterstitialVideoAd();

        }

    }

    private void showInterstitialVideoAd(){
        if (interstitialVideoAd != null) {
            // If the ad is not ready, the request is dropped and no load is started here; only the
            // close callback reloads it.
            if (interstitialVideoAd.isInterstitialVideoAdReady()) {
                interstitialVideoAd.showInterstitialVideoAd(this);
            }
        }
    }

    //检测权限并且加载所有广告
    private void checkPermissionsAndLoadAds(){
        missingPermissions.clear();
        for (int i = 0; i < permissions.length; i++) {
            if (ContextCompat.checkSelfPermission(this, permissions[i]) != PackageManager.PERMISSION_GRANTED) {
                missingPermissions.add(permissions[i]);
            }
        }
        // With every permission granted, all ads load and the full-screen ad opens at once;
        // otherwise the dialog's result picks up the flow in onRequestPermissionsResult.
        if (missingPermissions.isEmpty()){
            loadInterstitialAd();
            loadInterstitialVideoAd();
            openFullScreenActivity();
            loadVideoAd();
            Log.d(logTag,"premission already get all!");
        }else {
            // 申请权限
            ActivityCompat.requestPermissions(this,
                    missingPermissions.toArray(new String[missingPermissions.size()]),
                    101);
            Log.d(logTag,"get premission!");
        }
    }
    //获取授权返回的处理回调接口/////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////
    @Override
    public void onRequestPermissionsResult(int requestCode,@NonNull String[] permissions, @NonNull int[] grantResults) {
        switch (requestCode) {
            case 101:
                // 判断权限是否请求成功
                for (int i = 0; i < grantResults.length; i++) {
                    if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                        boolean showRationale = ActivityCompat.shouldShowRequestPermissionRationale(this, permissions[i]);
                        // A denial that may still be asked again stops here, so no ad is loaded or
                        // shown for this session. Permissions that are granted, or denied without
                        // a rationale, go on to load everything.
                        if (showRationale) {
                            return;
                        }
                    }
                }
                //权限获取完毕之后显示广告
                loadInterstitialAd();
                loadInterstitialVideoAd();
                loadVideoAd();
                // Here the full-screen activity opens after the video starts loading, whereas the
                // already-granted path opens it before.
                openFullScreenActivity();
                break;
        }
    }



}
