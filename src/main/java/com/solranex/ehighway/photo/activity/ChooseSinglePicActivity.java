/*
 * Grid picker for a single image. Cell 0 launches the camera and the other cells show device
 * images loaded from the media store once storage permission is granted. A picked or captured file
 * is decoded with power-of-two subsampling, JPEG-compressed into memory and returned to the caller
 * as the "cutImg" extra with RESULT_OK. The images list is handed to the adapter and later
 * refilled in place, followed by notifyDataSetChanged.
 */
package com.solranex.ehighway.photo.activity;

import android.Manifest;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.solranex.ehighway.Constant;
import com.solranex.ehighway.R;
import com.solranex.ehighway.base.BaseActivity;
import com.solranex.ehighway.model.ImageItem;
import com.solranex.ehighway.photo.adapter.ChooseSingleRecyclerAdapter;
import com.solranex.ehighway.utils.ToastUtil;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 选择单张图片（相册或拍照），以JPEG字节数组 "cutImg" 返回
 */
public class ChooseSinglePicActivity extends BaseActivity {

    /**
     * Grid column count; it also sets cell width as screen width divided by this.
     */
    private static final int COLUMNS = 3;
    /**
     * Longest side in pixels that subsampling aims for before compression.
     */
    private static final int MAX_SIDE = 800;

    private RecyclerView rvImages;
    private ChooseSingleRecyclerAdapter adapter;
    private List<ImageItem> images = new ArrayList<>();
    /**
     * Target file of the current camera capture, set just before launching the camera and read
     * when the result comes back.
     */
    private File cameraFile;

    @Override
    protected void setContent() {
        setContentView(R.layout.photo_activity_choose_single_pic);
    }

    @Override
    protected void initView() {
        toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle("");
        setSupportActionBar(toolbar);
        TextView tvTitle = findViewById(R.id.tv_title);
        tvTitle.setText(R.string.sc_choose_pic_title);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            toolbar.setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });
        }
        rvImages = findViewById(R.id.rv_choose_single);
        rvImages.setLayoutManager(new GridLayoutManager(this, COLUMNS));
    }

    @Override
    protected void initData() {
        // Square cells sized from the screen, for example 1080 px wide gives 360 px cells.
        int itemWidth = getResources().getDisplayMetrics().widthPixels / COLUMNS;
        adapter = new ChooseSingleRecyclerAdapter(images, this, itemWidth);
        adapter.setOnItemClickLitener(new ChooseSingleRecyclerAdapter.OnItemClickLitener() {
            @Override
            public void onItemClick(View view, int position) {
                // Position 0 is the camera cell, so image positions are shifted by one: position 3
                // maps to images[2].
                if (position == 0) {
                    takePhoto();
                } else {
                    returnImage(new File(images.get(position - 1).getPath()));
                }
            }
        });
        rvImages.setAdapter(adapter);
        // Images load only when storage permission is fully granted; on denial the list stays
        // empty and BaseActivity shows the tip as a toast.
        requestRuntimePermission(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE},
                getString(R.string.sc_storage_permission_tip), new PermissionListener() {
                    @Override
                    public void onAllGranted() {
                        loadImages();
                    }

                    @Override
                    public void onGranted(List<String> grantedPermission) {

                    }

                    @Override
                    public void onDenied(List<String> deniedPermission) {

                    }
                });
    }

    @Override
    protected void initClick() {

    }

    @Override
    public void onClick(View v) {

    }

    /**
     * 读取设备上的图片，最新的在前
     */
    private void loadImages() {
        String[] projection = {MediaStore.Images.Media.DATA, MediaStore.Images.Media.BUCKET_DISPLAY_NAME};
        // No selection filter, so every external image is returned, newest added first and then
        // newest modified.
        Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, projection,
                null, null, MediaStore.Images.Media.DATE_ADDED + " DESC, " + MediaStore.Images.Media.DATE_MODIFIED + " DESC");
        images.clear();
        if (cursor != null) {
            // A new cursor starts before the first row, so moveToNext also reads the first entry.
            while (cursor.moveToNext()) {
                String path = cursor.getString(0);
                // Rows without a file path are skipped, since returnImage needs a real file.
                if (path == null) {
                    continue;
                }
                ImageItem item = new ImageItem();
                item.setPath(path);
                item.setBucketName(cursor.getString(1));
                images.add(item);
            }
            cursor.close();
        }
        // Runs even when the query returned null, leaving only the camera cell.
        adapter.notifyDataSetChanged();
    }

    private void takePhoto() {
        requestRuntimePermission(new String[]{Manifest.permission.CAMERA},
                getString(R.string.sc_camera_permission_tip), new PermissionListener() {
                    @Override
                    public void onAllGranted() {
                        // Captures go into a private cache subfolder; the timestamp keeps each
                        // capture's name separate.
                        File dir = new File(getCacheDir(), "camera");
                        dir.mkdirs();
                        cameraFile = new File(dir, "camera_" + System.currentTimeMillis() + ".jpg");
                        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                        // The authority must match a FileProvider declared as the package name
                        // plus ".fileprovider", or getUriForFile throws.
                        intent.putExtra(MediaStore.EXTRA_OUTPUT, FileProvider.getUriForFile(ChooseSinglePicActivity.this,
                                getPackageName() + ".fileprovider", cameraFile));
                        // The camera app needs write access to the content URI to save the photo
                        // there.
                        intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                        startActivityForResult(intent, Constant.PIC_FORM_CAMERA);
                    }

                    @Override
                    public void onGranted(List<String> grantedPermission) {

                    }

                    @Override
                    public void onDenied(List<String> deniedPermission) {

                    }
                });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled captures and results from other requests are ignored, and so is a result
        // arriving when no capture was started in this instance.
        if (requestCode == Constant.PIC_FORM_CAMERA && resultCode == RESULT_OK && cameraFile != null) {
            returnImage(cameraFile);
        }
    }

    /**
     * 图片缩小到最长边不超过MAX_SIDE，压缩为JPEG字节，作为结果返回
     */
    private void returnImage(File file) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // The first pass reads only the image size and allocates no pixels.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(file.getAbsolutePath(), options);
        int sample = 1;
        // Doubles the sample size until the longest side fits, for example 4000x3000 goes 4000,
        // 2000, 1000, 500, so sample is 8 and the decode is about 500x375. An unreadable file
        // gives no positive size, so the loop does not run.
        while (Math.max(options.outWidth, options.outHeight) / sample > MAX_SIDE) {
            sample *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sample;
        Bitmap bitmap = BitmapFactory.decodeFile(file.getAbsolutePath(), options);
        // A failed decode shows a toast and the picker stays open.
        if (bitmap == null) {
            ToastUtil.showShortToast(this, R.string.sc_pic_fail);
            return;
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // JPEG quality 80; the bytes are kept in memory and never written to disk.
        bitmap.compress(Bitmap.CompressFormat.JPEG, 80, out);
        // The bitmap can be recycled here because its compressed bytes are already in the stream.
        bitmap.recycle();
        Intent intent = new Intent();
        // The caller reads the result from this key as a byte array.
        intent.putExtra("cutImg", out.toByteArray());
        setResult(RESULT_OK, intent);
        finish();
    }
}
