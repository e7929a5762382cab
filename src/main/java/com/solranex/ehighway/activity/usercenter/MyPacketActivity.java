/*
 * Lists the user's red packets in pages of 10, with pull-to-refresh at the top and load-more at
 * the bottom. When opened with is_choose set, it lets the user pick one packet for a payment.
 * initData reads the launch extras, builds packetAdapter on redPacketListItems and triggers the
 * first refresh directly. refresh() replaces the list with page 0, and loadMore() appends the page
 * after pageNo. In choose mode, a valid tap returns the packet's code and amount with result code
 * 2.
 */
package com.solranex.ehighway.activity.usercenter;

import android.content.Intent;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.orangegangsters.github.swipyrefreshlayout.library.SwipyRefreshLayout;
import com.orangegangsters.github.swipyrefreshlayout.library.SwipyRefreshLayoutDirection;
import com.solranex.ehighway.R;
import com.solranex.ehighway.URL;
import com.solranex.ehighway.adapter.PacketAdapter;
import com.solranex.ehighway.base.BaseActivity;
import com.solranex.ehighway.base.BaseURL;
import com.solranex.ehighway.requestutils.RequestParams;
import com.solranex.ehighway.requestutils.ResultCallBack;
import com.solranex.ehighway.utils.NetworkUtil;
import com.solranex.ehighway.utils.ToastUtil;
import com.solranex.ehighway.utils.ToolUtil;
import com.solranex.ehighway.vo.RedPacketListItem;
import com.solranex.ehighway.vo.RedPacketListVO;
import com.zhy.http.okhttp.OkHttpUtils;

import java.util.ArrayList;

public class MyPacketActivity extends BaseActivity{

    private RecyclerView rvPacket;
    private SwipyRefreshLayout refreshLayout;
    private SwipyRefreshLayout.OnRefreshListener onRefreshListener;
    /**
     * Index of the last page loaded. refresh resets it to 0 and each successful loadMore raises it
     * by one, so the next request asks for pageNo + 1.
     */
    private int pageNo;
    /**
     * Comes from the is_choose extra. In initClick it decides whether tapping a packet selects it
     * or does nothing.
     */
    private boolean isChoose;
    /**
     * The pending payment amount from the moneyToPay extra, 0 when the extra is absent. A packet
     * must be strictly smaller than this to be chosen, so with 0 no packet with a non-negative
     * amount qualifies.
     */
    private double moneyToPay = 0;
    private PacketAdapter packetAdapter;
    /**
     * The callbacks change this list in place and then notify packetAdapter, which was built with
     * it.
     */
    private ArrayList<RedPacketListItem> redPacketListItems;

    @Override
    protected void setContent() {
        setContentView(R.layout.activity_my_packet);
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
        rvPacket = findViewById(R.id.rv_packet);
        refreshLayout = findViewById(R.id.refresh_layout);
    }

    @Override
    protected void initData() {
        pageNo = 0;
        Intent intent = getIntent();
        isChoose = intent.getBooleanExtra("is_choose", false);
        moneyToPay = intent.getDoubleExtra("moneyToPay", 0);
        redPacketListItems = new ArrayList<>();
        packetAdapter = new PacketAdapter(this, redPacketListItems);
        rvPacket.setLayoutManager(new LinearLayoutManager(this));
        rvPacket.setAdapter(packetAdapter);
        onRefreshListener = new SwipyRefreshLayout.OnRefreshListener() {

            @Override
            public void onRefresh(SwipyRefreshLayoutDirection direction) {
                // TOP is a pull-down and reloads from the start; any other direction is treated as
                // a pull-up for the next page.
                if (direction == SwipyRefreshLayoutDirection.TOP) {
                    //下拉刷新
                    refresh();
                } else {
                    //上拉加载更多
                    loadMore();
                }
            }
        };
        refreshLayout.setOnRefreshListener(onRefreshListener);
        // Starting the spinner and calling the listener with TOP runs the same path as a
        // pull-down, so page 0 loads when the screen opens.
        ToolUtil.setRefreshing(refreshLayout, true);
        onRefreshListener.onRefresh(SwipyRefreshLayoutDirection.TOP);
    }

