/*
 * Shared string keys, each a public static, non-final field.
 */
package com.tormeria.dfs.common;

/**
 * 公共常量配置
 */
public class Constant {

	public static String BUSI_CODE_LIST="busi_code_list";
	public static String APP_ID="appId";
}
