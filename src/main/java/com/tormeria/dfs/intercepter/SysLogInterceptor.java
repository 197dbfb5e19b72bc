/*
 * Records an operation log row for each controller method marked with SysLogAnnotation. preHandle
 * builds a DfsLogEntity from the request parameters, client IP, app id header, URI, start time and
 * the annotation's value, and stores it as a request attribute. afterCompletion reads that
 * attribute back, adds the elapsed time, the HTTP status and a creation time, and inserts the row
 * through DfsLogMapper. The request attribute is the only state the two callbacks share, so a
 * handler without the annotation produces no row. preHandle returns true for both annotated and
 * unannotated handlers.
 */
package com.tormeria.dfs.intercepter;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.serializer.SerializerFeature;
import com.tormeria.dfs.annotation.SysLogAnnotation;
import com.tormeria.dfs.common.Constant;
import com.tormeria.dfs.mapper.DfsLogMapper;
import com.tormeria.dfs.pojo.DfsLogEntity;
import com.tormeria.dfs.util.CommonsUtils;

import java.lang.reflect.Method;
import java.time.Instant;
import java.util.Date;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.context.support.WebApplicationContextUtils;
import org.springframework.web.method.HandlerMethod;
import org.springframework.web.servlet.ModelAndView;
import org.springframework.web.servlet.handler.HandlerInterceptorAdapter;

public class SysLogInterceptor extends HandlerInterceptorAdapter {
    private static final Logger log = LoggerFactory.getLogger(SysLogInterceptor.class);


    @Autowired
    private DfsLogMapper logMapper;

    /**
     * Request attribute key that carries the entity from preHandle to afterCompletion; request
     * attributes are per request, so concurrent requests each keep their own entity.
     */
    private static final String LOGGER_ENTITY = "_logger_entity";

    @Override
    public boolean preHandle(HttpServletRequest request, HttpServletResponse response, Object handler) throws Exception {
        //获取请求的handle信息：SpringMVC下扫描@Controller中的类信息
        HandlerMethod handlerMethod = (HandlerMethod) handler;
        Method method = handlerMethod.getMethod();
        // The annotation is read from the handler method itself, and its value becomes the logged
        // operation content.
        SysLogAnnotation annotation = method.getAnnotation(SysLogAnnotation.class);
        if (annotation == null) {
            return true;
        }
        if (annotation != null) {
            String operationContent = annotation.value();
            //组装系统日志，放入请求属性，请求结束后入库
            addSystemLog(operationContent, request);
            return true; //可以执行具体的方法
        }
        return false;
    }


    /**
     * 组装操作日志并存入请求属性
     */

    private void addSystemLog(String operationContent, HttpServletRequest request) {
        DfsLogEntity dfsLog = new DfsLogEntity();
        // Fastjson's circular-reference detection is turned off, so repeated values are written in
        // full rather than as $ref markers; WriteMapNullValue keeps keys whose value is null.
        String param = JSON.toJSONString(request.getParameterMap(), SerializerFeature.DisableCircularReferenceDetect, SerializerFeature.WriteMapNullValue);
        dfsLog.setRequestParam(param);
        dfsLog.setIp(CommonsUtils.getRealIp(request));
        // If the header named by Constant.APP_ID is absent, getHeader returns null and the row's
        // appid stays null.
        String appId = request.getHeader(Constant.APP_ID);
        dfsLog.setAppid(appId);
        dfsLog.setRequestUri(request.getRequestURI());
        // Start time in epoch milliseconds; afterCompletion subtracts it from the end time, so a
        // start of 1000 and an end of 1250 give a cost of 250 ms.
        dfsLog.setRequestStartTime(Instant.now().toEpochMilli());
        dfsLog.setOperationContent(operationContent);
        request.setAttribute(LOGGER_ENTITY, dfsLog);

    }

    @Override
    public void postHandle(HttpServletRequest request, HttpServletResponse response,
                           Object handler,
                           ModelAndView modelAndView) throws Exception {
        super.postHandle(request, response, handler, modelAndView);
    }

    @Override
    public void afterCompletion(HttpServletRequest request, HttpServletResponse response, Object handler, Exception ex) throws Exception {
        // Null when preHandle returned early for an unannotated handler, which skips the insert
        // below.
        DfsLogEntity dfsLog = (DfsLogEntity) request.getAttribute(LOGGER_ENTITY);
        System.out.println(response.getStatus());

        if (dfsLog != null) {
            Instant now = Instant.now();
            long cost = now.toEpochMilli() - dfsLog.getRequestStartTime();
            dfsLog.setCost(cost);
            //返回的状态码
            dfsLog.setResult(response.getStatus() + "");
            // Uses the same instant as the cost calculation, so the creation time and the end of
            // the measured interval match.
            dfsLog.setCreatTime(new Date(now.toEpochMilli()));
            logMapper.insert(dfsLog);
        }
    }


    private <T> T getBean(Class<T> clazz, HttpServletRequest request) {
        return WebApplicationContextUtils.getRequiredWebApplicationContext(request.getServletContext()).getBean(clazz);
    }
}
