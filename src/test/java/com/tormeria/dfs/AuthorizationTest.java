/*
 * Drives the interceptor's three ways in, and its refusals, against the running service. A request
 * that gets past authorization shows up as the file-not-found code for an unknown fileId; a
 * refusal returns some other code instead.
 */
package com.tormeria.dfs;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.alibaba.fastjson.JSONObject;

import org.junit.jupiter.api.Test;
import org.springframework.http.HttpHeaders;
import org.springframework.http.ResponseEntity;

class AuthorizationTest extends DfsTestSupport {

    private String code(HttpHeaders headers) {
        return get("/file/v1/get/one/unknown", headers).getString("code");
    }

    private static HttpHeaders sdkWith(String appId, String secret) {
        HttpHeaders headers = sdk();
        headers.set("appId", appId);
        headers.set("secret", secret);
        return headers;
    }

    @Test
    void getTokenHandsOutATokenThatPasses() {
        // The token handed out by /gettoken is sent back as the three token-path headers.
        ResponseEntity<JSONObject> response = rest.getForEntity("/gettoken", JSONObject.class);
        JSONObject token = response.getBody();
        HttpHeaders headers = new HttpHeaders();
        headers.set("appId", token.getString("appId"));
        headers.set("accesstoken", token.getString("accesstoken"));
        headers.set("timestamp", token.getString("timestamp"));
        assertEquals("error.fastdfs.file_not_exist", code(headers));
    }

    @Test
    void passesWithTokenSdkSecretAndOdw() {
        // Tries one token-path request, one SDK-path request, then the odw shortcut. Without a
        // secret header the odw upload is refused; with it, the upload under 'other' succeeds even
        // though odw's stored busi_code is empty.
        assertEquals("error.fastdfs.file_not_exist", code(token("your-app-id", "your-secret", System.currentTimeMillis())));
        assertEquals("error.fastdfs.file_not_exist", code(sdk()));
        HttpHeaders odw = new HttpHeaders();
        odw.set("appId", "odw");
        assertEquals("91100014", upload("/file/v1/upload/group", odw, "file", "other", "odw bytes").getString("code"));
        odw.set("secret", "odw-secret");
        assertEquals("200", upload("/file/v1/upload/group", odw, "file", "other", "odw bytes").getString("code"));
    }

    @Test
    void refusalsOfTheTokenPath() {
        long now = System.currentTimeMillis();
        // Each case changes one thing from a valid token request: no accesstoken header, an
        // unknown appId, the disabled application, a timestamp six minutes old, or a token signed
        // with the wrong secret.
        HttpHeaders noToken = token("your-app-id", "your-secret", now);
        noToken.remove("accesstoken");
        assertEquals("9110005", code(noToken));
        assertEquals("9110004", code(token("unknown-app", "your-secret", now)));
        assertEquals("9110007", code(token("disabled-app", "secret", now)));
        assertEquals("9110002", code(token("your-app-id", "your-secret", now - 6 * 60 * 1000)));
        assertEquals("9110001", code(token("your-app-id", "wrong-secret", now)));
    }

    @Test
    void refusalsOfTheSdkPath() {
        // On the SDK path an empty secret and a wrong secret get different codes. An unknown appId
        // gets the same code as on the token path.
        assertEquals("91100013", code(sdkWith("your-app-id", "")));
        assertEquals("91100014", code(sdkWith("your-app-id", "wrong-secret")));
        assertEquals("9110004", code(sdkWith("unknown-app", "your-secret")));
    }

    @Test
    void missingParameterIsNamed() {
        // Uploads with no busiCode part; the error message must name the missing parameter.
        JSONObject response = upload("/file/v1/upload/group", sdk(), "file", null, "bytes");
        assertEquals("9110010", response.getString("code"));
        assertTrue(response.getString("message").contains("busiCode"), response.getString("message"));
    }
}
