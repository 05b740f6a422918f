/*
 * Extends the open API's login response with adult, real-name and binding flags plus identity
 * data. setAdultInfo turns the server's integer adult flag into a boolean by comparing it with
 * Constants.ADULT_ALREADY, and onRealNameAuthSuccess records a finished verification in one call;
 * the rest are plain accessors. Callers such as ShowLoginToastUtil read isRealNameAuth from the
 * response the SDK keeps.
 */
package com.belrevex.sdk.model;

import com.belrevex.open.fastaccess.channel.UserLoginResponse;
import com.belrevex.sdk.channel.Constants;

/** The login answer of the open API, with the account's binding and real-name state. */
public class BelrevexUserLoginResponse extends UserLoginResponse {
    private boolean adult;
    private boolean realNameAuth;
    private boolean bindPhone;
    private boolean bindEmail;
    private String identityCard;
    private String realName;
    private int age;
    private int identityType;

    public void setAdultInfo(int adult, int age, int identityType) {
        // Any value other than ADULT_ALREADY, unknown ones included, counts as not adult.
        this.adult = adult == Constants.ADULT_ALREADY;
        this.age = age;
        this.identityType = identityType;
    }

    public void onRealNameAuthSuccess(String realName, String identityCard) {
        // Sets the flag and both identity values together; adult, age and identity type keep what
        // they held before.
        this.realNameAuth = true;
        this.realName = realName;
        this.identityCard = identityCard;
    }

    public boolean isAdult() {
        return adult;
    }

    public void setAdult(boolean adult) {
        this.adult = adult;
    }

    public boolean isRealNameAuth() {
        return realNameAuth;
    }

    public void setRealNameAuth(boolean realNameAuth) {
        this.realNameAuth = realNameAuth;
    }

    public boolean isBindPhone() {
        return bindPhone;
    }

    public void setBindPhone(boolean bindPhone) {
        this.bindPhone = bindPhone;
    }

    public boolean isBindEmail() {
        return bindEmail;
    }

    public void setBindEmail(boolean bindEmail) {
        this.bindEmail = bindEmail;
    }

    public String getIdentityCard() {
        return identityCard;
    }

    public void setIdentityCard(String identityCard) {
        this.identityCard = identityCard;
    }

    public String getRealName() {
        return realName;
    }

    public void setRealName(String realName) {
        this.realName = realName;
    }

    public int getAge() {
        return age;
    }

    public void setAge(int age) {
        this.age = age;
    }

    public int getIdentityType() {
        return identityType;
    }

    public void setIdentityType(int identityType) {
        this.identityType = identityType;
    }
}
