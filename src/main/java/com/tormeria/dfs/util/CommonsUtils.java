/*
 * Works out the caller's address from a request, preferring the forwarding header over the socket
 * address.
 */
package com.tormeria.dfs.util;

import javax.servlet.http.HttpServletRequest;

import org.apache.commons.lang3.StringUtils;

public class CommonsUtils {

    /**
     * 获取调用方真实IP: 经过代理时取X-Forwarded-For中的第一个地址
     */
    public static String getRealIp(HttpServletRequest request) {
        String forwarded = request.getHeader("X-Forwarded-For");
        // A blank header, or the literal 'unknown' in any case, falls back to the socket address.
        // A header of 'a, b' yields 'a'.
        if (StringUtils.isNotBlank(forwarded) && !"unknown".equalsIgnoreCase(forwarded)) {
            return forwarded.split(",")[0].trim();
        }
        return request.getRemoteAddr();
    }
}
