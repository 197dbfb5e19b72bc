/*
 * Application status codes, each pairing a short stored value with a display description.
 */
package com.tormeria.dfs.enums;

public enum  AppStatusEnum {
    NOMAL((short)0,"正常"),
    DISABLE((short)1,"禁用");


    private Short value;
    private String desc;

    AppStatusEnum(Short value, String desc) {
        this.value = value;
        this.desc = desc;
    }
}
