/*
 * MyBatis mapper for business configuration rows, each holding a storage group name; the file
 * service uses these rows to choose the group for an upload.
 */
package com.tormeria.dfs.mapper;

import com.tormeria.dfs.pojo.DfsBusiConfigEntity;

import java.util.List;
import java.util.Optional;

import org.apache.ibatis.annotations.Mapper;
import org.springframework.stereotype.Repository;

@Mapper
@Repository
public interface DfsBusiConfigMapper {
    /**
     * 通过businessCode查找对应配置
     */
    DfsBusiConfigEntity findByBusiCode(String businessCode);

    /**
     * 通过businessCodeList查找对应配置列表
     */
    List<DfsBusiConfigEntity> findListByBusiCode(List businessCodeList);

    /**
     * 查找默认存储group
     */
    Optional<DfsBusiConfigEntity> findDefaultGroup();
}
