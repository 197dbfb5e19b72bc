/*
 * Status codes of a file record, nomal as 0 and Delete as 1; getValue gives the integer form held
 * in DfsFileEntity.status, and desc has no getter.
 */
package com.tormeria.dfs.enums;

public enum FileStatusEnum {
    nomal(0, "正常"),
    Delete(1, "删除");


    private Integer value;
    private String desc;

    FileStatusEnum(Integer value, String desc) {
        this.value = value;
        this.desc = desc;
    }

    public Integer getValue() {
        return value;
    }
}
