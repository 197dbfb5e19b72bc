/*
 * Holds one RestTemplate with default settings, created when the class loads, and returns that
 * same instance on every call.
 */
package com.tormeria.dfs.common;

import org.springframework.web.client.RestTemplate;

/**
 * 未注入RestTemplate时DfsClient使用的实例
 */
public class RestTemplateUtils {

    private static final RestTemplate REST_TEMPLATE = new RestTemplate();

    public static RestTemplate getResttemplate() {
        return REST_TEMPLATE;
    }
}
