/*
 * Constants shared across the app: the network error message, server base address, image hosts and
 * size suffixes, share link, and Alibaba Cloud OSS settings. Interface fields are implicitly
 * public static final and are read as NORDEVIA.NAME.
 */
package com.nordevia.quanchenguser.common;

/**
 * <h>
 * 类的用途： 万能的变量接口了
 */
public interface NORDEVIA {
	String ERROR_NETWORK="当前网络状态异常或服务器异常";
	//填的接口地址，不用改
	String SERVERURL="http://apiuser.example:20188/";
	String IMAGE_URL_LAST_200="@1e_1c_0o_0l_200h_200w_90q.src";
	String IMAGE_URL_LAST_400="@1e_1c_0o_0l_400h_400w_90q.src";
	String IMAGE_UEL="http://for-img.example/";
	String OWN_IMAGE_UEL="http://img.example/";

	String SHAREURL="http://theme.example/share/user/y";
	/**
	 * OSS的常量(阿里云的oss存储)
	 */
	String OSS_STSSERVER = "http://theme.example/oss/get_oss";
	// 使用访问OSS
	 String OSS_ENDPOINT = "http://oss-cn-shanghai.aliyuncs.com";

	 String OSS_CALLBACKADDRESS = "http://img2.example";

	//bucket 用来选择什么地方存数据
	public static final String OSS_BUCKET = "nordevia-static";


}
