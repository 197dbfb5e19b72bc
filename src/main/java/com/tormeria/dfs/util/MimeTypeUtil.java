/*
 * Maps the extension of a name or address to a Content-Type string through Spring's
 * MediaTypeFactory.
 */
package com.tormeria.dfs.util;

import org.springframework.http.MediaType;
import org.springframework.http.MediaTypeFactory;

/**
 * 根据文件名或地址的扩展名获取Content-Type
 */
public class MimeTypeUtil {

    public static String getMimeType(String fileName) {
        // An unknown or missing extension gives application/octet-stream, and 'a.png' gives
        // image/png.
        return MediaTypeFactory.getMediaType(fileName).orElse(MediaType.APPLICATION_OCTET_STREAM).toString();
    }
}
