package com.belrevex.sdk.util;

import android.annotation.TargetApi;
import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.Window;

import com.belrevex.open.fastaccess.channel.callback.CommonCallback;
import com.belrevex.open.fastaccess.channel.util.LogUtil;

import java.util.ArrayList;
import java.util.List;

public class PermissionsActivity extends Activity{
    public static final String PermissionsKey = "Permissions";
    public static final String RequestCount = "RequestCount";
    public static final String NeedSetting = "NeedSetting";
    /**
     * Static, so it outlives the activity instance and is shared by all requests; a second
     * request() before the first finishes replaces it.
     */
    public static CommonCallback toDo = null;

    private ArrayList<String> needRequest;
    private boolean needSetting = false;
    /**
     * Remaining number of system permission requests, decremented on each requestPermissions call.
     * With the default 2, a first denial triggers one more request and a second denial reports
     * false.
     */
    private int count=2;

    private AlertDialog alertDialog;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        ActionBar ab = this.getActionBar();
        if (ab != null) {
            ab.setDisplayShowTitleEnabled(false);
        }
        // Only a null saved state means a fresh launch; the intent extras then take its place, so
        // from here the bundle may come from either source.
        boolean restored = savedInstanceState != null;
        if(savedInstanceState==null){
            savedInstanceState= this.getIntent().getExtras();
        }

        // Below API 23 permissions are granted at install time, so success is reported at once.
        if (savedInstanceState == null || Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
             if (toDo != null) {
                 toDo.process(0, true);
             }
            finish();
        } else {
            this.needRequest = savedInstanceState.getStringArrayList(PermissionsKey);
            this.count = savedInstanceState.getInt(RequestCount, 2);
            this.needSetting = savedInstanceState.getBoolean(NeedSetting, false);
            int canNot;
            if (restored) {
                // Recreated (e.g. rotated) while the permission dialog is up: the pending request's
                // result comes to this instance, so nothing is asked again.
                return;
            }
            if (needRequest == null|| needRequest.isEmpty()) {
                if (toDo != null) {
                    toDo.process(0, true);
                }
                finish();
            }else if ((canNot = checkPermission(this,needRequest))==1){
                    if (count > 0) {
                        requestPermissions(needRequest.toArray(new String[]{}), 23);
                        --count;
                    } else {
                        if (toDo != null) {
                            toDo.process(0, false);
                        }
                        finish();
                    }

            } else if (canNot == 0) {
                requestPermissions(needRequest.toArray(new String[]{}), 23);
                --count;
            } else if (canNot == -1) {
                if (toDo != null) {
                    toDo.process(0, true);
                }
                finish();
            }
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putStringArrayList(PermissionsKey, needRequest);
        outState.putInt(RequestCount, count);
        outState.putBoolean(NeedSetting, needSetting);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Granted entries are removed by name, so needRequest keeps only what is still denied;
        // asking for A and B and getting only A leaves [B].
        if (permissions.length != 0) {
            for (int i=0,len = permissions.length;i < len; i++) {
                if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                    needRequest.remove(permissions[i]);
                }
            }
        }
        // With [B] still pending and count 1, B is asked again and count drops to 0; a second
        // denial then falls to the last branch and reports false.
        if (!needRequest.isEmpty() &&count > 0 && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ) {
            requestPermissions(needRequest.toArray(new String[0]), requestCode);
            --count;
        }else if(needRequest.isEmpty()){
            if (toDo != null) {
                toDo.process(0, true);
            }
            finish();
        }else {
            if (toDo != null) {
                toDo.process(0, false);
            }
            finish();
        }
    }

    /**
     * A count of 0 is not put into the intent, so onCreate falls back to the default of 2.
     */
    public static void request(Activity activity,ArrayList<String> needRequest, int count, CommonCallback todo) {
        Intent intent = new Intent(activity, PermissionsActivity.class);
        if (needRequest != null) {
            intent.putExtra(PermissionsKey, needRequest);
        }
        if (count != 0) {
            intent.putExtra(RequestCount, count);
        }
        activity.startActivity(intent);
        toDo = todo;
    }

    /**
     * Drops already granted permissions from the list.
     * Returns -1 if none remain, 1 if any remaining one may no longer show a rationale, otherwise 0.
     */
    @TargetApi(Build.VERSION_CODES.M)
    protected static int checkPermission(Activity activity, List<String> permissions) {
        boolean failed = false;
        // Iterates over an array copy because granted entries are removed from the caller's list
        // inside the loop; that list is what shrinks for the caller.
        for (String permission : permissions.toArray(new String[]{})) {
            if (activity.checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                if (!activity.shouldShowRequestPermissionRationale(permission)) {
                    failed = true;
                }
            }else {
                permissions.remove(permission);
            }
        }
        if (permissions.size()>0){
            return failed?1:0;
        }else {
            return  -1;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        LogUtil.e("PermissionsActivity:"+event.toString());
        // A touch-down schedules finish after 1500 ms; the check inside run avoids finishing again
        // if the activity has closed by then. No callback is sent on this path.
        if (event.getAction() == MotionEvent.ACTION_DOWN&&!isFinishing()) {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    if(!isFinishing()) {
                        finish();
                    }
                }
            }, 1500);
        }
        return super.onTouchEvent(event);
    }
}
