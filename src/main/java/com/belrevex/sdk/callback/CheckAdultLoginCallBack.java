/*
 * Wraps a LoginCallback and enforces a play-time curfew on logins the server reports as minors.
 * onLoginSuccess passes adults, and channels whose real-name type is 1, straight through. It
 * blocks a minor at once when the server time in the extend info falls between 22:00 and 08:00.
 * Otherwise it forwards the login and schedules Handler messages that count down in 5-minute steps
 * to 23:58 of that day. handleMessage runs on the activity's main looper: message -1 shows a
 * full-screen dialog that cannot be cancelled and offers logout or closing the game, while
 * messages 1 and 2 drive the countdown.
 */
package com.belrevex.sdk.callback;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.belrevex.open.fastaccess.channel.FastSdk;
import com.belrevex.open.fastaccess.channel.UserLoginResponse;
import com.belrevex.open.fastaccess.channel.callback.LoginCallback;
import com.belrevex.open.fastaccess.channel.util.LogUtil;
import com.belrevex.open.fastaccess.channel.util.SysUtil;
import com.belrevex.sdk.account.HLAccountSDK;
import com.belrevex.sdk.account.R;
import com.belrevex.sdk.activity.BaseContentActivity;
import com.belrevex.sdk.fragment.SdkRealNameAuthFragment;
import com.belrevex.sdk.model.BelrevexUserLoginResponse;
import com.belrevex.sdk.utils.RealNameUtil;
import com.belrevex.sdk.utils.UISwitchUtil;

