/*
 * Holds per-channel flags and the current LoginInfo as a plain bean that the JSON library fills
 * and writes through its getters and setters. The two derived getters carry serialize = false, so
 * written JSON holds only the stored fields. getBindPassport picks a display name from
 * userLoginInfo, and getCurrentDeviceBindAccount returns that name only when the login info
 * carries a udid. Both return null while no login info is set.
 */
package com.belrevex.sdk.model;

import com.alibaba.fastjson.annotation.JSONField;
import com.belrevex.open.fastaccess.channel.util.Strings;

/**
 * The channel's settings: read from its extendInfo JSON, then partly overwritten by the server's
 * init config and by the login state.
 */
public class BELREVEXChannelInfo {
    /**
     * Boxed, unlike the other flags, so it stays null until set; unboxing that null throws.
     */
    private Boolean autoShowBindPhoneFromServer;
    private int showRealNameAuthType;
    /**
     * Read as on only when it equals 1, as ShowLoginToastUtil.tryAlertRealName does; any other
     * value counts as off.
     */
    private int showRealNameAuthAfterLogin;
    private int showUpgradeAccountBeforePay;
    private int showRealNameAuthBeforePay;
    private boolean showFloatWindow;
    private boolean clientShow;
    private boolean service;
    private boolean bbs;
    private boolean forum;
    private boolean landscape;
    private String nodeId;
    private String loginController;
    /**
     * Null until login info is set; both derived getters check for that first.
     */
    private LoginInfo userLoginInfo;

    public Boolean getAutoShowBindPhoneFromServer() {
        return autoShowBindPhoneFromServer;
    }

    public void setAutoShowBindPhoneFromServer(Boolean autoShowBindPhoneFromServer) {
        this.autoShowBindPhoneFromServer = autoShowBindPhoneFromServer;
    }

    public int getShowRealNameAuthType() {
        return showRealNameAuthType;
    }

    public void setShowRealNameAuthType(int showRealNameAuthType) {
        this.showRealNameAuthType = showRealNameAuthType;
    }

    public int getShowRealNameAuthAfterLogin() {
        return showRealNameAuthAfterLogin;
    }

    public void setShowRealNameAuthAfterLogin(int showRealNameAuthAfterLogin) {
        this.showRealNameAuthAfterLogin = showRealNameAuthAfterLogin;
    }

    public int getShowUpgradeAccountBeforePay() {
        return showUpgradeAccountBeforePay;
    }

    public void setShowUpgradeAccountBeforePay(int showUpgradeAccountBeforePay) {
        this.showUpgradeAccountBeforePay = showUpgradeAccountBeforePay;
    }

    public int getShowRealNameAuthBeforePay() {
        return showRealNameAuthBeforePay;
    }

    public void setShowRealNameAuthBeforePay(int showRealNameAuthBeforePay) {
        this.showRealNameAuthBeforePay = showRealNameAuthBeforePay;
    }

    public boolean isShowFloatWindow() {
        return showFloatWindow;
    }

    public void setShowFloatWindow(boolean showFloatWindow) {
        this.showFloatWindow = showFloatWindow;
    }

    public boolean isClientShow() {
        return clientShow;
    }

    public void setClientShow(boolean clientShow) {
        this.clientShow = clientShow;
    }

    public boolean isService() {
        return service;
    }

    public void setService(boolean service) {
        this.service = service;
    }

    public boolean isBbs() {
        return bbs;
    }

    public void setBbs(boolean bbs) {
        this.bbs = bbs;
    }

    public boolean isForum() {
        return forum;
    }

    public void setForum(boolean forum) {
        this.forum = forum;
    }

    public boolean isLandscape() {
        return landscape;
    }

    public void setLandscape(boolean landscape) {
        this.landscape = landscape;
    }

    public String getNodeId() {
        return nodeId;
    }

    public void setNodeId(String nodeId) {
        this.nodeId = nodeId;
    }

    public String getLoginController() {
        return loginController;
    }

    public void setLoginController(String loginController) {
        this.loginController = loginController;
    }

    public LoginInfo getUserLoginInfo() {
        return userLoginInfo;
    }

    public void setUserLoginInfo(LoginInfo userLoginInfo) {
        this.userLoginInfo = userLoginInfo;
    }

    /** The name the account is known by: its passport, else its phone, else its email. */
    @JSONField(serialize = false)
    public String getBindPassport() {
        if (userLoginInfo == null) {
            return null;
        }
        // An empty passport counts as missing, the same as null.
        if (!Strings.isNullOrEmpty(userLoginInfo.getPassport())) {
            return userLoginInfo.getPassport();
        }
        // With passport and phone both empty the email is returned, which may itself be null or
        // empty.
        return Strings.isNullOrEmpty(userLoginInfo.getPhone()) ? userLoginInfo.getEmail() : userLoginInfo.getPhone();
    }

    /** The account bound to this device, known when the login info names the device. */
    @JSONField(serialize = false)
    public String getCurrentDeviceBindAccount() {
        // A login info whose udid is null or empty yields null even when a passport is set.
        return userLoginInfo != null && !Strings.isNullOrEmpty(userLoginInfo.getUdid()) ? getBindPassport() : null;
    }
}
