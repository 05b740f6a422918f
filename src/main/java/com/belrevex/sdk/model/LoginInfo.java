/*
 * A bean of the account's ids and bound names, read and written by the JSON library through its
 * accessors; the two derived checks carry serialize = false so they are not written out as fields.
 * BELREVEXChannelInfo reads passport, phone, email and udid from it to pick the account's display
 * name.
 */
package com.belrevex.sdk.model;

import com.alibaba.fastjson.annotation.JSONField;
import com.belrevex.open.fastaccess.channel.util.Strings;

/** What the server knows of the logged-in account: ids and what is bound to it. */
public class LoginInfo {
    /**
     * Boxed, so it stays null until set.
     */
    private Long uid;
    private String channel;
    private String channelUid;
    private String udid;
    private String passport;
    private String phone;
    private String email;

    public Long getUid() {
        return uid;
    }

    public void setUid(Long uid) {
        this.uid = uid;
    }

    public String getChannel() {
        return channel;
    }

    public void setChannel(String channel) {
        this.channel = channel;
    }

    public String getChannelUid() {
        return channelUid;
    }

    public void setChannelUid(String channelUid) {
        this.channelUid = channelUid;
    }

    public String getUdid() {
        return udid;
    }

    public void setUdid(String udid) {
        this.udid = udid;
    }

    public String getPassport() {
        return passport;
    }

    public void setPassport(String passport) {
        this.passport = passport;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    @JSONField(serialize = false)
    public boolean isBindPhoneOrEmail() {
        // A non-empty phone or a non-empty email is enough; an empty string counts as unbound,
        // like null.
        return !Strings.isNullOrEmpty(phone) || !Strings.isNullOrEmpty(email);
    }

    @JSONField(serialize = false)
    public boolean isBoundAccount() {
        // Only the passport decides this, so an account with just a phone or an email is not a
        // bound account here.
        return !Strings.isNullOrEmpty(passport);
    }
}
