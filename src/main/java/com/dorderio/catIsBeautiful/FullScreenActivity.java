/*
 * Shows a full-screen ad in front of the game, then hands control to MainActivity. onCreate builds
 * the layout, checks three runtime permissions on Android M and later, and only then creates the
 * ad; on older versions it creates the ad at once. The ad callbacks (failed or dismissed) and
 * onResume meet through the shared resumed flag, and whichever arrives second starts MainActivity
 * and finishes this activity. Key presses and destruction are passed to the ad object once it
 * exists.
 */
package com.dorderio.catIsBeautiful;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.constraint.ConstraintLayout;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.shenqi.sdk.listener.FullScreenListener;
import com.shenqi.sqsdk.SQFullScreen;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

public class FullScreenActivity extends Activity{

    ConstraintLayout layout;
    private FrameLayout container;
    SQFullScreen fullScreenAd;

    private String tag = "FullScreenActivity";

    //广告回调和onResume都到达后才跳转回游戏
    public boolean resumed = false;

    String[] permissions = {Manifest.permission.READ_PHONE_STATE,Manifest.permission.WRITE_EXTERNAL_STORAGE,Manifest.permission.ACCESS_FINE_LOCATION};
    List<String> missingPermissions = new ArrayList<>();
    //请求权限的返回接口，不管请求之后是否被允许都返回
    final int noCheckCode = 101;

    @Override
    protected void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);

        Log.d(tag, "fullScreenActivity oncreate...");

        //隐藏title
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        //隐藏系统状态栏
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        setContentView(R.layout.activity_open_screen);
        // The ad SDK draws into this container, so it must be looked up before showFullScreenAd
        // runs.
        container = findViewById(R.id.fullscreen_container);
        layout = findViewById(R.id.act_open_screen_layout);

        // Runtime permission checks exist only from M on; older versions grant permissions at
        // install, so the ad is shown directly.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
            requestPermissions();
        } else {
            showFullScreenAd();
        }

    }

    //全屏广告显示/////////////////////////////////////////////////////////////////
    private void showFullScreenAd(){
        Log.d(tag,"start new fullScreenActivity...");
        // Kept in a field so that onKeyDown and onDestroy can forward to it; until it is set,
        // those methods use default behaviour.
        fullScreenAd = new SQFullScreen (this, container, MainActivity.fullScreenAdId, new FullScreenListener() {
                @Override
                public void onFullScreenAdShow() {
                    Log.d(tag, "fullScreen show success!");
                }

                @Override
                public void onFullScreenAdFailed(String msg) {
                    //加载失败直接进入游戏
                    onFullScreenDone();
                    Log.d(tag, "fullScreen fail:" + msg);
                }

                @Override
                public void onFullScreenAdDismiss() {
                    onFullScreenDone();
                    Log.d(tag, "fullScreen pass!");
                }
            }, 5000L);
    }

    /**
     * Shared end point for ad failure, ad dismissal and the permission-rationale path; launching
     * only while resumed avoids starting MainActivity from a screen that is not in front.
     */
    private void onFullScreenDone(){
        //当onResume已经执行过就可以大胆跳转了。否则等onResume在跳转
        if (resumed) {
            //进入游戏
            Intent goMain = new Intent(FullScreenActivity.this, MainActivity.class);
            startActivity(goMain);
            finish();
        } else {
            resumed = true;
        }
    }

    @Override
    protected void onPause(){
        super.onPause();
        // With the flag cleared, a callback that arrives in the background only marks completion
        // instead of launching.
        resumed = false;
        MobclickAgent.onPause(this);
    }
    @Override
    protected void onResume() {
        super.onResume();
        //如果已经接到了全屏广告接口回调，就可以开始跳转了
        if (resumed) {
            goToMainIfReady();
        }
        //else什么都不做，等回调执行跳转
        resumed = true;
        MobclickAgent.onResume(this);
    }

    /**
     * Reached only from onResume inside the resumed check, so in practice it always takes the
     * launch branch.
     */
    private void goToMainIfReady(){
        if (resumed) {
            //进入游戏
            Intent goMain = new Intent(FullScreenActivity.this, MainActivity.class);
            startActivity(goMain);
            finish();
        } else {
            resumed = true;
        }

    }

    //需要动态权限的适配方案：////////////////////////////////////////////////////////////////////////////////////////

    /**
     *  @描述：判断和请求权限
     */
    private void requestPermissions() {
        // 权限集合适配6.0以上的机
        missingPermissions.clear();
        for (int i = 0; i < permissions.length; i++) {
            if (ContextCompat.checkSelfPermission(this, permissions[i]) != PackageManager.PERMISSION_GRANTED) {
                missingPermissions.add(permissions[i]);
            }
        }
        // If nothing is missing, no dialog appears and the ad starts immediately.
        if (!missingPermissions.isEmpty()){
            // 申请权限
            ActivityCompat.requestPermissions(this,
                    missingPermissions.toArray(new String[missingPermissions.size()]),
                    noCheckCode);
        } else {
            //如果全部权限都可以直接获取,则直接显示广告
            showFullScreenAd();
        }

    }
    @Override
    public void onRequestPermissionsResult(int requestCode,@NonNull String[] permissions, @NonNull int[] grantResults) {
        switch (requestCode) {
            case noCheckCode:
                // 被拒绝且还可以再次提示的权限存在时不显示广告，直接进入游戏
                for (int i = 0; i < grantResults.length; i++) {
                    if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                        // A denial that may still be asked again skips the ad and goes to the
                        // game; granted permissions, and denials without a rationale, fall through
                        // to showing the ad.
                        boolean showRationale = ActivityCompat.shouldShowRequestPermissionRationale(this, permissions[i]);
                        if (showRationale) {
                            onFullScreenDone();
                            return;
                        }
                    }
                }
                showFullScreenAd();
                break;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Before the ad exists keys get the default handling; afterwards the ad's return value
        // decides whether the key is consumed.
        if (fullScreenAd == null) {
            return super.onKeyDown(keyCode, event);
        }
        return fullScreenAd.onKeyDown(keyCode, event);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The ad may never have been created when the permission path went straight to the game.
        if (fullScreenAd != null) {
            fullScreenAd.onDestory();
        }
    }
}
