package com.tormeria.dfs.api;

import io.swagger.annotations.Api;

import org.springframework.web.bind.annotation.RequestMapping;

/**
 *  对外接口
 */
@Api(tags = "文件操作类")
@RequestMapping(value = "/dfs")
public interface ClientApi {


}
