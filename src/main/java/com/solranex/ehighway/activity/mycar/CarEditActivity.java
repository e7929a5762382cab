/*
 * Creates or updates a vehicle record: owner name, a plate typed on a custom keyboard, and front
 * and back driving-licence photos. Photos come back from ChooseSinglePicActivity as bytes in
 * onActivityResult. They are decoded into imgFront and imgBack, and update1 or update2 is set. On
 * submit, the click handler picks which new bitmaps to upload and which existing URLs to reuse.
 * uploadImages sends the new files to a file server and turns the returned paths into URLs.
 * sendCarCheckRequest then posts the full record to BaseURL.BASE_URL + URL.ADD_CAR. On success it
 * returns CAR_EDITED with an isFirst extra and closes.
 */
package com.solranex.ehighway.activity.mycar;

import android.Manifest;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.v7.widget.AppCompatButton;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.solranex.ehighway.R;
import com.solranex.ehighway.URL;
import com.solranex.ehighway.base.BaseActivity;
import com.solranex.ehighway.base.BaseURL;
import com.solranex.ehighway.custom.KeyboardUtil;
import com.solranex.ehighway.model.CompressImageResult;
import com.solranex.ehighway.photo.activity.ChooseSinglePicActivity;
import com.solranex.ehighway.requestutils.RequestParams;
import com.solranex.ehighway.requestutils.ResultCallBack;
import com.solranex.ehighway.utils.BitmapUtil;
import com.solranex.ehighway.utils.NetworkUtil;
import com.solranex.ehighway.utils.PromptUtil;
import com.solranex.ehighway.utils.SharePreUtil;
import com.solranex.ehighway.vo.CarInfoItem;
import com.solranex.ehighway.vo.LoginVO;
import com.solranex.ehighway.vo.ReturnStateVO;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.builder.PostFormBuilder;

import java.util.List;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;

public class CarEditActivity extends BaseActivity {

    /**
     * Item passed in from CarDetailActivity; it is null when the screen opens without one. Its
     * stored licence URLs are reused for any side that is not replaced.
     */
    private CarInfoItem carInfoItem;
    private Toolbar toolbar;
    private AppCompatButton btn_register;
    private ImageView upload_1,upload_2;
    private EditText tv_name,tv_plate_number;
    private KeyboardUtil keyboardUtil;
    /**
     * Decoded picks for each side; they are only used when the matching update flag is true.
     */
    private Bitmap imgFront;
    private Bitmap imgBack;
    /**
     * Set in onActivityResult once a picked image decodes. Nothing here clears them, so a later
     * pick for the same side only replaces the bitmap.
     */
    private boolean update1=false,update2=false;
    private TextView tv_submit_hint1,tv_submit_hint2;

    /**
     * Result code sent back on success; CarDetailActivity checks for this exact value.
     */
    public static final int CAR_EDITED=111;

    @Override
    protected void setContent() {
        setContentView(R.layout.activity_car_edit);
    }

