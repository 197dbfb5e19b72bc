/*
 * Wraps every reply in code, message and data. success fills code 200 and message 'success', while
 * error takes its code from the ErrorEnum and leaves data null.
 */
package com.tormeria.dfs.pojo;

import com.tormeria.dfs.enums.ErrorEnum;

import lombok.Data;

/**
 * 统一返回结果: code, message and data
 */
@Data
public class BaseResponse<T> {

    public static final String SUCCESS_CODE = "200";

    private String code;
    private String message;
    private T data;

    public static <T> BaseResponse<T> success() {
        return success(null);
    }

    public static <T> BaseResponse<T> success(T data) {
        BaseResponse<T> response = new BaseResponse<>();
        response.setCode(SUCCESS_CODE);
        response.setMessage("success");
        response.setData(data);
        return response;
    }

    public static <T> BaseResponse<T> error(ErrorEnum errorEnum) {
        // Uses the enum's own text, so error(e) gives the same result as error(e, e.getMsg()).
        return error(errorEnum, errorEnum.getMsg());
    }

    public static <T> BaseResponse<T> error(ErrorEnum errorEnum, String message) {
        BaseResponse<T> response = new BaseResponse<>();
        response.setCode(errorEnum.getErrCode());
        response.setMessage(message);
        return response;
    }
}
