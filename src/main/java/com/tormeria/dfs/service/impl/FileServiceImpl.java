/*
 * Stores uploaded files in a FastDFS group and keeps one metadata row per file. upload picks the
 * group from the business configuration, either by code or from the default row when no code is
 * given. It then uploads through FastDFSClientUtil and inserts a DfsFileEntity with a random view
 * id, the storage paths, a status and an access URL. Deletion only changes the row's status by
 * view id. The lookup methods pass straight through to DfsFileMapper.
 */
package com.tormeria.dfs.service.impl;

import com.tormeria.dfs.enums.ErrorEnum;
import com.tormeria.dfs.enums.FileStatusEnum;
import com.tormeria.dfs.exception.DfsCustomRuntimeException;
import com.tormeria.dfs.mapper.DfsBusiConfigMapper;
import com.tormeria.dfs.mapper.DfsFileMapper;
import com.tormeria.dfs.pojo.DfsBusiConfigEntity;
import com.tormeria.dfs.pojo.DfsFileEntity;
import com.tormeria.dfs.pojo.DfsFileRespVo;
import com.tormeria.dfs.service.IFileService;
import com.tormeria.dfs.util.FastDFSClientUtil;
import com.github.tobato.fastdfs.domain.fdfs.StorePath;

import java.time.LocalDateTime;
import java.time.ZoneId;
import java.util.List;
import java.util.Optional;
import java.util.UUID;

import org.apache.commons.lang.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.BeanUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.web.multipart.MultipartFile;

@Service
public class FileServiceImpl implements IFileService {
    private static final Logger log = LoggerFactory.getLogger(FileServiceImpl.class);

    @Autowired
    private DfsFileMapper fileMapper;
    @Autowired
    private FastDFSClientUtil dfsClient;

    @Autowired
    private DfsBusiConfigMapper busiConfigMapper;


    @Override
    public DfsFileEntity upload(MultipartFile file, String busiCode) {
        String groupName;
        // A null or empty code takes the default branch; a non-empty code must match a config row
        // with a non-empty group name, or INVALID_PARAM is thrown before anything is uploaded.
        if (StringUtils.isNotEmpty(busiCode)) {
            DfsBusiConfigEntity configEntity = busiConfigMapper.findByBusiCode(busiCode);
            if (configEntity == null || StringUtils.isEmpty(configEntity.getGroupName())) {
                throw new DfsCustomRuntimeException(ErrorEnum.INVALID_PARAM);
            }
            groupName = configEntity.getGroupName();
        } else {
            Optional<DfsBusiConfigEntity> optional = busiConfigMapper.findDefaultGroup();
            // With no default row, a newly constructed entity supplies the group name.
            DfsBusiConfigEntity configEntity = optional.orElseGet(DfsBusiConfigEntity::new);
            groupName = configEntity.getGroupName();

        }

        // The upload runs before the insert, so if the insert fails, the stored file is left
        // without a metadata row.
        StorePath storePath = dfsClient.uploadFileToGroup(file, groupName);

        // A random UUID without its four hyphens: 36 characters become 32 hex characters, used as
        // the public file id.
        String viewId = UUID.randomUUID().toString().replace("-", "");
        String path = storePath.getPath();
        DfsFileEntity fileEntity = new DfsFileEntity();
        fileEntity.setFullPath(storePath.getFullPath());
        fileEntity.setPath(path);
        fileEntity.setGroup(storePath.getGroup());
        fileEntity.setViewId(viewId);
        fileEntity.setStatus(FileStatusEnum.nomal.getValue());
        LocalDateTime localDateTime = LocalDateTime.now();
        // The URL is built from the view id, the path and the creation time in epoch seconds in
        // the system zone; the same localDateTime is also stored as createTime, so the two agree.
        fileEntity.setUrl(dfsClient.getByhAccessUrl(viewId, path, localDateTime.atZone(ZoneId.systemDefault()).toEpochSecond()));
        fileEntity.setCreateTime(localDateTime);

        fileMapper.insert(fileEntity);
        return fileEntity;
    }

    @Override
    public void delFile(String viewId) {
        // Logical delete: only the status column changes, and both the row and the stored file
        // remain.
        fileMapper.updateStatusByViewId(viewId, FileStatusEnum.Delete.getValue());
    }

    @Override
    public DfsFileEntity findByFileId(String fileId) {
        return fileMapper.findByViewId(fileId);
    }

    @Override
    public DfsFileEntity findByFilePath(String filePath) {
        return fileMapper.findByFilePath(filePath);
    }

    @Override
    public List<DfsFileEntity> getListByFileIds(List<String> fileIds) {
        return fileMapper.findListByFileIds(fileIds);
    }

    private DfsFileRespVo copyValue(DfsFileEntity entity) {
        DfsFileRespVo dfsFileRespVo = new DfsFileRespVo();
        BeanUtils.copyProperties(entity, dfsFileRespVo);
        dfsFileRespVo.setFileId(entity.getViewId());

        return dfsFileRespVo;
    }

}
