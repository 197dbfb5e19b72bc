/*
 * Pulls in the FastDFS client configuration from the tobato library so its beans join this
 * application context. The MBean export setting skips any MBean name that is already registered
 * instead of failing, which lets the imported client beans coexist with ones exported elsewhere.
 */
package com.tormeria.dfs.config;

import com.github.tobato.fastdfs.FdfsClientConfig;

import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.EnableMBeanExport;
import org.springframework.context.annotation.Import;
import org.springframework.jmx.support.RegistrationPolicy;

@Configuration
@Import(FdfsClientConfig.class)
// 解决jmx重复注册bean的问题
@EnableMBeanExport(registration = RegistrationPolicy.IGNORE_EXISTING)
public class FdfsConfig {

}
