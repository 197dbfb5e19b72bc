/*
 * Spring component that wraps the FastDFS storage clients for the rest of the service: it uploads
 * multipart files, strings, byte arrays and appender files, deletes and downloads by URL, and
 * prints metadata. It also builds the URLs that callers hand out. Uploads return a StorePath or,
 * for the string and byte overloads, a web-server URL built by getResAccessUrl. getTokenUrl and
 * getByhAccessUrl read ProjProperties to add anti-leech tokens or a platform domain. Failures are
 * mostly rethrown as DfsCustomRuntimeException carrying an ErrorEnum code.
 */
package com.tormeria.dfs.util;

import com.alibaba.fastjson.JSON;
import com.tormeria.dfs.config.ProjProperties;
import com.tormeria.dfs.enums.ErrorEnum;
import com.tormeria.dfs.exception.DfsCustomRuntimeException;
import com.tormeria.dfs.pojo.ThumbImageBo;
import com.tormeria.dfs.pojo.UploadAndCreateThumbResp;
import com.github.tobato.fastdfs.domain.conn.FdfsWebServer;
import com.github.tobato.fastdfs.domain.fdfs.FileInfo;
import com.github.tobato.fastdfs.domain.fdfs.MetaData;
import com.github.tobato.fastdfs.domain.fdfs.StorePath;
import com.github.tobato.fastdfs.domain.fdfs.ThumbImageConfig;
import com.github.tobato.fastdfs.domain.proto.storage.DownloadByteArray;
import com.github.tobato.fastdfs.domain.upload.FastFile;
import com.github.tobato.fastdfs.exception.FdfsUnsupportStorePathException;
import com.github.tobato.fastdfs.service.AppendFileStorageClient;
import com.github.tobato.fastdfs.service.FastFileStorageClient;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.Charset;
import java.util.List;
import java.util.Set;

import org.apache.commons.io.FilenameUtils;
import org.apache.commons.lang3.RandomUtils;
import org.apache.commons.lang3.StringUtils;
import org.csource.fastdfs.ProtoCommon;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;
import org.springframework.web.multipart.MultipartFile;

@Component
public class FastDFSClientUtil {


    /**
     * Used only by getTokenUrl; the other methods log through the instance logger below.
     */
    private static final Logger log = LoggerFactory.getLogger(FastDFSClientUtil.class);

    private final Logger logger = LoggerFactory.getLogger(FastDFSClientUtil.class);

    @Autowired
    private FastFileStorageClient storageClient;

    @Autowired
    private AppendFileStorageClient appendFileStorageClient;

    /**
     * Supplies the thumbnail size and prefix, so the thumbnail's path can be computed without
     * asking storage for it.
     */
    @Autowired
    private ThumbImageConfig thumbImageConfig;

    @Autowired
    private FdfsWebServer fdfsWebServer;

    /**
     * Holds the token switch and secret, the per-group tracker web URLs and the platform domain
     * used to build URLs.
     */
    @Autowired
    private ProjProperties projProperties;

    /**
     * 上传文件
     *
     * @param file 文件对象
     * @return 文件存储路径
     */
    public StorePath uploadFile(MultipartFile file) {
        StorePath storePath = null;
        // The stream is closed by try-with-resources; only an IOException from opening or reading
        // it becomes FILE_UPLOAD_FAILED, while library runtime errors pass through unchanged.
        try (InputStream inputStream = file.getInputStream()) {
            storePath = storageClient.uploadFile(inputStream, file.getSize(),
                    FilenameUtils.getExtension(file.getOriginalFilename()), null);
        } catch (IOException e) {
            logger.warn("上传文件 异常" + e);
            throw new DfsCustomRuntimeException(ErrorEnum.FILE_UPLOAD_FAILED);
        }
        return storePath;
    }

