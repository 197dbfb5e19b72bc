/*
 * File details returned to callers: the fileId, the access url and the creation time.
 */
package com.tormeria.dfs.pojo;

import java.time.LocalDateTime;

import lombok.Data;

/**
 * 文件信息返回对象
 */
@Data
public class DfsFileRespVo {
    private String fileId;
    private String url;
    private LocalDateTime createTime;
}
