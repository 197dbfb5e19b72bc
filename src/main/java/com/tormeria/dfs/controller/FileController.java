/*
 * Exposes the file service's HTTP endpoints: uploading one or many files to FastDFS, reading file
 * records, deleting files, and streaming file content back either as a download or inline. Uploads
 * and lookups go through IFileService. Raw bytes come from FastDFSClientUtil or from a tracker web
 * server fetched with RestTemplate. Entities are turned into response objects by copyValue, whose
 * fileId is the entity's viewId. Group uploads first pass checkBusi, which reads an allowed-codes
 * list placed on the current request before the controller runs.
 */
package com.tormeria.dfs.controller;

import com.alibaba.fastjson.JSON;
import com.tormeria.dfs.annotation.SysLogAnnotation;
import com.tormeria.dfs.api.FileApi;
import com.tormeria.dfs.common.Constant;
import com.tormeria.dfs.config.ProjProperties;
import com.tormeria.dfs.enums.ErrorEnum;
import com.tormeria.dfs.exception.DfsCustomRuntimeException;
import com.tormeria.dfs.mapper.DfsBusiConfigMapper;
import com.tormeria.dfs.pojo.BaseResponse;
import com.tormeria.dfs.pojo.DfsFileEntity;
import com.tormeria.dfs.pojo.DfsFileRespVo;
import com.tormeria.dfs.service.IFileService;
import com.tormeria.dfs.util.FastDFSClientUtil;
import com.tormeria.dfs.util.MimeTypeUtil;

import io.swagger.annotations.ApiOperation;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;

import javax.servlet.ServletOutputStream;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.lang3.RandomUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.BeanUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.HttpMethod;
import org.springframework.scheduling.concurrent.ThreadPoolTaskExecutor;
import org.springframework.util.FileCopyUtils;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;
import org.springframework.web.client.RestTemplate;
import org.springframework.web.multipart.MultipartFile;

/**
 * 上传文件到FastDFS
 */
@RestController
public class FileController implements FileApi {

    private static final Logger log = LoggerFactory.getLogger(FileController.class);

    @Autowired
    private FastDFSClientUtil dfsClient;

    @Autowired
    private DfsBusiConfigMapper busiConfigMapper;

    /**
     * Autowiring the servlet request and response into this singleton gives Spring proxies, so
     * each call reaches the request being handled on the current thread.
     */
    @Autowired
    private HttpServletResponse response;

    @Autowired
    private HttpServletRequest request;

    @Autowired
    private IFileService fileService;

    /**
     * Pool used only by uploadFiles to store several files at the same time.
     */
    @Autowired
    private ThreadPoolTaskExecutor taskExecutor;

    @Autowired
    private RestTemplate restTemplate;

    @Autowired
    private ProjProperties projProperties;

    @SysLogAnnotation("上传单文件到默认分组")
    public BaseResponse<DfsFileRespVo> uploadToDefault(@RequestParam("file") MultipartFile file) {
        if (file.isEmpty()) {
            throw new DfsCustomRuntimeException(ErrorEnum.FILE_EMPTY);
        }
        // Passes a null busiCode to the service, and no checkBusi runs on this path.
        return BaseResponse.success(copyValue(fileService.upload(file, null)));
    }

    @SysLogAnnotation("上传单文件到指定分组")
    public BaseResponse<DfsFileRespVo> uploadFileToGroup(@RequestParam("file") MultipartFile file,
                                                         @RequestParam("busiCode") String busiCode) {
        if (file.isEmpty()) {
            throw new DfsCustomRuntimeException(ErrorEnum.FILE_EMPTY);
        }
        // The check runs before the upload, so a caller without the code gets UNAUTHORIZED and
        // nothing is stored.
        checkBusi(busiCode);
        return BaseResponse.success(copyValue(fileService.upload(file, busiCode)));
    }

    @SysLogAnnotation("上传多文件到指定分组")
    public BaseResponse<List<DfsFileRespVo>> uploadFiles(@RequestParam("files") MultipartFile[] files,
                                                                 @RequestParam("busiCode") String busiCode) {
        if (files.length == 0) {
            throw new DfsCustomRuntimeException(ErrorEnum.FILE_EMPTY);
        }
        checkBusi(busiCode);
        List<Future<DfsFileRespVo>> futures = new ArrayList<>();
        // Each file becomes its own task, and futures are added in array order, so the result list
        // keeps the order of the input files.
        Arrays.stream(files)
                .forEach(file -> {
                    //上传文件到dfs
                    Future<DfsFileRespVo> uploadFuture = taskExecutor.submit(() -> {
                        // A null element yields a null entry in the result list instead of an
                        // error.
                        if (null != file) {
                            return copyValue(fileService.upload(file, busiCode));
                        }
                        return null;
                    });
                    futures.add(uploadFuture);
                });
        List<DfsFileRespVo> list = new ArrayList<>();
        // 遍历Futures集合获取上传结果
        futures.forEach(dfsFileRespVoFuture -> {
            try {
                list.add(dfsFileRespVoFuture.get());
            } catch (InterruptedException | ExecutionException e) {
                log.info("多文件上传失败" + e);
                throw new DfsCustomRuntimeException(ErrorEnum.ERROR_SYSTEM);
            }
        });
        log.info("多文件上传成功");
        return BaseResponse.success(list);
    }

