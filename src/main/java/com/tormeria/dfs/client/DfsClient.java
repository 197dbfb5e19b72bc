/*
 * Calls a remote file service over HTTP to look up one or many files by id, or to delete a file,
 * and wraps the JSON body of a 200 reply in a success response. Each public method follows the
 * same order: make sure a RestTemplate exists, validate the ids, build headers from the
 * HttpProfile credentials, join the profile's domain with a fixed path, send a GET and map the
 * status. The only shared state is the RestTemplate field, which Spring injects or the first call
 * fills in. Each failure the methods detect themselves ends in a RuntimeException.
 */
package com.tormeria.dfs.client;

import com.alibaba.fastjson.JSONObject;
import com.tormeria.dfs.common.HttpProfile;
import com.tormeria.dfs.common.RestTemplateUtils;
import com.tormeria.dfs.pojo.BaseResponse;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpMethod;
import org.springframework.http.HttpStatus;
import org.springframework.http.MediaType;
import org.springframework.http.ResponseEntity;
import org.springframework.stereotype.Component;
import org.springframework.util.StringUtils;
import org.springframework.validation.annotation.Validated;
import org.springframework.web.client.RestTemplate;
import org.springframework.web.multipart.MultipartFile;

@Component
public class DfsClient {

    /**
     * Spring injects this when the class is a managed bean; it stays null when the instance is
     * built with new, which is why each method fills it on first use.
     */
    @Autowired
    private RestTemplate restTemplate;


    /**
     * 根据文件id列表获取文件信息
     *
     * @param httpProfile      请求配置信息
     * @param fileIds          文件id列表
     * @return BaseResponse<JSONObject> json
     */
    public BaseResponse<JSONObject> getListByFileIds(HttpProfile httpProfile, List<String> fileIds){
        // The first call on an instance built outside Spring assigns the template here, and later
        // calls reuse it.
        if (null==restTemplate) {
            restTemplate= RestTemplateUtils.getResttemplate();
        }

        // A null list throws NullPointerException here rather than this message.
        if (fileIds.isEmpty()){
            throw new RuntimeException("fileIds cannot is empty");
        }

        // Credentials are checked before the channel source, so when appId or secret is empty the
        // method throws that message even if channelsource is also missing.
        HttpHeaders headers = new HttpHeaders();
        //设置appId
        if (!(StringUtils.isEmpty(httpProfile.getAppId()) || StringUtils.isEmpty(httpProfile.getSecret()))) {
            if (StringUtils.isEmpty(httpProfile.getChannelsource())){
                throw new RuntimeException("channelsource cannot is empty");
            }
            headers.set("appId", httpProfile.getAppId());
            headers.set("secret", httpProfile.getSecret());
            headers.set("channelsource",httpProfile.getChannelsource());
            // HttpProfile starts with JSON UTF-8 but its setter accepts null, so the same default
            // is restored here.
            MediaType mediaType=httpProfile.getContentType();
            if (mediaType==null){
                mediaType=MediaType.APPLICATION_JSON_UTF8;
            }
            headers.setContentType(mediaType);
        } else {
            throw new RuntimeException("appid or secret cannot is empty");
        }
        // For domain D and ids [a, b] the URL becomes
        // D/cloud/fastdfs/file/v1/get/list?fileIds=a,b.
        String url=httpProfile.getByhDomain() +"/cloud/fastdfs/file/v1/get/list?fileIds="+ String.join(",", fileIds);
        // The entity carries only the headers; its body is null for this GET.
        HttpEntity<List> httpEntity = new HttpEntity<List>(null, headers);
        ResponseEntity<JSONObject> response = restTemplate.exchange(url, HttpMethod.GET, httpEntity, JSONObject.class);
        // Only exactly 200 counts as success; any other status the template returns, such as 204,
        // ends in the exception below.
        if (HttpStatus.OK.equals(response.getStatusCode())) {
            return BaseResponse.success(response.getBody());
        } else {
            throw new RuntimeException("文件查询失败");
        }

    }