    @Override
    protected void initView() {
        toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle("");
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            toolbar.setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });
        }
        TextView tv_title = findViewById(R.id.tv_title);
        tv_title.setText("车辆认证");
        btn_register =findViewById(R.id.btn_register);

        tv_name =findViewById(R.id.tv_name);
        tv_plate_number=findViewById(R.id.tv_plate_number);
        // TYPE_NULL keeps the system soft keyboard from opening, so the plate can only be entered
        // through KeyboardUtil.
        tv_plate_number.setInputType(InputType.TYPE_NULL);

        upload_1=findViewById(R.id.upload_1);
        upload_2=findViewById(R.id.upload_2);

        tv_submit_hint1=findViewById(R.id.tv_submit_hint1);
        tv_submit_hint2=findViewById(R.id.tv_submit_hint2);

        initKeyboard();
    }

    private void initKeyboard() {
        keyboardUtil=KeyboardUtil.shared(this,tv_plate_number);
        tv_plate_number.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                keyboardUtil.showKeyboard();
            }
        });
        tv_plate_number.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // count is the number of characters just inserted: it is 0 on a pure deletion,
                // giving board 0, and 1 or more on typing, giving board 1.
                if(count==0){
                    keyboardUtil.changeBoard(0);
                }else {
                    keyboardUtil.changeBoard(1);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    @Override
    protected void initData() {
        Intent intent=getIntent();
        if(intent!=null){
            // With an item, fields and photos are prefilled and both hints change to "tap to
            // upload again"; with no item, everything stays empty.
            carInfoItem=(CarInfoItem)intent.getSerializableExtra(CarDetailActivity.CAR_INFO);
            if(carInfoItem!=null){
                tv_name.setText(carInfoItem.getOwnerName());
                tv_plate_number.setText(carInfoItem.getPlateNumber());
                Glide
                        .with(this)
                        .load(carInfoItem.getDrivingLicenseMainPage())
                        .placeholder(R.drawable.def_blank_item)
                        .diskCacheStrategy(DiskCacheStrategy.ALL)
                        .into(upload_1);
                Glide
                        .with(this)
                        .load(carInfoItem.getDrivingLicenseSecondPage())
                        .placeholder(R.drawable.def_blank_item)
                        .diskCacheStrategy(DiskCacheStrategy.ALL)
                        .into(upload_2);
                tv_submit_hint1.setText("点击重新上传");
                tv_submit_hint2.setText("点击重新上传");
            }
        }
    }

    @Override
    protected void initClick() {
        upload_1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The side index 0 or 1 is also the request code, and onActivityResult uses it to
                // tell front from back.
                chosePic(0);
            }
        });
        upload_2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                chosePic(1);
            }
        });

        btn_register.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Branches are tried in order and each one needs carOK(). Two new photos are
                // uploaded with no URLs. With an existing item, a single new side is uploaded and
                // the other side's stored URL is reused. With no new photos, only the stored URLs
                // are sent. For example, with an item and only update2 true, the third branch
                // uploads imgBack and keeps getDrivingLicenseMainPage(). With no item, only the
                // first branch can succeed.
                if(update1&&update2&&carOK()){
                    uploadImages(imgFront,imgBack,null,null);
                }else if(carInfoItem!=null&&update1&&carOK()){
                    uploadImages(imgFront,null,null,carInfoItem.getDrivingLicenseSecondPage());
                }else if(carInfoItem!=null&&update2&&carOK()){
                    uploadImages(null,imgBack,carInfoItem.getDrivingLicenseMainPage(),null);
                }else if(carInfoItem!=null&&carOK()){
                    uploadImages(null,null,carInfoItem.getDrivingLicenseMainPage(),carInfoItem.getDrivingLicenseSecondPage());
                }else{
                    Toast.makeText(CarEditActivity.this,"证件信息填写不全",Toast.LENGTH_SHORT).show();
                }

            }
        });
    }

    /**
     * 车牌合法性判断
     */
    private boolean carOK() {
        // The trimmed plate text must be exactly 7 or 8 characters long: 7 or 8 passes, while 6 or
        // 9 fails.
        if((tv_plate_number.getText().toString()!=null&&tv_plate_number.getText().toString().trim().length()==7)||tv_plate_number.getText().toString().trim().length()==8){
            return true;
        }else{
            return false;
        }
    }

    @Override
    public void onClick(View v) {
    }

    /**
     * 选择图片
     * @param num 图片的标注
     */
    private void chosePic(final int num) {
            // Asks for READ_EXTERNAL_STORAGE; the picker opens only when every requested
            // permission is granted, and a denial does nothing.
            requestRuntimePermission(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, getString(R.string.takePhoto_permition_notice), new PermissionListener() {
                @Override
                public void onAllGranted() {
                    Intent picIntent = new Intent(CarEditActivity.this, ChooseSinglePicActivity.class);
                    // The picker returns the cropped image as bytes under "cutImg", which
                    // onActivityResult reads.
                    picIntent.putExtra("type", 1);
                    startActivityForResult(picIntent, num);
                }

                @Override
                public void onGranted(List<String> grantedPermission) {

                }

                @Override
                public void onDenied(List<String> deniedPermission) {

                }
            });
    }

    /**
     * 上传图片
     * @param carLssBmpFront 行驶证正面
     * @param carLssBmpBack 行驶证反面
     */
    private void uploadImages( final Bitmap carLssBmpFront, final Bitmap carLssBmpBack, String carFrontUrl, final String carBackUrl) {

        // Without a network, a dialog is shown and the method returns before the progress overlay
        // appears.
        if(!NetworkUtil.checkNet(this)){
            PromptUtil.showDialog(this,getString(R.string.common_no_network));
            return;
        }

        // The overlay is closed again in onFail, onAfter or onError.
        PromptUtil.showTransparentProgress(this, false);

        PostFormBuilder post= OkHttpUtils.post();
        // Each non-null bitmap is compressed to a file and attached as Files0 (front) or Files1
        // (back). With neither present, the request carries no files.
        if(carLssBmpFront!=null){
            CompressImageResult compressImageResult= BitmapUtil.compressBitmap(carLssBmpFront,this);
            post.addFile("Files0",compressImageResult.getFile().getName(),compressImageResult.getFile());
        }

        if(carLssBmpBack!=null){
            CompressImageResult compressImageResult= BitmapUtil.compressBitmap(carLssBmpBack,this);
            post.addFile("Files1",compressImageResult.getFile().getName(),compressImageResult.getFile());
        }

        RequestParams requestParams=new RequestParams(this);
        // pathType 2 goes along with the common parameters that RequestParams builds.
        requestParams.add("pathType",2);
        post
                .url("http://www.carservice.example:8081/basedata-fastdfs-web/fastdfs/fileUpload.do")
                .params(requestParams.getMap())
                .build()
                .execute(new ResultCallBack() {
                    @Override
                    public void onSuccess(String body) {
                        try {
                            JSONObject jsonObject = new JSONObject(body);
                            // The response's "url" field holds the stored path or paths. With two
                            // files it is split on the comma into front then back, e.g.
                            // "p/a.jpg,p/b.jpg" gives "p/a.jpg" and "p/b.jpg". Each path is
                            // prefixed with the file server's base to make a full URL.
                            String paths=jsonObject.getString("url");

                            // If both bitmaps were sent but the reply has no comma, none of the
                            // branches match and no record request is made.
                            if(carLssBmpFront!=null&&carLssBmpBack!=null&&paths.contains(",")){
                                String path1=paths.split(",")[0];
                                String path2=paths.split(",")[1];

                                sendCarCheckRequest("http://www.carservice.example:8888/"+path1,"http://www.carservice.example:8888/"+path2);
                            }else if(carLssBmpFront!=null&&carLssBmpBack==null){
                                sendCarCheckRequest("http://www.carservice.example:8888/"+paths, carInfoItem.getDrivingLicenseSecondPage());
                            }else if(carLssBmpFront==null&&carLssBmpBack!=null){
                                sendCarCheckRequest(carInfoItem.getDrivingLicenseMainPage(), "http://www.carservice.example:8888/"+paths);
                            }else if(carLssBmpFront==null&&carLssBmpBack==null){
                                // Nothing new was uploaded, so both stored URLs from the item are
                                // used.
                                sendCarCheckRequest(carInfoItem.getDrivingLicenseMainPage(), carInfoItem.getDrivingLicenseSecondPage());
                            }

                        } catch (JSONException e) {
                            Toast.makeText(CarEditActivity.this,"上传信息有误，请检查后重试",Toast.LENGTH_SHORT).show();
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onFail(int returnCode, String returnTip) {
                        // If the upload fails and no new photos were sent, the record is still
                        // submitted with the stored URLs; otherwise a toast is shown.
                        if(carLssBmpFront==null&&carLssBmpBack==null){
                            sendCarCheckRequest(carInfoItem.getDrivingLicenseMainPage(), carInfoItem.getDrivingLicenseSecondPage());
                        }else{
                            Toast.makeText(CarEditActivity.this,"上传信息有误，请检查后重试",Toast.LENGTH_SHORT).show();
                        }
                        PromptUtil.closeTransparentDialog();
                    }

                    @Override
                    public void onAfter(int id) {
                        PromptUtil.closeTransparentDialog();
                    }

                    @Override
                    public void onError(Call call, Exception e, int id) {
                        PromptUtil.closeTransparentDialog();
                    }
                });
    }


    /**
     * 发送车辆修改请求
     */
    private void sendCarCheckRequest(String carFrontUrl,String carBackUrl) {

        // The stored login supplies the token and userCode sent with the record.
        LoginVO loginVO= SharePreUtil.getUserInfo(this);

        PostFormBuilder postFormBuilder=OkHttpUtils
                .post()
                .tag(this);

        RequestParams requestParams=new RequestParams(this);
        postFormBuilder.params(requestParams.getMap());

        // An empty carCode is sent when there is no item to edit.
        String carCode=carInfoItem==null?"":carInfoItem.getVehicleCode();
        postFormBuilder
                .addParams("carCode", carCode)
                .addParams("carPlate", ""+tv_plate_number.getText().toString())
                .addParams("licenceFirstUrl", carFrontUrl)
                .addParams("licenceSecondUrl", carBackUrl)
                .addParams("name", ""+tv_name.getText().toString())
                .addParams("token", loginVO.getToken())
                .addParams("userCode", loginVO.getUserCode())
                .url(BaseURL.BASE_URL + URL.ADD_CAR)
                .build()
                .execute(new ResultCallBack() {
                    @Override
                    public void onSuccess(String body) {
                        ReturnStateVO returnStateVO = JSON.parseObject(body, ReturnStateVO.class);
                        // State 0 means success: CAR_EDITED and the server's isFirst value are
                        // returned to the caller and the screen closes. Any other state shows the
                        // server's tip.
                        if(returnStateVO.getState()==0){
                            Intent intent=new Intent();
                            intent.putExtra("isFirst",returnStateVO.getIsFirst());
                            setResult(CAR_EDITED,intent);
                            finish();
                        }else{
                            Toast.makeText(CarEditActivity.this,"绑定失败，"+returnStateVO.getTip(),Toast.LENGTH_SHORT).show();
                        }
                    }

                    @Override
                    public void onFail(int returnCode, String returnTip) {
                        // On a failed request the server's message is shown and the screen stays
                        // open for another try.
                        Toast.makeText(CarEditActivity.this,returnTip,Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onAfter(int id) {

                    }
                });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // With null data, for example when the picker returns nothing, the whole result is
        // ignored, including the super call.
        if(data!=null){
            byte[] bmBytes = data.getByteArrayExtra("cutImg");
            switch (requestCode) {
                // Request code 0 is the front photo and 1 is the back, matching the num passed to
                // chosePic.
                case 0:
                    if (bmBytes != null) {
                        imgFront = BitmapFactory.decodeByteArray(bmBytes, 0, bmBytes.length);
                        upload_1.setImageBitmap(imgFront);
                        update1=true;
                    }
                    break;
                case 1:
                    if (bmBytes != null) {
                        imgBack = BitmapFactory.decodeByteArray(bmBytes, 0, bmBytes.length);
                        upload_2.setImageBitmap(imgBack);
                        update2=true;
                    }
                    break;
            }
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The custom plate keyboard is hidden when the screen is destroyed.
        if(keyboardUtil!=null){
            keyboardUtil.hideKeyboard();
        }
    }
}
