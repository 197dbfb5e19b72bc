/*
 * Offers test endpoints. One publishes a text message with a 30-second time-to-live to a RabbitMQ
 * topic exchange. One builds an MD5 access token from a fixed prefix and the current time. The
 * last two build DfsClient credentials in an HttpProfile, and only the /sdk endpoint calls the
 * client SDK with them.
 */
package com.tormeria.dfs.controller;

import com.alibaba.fastjson.JSONObject;
import com.tormeria.dfs.client.DfsClient;
import com.tormeria.dfs.common.HttpProfile;
import com.tormeria.dfs.pojo.BaseResponse;

import java.time.LocalTime;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.amqp.rabbit.core.RabbitTemplate;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.MediaType;
import org.springframework.util.DigestUtils;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;
import org.springframework.web.multipart.MultipartFile;

@RestController
public class TestController {
    private static final Logger log = LoggerFactory.getLogger(TestController.class);

    @Autowired
    private RabbitTemplate rabbitTemplate;


    @PostMapping("/sendmsg")
    public String sendMsg(@RequestParam String msg, @RequestParam String routingkey,@RequestParam(required = false) MultipartFile file) {
        // Sends to the "by-fastdfs-topic" exchange using the caller's routing key, with a fixed
        // suffix added to the text.
        rabbitTemplate.convertAndSend("by-fastdfs-topic" , routingkey , msg+"==>30秒消失" , message -> {
                    // The expiration value is in milliseconds, so "30000" drops the message if it
                    // is still queued after 30 seconds.
                    message.getMessageProperties().setExpiration("30000");
                    return message;
                }
        );

        return "success";
    }

    @GetMapping("/gettoken")
    public Token getToken(){
        long milli = System.currentTimeMillis();
        LocalTime now = LocalTime.now().plusMinutes(5);
        String str = "acmehealth_your-app-id_your-secret_" + milli;
        // The token is the MD5 hex of the fixed prefix plus the same millis returned as timestamp,
        // so a receiver can rebuild the string and compare hashes.
        String md5Token = DigestUtils.md5DigestAsHex(str.getBytes());
        Token token = new Token();
        token.setAccesstoken(md5Token);
        token.setTimestamp(milli +"");
        token.setAppId("your-app-id");
        // ts is text only, the local time five minutes from now. Nothing here enforces that
        // expiry.
        token.setTs("token过期时间：" + now );
        return token;
    }

    /**
     * A non-static inner bean returned as the response body, so its getters decide the JSON
     * fields.
     */
    class Token {

        private String timestamp;
        private String accesstoken;
        private String appId;
        private String ts;

        public String getTimestamp() {
            return timestamp;
        }

        public void setTimestamp(String timestamp) {
            this.timestamp = timestamp;
        }

        public String getAccesstoken() {
            return accesstoken;
        }

        public void setAccesstoken(String accesstoken) {
            this.accesstoken = accesstoken;
        }

        public String getAppId() {
            return appId;
        }

        public void setAppId(String appId) {
            this.appId = appId;
        }

        public String getTs() {
            return ts;
        }

        public void setTs(String ts) {
            this.ts = ts;
        }
    }

    @Autowired
    private DfsClient dfsClient;

    @GetMapping(value = "/sdk")
    public BaseResponse<JSONObject> up(String fileId){
        HttpProfile httpProfile = new HttpProfile();
        httpProfile.setAppId("your-app-id");
        httpProfile.setSecret("your-secret");
        // Builds app credentials and fetches one file record through the SDK client. The
        // controller itself returns null.
        dfsClient.getOneByFileId(httpProfile,fileId);
       return null;
    }

    @GetMapping(value = "/up",consumes = MediaType.MULTIPART_FORM_DATA_VALUE)
    public BaseResponse<JSONObject> up2(@RequestParam("file") MultipartFile file, @RequestParam("busiCode") String busiCode){
        HttpProfile httpProfile = new HttpProfile();
        httpProfile.setAppId("your-app-id");
        httpProfile.setSecret("your-secret");
        // Sets the profile's content type to multipart form data.
        httpProfile.setContentType(MediaType.MULTIPART_FORM_DATA);
       return null;
    }

}
