/*
 * Shared constants: refresh directions, the app's cache directory, a picture folder on external
 * storage, and the request codes used when picking images. Both paths are computed once, when the
 * interface is first initialized.
 */
package com.solranex.ehighway;

import android.os.Environment;

import com.solranex.ehighway.application.MyApplication;

import java.io.File;

public interface Constant {
    int REFRESH_DOWN = 0,//下拉刷新
            REFRESH_UP = 1;//上拉刷新

    /**
     * Evaluated the first time Constant is touched, so MyApplication.getAppContext() must already
     * return a context by then.
     */
    String CACHE_DIR = MyApplication.getAppContext().getCacheDir().getAbsolutePath();
    String PIC_PATH = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + "xx" + File.separator + "jinmei";

    //选择图片的,
    int BUKET_SELECTOR_BY_NAME = 0x1,
            BUKET_SELECTOR_ALL = 0x2,
            PIC_FORM_CAMERA = 0x3,  //相机
            RESULT_CDOE_CUT = 0x4,
            SINGLE_PIC_SELECT = 0x5;//选择单张图片
}
