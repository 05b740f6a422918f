/*
 * Stand-in for the game's channel framework ("fastaccess") that loads this plug-in; only the members the plug-in calls.
 */
package com.belrevex.open.fastaccess.channel;

/** The packaging config that the game ships (assets/belrevex_login_config.json). */
public class BuildPackageInfo {
    private Long productId;
    private String accessOpenApiUrl;
    private ChannelInfo channelInfo;

    public Long getProductId() {
        return productId;
    }

    public void setProductId(Long productId) {
        this.productId = productId;
    }

    public String getAccessOpenApiUrl() {
        return accessOpenApiUrl;
    }

    public void setAccessOpenApiUrl(String accessOpenApiUrl) {
        this.accessOpenApiUrl = accessOpenApiUrl;
    }

    public ChannelInfo getChannelInfo() {
        return channelInfo;
    }

    public void setChannelInfo(ChannelInfo channelInfo) {
        this.channelInfo = channelInfo;
    }
}