    @Override
    protected void initClick() {
        // packetAdapter is created in initData, so this code relies on initData having run first.
        if (isChoose) {
            TextView tvTitle = findViewById(R.id.tv_title);
            tvTitle.setText(R.string.packet_choose_packet);
            //需要选择红包的情况
            packetAdapter.setOnPacketClickListener(new PacketAdapter.onPacketClickListener() {
                @Override
                public void onPacketClicked(int postion, RedPacketListItem item) {
                    // A packet is usable only when it is unused (isUsed 0), worth strictly less
                    // than the payment, and inside its validity window. The start and end times
                    // are compared as epoch milliseconds against the current clock. For example,
                    // with moneyToPay 20, a packet worth 5 inside its window is accepted, while
                    // one worth 20 is refused by the last branch below.
                    if (item.getIsUsed() == 0
                            && item.getPacketMoney() < moneyToPay
                            && item.getEffectiveStartTime() < System.currentTimeMillis()
                            && item.getEffectiveEndTime() > System.currentTimeMillis()) {
                        //红包可用
                        Intent intent = new Intent();
                        intent.putExtra("packet_code", item.getRelationCode());
                        intent.putExtra("packet_money", item.getPacketMoney());
                        // When a packet is picked, the caller reads back result code 2 together
                        // with packet_code and packet_money.
                        setResult(2, intent);
                        finish();
                    } else {
                        // The reasons are tested in a fixed order (used, not yet started, expired,
                        // then too large), so only the first failing reason is shown.
                        if (item.getIsUsed() != 0) {
                            Toast.makeText(MyPacketActivity.this, "该红包无法使用", Toast.LENGTH_SHORT).show();
                        } else if (item.getEffectiveStartTime() >= System.currentTimeMillis()) {
                            Toast.makeText(MyPacketActivity.this, "未到使用期，该红包暂时无法使用", Toast.LENGTH_SHORT).show();
                        } else if (item.getEffectiveEndTime() <= System.currentTimeMillis()) {
                            Toast.makeText(MyPacketActivity.this, "已过期，该红包无法使用", Toast.LENGTH_SHORT).show();
                        } else if (item.getPacketMoney() >= moneyToPay) {
                            Toast.makeText(MyPacketActivity.this, "用这个大红包就浪费啦", Toast.LENGTH_SHORT).show();
                        }
                    }
                }
            });
        } else {
            TextView tvTitle = findViewById(R.id.tv_title);
            tvTitle.setText(R.string.packet_my_packet);
            //仅查看红包的情况
        }
    }

    @Override
    public void onClick(View v) {

    }

    private void refresh() {
        if (!NetworkUtil.checkNet(this)) {
            ToolUtil.setRefreshing(refreshLayout, false);
        } else {
            RequestParams requestParams = new RequestParams(this);
            // A refresh always asks for page 0 with a page size of 10, whatever pageNo currently
            // holds.
            requestParams.add("pageNo", 0);
            requestParams.add("pageSize", 10);
            OkHttpUtils.post().params(requestParams.getMap())
                    .url(BaseURL.BASE_URL + URL.GET_RED_PACKET_LIST)
                    .build().execute(new ResultCallBack() {
                @Override
                public void onSuccess(String response) {
                    RedPacketListVO redPacketListVO = JSON.parseObject(response, RedPacketListVO.class);
                    // The list is cleared only after a successful response, so a failed refresh
                    // leaves the old items on screen.
                    redPacketListItems.clear();
                    redPacketListItems.addAll(redPacketListVO.getRedPacketList());
                    packetAdapter.notifyDataSetChanged();
                    pageNo = 0;
                }

                @Override
                public void onFail(int code, String msg) {
                    ToastUtil.showShortToast(MyPacketActivity.this, msg);
                }

                @Override
                public void onAfter(int id) {
                    // This stops the spinner after success or failure. The offline branch above
                    // stops it directly because no request is made there.
                    ToolUtil.setRefreshing(refreshLayout, false);
                }
            });
        }
    }

    private void loadMore() {
        if (!NetworkUtil.checkNet(this)) {
            ToolUtil.setRefreshing(refreshLayout, false);
        } else {
            RequestParams requestParams = new RequestParams(this);
            // Asks for the page after the last one loaded. For example, with pageNo 2 this
            // requests page 3 with 10 items.
            requestParams.add("pageNo", pageNo + 1);
            requestParams.add("pageSize", 10);

            OkHttpUtils.post().params(requestParams.getMap())
                    .url(BaseURL.BASE_URL + URL.GET_RED_PACKET_LIST)
                    .build().execute(new ResultCallBack() {
                @Override
                public void onSuccess(String response) {
                    RedPacketListVO redPacketListVO = JSON.parseObject(response, RedPacketListVO.class);
                    // New items are appended, and pageNo advances only on success, so after a
                    // failed load-more the next pull asks for the same page again.
                    redPacketListItems.addAll(redPacketListVO.getRedPacketList());
                    packetAdapter.notifyDataSetChanged();
                    pageNo++;
                }

                @Override
                public void onFail(int code, String msg) {
                    ToastUtil.showShortToast(MyPacketActivity.this, msg);
                }

                @Override
                public void onAfter(int id) {
                    ToolUtil.setRefreshing(refreshLayout, false);
                }
            });
        }
    }
}
