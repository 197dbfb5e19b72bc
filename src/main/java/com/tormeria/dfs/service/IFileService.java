package com.tormeria.dfs.service;

import com.tormeria.dfs.pojo.DfsFileEntity;

import java.util.List;

import org.springframework.web.multipart.MultipartFile;

public interface IFileService {

    /**
     * 上传文件
     *
     * @param file
     * @return fileentity
     */
    DfsFileEntity upload(MultipartFile file, String businessCode);

    /**
     * 删除文件
     *
     * @param viewId
     */
    void delFile(String viewId);

    /**
     * 通过viewId获取file文件
     *
     * @param viewId
     * @return
     */
    DfsFileEntity findByFileId(String viewId);

    /**
     * 通过file path获取文件
     *
     * @param filePath
     * @return
     */
    DfsFileEntity findByFilePath(String filePath);

    /**
     * 获取列表
     *
     * @param fileIds
     * @return
     */
    List<DfsFileEntity> getListByFileIds(List<String> fileIds);
}
