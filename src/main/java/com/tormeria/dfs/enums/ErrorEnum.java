/*
 * Pairs each error with a string code and a message, and getEnum maps a code string back to its
 * constant, falling back to ERROR_SYSTEM when nothing matches. Codes and messages are mutable
 * fields, so setters change what getErrCode, getMsg and getEnum see afterwards.
 */
package com.tormeria.dfs.enums;

public enum ErrorEnum {
    UNAUTHORIZED("9110001","Unauthorized"),
    TOKEN_TIMEOUT("9110002","token timeout"),
    INVALID_APPID("9110004","invalid appid"),
    INVALID_HEADER("9110005","invalid header"),
    INVALID_PARAM("9110006","invalid param"),
    DISABLE_APPID("9110007","disable appid"),
    /**
     * Codes are compared as text, not numbers, so "91100013" matches only that exact string of
     * digits.
     */
    EMPTY_APPID_SECRET("91100013","appid and secret is empty"),
    INVALID_APPID_SECRET("91100014","appid and secret is invalid"),
    FILE_EMPTY("91100015","file is empty"),
    TOKEN_GET_ERROR("9110003","FastDFS获取token异常"),
    ILLEGAL_REQUEST("91100016","非法请求"),
    WRONG_EMAIL("91100017","邮箱格式错误，请重新输入"),
    UNSUPPORTED_LANGUAGE_TYPE("91100018","不支持的语言类型"),
    NO_STORAGE("9110008","组中没有可用的storage,请联系开发/运维人员"),
    ERROR_SYSTEM("9110009","系统未知错误"),
    MISSING_PARAMETER("9110010","参数缺失"),
    PARAM_CHECK_FAILD("9110011","参数校验失败"),
    INVALID_URL("9110012","无效的链接"),


    /**
     * From here, codes are dotted keys instead of digit strings; getEnum still matches them, e.g.
     * "ERROR.FASTDFS.FILE_ISNULL" returns FILE_ISNULL.
     */
    FILE_PATH_ISNULL("error.fastdfs.file_path_isnull", "文件路径为空"),

    FILE_ISNULL("error.fastdfs.file_isnull","文件为空"),

    FILE_UPLOAD_FAILED("error.fastdfs.file_upload_failed", "文件上传失败"),

    FILE_NOT_EXIST("error.fastdfs.file_not_exist", "文件不存在"),

    FILE_DOWNLOAD_FAILED("error.fastdfs.file_download_failed", "文件下载失败"),

    FILE_DELETE_FAILED("error.fastdfs.file_delete_failed", "删除文件失败"),

    FILE_SERVER_CONNECTION_FAILED("error.fastdfs.file_server_connection_failed", "文件服务器连接失败"),

    FILE_OUT_SIZE("error.fastdfs.file_out_size", "文件超过大小"),

    FILE_TYPE_ERROR_IMAGE("error.file.type.image", "图片类型错误"),

    FILE_TYPE_ERROR_DOC("error.file.type.doc", "文档类型错误"),

    FILE_TYPE_ERROR_VIDEO("error.file.type.video", "音频类型错误"),

    FILE_GET_METADATA_FAILED("error.fastdfs.file_get_metadata_failed", "获取文件元数据失败"),

    FILE_TYPE_ERROR_COMPRESS("error.file.type.compress", "压缩文件类型错误"),


    ;

    /**
     * Not final, because the setters below overwrite it.
     */
    private String errCode;
    private String msg;

    private ErrorEnum(String errCode, String msg) {
        this.errCode = errCode;
        this.msg = msg;
    }

    public String getErrCode(){
        return errCode;
    }

    public String getMsg(){
        return msg;

    }

    /**
     * Enum constants are single shared instances, so a setter changes the value for every user and
     * for later getEnum matching.
     */
    public void setErrCode(String errCode) {
        this.errCode = errCode;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    /**
     * Each constant has a code of its own; the loop returns the constant whose code matches.
     */
    static public ErrorEnum getEnum(String code){
            // values() hands back a new array on each call, so the loop scans every constant in
            // declaration order.
            ErrorEnum[] values = values();
            for (ErrorEnum value : values){
                // If setErrCode gives two constants the same code, the one declared first wins; a
                // code with extra spaces matches nothing.
                if (value.errCode.equalsIgnoreCase(code)){
                    return value;
                }
            }
            // An unknown code lands here, and so does null, because equalsIgnoreCase(null) is
            // false.
            return ERROR_SYSTEM;
    }





}
