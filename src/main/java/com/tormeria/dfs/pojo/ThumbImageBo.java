/*
 * Height, width, path and name prefix of a thumbnail image.
 */
package com.tormeria.dfs.pojo;

import lombok.Data;

/**
 * 缩略图信息
 */
@Data
public class ThumbImageBo {
    private int height;
    private int width;
    private String path;
    private String prefixName;
}
