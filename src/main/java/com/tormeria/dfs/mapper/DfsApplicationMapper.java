/*
 * MyBatis mapper that loads one application record by its app id.
 */
package com.tormeria.dfs.mapper;

import com.tormeria.dfs.pojo.DfsApplicationEntity;

import org.apache.ibatis.annotations.Mapper;
import org.springframework.stereotype.Repository;

@Mapper
@Repository
public interface DfsApplicationMapper {

    /*
    * 通过AppID获取应用信息
    * */
    DfsApplicationEntity findByAppId(String appId);
}
