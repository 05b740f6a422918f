/*
 * Stand-in for the game's channel framework ("fastaccess") that loads this plug-in; only the members the plug-in calls.
 */
package com.belrevex.open.fastaccess.channel;

/** The channel part of the packaging config; extendInfo is a JSON text of channel settings. */
public class ChannelInfo {
    private Long id;
    private Long productId;
    private String channel;
    private String channelName;
    private String biChannel;
    private String extendInfo;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public Long getProductId() {
        return productId;
    }

    public void setProductId(Long productId) {
        this.productId = productId;
    }

    public String getChannel() {
        return channel;
    }

    public void setChannel(String channel) {
        this.channel = channel;
    }

    public String getChannelName() {
        return channelName;
    }

    public void setChannelName(String channelName) {
        this.channelName = channelName;
    }

    public String getBiChannel() {
        return biChannel;
    }

    public void setBiChannel(String biChannel) {
        this.biChannel = biChannel;
    }

    public String getExtendInfo() {
        return extendInfo;
    }

    public void setExtendInfo(String extendInfo) {
        this.extendInfo = extendInfo;
    }
}
