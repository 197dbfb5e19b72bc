/*
 * MyBatis mapper for file metadata records, which can be looked up by numeric id, view id or
 * storage path.
 */
package com.tormeria.dfs.mapper;

import com.tormeria.dfs.pojo.DfsFileEntity;

import java.util.List;

import org.apache.ibatis.annotations.Mapper;
import org.apache.ibatis.annotations.Param;
import org.springframework.stereotype.Component;

@Component
@Mapper
public interface DfsFileMapper {

    int insert(DfsFileEntity fileEntity);

    int delete(int id);

    int update(DfsFileEntity fileEntity);

    void updateStatusByViewId(@Param("viewId") String viewId, @Param("status") Integer status);

    /*
    * 通过viewId查找文件
    * */
    DfsFileEntity findByViewId(String viewId);

    DfsFileEntity findByFilePath(String path);

    DfsFileEntity load(int id);

    List<DfsFileEntity> findListByFileIds(@Param("fileIds") List<String> fileIds);
}
