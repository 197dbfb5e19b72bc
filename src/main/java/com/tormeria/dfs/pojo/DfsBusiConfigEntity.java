/*
 * Business configuration entry naming the storage group for a business code.
 */
package com.tormeria.dfs.pojo;

import lombok.Data;

/**
 * 业务配置: 业务编码对应的存储分组
 */
@Data
public class DfsBusiConfigEntity {
    private String groupName;
}
