/*
 * Turns exceptions thrown from any controller into a BaseResponse error body instead of an error
 * page. Spring picks the handler whose declared exception type is closest to the thrown one, so
 * the business, missing-parameter and validation handlers take precedence and the Exception
 * handler only catches the rest. Every handler answers with HTTP 200, so clients must tell failure
 * from success by the error code inside the body rather than by status. Each one logs the request
 * URI first.
 */
package com.tormeria.dfs.config;

import com.tormeria.dfs.enums.ErrorEnum;
import com.tormeria.dfs.exception.DfsCustomRuntimeException;
import com.tormeria.dfs.pojo.BaseResponse;

import java.util.List;

import javax.servlet.http.HttpServletRequest;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.http.HttpStatus;
import org.springframework.validation.BindingResult;
import org.springframework.validation.ObjectError;
import org.springframework.web.bind.MethodArgumentNotValidException;
import org.springframework.web.bind.MissingServletRequestParameterException;
import org.springframework.web.bind.annotation.ControllerAdvice;
import org.springframework.web.bind.annotation.ExceptionHandler;
import org.springframework.web.bind.annotation.ResponseBody;
import org.springframework.web.bind.annotation.ResponseStatus;

/**
 * 全局异常捕获类
 */
@ControllerAdvice
public class GlobalDefaultExceptionHandler {

    private static final Logger logger = LoggerFactory.getLogger(GlobalDefaultExceptionHandler.class);

    /**
     * 默认异常处理
     */
    @ExceptionHandler(Exception.class)
    @ResponseBody
    @ResponseStatus(HttpStatus.OK)
    public BaseResponse<?> handleException(HttpServletRequest req, Exception ex) {
        // Generic fallback: the real cause goes only to the log, and the client gets the fixed
        // system-error code with no detail.
        logger.error("系统错误！uri:{},错误信息:{}", req.getRequestURI(), ex);
        return BaseResponse.error(ErrorEnum.ERROR_SYSTEM);
    }

    /**
     * 业务异常处理
     */
    @ExceptionHandler(DfsCustomRuntimeException.class)
    @ResponseBody
    @ResponseStatus(HttpStatus.OK)
    public BaseResponse<?> handleBusinessException(HttpServletRequest req, DfsCustomRuntimeException ex) {
        logger.error("业务异常！uri:[{}],错误信息:[{}]", req.getRequestURI(), ex.getMessage());
        // The response code is found again by looking up the exception's own error code through
        // ErrorEnum.getEnum, so it reflects the ErrorEnum the exception carried.
        return BaseResponse.error(ErrorEnum.getEnum(ex.getErrorEnum().getErrCode()));
    }

    /**
     * 参数缺失异常处理
     */
    @ExceptionHandler(MissingServletRequestParameterException.class)
    @ResponseBody
    @ResponseStatus(HttpStatus.OK)
    public BaseResponse<?> handleMissingParameterException(HttpServletRequest req,
                                                                  MissingServletRequestParameterException ex){
        logger.error("参数缺失异常！uri:[{}],错误信息:[{}]", req.getRequestURI(), ex.getMessage());
        // The framework message, which names the missing parameter, is passed back to the client
        // alongside the missing-parameter code.
        return BaseResponse.error(ErrorEnum.MISSING_PARAMETER, ex.getMessage());
    }

    /**
     * 方法参数校验异常
     */
    @ExceptionHandler(MethodArgumentNotValidException.class)
    @ResponseBody
    @ResponseStatus(HttpStatus.OK)
    public BaseResponse<?> handleParamCheckException(HttpServletRequest req,
                                                         MethodArgumentNotValidException ex){

        // Collects every validation message into one comma-separated string; for example, two
        // failed fields with messages "name required" and "size too large" give "name
        // required,size too large". With no errors the string stays empty.
        BindingResult bindingResult = ex.getBindingResult();
        StringBuilder paramErrorMsg = new StringBuilder();
        if(bindingResult.hasErrors()) {
            //获取验证错误的列表集合
            List<ObjectError> allErrors = bindingResult.getAllErrors();
            for(ObjectError objectError:allErrors) {
                //拿到具体验证错误的信息
                String msg = objectError.getDefaultMessage();
                // The comma goes only between messages, so there is no leading or trailing
                // separator.
                if(paramErrorMsg.length() == 0) {
                    paramErrorMsg.append(msg);
                }else {
                    paramErrorMsg.append(',').append(msg);
                }
            }
        }
        logger.error("参数校验失败! uri:{},错误信息:{}",req.getRequestURI(),paramErrorMsg.toString());
        return BaseResponse.error(ErrorEnum.PARAM_CHECK_FAILD, paramErrorMsg.toString());
    }

}
