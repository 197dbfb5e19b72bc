/*
 * Stored record of one uploaded file. viewId is the public fileId, status holds a FileStatusEnum
 * value, and group with path locate the bytes.
 */
package com.tormeria.dfs.pojo;

import java.time.LocalDateTime;

import lombok.Data;

/**
 * 文件记录
 */
@Data
public class DfsFileEntity {
    private String viewId;
    private String fullPath;
    private String path;
    private String group;
    private Integer status;
    private String url;
    private LocalDateTime createTime;
}
