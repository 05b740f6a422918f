/*
 * Keeps the remembered login accounts in memory and mirrors them as one JSON string in the
 * "userInfo" SharedPreferences, next to the last login type. init must run first: it sets the
 * preferences handle, moves accounts stored under numbered userName/password keys into the JSON
 * form, then loads the list. Each mutating method edits the in-memory list and then rewrites the
 * whole JSON with a synchronous commit. New and re-stored accounts go to index 0, so the list runs
 * most recent first.
 */
package com.belrevex.sdk.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;

import com.alibaba.fastjson.JSON;
import com.belrevex.open.fastaccess.channel.util.LogUtil;
import com.belrevex.open.fastaccess.channel.util.Strings;
import com.belrevex.sdk.account.R;

import java.util.ArrayList;
import java.util.List;

public class AccountManager {

    public static final String SP_GUEST = "guest";
    /**
     * Not final: init replaces it with the localized tourist string from resources.
     */
    public static String SP_GUEST_CN = "游客";

    private static final String SP_LOGIN_ACC_COUNT_KEY = "COUNT";
    private static final String SP_LOGIN_ACCOUNT_JSON = "jsonAccounts";
    private static final String SP_LOGIN_TYPE = "type";

    private static final String SP_LOGIN_PWD_KEY = "password";
    private static final String SP_LOGIN_UN_KEY = "userName";

    /**
     * Shared static state; its order matters because the index-based getter and remover refer to
     * positions in it.
     */
    private static List<AccountInfo> saveAccounts = new ArrayList<AccountInfo>();


    private static SharedPreferences sp = null;

    public static void init(Context context) {
        SP_GUEST_CN = context.getResources().getText(R.string.hl_tourist).toString();
        sp = context.getSharedPreferences("userInfo", Context.MODE_PRIVATE);
        oldToNew();
        restoreAccounts();
    }

    /**
     * Runs only when no JSON is stored yet. With COUNT 2 it reads userName0/password0 and
     * userName1/password1 into two entries without uid and with the default login type. With COUNT
     * 0 it writes an empty JSON array, so later inits skip the migration.
     */
    private static void oldToNew() {
        String jsonString = sp.getString(SP_LOGIN_ACCOUNT_JSON, "");
        if (jsonString.length() > 0) {
            return;
        }
        int count = sp.getInt(SP_LOGIN_ACC_COUNT_KEY, 0);
        for (int i = 0; i < count; i++) {
            String preName = SP_LOGIN_UN_KEY + i;
            String name = sp.getString(preName, "");
            String pwd = sp.getString(SP_LOGIN_PWD_KEY + i, "");
            AccountInfo accountInfo = new AccountInfo(name, pwd);
            saveAccounts.add(accountInfo);
        }
        doSaveAccounts();
    }


    /**
     * Matches the account string exactly; if no entry holds the old phone nothing is written.
     */
    public static void replacePhone(String phone, String newPhone) {
        AccountInfo accountInfo = getAccountInfoByAccount(phone);
        if (accountInfo != null) {
            accountInfo.setAccount(newPhone);
            doSaveAccounts();
        }
    }


    public static int getmCount() {
        return saveAccounts.size();
    }


    public static List<String> getmUserNames() {
        List<String> result = new ArrayList<String>();
        for (AccountInfo info : saveAccounts) {
            result.add(info.getAccount());
        }
        return result;
    }


    /**
     * Replaces the list with whatever the JSON parses to; a parse exception is logged and the list
     * keeps its earlier content.
     */
    private static void restoreAccounts() {
        try {
            String jsonString = sp.getString(SP_LOGIN_ACCOUNT_JSON, "");
            saveAccounts = JSON.parseArray(jsonString, AccountInfo.class);
        } catch (Exception e) {
            LogUtil.e(e.getMessage(), e);
        }
    }

    /**
     * commit writes synchronously, so the change is on disk when this returns.
     */
    private static void doSaveAccounts() {
        Editor editor = sp.edit();
        String accountJson = JSON.toJSONString(saveAccounts);
        editor.putString(SP_LOGIN_ACCOUNT_JSON, accountJson);
        editor.commit();
    }

    private static AccountInfo getAccountInfoByAccount(String account){
        for (AccountInfo info : saveAccounts) {
            // The first entry whose account equals the given string wins.
            if (info.getAccount().equals(account)) {
                return info;
            }
        }
        return null;
    }

