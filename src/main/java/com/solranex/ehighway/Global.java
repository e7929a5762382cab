/*
 * Process-wide mutable state for the image picker and the update check. It holds static lists of
 * album images, folder names, thumbnail paths and chosen absolute paths, plus permission request
 * codes. Any screen can read or change these lists. Nothing here resets them, so their contents
 * stay until some caller clears them.
 */
package com.solranex.ehighway;

import com.solranex.ehighway.model.ImageItem;

import java.util.ArrayList;

public class Global {

    /**
     * 相册
     */
    public static ArrayList<ImageItem> bucketImageItems = new ArrayList<>();
    /**
     * 文件夹
     */
    public static ArrayList<String> bucketNames = new ArrayList<>();
    /**
     * 缩略图
     */
    public static ArrayList<String> smallImagesPath = new ArrayList<>();

    /**
     * 选择的绝度路径
     */
    public static ArrayList<String> selectImagesPath = new ArrayList<>();

    // 权限返回code
    public static final int PERMISSION_REQUEST_CODE_READ_EXTERNAL_STORAGE = 254;
    /**
     * Differs from the storage code, so a permission result can be told apart by its request code
     * alone.
     */
    public static final int PERMISSION_REQUEST_CODE_CAMERA = 255;

    /**
     * 取消检查更新
     */
    public static boolean updateCanceled = false;
}
