/*
 * Server address constants. Callers append paths to BASE_URL, which is not final and so can be
 * reassigned at runtime. The upload, picture-prefix and road-state addresses are fixed.
 */
package com.solranex.ehighway.base;

/**
 *全局配置--基础地址
 */

public class BaseURL {

    public static String BASE_URL = "http://www.backend.example:8080/app/";// 获取HTTP地址

    public static final String MULTI_UPLOAD = "http://www.backend.example:8081/basedata-fastdfs-web/fastdfs/fileUpload.do";// 上传图片

    public static final String CAR_PIC_URL_FRONT = "http://www.backend.example:8888/";// PIC地址前缀

    /******************路况资讯地址*********************/
    public static final String GET_ROAD_STATE_LIST = "http://www.roadinfo.example/wechat/road/pageList.do";// 获取路况信息地址
}