    @SysLogAnnotation("下载文件")
    public void downloadByFileId(@PathVariable("fileId") String fileId) {
        DfsFileEntity file = fileService.findByFileId(fileId);
        if (null == file) {
            throw new DfsCustomRuntimeException(ErrorEnum.FILE_NOT_EXIST);
        }
        InputStream input = dfsClient.downFile(file.getFullPath());
        // true makes downloadPostHandler send an attachment header, which prompts the browser to
        // save the file.
        downloadPostHandler(input, file.getFullPath(), true);
    }

    @Override
    public BaseResponse<List<DfsFileRespVo>> getListByFileIds(@RequestParam("fileIds") List<String> fileIds) {
        // An empty id list skips the service call and returns success with no data.
        if (fileIds.isEmpty()) {
            return BaseResponse.success();
        }
        List<DfsFileEntity> list = fileService.getListByFileIds(fileIds);
        // A null or empty result from the service is also reported as success with no data, not as
        // an error.
        if (null != list && !list.isEmpty()) {
            List<DfsFileRespVo> arrayList = new ArrayList<>();
            for (DfsFileEntity fileEntity : list) {
                arrayList.add(copyValue(fileEntity));
            }
            return BaseResponse.success(arrayList);
        }
        return BaseResponse.success();
    }

    @Override
    public BaseResponse<DfsFileRespVo> getOneByFileId(@PathVariable("fileId") String fileId) {
        // Unlike the streaming endpoints, a missing record is returned as an error body rather
        // than thrown.
        DfsFileEntity fileEntity = fileService.findByFileId(fileId);
        if (null == fileEntity) {
            return BaseResponse.error(ErrorEnum.FILE_NOT_EXIST);
        }
        return BaseResponse.success(copyValue(fileEntity));
    }

    @Override
    public BaseResponse<?> delFileByFileId(@PathVariable("fileId") String fileId) {
        DfsFileEntity fileEntity = fileService.findByFileId(fileId);
        if (null == fileEntity) {
            return BaseResponse.error(ErrorEnum.FILE_NOT_EXIST);
        }
        // The storage delete comes first, so the record is removed only after deleteFile returns
        // normally.
        dfsClient.deleteFile(fileEntity.getFullPath());
        fileService.delFile(fileEntity.getViewId());
        return BaseResponse.success("文件删除成功!");
    }

    @SysLogAnnotation("文件访问downFile")
    public void display2(@PathVariable("fileId") String fileId, @PathVariable("ts") String ts) {
        // Drops everything from the last dot, so "abc.png" becomes "abc". An id with no dot makes
        // lastIndexOf return -1 and substring throw.
        fileId = fileId.substring(0, fileId.lastIndexOf("."));
        DfsFileEntity file = fileService.findByFileId(fileId);
        if (null == file) {
            throw new DfsCustomRuntimeException(ErrorEnum.FILE_NOT_EXIST);
        }
        // Compares ts without its last four characters to the same-length prefix of createTime's
        // string. For a 13-character ts, the first 9 characters must match.
        if (!ts.substring(0, ts.length() - 4).equals(String.valueOf(file.getCreateTime()).substring(0, ts.length() - 4))) {
            System.out.println(ts.substring(0, ts.length() - 3));
            System.out.println(String.valueOf(file.getCreateTime()).substring(0, ts.length() - 3));
            throw new DfsCustomRuntimeException(ErrorEnum.INVALID_URL);
        }
        InputStream input = dfsClient.downFile(file.getFullPath());
        downloadPostHandler(input, file.getFullPath(), false);
    }