    /**
     * The index is a position in the most-recent-first list; out-of-range values throw
     * IndexOutOfBoundsException.
     */
    public static AccountInfo getAccountByIndex(int idx) {
        return saveAccounts.get(idx);
    }

    public static void removeAccountByIndex(int idx){
        saveAccounts.remove(idx);
        doSaveAccounts();
    }


    /**
     * Drops guest and recovery-code entries for this uid before storing, so converting such a
     * session leaves no leftover entry of those types for the uid.
     */
    public static void removeGuestRecoveryAndStoreNew(Long uid, String account, String password, int loginType){
        removeByUidAndLoginType(uid,
                LoginTypeConstants.tryLogin,
                LoginTypeConstants.recoveryCodeLogin);
        storeAccount(uid, account, password, loginType);
    }

    private static void removeByUidAndLoginType(Long uid,int ...loginTypes) {
        int len = saveAccounts.size() -1;
        // Walks backwards so removing an entry does not shift the indexes still to be visited.
        for (int i=len;i>=0;i--) {
            AccountInfo info = saveAccounts.get(i);
            if (info.getUid() != null && info.getUid().equals(uid)) {
                for (int loginType : loginTypes){
                    if(info.getLoginType() == loginType){
                        saveAccounts.remove(info);
                    }
                }
            }
        }
        doSaveAccounts();
    }

    public static void removeGuestByUid(Long uid){
        removeByUidAndLoginType(uid,
                LoginTypeConstants.tryLogin);
    }

    /**
     * The login type is saved even when the password is empty, but without a password nothing is
     * added. An existing account moves to the front and takes the new uid, password and type;
     * storing B into [A, B] gives [B, A]. A new account is inserted at index 0.
     */
    public static void storeAccount(Long uid, String account, String password, int loginType) {
        storeLoginType(loginType);
        if (Strings.isNullOrEmpty(password)) {
            return;
        }
        AccountInfo accountInfo = getAccountInfoByAccount(account);
        if (accountInfo == null) {
            accountInfo = new AccountInfo(uid, account, password, loginType);
            saveAccounts.add(0, accountInfo);
        } else {
            if (accountInfo != saveAccounts.get(0)){
                saveAccounts.remove(accountInfo);
                saveAccounts.add(0, accountInfo);
            }
            accountInfo.setPassword(password);
            accountInfo.setAccount(account);
            accountInfo.setUid(uid);
            accountInfo.setLoginType(loginType);
        }
        doSaveAccounts();
    }

    /**
     * Every entry with this uid gets the password, not just the first; uid must be non-null
     * because equals is called on it.
     */
    public static void updatePwdByUid(Long uid,String password ,int loginType){
        storeLoginType(loginType);
        for (AccountInfo info : saveAccounts) {
            if (uid.equals(info.getUid())) {
                info.setPassword(password);
            }
        }
        doSaveAccounts();
    }


    public static void storeLoginType(int loginType) {
        Editor editor = sp.edit();
        editor.putInt(SP_LOGIN_TYPE, loginType);
        editor.commit();
    }

    public static void clearLoginType() {
        Editor editor = sp.edit();
        editor.remove(SP_LOGIN_TYPE);
        editor.commit();
    }

    /**
     * Falls back to defaultType when no type has been stored or after clearLoginType.
     */
    public static int getLoginType() {
        return sp.getInt(SP_LOGIN_TYPE, LoginTypeConstants.defaultType);
    }

    /**
     * The no-argument constructor and setters let fastjson rebuild entries from the stored JSON.
     */
    public static class AccountInfo {

        public AccountInfo() {
        }

        public AccountInfo(Long uid, String account, String password, int loginType) {
            this.uid = uid;
            this.password = password;
            this.account = account;
            this.loginType = loginType;
        }

        /**
         * Used by the migration of old entries, which carry no uid.
         */
        public AccountInfo(String account, String password) {
            this(null, account, password, LoginTypeConstants.defaultType);
        }

        private Long uid;
        private String password;
        private String account;
        private int loginType;

        public String getAccount() {
            return account;
        }

        public void setAccount(String account) {
            this.account = account;
        }

        public String getPassword() {
            return password;
        }

        public void setPassword(String password) {
            this.password = password;
        }

        public Long getUid() {
            return uid;
        }

        public void setUid(Long uid) {
            this.uid = uid;
        }

        public int getLoginType() {
            return loginType;
        }

        public void setLoginType(int loginType) {
            this.loginType = loginType;
        }
    }

}
