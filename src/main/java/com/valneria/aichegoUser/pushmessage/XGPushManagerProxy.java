/*
 * Static helpers that register the device with XG push only when the "PUSH_SETTING" preference
 * allows it, which counts as on when unset. They also keep the currently bound account in
 * preferences under "pushAccount". CustomPushReceiver writes that account after a registration
 * result and clears it after unregistration.
 */
package com.valneria.aichegoUser.pushmessage;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.valneria.aichegoUser.utils.PreferencesUtil;
import com.tencent.android.tpush.XGPushManager;

public class XGPushManagerProxy {
    private final static String TAG = "XGPushManagerProxy";

    private static final boolean defaultSetting = true;

    public static void autoBindAccount(Context context,String alias){
            if(getPushSettingState())
                bindAccount(context,alias);
            else{
                Log.i(TAG,"the push setting is closed,not to bind account");
            }
    }

    public static void autoRegistCommon(Context context){
        if(getPushSettingState())
            bindAccount(context,null);
        else{
            Log.i(TAG,"the push setting is closed,not to regist common");
        }
    }

    public static boolean getPushSettingState(){
        return PreferencesUtil.getBoolean("PUSH_SETTING",defaultSetting);
    }

    public static void bindAccount(Context context,String alias){
        // A null or empty alias falls back to plain device registration with no account;
        // autoRegistCommon relies on this by passing null.
        if(!TextUtils.isEmpty(alias))
            XGPushManager.registerPush(context,alias);
        else
            XGPushManager.registerPush(context);
    }

    public static void unBindAccount(Context context){
        XGPushManager.registerPush(context,"*");
    }

    public static void unregistXGPush(Context context){
        XGPushManager.unregisterPush(context);
    }

    public static String getCurBindAccount(){
        String data =PreferencesUtil.getMd5String("pushAccount");
        // Callers get "" rather than null when no account has been stored.
        if(data==null)
            data="";
        return data;
    }

    public static void setCurBindAccount(String account){
        PreferencesUtil.putMd5String("pushAccount",account);
    }

    public static void clearCurBindAccount(){
        PreferencesUtil.putMd5String("pushAccount", "");
    }

}
