/*
 * Starts the Spring Boot file service and registers a RestTemplate bean.
 */
package com.tormeria.dfs;

import com.tormeria.dfs.common.RestTemplateUtils;

import org.springframework.boot.SpringApplication;
import org.springframework.boot.autoconfigure.SpringBootApplication;
import org.springframework.context.annotation.Bean;
import org.springframework.web.client.RestTemplate;

/**
 * 文件服务启动类
 */
@SpringBootApplication
public class DfsApplication {

    public static void main(String[] args) {
        SpringApplication.run(DfsApplication.class, args);
    }

    /**
     * The bean is the static instance held by RestTemplateUtils, so injected code and any caller
     * of getResttemplate share one object.
     */
    @Bean
    public RestTemplate restTemplate() {
        return RestTemplateUtils.getResttemplate();
    }
}
