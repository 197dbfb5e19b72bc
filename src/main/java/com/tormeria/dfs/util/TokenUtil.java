/*
 * Checks callers of the service against the app records kept by IDfsApplicationService. checkToken
 * enforces a five-minute window on a millisecond timestamp, then recomputes an MD5 token from the
 * app id, stored secret and timestamp and compares it with the one sent. checkSecret compares a
 * plainly supplied secret with the stored one. Both signal failure only by throwing
 * DfsCustomRuntimeException; the main method prints a sample digest and a time five minutes ahead.
 */
package com.tormeria.dfs.util;

import com.tormeria.dfs.enums.ErrorEnum;
import com.tormeria.dfs.exception.DfsCustomRuntimeException;
import com.tormeria.dfs.pojo.DfsApplicationEntity;
import com.tormeria.dfs.service.IDfsApplicationService;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.time.LocalTime;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;
import org.springframework.util.DigestUtils;

@Component
public class TokenUtil {

    @Autowired
    private IDfsApplicationService applicationService;


    public void checkToken(String accessToken, String appId, long ts, String requestUri) {

        long currentTimeMillis = System.currentTimeMillis();
        // ts is in milliseconds and must not be in the future; with ts = now - 200000 the check
        // passes, while now - 400000 or now + 1 gives TOKEN_TIMEOUT before any lookup is made.
        if (currentTimeMillis >= ts
               && currentTimeMillis -ts <= 5 * 60 * 1000) {    // tokenKey保持有效的时间为5分钟
            DfsApplicationEntity applicationEntity = applicationService.findByAppId(appId);
            if (applicationEntity == null) {
                throw new DfsCustomRuntimeException(ErrorEnum.INVALID_APPID);
            }
            // The token input is prefix_appId_secret_ts with the stored secret trimmed;
            // md5DigestAsHex yields lowercase hex, so a client must send lowercase.
            String str = "acmehealth" + "_" + appId + "_" + applicationEntity.getSecret().trim() + "_" + ts;
            String md5Token = DigestUtils.md5DigestAsHex(str.getBytes());
            // MessageDigest.isEqual compares all bytes without stopping at the first difference; a
            // null token is rejected before it can cause an exception.
            if (accessToken == null || !MessageDigest.isEqual(md5Token.getBytes(StandardCharsets.UTF_8),
                    accessToken.getBytes(StandardCharsets.UTF_8))) {
                throw new DfsCustomRuntimeException(ErrorEnum.UNAUTHORIZED);
            }
        } else {
            throw new DfsCustomRuntimeException(ErrorEnum.TOKEN_TIMEOUT);

        }
    }

    /**
     *  校验秘钥凭证
     * @param appId
     * @param secret
     * @return
     */
    public boolean checkSecret(String appId, String secret){

        DfsApplicationEntity applicationEntity = applicationService.findByAppId(appId);

        if (applicationEntity == null) {
            throw new DfsCustomRuntimeException(ErrorEnum.INVALID_APPID);
        }
        // The stored secret is compared as stored, without trimming.
        if(secret == null || !MessageDigest.isEqual(applicationEntity.getSecret().getBytes(StandardCharsets.UTF_8),
                secret.getBytes(StandardCharsets.UTF_8))){
            throw new DfsCustomRuntimeException(ErrorEnum.INVALID_APPID_SECRET);
        }
        // The method never returns false; any mismatch ends in an exception.
        return true;

    }


    public static void main(String[] args) {
        // Builds a string in the same layout checkToken hashes, to print its digest by hand.
        String str = "acmehealth_10000000000_SECRET_PLACEHOLDER_1591778287283";
        String md5Token = DigestUtils.md5DigestAsHex(str.getBytes());
        System.out.println(md5Token);

        LocalTime now = LocalTime.now().plusMinutes(5);
        System.out.println("token过期时间:" + now);


    }


}