    /**
     * 如果groupName为空，则动态选择组。如果指定组名则上传到指定组名内
     *
     * @param file
     * @param groupName
     * @return
     */
    public StorePath uploadFileToGroup(MultipartFile file, String groupName) {
        // Both null and "" fall back to the plain upload, letting the tracker choose the group.
        if (StringUtils.isEmpty(groupName)) {
            return uploadFile(file);
        }
        try (InputStream inputStream = file.getInputStream()) {
            FastFile.Builder builder = new FastFile.Builder();
            FastFile fastFile = builder
                    .withFile(inputStream, file.getSize(), FilenameUtils.getExtension(file.getOriginalFilename()))
                    .toGroup(groupName)
                    .build();
            return storageClient.uploadFile(fastFile);
        } catch (Exception e) {
            logger.error("文件上传失败" + e);
            throw new DfsCustomRuntimeException(ErrorEnum.FILE_UPLOAD_FAILED);
        }
    }

    /**
     * 上传图片并生成缩略图
     *
     * @param file 图片文件
     * @return 原图及缩略图信息
     */
    public UploadAndCreateThumbResp uploadAndCreateThumb(MultipartFile file) throws IOException {
        StorePath storePath;
        // An IOException is not wrapped here and reaches the caller, as the throws clause
        // declares.
        try (InputStream inputStream = file.getInputStream()) {
            storePath = storageClient.uploadImageAndCrtThumbImage(inputStream,
                    file.getSize(), FilenameUtils.getExtension(file.getOriginalFilename()), null);
        }
        UploadAndCreateThumbResp resp = new UploadAndCreateThumbResp();
        resp.setFullPath(storePath.getFullPath());
        resp.setPath(storePath.getPath());
        ThumbImageBo thumbImageBo = new ThumbImageBo();
        thumbImageBo.setHeight(thumbImageConfig.getHeight());
        thumbImageBo.setWidth(thumbImageConfig.getWidth());
        // The thumbnail path is derived from the original's path by the thumbnail config, so it
        // matches the name the storage side gives the thumbnail it creates.
        thumbImageBo.setPath(thumbImageConfig.getThumbImagePath(storePath.getPath()));
        thumbImageBo.setPrefixName(thumbImageConfig.getPrefixName());
        resp.setThumbImage(thumbImageBo);
        return resp;
    }

    /**
     * 获取文件元数据
     *
     * @param groupName 组名
     * @param filePath  文件路径
     */
    public void getFileInfo(String groupName, String filePath) {
        try {
            Set<MetaData> metadata = storageClient.getMetadata(groupName, filePath);
            // Results go to stdout and nothing is returned, so callers only see failures.
            for (MetaData metadatum : metadata) {
                System.out.println("----name:" + metadatum.getName() + "----value:" + metadatum.getValue());
            }
        } catch (Exception e) {
            logger.error("获取文件元数据失败" + e);
            throw new DfsCustomRuntimeException(ErrorEnum.FILE_GET_METADATA_FAILED);
        }
    }

    /**
     * 查询文件信息
     * @param groupName
     * @param filePath
     */
    public void queryFileInfo(String groupName, String filePath){
        try {
            FileInfo fileInfo = storageClient.queryFileInfo(groupName,filePath);
            System.out.println(JSON.toJSONString(fileInfo));
        } catch (Exception e) {
            logger.error("获取文件元数据失败" + e);
            throw new DfsCustomRuntimeException(ErrorEnum.FILE_GET_METADATA_FAILED);
        }
    }
    /**
     * 文件上传
     *
     * @param content       文件内容
     * @param fileExtension 文件扩展名
     * @return
     */

    public String uploadFile(String content, String fileExtension) {
        // The size passed on is the UTF-8 byte count, not the character count: "é" is one char but
        // two bytes.
        byte[] buff = content.getBytes(Charset.forName("UTF-8"));
        ByteArrayInputStream stream = new ByteArrayInputStream(buff);
        // Exceptions from the client are not caught in this overload or the byte[] one.
        StorePath storePath = storageClient.uploadFile(stream, buff.length, fileExtension, null);
        return getResAccessUrl(storePath);
    }

    /**
     * 文件上传
     *
     * @param buff          文件字节
     * @param fileExtension 扩展类型
     * @return
     */
    public String uploadFile(byte[] buff, String fileExtension) {
        ByteArrayInputStream stream = new ByteArrayInputStream(buff);
        StorePath storePath = storageClient.uploadFile(stream, buff.length, fileExtension, null);
        return getResAccessUrl(storePath);
    }

