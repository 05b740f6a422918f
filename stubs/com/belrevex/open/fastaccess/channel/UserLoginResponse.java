/*
 * Stand-in for the game's channel framework ("fastaccess") that loads this plug-in; only the members the plug-in calls.
 */
package com.belrevex.open.fastaccess.channel;

import java.util.Map;

public class UserLoginResponse {
    private Long uid;
    private String accessToken;
    private String channel;
    private String channelUid;
    private String nickName;
    private Map<String, Object> extendInfo;

    public Long getUid() {
        return uid;
    }

    public void setUid(Long uid) {
        this.uid = uid;
    }

    public String getAccessToken() {
        return accessToken;
    }

    public void setAccessToken(String accessToken) {
        this.accessToken = accessToken;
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

    public String getNickName() {
        return nickName;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public Map<String, Object> getExtendInfo() {
        return extendInfo;
    }

    @SuppressWarnings("unchecked")
    public void setExtendInfo(Map extendInfo) {
        this.extendInfo = extendInfo;
    }
}
