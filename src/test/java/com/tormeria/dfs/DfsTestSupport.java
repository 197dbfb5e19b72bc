/*
 * Base class for the integration tests. It boots the whole service on port 18080 and, when the
 * class first loads, makes sure an FdfsStandIn process answers on the tracker port. Before each
 * test it resets the application and business configuration rows. Helpers build SDK-path and
 * token-path headers and send GETs and multipart uploads. dfs_file rows are never cleared, so each
 * test works with the fresh fileIds from its own uploads.
 */
package com.tormeria.dfs;

import com.alibaba.fastjson.JSONObject;

import java.io.File;
import java.io.IOException;
import java.net.Socket;

import org.junit.jupiter.api.BeforeEach;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.boot.test.web.client.TestRestTemplate;
import org.springframework.core.io.ByteArrayResource;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpMethod;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.util.DigestUtils;
import org.springframework.util.LinkedMultiValueMap;
import org.springframework.util.MultiValueMap;

/**
 * The service on port 18080 against MariaDB (database dfs_test), RabbitMQ and the FastDFS stand-in,
 * which is started from stubs/ when nothing listens on its port.
 */
@SpringBootTest(webEnvironment = SpringBootTest.WebEnvironment.DEFINED_PORT, properties = {
        "server.port=18080", "projprops.tormeria-domain=http://localhost:18080",
        "spring.datasource.url=jdbc:mariadb://127.0.0.1:3306/dfs_test?createDatabaseIfNotExist=true"})
public abstract class DfsTestSupport {

    static {
        // Runs once per JVM. A failure here surfaces as an ExceptionInInitializerError.
        startFdfsStandIn();
    }

    @Autowired
    protected TestRestTemplate rest;

    @Autowired
    protected JdbcTemplate jdbc;

    @BeforeEach
    void operatorRows() {
        // Seeds three applications: your-app-id may use default and invoice, disabled-app has
        // status 1, and odw has an empty busi_code. default is the is_default configuration on
        // group1, while invoice and other map to group2.
        jdbc.update("DELETE FROM dfs_application");
        jdbc.update("DELETE FROM dfs_busi_config");
        jdbc.update("INSERT INTO dfs_application (app_id, secret, busi_code, status) VALUES "
                + "('your-app-id', 'your-secret', 'default,invoice', 0), ('disabled-app', 'secret', 'default', 1), ('odw', 'odw-secret', '', 0)");
        jdbc.update("INSERT INTO dfs_busi_config (busi_code, group_name, is_default) VALUES "
                + "('default', 'group1', 1), ('invoice', 'group2', 0), ('other', 'group2', 0)");
    }

    /** Headers of the SDK path */
    protected static HttpHeaders sdk() {
        HttpHeaders headers = new HttpHeaders();
        headers.set("channelsource", "java-sdk-20200611");
        headers.set("appId", "your-app-id");
        headers.set("secret", "your-secret");
        return headers;
    }

    /** Headers of the token path, signed with the given secret at the given time */
    protected static HttpHeaders token(String appId, String secret, long ts) {
        HttpHeaders headers = new HttpHeaders();
        headers.set("appId", appId);
        headers.set("timestamp", String.valueOf(ts));
        // The token is the MD5 hex of a fixed prefix, appId, secret and ts joined by underscores.
        // Passing a wrong secret or an old ts here produces the refusal cases.
        headers.set("accesstoken", DigestUtils.md5DigestAsHex(("acmehealth_" + appId + "_" + secret + "_" + ts).getBytes()));
        return headers;
    }

    protected JSONObject get(String path, HttpHeaders headers) {
        return rest.exchange(path, HttpMethod.GET, new HttpEntity<>(headers), JSONObject.class).getBody();
    }

    /** POSTs the files under the given part name, with busiCode where it is not null */
    protected JSONObject upload(String path, HttpHeaders headers, String part, String busiCode, String... contents) {
        MultiValueMap<String, Object> body = new LinkedMultiValueMap<>();
        for (int i = 0; i < contents.length; i++) {
            String name = "file" + i + ".txt";
            // Each content becomes its own part named file0.txt, file1.txt and so on. getFilename
            // is overridden because a plain ByteArrayResource has no file name, and without one
            // the part is not written as a file.
            body.add(part, new ByteArrayResource(contents[i].getBytes()) {
                @Override
                public String getFilename() {
                    return name;
                }
            });
        }
        // A null busiCode leaves the field out entirely.
        if (busiCode != null) {
            body.add("busiCode", busiCode);
        }
        return rest.postForObject(path, new HttpEntity<>(body, headers), JSONObject.class);
    }

    private static void startFdfsStandIn() {
        try {
            // A process already answering on the tracker port is reused. Otherwise one is launched
            // from stubs/, relative to the working directory, with its combined output written
            // under target/ and a shutdown hook that stops it.
            if (listening()) {
                return;
            }
            Process standIn = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "stubs/FdfsStandIn.java")
                    .redirectOutput(new File("target/fdfs-stand-in.log")).redirectErrorStream(true).start();
            Runtime.getRuntime().addShutdownHook(new Thread(standIn::destroy));
            // Polls up to 300 times every 100 ms, about 30 s. If the port never opens, no error is
            // raised here.
            for (int i = 0; i < 300 && !listening(); i++) {
                Thread.sleep(100);
            }
        } catch (IOException | InterruptedException e) {
            throw new IllegalStateException(e);
        }
    }

    private static boolean listening() {
        // Only the tracker port is probed; the HTTP port is not checked.
        try (Socket socket = new Socket("127.0.0.1", 22122)) {
            return true;
        } catch (IOException e) {
            return false;
        }
    }
}