    /**
     * 删除文件
     *
     * @param fileUrl 文件地址
     */
    public void deleteFile(String fileUrl) {
        // A null or empty URL is a silent no-op.
        if (StringUtils.isEmpty(fileUrl)) {
            return;
        }
        try {
            StorePath storePath = StorePath.parseFromUrl(fileUrl);
            storageClient.deleteFile(storePath.getGroup(), storePath.getPath());
        } catch (FdfsUnsupportStorePathException e) {
            logger.error("删除文件失败" + e);
            throw new DfsCustomRuntimeException(ErrorEnum.FILE_DELETE_FAILED);
        }
    }


    /**
     * 下载文件
     *
     * @param fileUrl
     */
    public InputStream downFile(String fileUrl) {
        try {
            StorePath storePath = StorePath.parseFromUrl(fileUrl);
            // The whole file is read into memory before a stream is returned, so memory use grows
            // with file size.
            byte[] fileByte = storageClient.downloadFile(storePath.getGroup(),
                    storePath.getPath(), new DownloadByteArray());
            return new ByteArrayInputStream(fileByte);
        } catch (Exception e) {
            logger.error("文件下载失败", e);
            throw new DfsCustomRuntimeException(ErrorEnum.FILE_DOWNLOAD_FAILED);
        }
    }


    /**
     * 封装文件完整URL地址
     *
     * @param storePath
     * @return
     */
    public String getResAccessUrl(StorePath storePath) {
        // Gives the web-server URL, a slash, then the group-qualified full path, for example a
        // full path of "group1/M00/a.jpg" is appended after the slash.
        return fdfsWebServer.getWebServerUrl() + "/" + storePath.getFullPath();
    }

    /**
     * 封装平台域名下获取文件访问地址
     *
     * @param fileViewId
     * @param path
     * @param ts
     * @return
     */
    public String getByhAccessUrl(String fileViewId, String path, Long ts) {
        // For path "x/b.png", fileViewId "abc" and ts 100 the result ends in
        // "/cloud/fastdfs/file/v1/100/abc.png"; a path without an extension leaves the URL ending
        // in ".".
        String fileExt = FilenameUtils.getExtension(path);
        return projProperties.getTormeriaDomain() + "/cloud/fastdfs/file/v1/" + ts + "/" + fileViewId + "." + fileExt;
    }

    /**
     * 获取文件访问url 中间携带防盗token
     *
     * @param filePath 存储文件数据库完整路径
     * @return
     */
    public String getTokenUrl(String filePath) {
        // When tokens are disabled the stored path is returned as is, with no host added.
        if (projProperties.getFastdfsTokenEnable()) {
            StorePath storePath = StorePath.parseFromUrl(filePath);
            String path = storePath.getPath();
            // 获取当前时间戳，单位s
            int ts = (int) (System.currentTimeMillis() / 1000);
            String token;
            try {
                //md5(filename+secret_key+ts)的小写字符串
                token = ProtoCommon.getToken(path, ts, projProperties.getFastdfsTokenSecretKey());
            } catch (Exception e) {
                log.error("获取token异常", e);
                throw new DfsCustomRuntimeException(ErrorEnum.TOKEN_GET_ERROR);
            }
            List<String> urls = projProperties.getTrackerWebServerUrlsByGroup(storePath.getGroup());
            // One web server of the file's group is picked at random; nextInt's upper bound is
            // exclusive, so indexes stay in 0..size-1, and an empty list makes get throw.
            return "http://" + urls.get(RandomUtils.nextInt(0, urls.size())) + "/" + filePath + "?token=" + token + "&ts=" + ts;
        }
        return filePath;
    }

    /**
     * Stores the content as an appender file in the given group so it can be extended later by the
     * append client; the extension is always "mp4" whatever the original name.
     */
    public StorePath uploadBigFile(MultipartFile multipartFile, String groupName) throws IOException {
        try (InputStream inputStream = multipartFile.getInputStream()) {
            return appendFileStorageClient.uploadAppenderFile(groupName, inputStream,
                    multipartFile.getSize(), "mp4");
        } catch (IOException e) {
            e.printStackTrace();
            throw new DfsCustomRuntimeException(ErrorEnum.FILE_UPLOAD_FAILED);
        }

    }
}
