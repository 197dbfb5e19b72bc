/*
 * Decides before each handled request whether it may go on, choosing one of three checks by its
 * headers: an odw shortcut on the secret, the SDK path on the secret when channelsource names the
 * SDK, and otherwise a signed accesstoken with a timestamp, checked against the stored
 * application. The odw and token paths put the allowed business codes into the request attribute
 * BUSI_CODE_LIST for later handlers. Refusals raised in this class are thrown as
 * DfsCustomRuntimeException.
 */
package com.tormeria.dfs.intercepter;

import com.tormeria.dfs.common.Constant;
import com.tormeria.dfs.enums.AppStatusEnum;
import com.tormeria.dfs.enums.ErrorEnum;
import com.tormeria.dfs.exception.DfsCustomRuntimeException;
import com.tormeria.dfs.pojo.DfsApplicationEntity;
import com.tormeria.dfs.service.IDfsApplicationService;
import com.tormeria.dfs.util.TokenUtil;

import java.util.Arrays;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.servlet.HandlerInterceptor;

public class AuthorizationInterceptor implements HandlerInterceptor {


    private static final Logger log = LoggerFactory.getLogger(AuthorizationInterceptor.class);

    @Autowired
    private IDfsApplicationService applicationService;
    @Autowired
    private TokenUtil tokenUtil;

    private static String ACCESS_TOKEN = "accesstoken";
    private static String CHANNEL_SOURCE = "channelsource";
    private static String TIMESTAMP = "timestamp";

    private static String SECRET = "secret";

    @Override
    public boolean preHandle(HttpServletRequest request, HttpServletResponse response, Object handler) {
        String requestUri = request.getRequestURI();
        StringBuffer requestURL = request.getRequestURL();

        String channelSource = request.getHeader(CHANNEL_SOURCE);
        String accessToken = request.getHeader(ACCESS_TOKEN);
        String appId = request.getHeader(Constant.APP_ID);
        String ts = request.getHeader(TIMESTAMP);
        String secret = request.getHeader(SECRET);
        log.info("权限校验,appId:{},|channelSource:{},|timestamp:{},|requestUrl:{}", appId, channelSource, ts, requestURL);
        // The appId match ignores case, but checkSecret gets the header exactly as sent. If
        // checkSecret returns false, the request falls through to the SDK and token checks below.
        if ("odw".equalsIgnoreCase(appId) && tokenUtil.checkSecret(appId, secret)) {
            //odw服务凭secret鉴权后放行，不受业务编码限制
            request.setAttribute(Constant.BUSI_CODE_LIST, Arrays.asList("ALL"));
            return true;
        }

        //通过secret鉴权
        if("java-sdk-20200611".equals(channelSource)){
            // On the SDK path both appId and secret must be non-empty. The result of checkSecret
            // is returned as it is, so false stops the request before the handler runs. This path
            // sets no BUSI_CODE_LIST attribute.
            if(StringUtils.isEmpty(appId) || StringUtils.isEmpty(secret)){
                throw new DfsCustomRuntimeException(ErrorEnum.EMPTY_APPID_SECRET);
            }
            return tokenUtil.checkSecret(appId, secret);
        }

        // The token path needs all three headers. ts must also parse as a long, or Long.valueOf
        // below throws NumberFormatException.
        if (StringUtils.isEmpty(appId) || StringUtils.isEmpty(accessToken) || StringUtils.isEmpty(ts)) {
            throw new DfsCustomRuntimeException(ErrorEnum.INVALID_HEADER);
        }
        //通过accessToken鉴权
        DfsApplicationEntity applicationEntity = applicationService.findByAppId(appId);
        // The application row is looked up before the token is checked, so an unknown or disabled
        // appId is refused even with a well-formed token.
        if (null == applicationEntity) {
            throw new DfsCustomRuntimeException(ErrorEnum.INVALID_APPID);
        }
        if (AppStatusEnum.DISABLE.equals(applicationEntity.getStatus())) {
            throw new DfsCustomRuntimeException(ErrorEnum.DISABLE_APPID);
        }
        // checkToken gets the path-only URI, while the log above carries the full URL. Nothing
        // here reads a result from it, so only an exception from it can refuse the request.
        tokenUtil.checkToken(accessToken, appId, Long.valueOf(ts), requestUri);
        // The stored busiCode is split on commas with no trimming, so 'default,invoice' becomes
        // [default, invoice] and an empty string becomes a one-element list holding "".
        request.setAttribute(Constant.BUSI_CODE_LIST, Arrays.asList(applicationEntity.getBusiCode().split(",")));
        return true;
    }


}