import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class CheckAdultLoginCallBack implements LoginCallback , Handler.Callback {

    private LoginCallback loginCallback;

    private Activity activity;
    private final Handler handler;
    /**
     * Step size of the countdown in milliseconds: 300000 ms is 5 minutes, so a longer wait is
     * split into repeated 5-minute messages.
     */
    private long countdownStep = 300000L;
    /**
     * Uid of the last minor checked against the curfew, blocked or let in; the BI events sent from
     * handleMessage report it.
     */
    private Long uid;
    /**
     * Created on the first block message and reused while it exists; it is cleared only after a
     * successful logout from the dialog.
     */
    private AlertDialog alertDialog;
    public CheckAdultLoginCallBack(LoginCallback callback, Activity activity){
        loginCallback = callback;
        this.activity = activity;
        // Binding the handler to the activity's main looper makes handleMessage, and the dialog it
        // builds, run on the UI thread; activity must be non-null here.
        handler = new Handler(activity.getMainLooper(),this);
    }
    @Override
    public void onLoginFailed(String failType) {
        if(loginCallback != null)
            loginCallback.onLoginFailed(failType);
    }

    @Override
    public void onLoginSuccess(UserLoginResponse userLoginResponse) {

        // Responses of any other type carry no adult flag, so they are reported as a failure
        // instead of a success.
        if(!(userLoginResponse instanceof BelrevexUserLoginResponse)){
            onLoginFailed("登陆数据异常");
        }else{
            if(((BelrevexUserLoginResponse) userLoginResponse).isAdult()){
                // The success path calls loginCallback without a null check, so the wrapped
                // callback must be set for any successful login.
                loginCallback.onLoginSuccess(userLoginResponse);
            }else{
                // Channels whose real-name type is 1 let minors through with no curfew check.
                if(HLAccountSDK.instance!=null &&
                        HLAccountSDK.instance.channelInfo!=null &&
                        HLAccountSDK.instance.channelInfo.getShowRealNameAuthType()==1) {
                    loginCallback.onLoginSuccess(userLoginResponse);
                }else{
                    // Server time comes from the "stm" extend entry as epoch milliseconds; a
                    // missing entry becomes the text "null", fails to parse and lands in the catch
                    // below as a login failure.
                    String stm = ""+userLoginResponse.getExtendInfo().get("stm");
                    try{
                        long serverTime = Long.parseLong(stm);
                        Calendar calendar = Calendar.getInstance(Locale.CHINA);
                        calendar.setTime(new Date(serverTime));
                        int hours = calendar.get(Calendar.HOUR_OF_DAY);
                        uid = userLoginResponse.getUid();
                        // Hours are read in the default time zone; a minor logging in from 22:00
                        // up to 07:59 is blocked at once and never receives onLoginSuccess.
                        if(hours>=22|| hours<8){
                            handler.sendEmptyMessage(-1);
                        }else{
                            loginCallback.onLoginSuccess(userLoginResponse);
                            // 当天23:58到期，按countdownStep分段倒计时
                            Calendar deadline = Calendar.getInstance(Locale.CHINA);
                            // Only year, month, day, hour and minute are set, so the target is
                            // 23:58 on the server's date, with seconds and milliseconds taken from
                            // the device clock when deadline was created.
                            deadline.set(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH), 23, 58);
                            LogUtil.i("服务器时间："+calendar.getTime());
                            LogUtil.i("到期时间："+deadline.getTime());
                            // Example: a server time of 21:40:00 gives millisLeft = 2 h 18 min =
                            // 8,280,000 ms; the longest wait, from 08:00, is about 57,480,000 ms,
                            // which still fits the int casts below.
                            long millisLeft = deadline.getTimeInMillis() - calendar.getTimeInMillis();
                            if(millisLeft<0){
                                handler.sendEmptyMessage(-1);
                                return;
                            }
                            // The first message waits at most one step; its arg1 holds the time
                            // left after it and arg2 the step length. For 8,280,000 ms it is
                            // message 1 with arg1 7,980,000 and arg2 300,000, sent 300,000 ms later.
                            long firstWait = millisLeft>=countdownStep?countdownStep:millisLeft;
                            handler.sendMessageDelayed(handler.obtainMessage(1,(int)(millisLeft-firstWait),(int)firstWait),firstWait);
                        }
                    }catch(Exception e){
                        onLoginFailed("登陆数据异常");
                    }
                }
            }
        }
    }

    @Override
    public void onLogout(Object... objects) {
        // The countdown belongs to the session that ends here.
        handler.removeCallbacksAndMessages(null);
        if(loginCallback != null)
            loginCallback.onLogout(objects);
    }

    @Override
    public boolean handleMessage(Message msg) {
        // Once the SDK's current response is an adult, every curfew message is swallowed with
        // true, so a later adult login stops a countdown started for a minor.
        if(HLAccountSDK.instance!=null &&
                HLAccountSDK.instance.response!=null &&
                HLAccountSDK.instance.response.isAdult()){
            return true;
        }

        // Block message; the checks below are not else-if, so they still run afterwards, though
        // none matches -1.
        if(msg.what == -1){//win
            // Falls back to the game activity from HLAccountSDK; if neither is available, no
            // dialog is shown.
            if(activity == null){
                activity =HLAccountSDK.getGameActivity();
            }
            if(activity!=null){
                try {
                    // Failure is reported to the game before the dialog appears, and an exception
                    // from the game's callback is only printed so the dialog is still shown.
                    loginCallback.onLoginFailed("");
                }catch(Exception e){
                    e.printStackTrace();
                }
                RealNameUtil.sendRealNameBi(activity, uid,"age_alert","未成年22点到第二天8点弹窗","99");
                if(alertDialog == null){
                    alertDialog = new AlertDialog.Builder(activity, AlertDialog.THEME_HOLO_LIGHT).setTitle("").create();
                }
                // The custom layout is installed after show(), since AlertDialog builds its own
                // content when first shown and would replace it.
                if(!alertDialog.isShowing()){
                    alertDialog.show();
                }
                Window win = alertDialog.getWindow();
                SysUtil.setFuLLScreen(win);
                win.setContentView(R.layout.hl_sdk_real_name_msg);
                View.OnClickListener listener = new View.OnClickListener(){
                    @Override
                    public void onClick(View v) {
                        // The submit button logs out, dismisses and forgets the dialog, then
                        // returns; if any step throws, control falls through to the exit path used
                        // by the cancel button.
                        if(v.getId()==R.id.hl_real_submit){
                            // 注销
                            try {
                                loginCallback.onLogout();
                                FastSdk.logout(activity, null);
                                alertDialog.dismiss();
                                alertDialog = null;
                                RealNameUtil.sendRealNameBi(activity, uid,"age_alert_button","onLogout","99");
                                return;
                            }catch(Exception e){
                                LogUtil.e("尝试注销失败",e);
                            }
                        }
                        RealNameUtil.sendRealNameBi(activity, uid,"age_alert_button","exit","99");
                        // Exit path: the task goes to the background, the activity finishes, the
                        // home screen is launched and the process is killed.
                        activity.moveTaskToBack(true);
                        activity.finish();
                        Intent intent = new Intent(Intent.ACTION_MAIN);
                        intent.addCategory(Intent.CATEGORY_HOME);
                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        activity.startActivity(intent);
                        android.os.Process.killProcess(android.os.Process.myPid());
                    }
                };
                TextView message = (TextView) win.findViewById(R.id.hl_real_name_msg);
                message.setText("\n  您的账号为未成年人，我司将暂停对您提供游戏服务。");
                UISwitchUtil.switchLogo((ImageView) win.findViewById(R.id.id_logo));

                Button btnSubmit = (Button) win.findViewById(R.id.hl_real_submit);
                btnSubmit.setText("退出账号");
                btnSubmit.setOnClickListener(listener);
                Button btnCancel = (Button) win.findViewById(R.id.hl_real_cancel);
                btnCancel.setText("关闭游戏");
                btnCancel.setOnClickListener(listener);
                win.findViewById(R.id.Hl_Sdk_Close).setVisibility(View.GONE);
                win.findViewById(R.id.Hl_Sdk_Close2).setVisibility(View.GONE);
                // With both cancel options off, neither the back key nor outside taps can close
                // the dialog; only its two buttons leave it.
                alertDialog.setCanceledOnTouchOutside(false);
                alertDialog.setCancelable(false);
            }
        }
        if(msg.what == 1){//wait
            // arg1 is the time still to wait after this step; arg2, the step just waited, is not
            // read.
            int arg1 = msg.arg1;
            LogUtil.d("倒计时："+arg1);
            // Nothing left: the message is relabelled 2 and handled again at once, which ends in
            // the block.
            if(arg1<=0){
                msg.what = 2;
                handleMessage(msg);
            }else{
                // Less than one step left: wait exactly that remainder, then send 2. Example: arg1
                // 180,000 sends 2 after 180,000 ms; arg1 7,980,000 sends another 1 with arg1
                // 7,680,000 after 300,000 ms.
                if(arg1<countdownStep){
                    handler.sendMessageDelayed(handler.obtainMessage(2),arg1);
                }else{
                    handler.sendMessageDelayed(
                            handler.obtainMessage(1,(int)(arg1-countdownStep),(int)countdownStep),
                            countdownStep);
                }
            }

        }else if(msg.what == 2){//win
            // Expiry reuses the -1 block handling, then sends its own BI event; the adult check at
            // the top still applies to the recursive call.
            msg.what = -1;
            handleMessage(msg);
            if(activity == null){
                activity =HLAccountSDK.getGameActivity();
            }
            if(activity!=null){
                RealNameUtil.sendRealNameBi(activity, uid,"age_logout","未成年22点限制游戏","99");
            }
        }else if(msg.what == 4){//win
            // Opens BaseContentActivity with page 3 and openRealNameType 1, then registers a
            // callback that logs out when the real-name page fails with "return_login"; a
            // successful result does nothing here.
            Bundle bundle = new Bundle();
            bundle.putInt("openRealNameType", 1);
            BaseContentActivity.start(HLAccountSDK.getGameActivity(), BaseContentActivity.Type_RealNameAuth, bundle);
            SdkRealNameAuthFragment.setCallBack(new RealNameCallBack() {
                @Override
                public void onSuccess(boolean hasAuth, boolean isAdult, int identityType, Integer age, String identityCard, String realName) {

                }
                @Override
                public void onFail(String msg) {
                    if("return_login".equals(msg)){
                        try {
                            CheckAdultLoginCallBack.this.onLogout("");
                            FastSdk.logout(HLAccountSDK.getGameActivity(), null);
                        }catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            });
        }


        // Every message other than the adult short-cut returns false.
        return false;
    }

}
