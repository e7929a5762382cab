/*
 * Shows one vehicle record received through the intent under CAR_INFO: owner name, plate number,
 * review state and the two driving-licence photos. initData and initClick use the views found in
 * initView, so they must run after it. The edit button opens CarEditActivity with request code 0.
 * When that screen reports CAR_EDITED, onActivityResult passes the same code back to this screen's
 * caller and closes.
 */
package com.solranex.ehighway.activity.mycar;

import android.content.Intent;
import android.support.v7.widget.AppCompatButton;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.solranex.ehighway.R;
import com.solranex.ehighway.base.BaseActivity;
import com.solranex.ehighway.vo.CarInfoItem;

public class CarDetailActivity extends BaseActivity{

    private Toolbar toolbar;
    private AppCompatButton btn_edit;
    private LinearLayout ll_edit;
    private TextView tv_plate_number;
    private TextView tv_name;
    private ImageView upload_1;
    private ImageView upload_2;
    private CarInfoItem carInfoItem;
    private TextView state_tv;
    private TextView suggest_tv;
    /**
     * Intent extra key for the CarInfoItem; CarEditActivity reads the item under the same key.
     */
    public static String CAR_INFO = "carInfoItem";

    @Override
    protected void setContent() {
        setContentView(R.layout.activity_car_detail);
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
        tv_title.setText("车辆详情");

        btn_edit=findViewById(R.id.btn_edit);
        btn_edit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The current item goes to the edit screen so it can prefill its fields; request
                // code 0 is the one matched in onActivityResult.
                Intent intent=new Intent();
                intent.setClass(CarDetailActivity.this,CarEditActivity.class);
                intent.putExtra(CAR_INFO,carInfoItem);
                startActivityForResult(intent,0);
            }
        });

        ll_edit=findViewById(R.id.ll_edit);
        tv_plate_number=findViewById(R.id.tv_plate_number);
        tv_name=findViewById(R.id.tv_name);
        upload_1=findViewById(R.id.upload_1);
        upload_2=findViewById(R.id.upload_2);
        state_tv=findViewById(R.id.state_tv);
        suggest_tv=findViewById(R.id.suggest_tv);

    }

    @Override
    protected void initData() {
        Intent intent=getIntent();
        // The caller must supply a CarInfoItem under CAR_INFO, because the switch below uses it
        // without a null check.
        carInfoItem=(CarInfoItem)intent.getSerializableExtra(CAR_INFO);
        //审核状态（0审核中,1审核成功,2审核失败）
        switch (carInfoItem.getReviewStatus()){
            // Status 0 (under review) only sets blue text; the edit section and reason line are
            // left as the layout defines them.
            case 0:
                state_tv.setText("审核中");
                state_tv.setTextColor(getResources().getColor(R.color.color_blue));
                break;
            case 1:
                // An approved car shows enabled in green when user status is 0, and disabled in
                // gray for any other value.
                if(carInfoItem.getUserStatus()==0){
                    state_tv.setText("已启用");
                    state_tv.setTextColor(getResources().getColor(R.color.color_green));
                }else{
                    state_tv.setText("已禁用");
                    state_tv.setTextColor(getResources().getColor(R.color.common_middle_gray));
                }
                break;
            case 2:
                // Only a failed review shows the edit section and the reason line, e.g. "失败原因："
                // followed by getFailReason().
                ll_edit.setVisibility(View.VISIBLE);
                state_tv.setText("审核失败");
                state_tv.setTextColor(getResources().getColor(R.color.color_red));
                suggest_tv.setVisibility(View.VISIBLE);
                suggest_tv.setText("失败原因："+carInfoItem.getFailReason());
                // A review status outside 0..2 matches no case, so state_tv keeps its layout text.
                break;
        }

        tv_name.setText(carInfoItem.getOwnerName());
        tv_plate_number.setText(carInfoItem.getPlateNumber());
        // Glide shows the placeholder until the remote image loads; DiskCacheStrategy.ALL keeps
        // both the source and the resized image on disk.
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
    }

    @Override
    protected void initClick() {
        // Tapping either photo opens ShowLisenceActivity with a title and the image URL from the
        // current item.
        upload_1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent=new Intent();
                intent.setClass(CarDetailActivity.this,ShowLisenceActivity.class);
                intent.putExtra("title","行驶证正面");
                intent.putExtra("url",carInfoItem.getDrivingLicenseMainPage());
                startActivity(intent);
            }
        });
        upload_2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent=new Intent();
                intent.setClass(CarDetailActivity.this,ShowLisenceActivity.class);
                intent.putExtra("title","行驶证反面");
                intent.putExtra("url",carInfoItem.getDrivingLicenseSecondPage());
                startActivityForResult(intent,0);
            }
        });
    }

    @Override
    public void onClick(View v) {

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request code 0 is used both by the edit launch and by the back-photo viewer; only a
        // CAR_EDITED result starts the chain below.
        switch (requestCode){
            case 0:
                if(resultCode==CarEditActivity.CAR_EDITED){
                    // Passes CAR_EDITED on to this screen's caller with no data, then closes this
                    // screen.
                    setResult(CarEditActivity.CAR_EDITED,null);
                    finish();
                }
                break;
        }
    }
}
