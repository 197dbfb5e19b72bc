package com.tormeria.dfs.config;

import com.tormeria.dfs.intercepter.AuthorizationInterceptor;
import com.tormeria.dfs.intercepter.SysLogInterceptor;

import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.web.servlet.config.annotation.InterceptorRegistry;
import org.springframework.web.servlet.config.annotation.WebMvcConfigurer;

/**
 * 拦截器配置扩展类
 */
@Configuration
public class WebServerConfig implements WebMvcConfigurer {

    /**
     * Being a bean lets Spring inject this interceptor's own fields before registration.
     */
    @Bean
    AuthorizationInterceptor authorizationInterceptor(){
        return new AuthorizationInterceptor();
    }

    /**
     * Built the same way, so it also shares Spring-managed dependencies.
     */
    @Bean
    SysLogInterceptor sysLogInterceptor(){
        return new SysLogInterceptor();
    }

    /**
     * Registration order is run order: if authorization's preHandle returns false, the log
     * interceptor never runs.
     */
    @Override
    public void addInterceptors(InterceptorRegistry registry) {
        // 权限验证
        registry.addInterceptor(authorizationInterceptor()).addPathPatterns("/file/**");
        // 系统日志拦截器
        registry.addInterceptor(sysLogInterceptor()).addPathPatterns("/file/**");
    }

}
