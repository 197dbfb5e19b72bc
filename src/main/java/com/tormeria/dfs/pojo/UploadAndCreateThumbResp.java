/*
 * Paths of an uploaded original image, together with its thumbnail details.
 */
package com.tormeria.dfs.pojo;

import lombok.Data;

/**
 * 原图及缩略图信息
 */
@Data
public class UploadAndCreateThumbResp {
    private String fullPath;
    private String path;
    private ThumbImageBo thumbImage;
}
