/*
 * Sends login, logout, registration, purchase, level and pause/resume events to the TeaAgent and
 * EventUtils analytics classes, which are found by name at runtime so this code builds without
 * them. init must run first: it fills the static Class fields that every other method uses, and a
 * failed or skipped init leaves them null. Each reflective call sits in a catch of Throwable that
 * only prints the error, so a missing library or a bad argument never reaches the caller.
 */
package com.belrevex.open.fastaccess.channel.impl.belrevex;

import android.content.Context;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.belrevex.open.fastaccess.channel.ChannelInfo;
import com.belrevex.open.fastaccess.channel.PayParams;
import com.belrevex.open.fastaccess.channel.util.LogUtil;

import java.lang.reflect.Method;

public class TouTiaoUtil {

    private static Class teaAgent;
    private static Class eventUtils;
    private static Class teaConfigBuilder;
	public static void init(Context c, ChannelInfo channelInfo){
		String extInfo = channelInfo.getExtendInfo();
		JSONObject jsonObject = JSON.parseObject(extInfo);
		// Channel falls back from touTiaoChannel to the BI channel, then to channel and id joined
		// by "_"; for example, channel "abc" with id 12 gives "abc_12".
		String channel = jsonObject.getString("touTiaoChannel");
		if(TextUtils.isEmpty(channel)){
			channel = channelInfo.getBiChannel();
		}
		if(TextUtils.isEmpty(channel)){
			channel = channelInfo.getChannel() + "_" + channelInfo.getId();
		}
		// aid is unboxed when passed to setAid(int), so a missing aid makes that call throw, and
		// the catch then skips TeaAgent.init.
		Integer aid = jsonObject.getInteger("touTiaoAid");
		String appName = jsonObject.getString("touTiaoAppName");
		LogUtil.i("头条报送初始化,touTiaoChannel:"+channel+",touTiaoAid"+aid);
        try {
            teaAgent = Class.forName("com.ss.android.common.applog.TeaAgent");
            eventUtils = Class.forName("com.ss.android.common.lib.EventUtils");
            teaConfigBuilder = Class.forName("com.ss.android.common.applog.TeaConfigBuilder");
            Method create = teaConfigBuilder.getMethod("create", Context.class);
            Object obj = create.invoke(null, c);

            // The app name falls back to the channel name.
            if(TextUtils.isEmpty(appName)){
                appName = channelInfo.getChannelName();
            }
            teaConfigBuilder.getMethod("setAppName", String.class).invoke(obj, appName);

            teaConfigBuilder.getMethod("setChannel", String.class).invoke(obj, channel);

            teaConfigBuilder.getMethod("setAid", int.class).invoke(obj, aid);


            // The builder's settings are built into a TeaConfig, which TeaAgent.init takes as its
            // only argument.
            Object teaConfig = teaConfigBuilder.getMethod("createTeaConfig").invoke(obj);

            teaAgent.getMethod("init", Class.forName("com.ss.android.common.applog.TeaConfig")).invoke(null, teaConfig);
        } catch (Throwable e){
            e.printStackTrace();
        }

	}

	public static void login(String loginType, String userBi, boolean isSuccess){
		LogUtil.i("头条报送,setLogin");
		try {
			eventUtils.getMethod("setLogin", String.class, boolean.class).invoke(null, loginType, isSuccess);
	        // The user id is set only on success, so a failed login keeps any earlier id.
	        if(isSuccess){
	        	teaAgent.getMethod("setUserUniqueID", String.class).invoke(null, userBi);
	        }
		} catch (Throwable e){
			e.printStackTrace();
		}
	}

	public static void loginOut(){
        try {
    		// null is wrapped in an array so it is passed as the single String argument rather
    		// than read as a null argument array.
    		teaAgent.getMethod("setUserUniqueID", String.class).invoke(null, new Object[]{null});
        } catch (Throwable e){
            e.printStackTrace();
        }

	}
	
	public static void register(String loginType, boolean isSuccess){
		LogUtil.i("头条报送,setRegister");
        try {
     		eventUtils.getMethod("setRegister", String.class, boolean.class).invoke(null, loginType, isSuccess);
        } catch (Throwable e){
            e.printStackTrace();
        }
	}

	public static void pay(PayParams payParams, boolean isSuccess){
		LogUtil.i("头条报送,setPurchase");
        try {
    		// The item name fills three of the String slots, and another holds the literal
    		// "unknow"; amount is integer-divided by 100, so 1999 becomes 19.
    		eventUtils.getMethod("setPurchase", String.class, String.class, String.class, int.class, String.class, String.class, boolean.class, int.class)
			.invoke(null, payParams.getItemName(), payParams.getItemName(), payParams.getItemId(), payParams.getCount(), "unknow", payParams.getItemName(), isSuccess, payParams.getAmount() / 100);
        } catch (Throwable e){
            e.printStackTrace();
        }
	}

	public static void levelUpate(String level){
		LogUtil.i("头条报送,setUpdateLevel");
        try {
    		// A null or non-numeric level makes parseInt throw, so no level event is sent.
    		eventUtils.getMethod("setUpdateLevel", int.class).invoke(null, Integer.parseInt(level));
        } catch (Throwable e){
            e.printStackTrace();
        }
	}
	
	public static void isResume(Context c, boolean isResume){
		LogUtil.i("头条报送," + (isResume?"onResume":"onPause"));
        try {
            // The flag picks TeaAgent.onResume or onPause, and each is logged with the current
            // time.
            if (isResume) {
                teaAgent.getMethod("onResume", Context.class).invoke(null, c);
                LogUtil.d("TT", "TouTiaoUtil onResume:" + System.currentTimeMillis());
            } else {
                teaAgent.getMethod("onPause", Context.class).invoke(null, c);
                LogUtil.d("TT", "TouTiaoUtil onPause:" + System.currentTimeMillis());
            }
        } catch (Throwable e){
            e.printStackTrace();
        }
	}
}
