/*
 * Application row read by the interceptor: its secret, its comma-separated busiCode list and an
 * AppStatusEnum status that can disable it.
 */
package com.tormeria.dfs.pojo;

import com.tormeria.dfs.enums.AppStatusEnum;

import lombok.Data;

/**
 * 接入应用, busiCode: 逗号分隔的业务编码
 */
@Data
public class DfsApplicationEntity {
    private String appId;
    private String secret;
    private String busiCode;
    private AppStatusEnum status;
}