    @SysLogAnnotation("文件访问Http")
    public void display(@PathVariable("fileId") String fileId, @PathVariable("ts") String ts) {
        fileId = fileId.substring(0, fileId.lastIndexOf("."));
        DfsFileEntity file = fileService.findByFileId(fileId);
        if (null == file) {
            throw new DfsCustomRuntimeException(ErrorEnum.FILE_NOT_EXIST);
        }
        log.info("request.getRequestURL()" + request.getRequestURL() + "----file.getUrl():" + file.getUrl());
        // The whole request URL must equal the stored url exactly, including scheme, host and
        // port. getRequestURL leaves out the query string.
        if (!request.getRequestURL().toString().equals(file.getUrl())) {
            throw new DfsCustomRuntimeException(ErrorEnum.INVALID_URL);
        }
        List<String> urls = projProperties.getTrackerWebServerUrlsByGroup(file.getGroup());
        if (null == urls || urls.isEmpty()) {
            throw new DfsCustomRuntimeException(ErrorEnum.INVALID_URL);
        }
        // RandomUtils.nextInt has an exclusive upper bound, so any of the group's web servers can
        // be picked, spreading reads across them.
        String uri = "http://" + urls.get(RandomUtils.nextInt(0, urls.size())) + "/" + file.getFullPath();
        log.info("---文件访问Http display2---" + uri);
        response.setContentType(MimeTypeUtil.getMimeType(uri));
        // Streams the remote body straight into the servlet output without buffering the whole
        // file.
        restTemplate.execute(uri, HttpMethod.GET, null, clientHttpResponse -> {
            FileCopyUtils.copy(clientHttpResponse.getBody(), response.getOutputStream());
            return null;
        });
    }

    public static void main(String[] args) {
        for (int i = 0; i < 10; i++) {
            // Prints ten values from the same 0-to-2 range used to pick among three servers.
            System.out.println(RandomUtils.nextInt(0, 3));
        }
    }

    @Override
    public BaseResponse<DfsFileRespVo> getUrlWithToken(@PathVariable("fileId") String fileId) {
        DfsFileEntity fileEntity = fileService.findByFileId(fileId);
        if (null == fileEntity) {
            return BaseResponse.error(ErrorEnum.FILE_NOT_EXIST);
        }
        // Only fileId and url are set. fileId echoes the requested id, and url comes from
        // dfsClient.getTokenUrl.
        DfsFileRespVo responseData = new DfsFileRespVo();
        String tokenUrl = dfsClient.getTokenUrl(fileEntity.getFullPath());
        responseData.setFileId(fileId);
        responseData.setUrl(tokenUrl);
        return BaseResponse.success(responseData);
    }

    private void downloadPostHandler(InputStream input, String filePath, Boolean isDownload) {
        // The file name is the last path segment, for example "a/b/c.jpg" gives "c.jpg", and the
        // MIME type is taken from it.
        String[] paths = filePath.split("/");
        String fileName = paths[paths.length - 1];
        String contentType = MimeTypeUtil.getMimeType(fileName);
        String contentDisposition = "attachment;filename=" + fileName;
        // Inline asks the browser to render the content in place, and no file name is sent.
        if (!isDownload) {
            contentDisposition = "inline";
        }
        response.setHeader("Content-Type", contentType);
        response.setHeader("Content-Disposition", contentDisposition);
        ServletOutputStream output = null;
        try {
            // The output stream is not closed here, and the copy leaves it to the servlet
            // container.
            output = response.getOutputStream();
            FileCopyUtils.copy(input, output);
        } catch (IOException e) {
            log.error("------下载失败------" + e);
            throw new DfsCustomRuntimeException(ErrorEnum.FILE_DOWNLOAD_FAILED);
        } finally {
            try {
                // The input is closed even after a failed copy. A close failure is also reported
                // as FILE_DOWNLOAD_FAILED.
                input.close();
            } catch (IOException e) {
                log.error("------下载失败------" + e);
                throw new DfsCustomRuntimeException(ErrorEnum.FILE_DOWNLOAD_FAILED);
            }
        }
    }

    private DfsFileRespVo copyValue(DfsFileEntity entity) {
        DfsFileRespVo dfsFileRespVo = new DfsFileRespVo();
        // Copies matching properties first, then overwrites fileId with viewId, so clients see
        // viewId as the file's id.
        BeanUtils.copyProperties(entity, dfsFileRespVo);
        dfsFileRespVo.setFileId(entity.getViewId());
        return dfsFileRespVo;
    }

    @GetMapping("/check_health")
    @ApiOperation(value = "健康检查", httpMethod = "GET")
    public String checkHealth() {
        // Looks up a fixed file id and returns the record as JSON, so a response shows that the
        // service and its data store answered.
        return JSON.toJSONString(fileService.findByFileId("444b06089fa043b196449f96e28c6842"));
    }

    /**
     * 权限校验
     *
     * @param busiCode 业务编码
     */
    private void checkBusi(String busiCode) {
        // The allowed codes come from a request attribute. If it is missing or not a List, the
        // check is skipped and the call is allowed.
        Object requestAttribute = request.getAttribute(Constant.BUSI_CODE_LIST);
        if (requestAttribute instanceof List) {
            List<String> busiCodeList = (List<String>) requestAttribute;
            // An empty list denies every code. "ALL" in the list allows any busiCode.
            if (busiCodeList.isEmpty() || !(busiCodeList.contains(busiCode) || busiCodeList.contains("ALL"))) {
                throw new DfsCustomRuntimeException(ErrorEnum.UNAUTHORIZED);
            }
        }
    }

}
