/*
 * Holds settings bound from configuration keys under the "projprops" prefix, with Lombok
 * generating accessors. Its one piece of logic looks up the tracker web server addresses
 * configured for a storage group.
 */
package com.tormeria.dfs.config;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import lombok.Data;
import org.apache.commons.lang.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.boot.context.properties.ConfigurationProperties;
import org.springframework.stereotype.Component;

@Component
@ConfigurationProperties(prefix = "projprops")
@Data
public class ProjProperties {
    private static final Logger log = LoggerFactory.getLogger(ProjProperties.class);
    //域名
    private String tormeriaDomain;
    //令牌
    private String fastdfsTokenSecretKey;
    //启用令牌
    private Boolean fastdfsTokenEnable;
    // 追踪服务器
    private List<String> fastdfsTrackerWebServerUrl;

    /**
     * Each configured entry is expected as "group|addr1,addr2"; the entry whose part before the
     * pipe equals the group gives the list split on commas. For example, "group1|hostA,hostB"
     * queried with "group1" returns [hostA, hostB]. If several entries match, the last one wins;
     * if none match, the result is null.
     */
    public List<String> getTrackerWebServerUrlsByGroup(String group){
        // An AtomicReference serves as a holder because the lambda cannot assign to a local
        // variable.
        AtomicReference<List<String>> urls = new AtomicReference<>();
        fastdfsTrackerWebServerUrl.forEach(str ->{
            log.info("配置文件----str---"+str);
            if(StringUtils.isNotEmpty(str)){
                String[] split = str.split("\\|");
                // Blank entries, and entries that do not split into exactly two parts on the pipe,
                // are skipped silently.
                if(split.length == 2){
                    if(split[0].equals(group)){
                      urls.set(Arrays.asList(split[1].split(",")));
                    }
                }
            }
        });
        return urls.get();
    }
}
