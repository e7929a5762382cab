/*
 * Single mutable File holder that BitmapUtil.compressBitmap fills with the JPEG it wrote.
 */
package com.solranex.ehighway.model;

import java.io.File;

/**
 * 压缩后的图片文件
 */
public class CompressImageResult {
    private File file;

    public File getFile() {
        return file;
    }

    public void setFile(File file) {
        this.file = file;
    }
}
