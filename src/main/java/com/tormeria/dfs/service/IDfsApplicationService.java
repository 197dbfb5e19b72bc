/*
 * Service contract for reading application records by numeric id or by app id.
 */
package com.tormeria.dfs.service;

import com.tormeria.dfs.pojo.DfsApplicationEntity;

public interface IDfsApplicationService {

    /*
     *通过id获取详细信息
     * */
    DfsApplicationEntity findById(int id);

    /*
     *通过appId获取详细信息
     * */
    DfsApplicationEntity findByAppId(String appId);

}
