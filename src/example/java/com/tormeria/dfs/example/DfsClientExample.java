/*
 * Runs three DfsClient calls with one HttpProfile built from the arguments: a list query for every
 * fileId given, a detail query for the first one, then deletion of that first one, so the detail
 * query runs while the file still exists. At least four arguments are needed.
 */
package com.tormeria.dfs.example;

import com.tormeria.dfs.client.DfsClient;
import com.tormeria.dfs.common.HttpProfile;

import java.util.Arrays;

/**
 * SDK示例: 查询文件列表、文件详情并删除文件
 * 参数: 服务地址 appId secret fileId [fileId...]
 */
public class DfsClientExample {

    public static void main(String[] args) {
        HttpProfile httpProfile = new HttpProfile();
        httpProfile.setByhDomain(args[0]);
        httpProfile.setAppId(args[1]);
        httpProfile.setSecret(args[2]);
        DfsClient dfsClient = new DfsClient();

        System.out.println("list:   " + dfsClient.getListByFileIds(httpProfile, Arrays.asList(args).subList(3, args.length)).getData());
        System.out.println("one:    " + dfsClient.getOneByFileId(httpProfile, args[3]).getData());
        System.out.println("delete: " + dfsClient.delFileByFileId(httpProfile, args[3]).getData());
    }
}
