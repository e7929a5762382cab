/*
 * Shows the signed-in user's registered vehicles in a RecyclerView, or an empty-state panel when
 * there are none. The base activity's setContent, initView, initData and initClick hooks build the
 * screen, and initData starts the first load. refreshCars posts the common request parameters plus
 * fixed paging values to the car-list endpoint. On success it parses the reply into a MyCarListVO
 * and swaps in a new adapter. The "add" title text and the register button both open
 * CarEditActivity with request code 0. When that screen returns CAR_EDITED, the list reloads and
 * may show a red-packet dialog.
 */
package com.solranex.ehighway.activity.mycar;

import android.content.Intent;
import android.support.v7.widget.AppCompatButton;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.animation.LayoutAnimationController;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.solranex.ehighway.R;
import com.solranex.ehighway.URL;
import com.solranex.ehighway.adapter.MyCarAdapter;
import com.solranex.ehighway.base.BaseActivity;
import com.solranex.ehighway.base.BaseURL;
import com.solranex.ehighway.requestutils.RequestParams;
import com.solranex.ehighway.requestutils.ResultCallBack;
import com.solranex.ehighway.utils.AnimUtil;
import com.solranex.ehighway.utils.NetworkUtil;
import com.solranex.ehighway.utils.PromptUtil;
import com.solranex.ehighway.utils.RedPacketDialogUtil;
import com.solranex.ehighway.vo.CarInfoItem;
import com.solranex.ehighway.vo.MyCarListVO;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.builder.PostFormBuilder;

import java.util.ArrayList;

public class MyCarListActivity extends BaseActivity {


    private Toolbar toolbar;
    private RecyclerView swipe_target;
    private MyCarAdapter adapter;
    /**
     * Replaced by each successful refresh and handed directly to the adapter built from it.
     */
    private ArrayList<CarInfoItem> carInfoItems;
    private LinearLayout no_car_ll;
    private AppCompatButton btn_register;
    private TextView tv_titlex;
    private LinearLayout ll_root;

    @Override
    protected void setContent() {
        setContentView(R.layout.activity_my_car_list);
    }

    @Override
    protected void initView() {
        toolbar = findViewById(R.id.toolbar);
        // The empty toolbar title lets the separate tv_title view carry the visible heading.
        toolbar.setTitle("");
        setSupportActionBar(toolbar);
        // The back-navigation listener is only attached when the support action bar was actually
        // installed.
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            toolbar.setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    finish();
                }
            });
        }
        ll_root = findViewById(R.id.ll_root);
        ((TextView) findViewById(R.id.tv_title)).setText("我的车辆");
        tv_titlex = findViewById(R.id.tv_titlex);
        tv_titlex.setText("添加");
        tv_titlex.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent();
                intent.setClass(MyCarListActivity.this,CarEditActivity.class);
                // Request code 0 is the only code handled in onActivityResult.
                startActivityForResult(intent,0);
            }
        });
        swipe_target = findViewById(R.id.swipe_target);
        no_car_ll= findViewById(R.id.no_car_ll);
        btn_register = findViewById(R.id.btn_register);

    }

    @Override
    protected void initData() {
        refreshCars();
    }

    public void refreshCars() {

        // Without a network the method returns after the dialog, leaving the current list and
        // empty-state visibility unchanged.
        if (!NetworkUtil.checkNet(this)) {
            PromptUtil.showCommonDialog(this, getString(R.string.common_no_network));
            return;
        }
        // Tags the request with this activity so it can be identified by that tag.
        PostFormBuilder postFormBuilder = OkHttpUtils.post().tag(this);
        RequestParams requestParams = new RequestParams(MyCarListActivity.this);
        // The shared parameters go in first, and the paging fields are added on top of them.
        postFormBuilder.params(requestParams.getMap());

        postFormBuilder.addParams("pageNo", "0")
                .addParams("pageSize", "1000000000");

        postFormBuilder.url(BaseURL.BASE_URL + URL.GET_CAR_LIST)
                .build().execute(new ResultCallBack() {
            @Override
            public void onSuccess(String returnInfo) {
                MyCarListVO myCarListVO = JSON.parseObject(returnInfo, MyCarListVO.class);

                carInfoItems = myCarListVO.getCarList();
                // A null or empty list shows the placeholder; otherwise a fresh adapter and layout
                // manager replace any earlier ones on every refresh.
                if (carInfoItems != null && carInfoItems.size() != 0) {
                    //创建并设置Adapter
                    adapter = new MyCarAdapter(MyCarListActivity.this, carInfoItems);
                    swipe_target.setLayoutManager(new LinearLayoutManager(MyCarListActivity.this));
                    swipe_target.setAdapter(adapter);
                    swipe_target.setLayoutAnimation(AnimUtil.getLayoutAnimationController(LayoutAnimationController.ORDER_NORMAL));
                    // INVISIBLE hides the placeholder but keeps its layout space.
                    no_car_ll.setVisibility(View.INVISIBLE);
                }else{
                    no_car_ll.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onFail(int returnCode, String returnTip) {
                // Any failure code shows the placeholder, whatever returnCode or returnTip say.
                no_car_ll.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAfter(int id) {

            }
        });



    }


    @Override
    protected void initClick() {
        // Same destination and request code as the title's add action, so both paths end in the
        // same result handling.
        btn_register.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent();
                intent.setClass(MyCarListActivity.this,CarEditActivity.class);
                startActivityForResult(intent,0);
            }
        });


    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case 0: {
                // Only CAR_EDITED triggers a refresh. Any other result leaves the list as it
                // is.
                if (resultCode == CarEditActivity.CAR_EDITED) {
                    refreshCars();
                    // The default of 1 means a missing extra shows no dialog. For example,
                    // isFirst=0 shows it, while 1 or no extra does not. The reload has already
                    // been started before the dialog appears.
                    if(data != null && data.getIntExtra("isFirst", 1) == 0)
                        RedPacketDialogUtil.showRedPacket(this, ll_root, null, "红包到账，可在我的红包中查看，通过易路行高速自动扣费");
                }
                break;
            }
        }
    }

    @Override
    public void onClick(View view) {

    }

    /**
     * Only reveals the placeholder; the RecyclerView and its adapter stay as they are.
     */
    public void noCars() {
        no_car_ll.setVisibility(View.VISIBLE);

    }
}
