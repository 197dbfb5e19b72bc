/*
 * Fixes the order of DfsClient's argument checks: empty ids are refused first, then missing appId
 * or secret, then missing channelsource, each with a RuntimeException.
 */
package com.tormeria.dfs.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.tormeria.dfs.common.HttpProfile;

import java.util.Collections;

import org.junit.jupiter.api.Test;

/**
 * DfsClient's own checks, which refuse a call before anything is sent.
 */
class DfsClientTest {

    private final DfsClient client = new DfsClient();

    private static HttpProfile profile(String appId, String secret, String channelsource) {
        HttpProfile profile = new HttpProfile();
        // A local address that no request is expected to reach, since every case is refused first.
        profile.setByhDomain("http://127.0.0.1:9");
        profile.setAppId(appId);
        profile.setSecret(secret);
        profile.setChannelsource(channelsource);
        return profile;
    }

    private static String message(Runnable call) {
        // Accepts a RuntimeException or any subclass and returns its message.
        return assertThrows(RuntimeException.class, call::run).getMessage();
    }

    @Test
    void emptyIdsAreRefusedFirst() {
        // Ids are refused even when appId and secret are null and channelsource is empty, so the
        // id check runs first. An empty list, an empty string and null all count as empty.
        assertEquals("fileIds cannot is empty", message(() -> client.getListByFileIds(profile(null, null, ""), Collections.emptyList())));
        assertEquals("fileId cannot is empty", message(() -> client.getOneByFileId(profile(null, null, ""), "")));
        assertEquals("fileId cannot is empty", message(() -> client.delFileByFileId(profile(null, null, ""), null)));
    }

    @Test
    void appIdAndSecretAreRequired() {
        // An empty or null appId or secret is refused even with channelsource set, and toString
        // must not show the secret.
        assertEquals("appid or secret cannot is empty", message(() -> client.getListByFileIds(profile("app", "", "c"), Collections.singletonList("a"))));
        assertEquals("appid or secret cannot is empty", message(() -> client.getOneByFileId(profile(null, "secret", "c"), "a")));
        assertEquals("appid or secret cannot is empty", message(() -> client.delFileByFileId(profile("app", null, "c"), "a")));
        assertFalse(profile("app", "my-secret", "c").toString().contains("my-secret"));
    }

    @Test
    void channelsourceIsRequired() {
        // With appId and secret present, an empty or null channelsource is refused.
        assertEquals("channelsource cannot is empty", message(() -> client.getListByFileIds(profile("app", "secret", ""), Collections.singletonList("a"))));
        assertEquals("channelsource cannot is empty", message(() -> client.getOneByFileId(profile("app", "secret", null), "a")));
        assertEquals("channelsource cannot is empty", message(() -> client.delFileByFileId(profile("app", "secret", ""), "a")));
    }
}
