/*
 * Holds the settings the file client reads on every call: the base domain joined with each
 * endpoint path, the media type for the Content-Type header, and the appId, secret and channel
 * source sent as headers. Domain, media type and channel source have defaults. appId and secret
 * start null and must be set, or the client refuses the call.
 */
package com.tormeria.dfs.common;

import org.springframework.http.MediaType;

public class HttpProfile {

    /**
     * 请求的域名，根据实际区域进行配置
     */
    private String byhDomain="https://testapi.example";

    /**
     *
     * 媒体类型   json  multipart/form-data
     *
     */
    private MediaType contentType=MediaType.APPLICATION_JSON_UTF8;

    /**
     * 请求appId
     */
    private String appId;

    /**
     * 密钥
     */
    private String secret;

    /**
     * 接口来源标识
     */
    private String channelsource="java-sdk-20200611";


    /**
     * byhDomain
     */
    public String getByhDomain() {
        return byhDomain;
    }

    public void setByhDomain(String byhDomain) {
        this.byhDomain = byhDomain;
    }

    /**
     * 媒体类型   json  multipart/form-data
     */
    public MediaType getContentType() {
        return contentType;
    }

    /**
     * 媒体类型   json  multipart/form-data
     */
    public void setContentType(MediaType contentType) {
        // Null is accepted here; the client then falls back to JSON UTF-8 on its own.
        this.contentType = contentType;
    }

    /**
     * appId
     */
    public String getAppId() {
        return appId;
    }

    /**
     * appId
     */
    public void setAppId(String appId) {
        this.appId = appId;
    }

    /**
     * secret
     */
    public String getSecret() {
        return secret;
    }

    /**
     * secret
     */
    public void setSecret(String secret) {
        this.secret = secret;
    }

    /**
     *
     * 接口来源标识
     */
    public String getChannelsource() {
        return channelsource;
    }

    /**
     *
     * 接口来源标识
     */
    public void setChannelsource(String channelsource) {
        this.channelsource = channelsource;
    }

    @Override
    public String toString() {
        // The secret prints as ****** when set and as null when unset, so logging a profile never
        // shows its value, while appId is printed in full.
        return "HttpProfile{" +
                "byhDomain='" + byhDomain + '\'' +
                ", contentType=" + contentType +
                ", appId='" + appId + '\'' +
                ", secret='" + (secret == null ? null : "******") + '\'' +
                ", channelsource='" + channelsource + '\'' +
                '}';
    }
}
