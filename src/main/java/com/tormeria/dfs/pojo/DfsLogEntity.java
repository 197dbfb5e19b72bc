/*
 * One operation log row: caller appid and ip, request uri and parameters, start time, cost, result
 * and the operation performed.
 */
package com.tormeria.dfs.pojo;

import java.util.Date;

import lombok.Data;

/**
 * 操作日志
 */
@Data
public class DfsLogEntity {
    private String requestParam;
    private String ip;
    private String appid;
    private String requestUri;
    private long requestStartTime;
    private String operationContent;
    private long cost;
    private String result;
    private Date creatTime;
}
