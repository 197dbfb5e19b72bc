package com.tormeria.dfs.api;

import com.tormeria.dfs.pojo.BaseResponse;
import com.tormeria.dfs.pojo.DfsFileRespVo;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiOperation;

import java.util.List;

import org.springframework.http.MediaType;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.multipart.MultipartFile;

/**
 * DFS API接口
 *
 */
@Api(tags = "文件操作类")
@RequestMapping(path = "/file/v1")
public interface FileApi {

    /**
     * 获取文件列表
     *
     * @param fileIds 文件列表
     * @return BaseResponse<List<DfsFileRespVo>>
     */
    @ApiOperation(value = "获取文件列表")
    @GetMapping(path = "/get/list")
    BaseResponse<List<DfsFileRespVo>> getListByFileIds(@RequestParam(value = "fileIds") List<String> fileIds);



    /**
     * 获取文件详情
     *
     * @param fileId 文件查询
     * @return BaseResponse<DfsFileRespVo>
     */
    @ApiOperation(value = "获取文件详情")
    @GetMapping(value = "/get/one/{fileId}")
    BaseResponse<DfsFileRespVo> getOneByFileId(@PathVariable(value = "fileId") String fileId);

    /**
     * 上传文件
     *
     * @param file 文件
     * @return the object
     */
    @ApiOperation(value = "上传文件到默认分组")
    @PostMapping(path = "/upload/default", consumes = MediaType.MULTIPART_FORM_DATA_VALUE)
    BaseResponse<DfsFileRespVo> uploadToDefault(@RequestParam(value = "file") MultipartFile file);

    /**
     * 上传文件
     *
     * @param file 文件
     * @param busiCode 组编码
     * @return the object
     */
    @ApiOperation(value = "上传文件到指定业务组")
    @PostMapping(path = "/upload/group", consumes = MediaType.MULTIPART_FORM_DATA_VALUE)
    BaseResponse<DfsFileRespVo> uploadFileToGroup(@RequestParam(name = "file", defaultValue = "") MultipartFile file,
                                                  @RequestParam(value = "busiCode") String busiCode);


    /**
     * 上传多个文件
     *
     * @param files 文件
     * @param busiCode 业务代码
     * @return the object
     */
    @ApiOperation(value = "上传多个文件到指定业务组")
    @PostMapping(path = "/upload/group/files", consumes = MediaType.MULTIPART_FORM_DATA_VALUE)
    BaseResponse<List<DfsFileRespVo>> uploadFiles(@RequestParam(value = "files") MultipartFile[] files,
                                                  @RequestParam(value = "busiCode") String busiCode);


    /**
     * 删除文件
     * @param fileId 文件id
     * @return the object
     */
    @ApiOperation(value = "删除文件")
    @GetMapping(value = "/delete/{fileId}")
    BaseResponse<?> delFileByFileId(@PathVariable("fileId") String fileId);

    /**
     * 显示文件
     * @param fileId 文件id
     * @param ts 时间戳
     */
    @GetMapping(path = "/{ts}/{fileId}")
    void display(@PathVariable(value = "fileId") String fileId, @PathVariable(value = "ts") String ts);


    /**
     * 显示文件
     * @param fileId 文件id
     * @param ts 时间戳
     */
    @GetMapping(path = "/t2/{ts}/{fileId}")
    void display2(@PathVariable(value = "fileId") String fileId, @PathVariable(value = "ts") String ts);

    /**
     * 获取文件带token的http下载地址
     * @param fileId 文件id
     * @return BaseResponse<DfsFileRespVo>
     */
    @GetMapping(value = "/get/urlWithToken/{fileId}")
    BaseResponse<DfsFileRespVo> getUrlWithToken(@PathVariable(value = "fileId") String fileId);


    /**
     * dfs文件下载
     * @param fileId 文件id
     */
    @ApiOperation(value = "下载文件")
    @GetMapping(value = "/download/{fileId}")
    void downloadByFileId(@PathVariable(value = "fileId") String fileId);

}
