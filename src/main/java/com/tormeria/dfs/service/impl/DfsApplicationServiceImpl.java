/*
 * Service for application records backed by DfsApplicationMapper.
 */
package com.tormeria.dfs.service.impl;

import com.tormeria.dfs.mapper.DfsApplicationMapper;
import com.tormeria.dfs.pojo.DfsApplicationEntity;
import com.tormeria.dfs.service.IDfsApplicationService;

import javax.annotation.Resource;

import org.springframework.stereotype.Service;

@Service
public class DfsApplicationServiceImpl implements IDfsApplicationService {

    @Resource
    private DfsApplicationMapper dfsApplicationMapper;

    @Override
    public DfsApplicationEntity findById(int id) {
        return null;
    }

    @Override
    public DfsApplicationEntity findByAppId(String appId) {
        // Delegates directly to the mapper, so an unknown app id yields whatever the mapper
        // returns for no match.
        return dfsApplicationMapper.findByAppId(appId);
    }
}
