/*
 * MyBatis mapper that inserts the request log rows built by SysLogInterceptor and reads them back
 * in pages.
 */
package com.tormeria.dfs.mapper;

import com.tormeria.dfs.pojo.DfsLogEntity;

import java.util.List;

import org.apache.ibatis.annotations.Mapper;
import org.springframework.stereotype.Repository;

@Mapper
@Repository
public interface DfsLogMapper {


    int insert(DfsLogEntity logEntity);

    List<DfsLogEntity> pageList(int page, int limit);
}
