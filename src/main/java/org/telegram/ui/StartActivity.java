/*
 * The entry screen, which either waits for a tap or moves on by itself. Before the guide is
 * finished it shows a start button. The tap saves isGuideFinish and opens an intent built from the
 * "args" extra, or LaunchActivity, marked with fromIntro. Once the flag is set, the button is
 * hidden and each resume forwards to LaunchActivity after 1000 ms. At creation it also starts push
 * registration: on devices that pass canHuaWeiPush, a background thread fetches an HMS token.
 * Otherwise, an account with a nonzero client user id re-sends its registration.
 */
package org.telegram.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import androidx.annotation.Nullable;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;

import com.huawei.agconnect.config.AGConnectServicesConfig;
import com.huawei.hms.aaid.HmsInstanceId;
import com.huawei.hms.common.ApiException;
import com.jaeger.library.StatusBarUtil;
import com.vellalix.hilamg.R;

import org.telegram.messenger.AndroidUtilities;
import org.telegram.messenger.ApplicationLoader;
import org.telegram.messenger.FileLog;
import org.telegram.messenger.GcmInstanceIDListenerService;
import org.telegram.messenger.MessagesController;
import org.telegram.messenger.SharedConfig;
import org.telegram.messenger.UserConfig;
import org.telegram.share.ShareIntentHandler;

public class StartActivity extends Activity implements View.OnClickListener {

    private View fragmentView;
    private View tv_start;
    private SharedPreferences preferences;
    private boolean isGuideFinish = false;
    private Runnable forward;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        StatusBarUtil.setTransparent(this);
        StatusBarUtil.setLightMode(this);
        setContentView(createView(this));

        preferences = MessagesController.getGlobalMainSettings();
        // Stores the current time under intro_crashed_time on every creation.
        preferences.edit().putLong("intro_crashed_time",System.currentTimeMillis()).apply();
        isGuideFinish = preferences.getBoolean("isGuideFinish",false);
        // INVISIBLE hides the button but keeps its space in the layout.
        tv_start.setVisibility(isGuideFinish ? View.INVISIBLE : View.VISIBLE);

        if (AndroidUtilities.canHuaWeiPush()) {
            initHuaWeiPush();
        } else {
            // Registration is sent only when the selected account has a nonzero client user id.
            if (UserConfig.getInstance(UserConfig.selectedAccount).getClientUserId() != 0) {
                GcmInstanceIDListenerService.sendRegistrationToServer();
            }
        }
    }

    private void initHuaWeiPush() {
        // getToken is a blocking call, so it runs off the main thread.
        new Thread() {
            @Override
            public void run() {
                try {
                    String appId = AGConnectServicesConfig.fromContext(ApplicationLoader.applicationContext).getString("client/app_id");

                    FileLog.d("get appId:" + appId);
                    String token = HmsInstanceId.getInstance(ApplicationLoader.applicationContext).getToken(appId, "HCM");
                    FileLog.d("get token:" + (TextUtils.isEmpty(token) ? "empty" : "received"));
                    // The token must be stored in SharedConfig.pushString before
                    // sendRegistrationToServer runs. An empty token sends nothing.
                    if (!TextUtils.isEmpty(token)) {
                        SharedConfig.pushString = token;
                        GcmInstanceIDListenerService.sendRegistrationToServer();
                    }
                } catch (ApiException e) {
                    // A failed token request is only logged, so the screen goes on without push.
                    FileLog.e("get token failed, " + Log.getStackTraceString(e));
                }
            }
        }.start();
    }

    public View createView(Context context){
        fragmentView = LayoutInflater.from(context).inflate(R.layout.activity_start,null,false);
        tv_start = fragmentView.findViewById(R.id.tv_start);
        tv_start.setOnClickListener(this);
        return fragmentView;
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (isGuideFinish){
            // Posted on every resume while the guide is finished and removed on pause; finish() ends
            // this screen after the forward.
            fragmentView.postDelayed(forward = new Runnable() {
                @Override
                public void run() {
                    startActivity(new Intent(StartActivity.this,LaunchActivity.class));
                    finish();
                }
            },1000);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Leaving within the 1000 ms delay cancels the pending forward, so LaunchActivity is not
        // started from the background.
        fragmentView.removeCallbacks(forward);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.tv_start){
            startLoginOrCreate();
        }
    }

    private void startLoginOrCreate(){
        // The flag is saved before leaving, so the next start hides the button and forwards by
        // itself.
        preferences.edit().putBoolean("isGuideFinish",true).apply();
        Intent intent = null;
        if (getIntent() != null) {
            intent = ShareIntentHandler.createIntent(getIntent().getBundleExtra("args"));
        }
        // Falls back to LaunchActivity when there is no intent or the handler returns null.
        if (intent==null){
            intent = new Intent(this,LaunchActivity.class);
        }

        // Marks the target as opened from this screen. finish() then removes this screen from the
        // back stack.
        intent.putExtra("fromIntro",true);
        startActivity(intent);
        finish();
    }
}