    /**
     * 获取文件信息
     *
     * @param httpProfile 请求配置信息
     * @param fileId      文件Id
     * @return BaseResponse
     */
    public BaseResponse<JSONObject> getOneByFileId(@Validated HttpProfile httpProfile, String fileId) {
        if (null==restTemplate) {
            restTemplate= RestTemplateUtils.getResttemplate();
        }
        // Null and empty strings are both rejected.
        if (StringUtils.isEmpty(fileId)) {
            throw new RuntimeException("fileId cannot is empty");
        }
        HttpHeaders headers = new HttpHeaders();

        //设置appId
        if (!(StringUtils.isEmpty(httpProfile.getAppId()) || StringUtils.isEmpty(httpProfile.getSecret()))) {
            if (StringUtils.isEmpty(httpProfile.getChannelsource())){
                throw new RuntimeException("channelsource cannot is empty");
            }
            headers.set("appId", httpProfile.getAppId());
            headers.set("secret", httpProfile.getSecret());
            headers.set("channelsource",httpProfile.getChannelsource());
            MediaType mediaType=httpProfile.getContentType();
            if (mediaType==null){
                mediaType=MediaType.APPLICATION_JSON_UTF8;
            }
            headers.setContentType(mediaType);
        } else {
            throw new RuntimeException("appid or secret cannot is empty");
        }
        // For fileId f the path ends in /get/one/f, so the id is a path segment rather than a
        // query parameter.
        String url=httpProfile.getByhDomain() +"/cloud/fastdfs/file/v1/get/one/"+fileId;
        HttpEntity<String> httpEntity = new HttpEntity<String>(null, headers);
        ResponseEntity<JSONObject> response = restTemplate.exchange(url, HttpMethod.GET, httpEntity, JSONObject.class);
        if (HttpStatus.OK.equals(response.getStatusCode())) {
            return BaseResponse.success(response.getBody());
        } else {
            throw new RuntimeException("文件查询失败");
        }
    }

    /**
     * 删除文件
     *
     * @param httpProfile 请求配置信息
     * @param fileId      文件Id
     * @return BaseResponse
     */
    public BaseResponse<?> delFileByFileId(HttpProfile httpProfile, String fileId) {
        if (null==restTemplate) {
            restTemplate= RestTemplateUtils.getResttemplate();
        }
        if (StringUtils.isEmpty(fileId)) {
            throw new RuntimeException("fileId cannot is empty");
        }
        HttpHeaders headers = new HttpHeaders();

        //设置appId
        if (!(StringUtils.isEmpty(httpProfile.getAppId()) || StringUtils.isEmpty(httpProfile.getSecret()))) {
            if (StringUtils.isEmpty(httpProfile.getChannelsource())){
                throw new RuntimeException("channelsource cannot is empty");
            }
            headers.set("appId", httpProfile.getAppId());
            headers.set("secret", httpProfile.getSecret());
            headers.set("channelsource",httpProfile.getChannelsource());
            MediaType mediaType=httpProfile.getContentType();
            if (mediaType==null){
                mediaType=MediaType.APPLICATION_JSON_UTF8;
            }
            headers.setContentType(mediaType);
        } else {
            throw new RuntimeException("appid or secret cannot is empty");
        }

        // The delete is addressed by path, D/cloud/fastdfs/file/v1/delete/f, and is sent with the
        // same GET verb and headers-only entity as the lookups.
        String url=httpProfile.getByhDomain() +"/cloud/fastdfs/file/v1/delete/"+fileId;
        HttpEntity<MultipartFile> httpEntity = new HttpEntity<MultipartFile>(null, headers);
        ResponseEntity<JSONObject> response = restTemplate.exchange(url, HttpMethod.GET, httpEntity, JSONObject.class);
        // The body of a 200 reply becomes the delete result; only the failure message differs from
        // the lookups.
        if (HttpStatus.OK.equals(response.getStatusCode())) {
            return BaseResponse.success(response.getBody());
        } else {
            throw new RuntimeException("删除文件失败");
        }
    }
}
