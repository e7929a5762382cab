/*
 * Shows notifications in a RecyclerView with pull-down refresh and pull-up paging. initData wires
 * one listener that sends a downward pull to refresh() and an upward pull to loadMore(). Both post
 * to the same endpoint and parse a MessageListVO. They share messageItems, which the adapter also
 * holds, and the pageNo counter. refresh reloads page 0 and sets pageNo to 1, and each loadMore
 * reply appends its rows and bumps the counter. A successful refresh also clears the red-dot flag.
 */
package com.solranex.ehighway.activity;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.orangegangsters.github.swipyrefreshlayout.library.SwipyRefreshLayout;
import com.orangegangsters.github.swipyrefreshlayout.library.SwipyRefreshLayoutDirection;
import com.solranex.ehighway.R;
import com.solranex.ehighway.URL;
import com.solranex.ehighway.adapter.MessageAdapter;
import com.solranex.ehighway.base.BaseActivity;
import com.solranex.ehighway.base.BaseURL;
import com.solranex.ehighway.requestutils.RequestParams;
import com.solranex.ehighway.requestutils.ResultCallBack;
import com.solranex.ehighway.utils.NetworkUtil;
import com.solranex.ehighway.utils.SharePreUtil;
import com.solranex.ehighway.utils.ToastUtil;
import com.solranex.ehighway.utils.ToolUtil;
import com.solranex.ehighway.vo.MessageItem;
import com.solranex.ehighway.vo.MessageListVO;
import com.zhy.http.okhttp.OkHttpUtils;

import java.util.ArrayList;

/**
 * 消息的列表
 */
public class MessageListActivity extends BaseActivity {

    private SwipyRefreshLayout refreshLayout;
    private RecyclerView rv_msg;

    private MessageAdapter messageAdapter;
    /**
     * The adapter's backing list, so it is only changed in place (clear, addAll) and followed by
     * notifyDataSetChanged; assigning a new list would leave the adapter showing the old one.
     */
    private ArrayList<MessageItem> messageItems;
    private SwipyRefreshLayout.OnRefreshListener onRefreshListener;
    /**
     * Placeholder for an empty list; it is hidden with INVISIBLE, which keeps its layout space.
     */
    private View vEmpty;

    /**
     * Next page for loadMore to request; refresh always asks for page 0 itself and then sets this
     * to 1.
     */
    private int pageNo = 0; //页码
    /**
     * A reply shorter than this ends paging. With 10, a reply of 7 items shows the no-more toast,
     * and the next pull asks for the empty page after it.
     */
    private int pageSize = 10; //每页数量

    @Override
    protected void setContent() {
        setContentView(R.layout.activity_message_list);
    }

    @Override
    protected void initView() {
        refreshLayout = findViewById(R.id.refresh_layout);
        rv_msg = findViewById(R.id.rv_msg);
        vEmpty = findViewById(R.id.ll_empty);
        toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle("");
        setSupportActionBar(toolbar);
        ((TextView) findViewById(R.id.tv_title)).setText("消息列表");
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            toolbar.setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    MessageListActivity.this.finish();
                }
            });
        }

    }

    @Override
    protected void initData() {

        messageItems = new ArrayList<>();
        messageAdapter = new MessageAdapter(this, messageItems);
        rv_msg.setLayoutManager(new LinearLayoutManager(this));
        rv_msg.setAdapter(messageAdapter);

        onRefreshListener = new SwipyRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh(SwipyRefreshLayoutDirection direction) {
                // Any direction other than TOP, i.e. a pull from the bottom, counts as paging.
                if (direction == SwipyRefreshLayoutDirection.TOP) {
                    refresh();
                } else {
                    loadMore();
                }
            }
        };
        refreshLayout.setOnRefreshListener(onRefreshListener);
        // The first page is fetched by calling the listener with TOP, the same path a downward
        // pull takes, so the indicator is switched on first because no gesture started it.
        ToolUtil.setRefreshing(refreshLayout, true);
        onRefreshListener.onRefresh(SwipyRefreshLayoutDirection.TOP);
    }

    @Override
    protected void initClick() {

    }

    @Override
    public void onClick(View view) {

    }

    /**
     * Appends the page numbered pageNo. With no network no request is sent, so the indicator is
     * stopped right here; otherwise onAfter stops it.
     */
    private void loadMore() {
        if (!NetworkUtil.checkNet(this)) {
            ToastUtil.showShortToast(this, getString(R.string.common_no_network));
            ToolUtil.setRefreshing(refreshLayout, false);
        } else {
            RequestParams params = new RequestParams(this);
            // After a refresh this is 1, so the first pull-up asks for the page after the one
            // already shown.
            params.add("pageNo", pageNo);
            params.add("pageSize", pageSize);
            OkHttpUtils
                    .post()
                    .params(params.getMap())
                    .url(BaseURL.BASE_URL + URL.GET_MESSAGE_LIST)
                    .build()
                    .execute(new ResultCallBack() {

                        @Override
                        public void onSuccess(String response) {

                            MessageListVO msgListVO = JSON.parseObject(response, MessageListVO.class);
                            messageItems.addAll(msgListVO
                                    .getNotificationList());
                            messageAdapter.notifyDataSetChanged();
                            // Every reply advances the counter, so a pull after the short last
                            // page asks for the empty page after it and adds no row.
                            pageNo++;
                            // Uses != rather than <, so a reply longer than pageSize also shows
                            // the toast.
                            if (msgListVO.getNotificationList().size() != pageSize) {
                                ToastUtil.showShortToast(MessageListActivity.this, "没有更多了");
                            }
                        }

                        @Override
                        public void onAfter(int id) {
                            ToolUtil.setRefreshing(refreshLayout, false);
                        }

                        @Override
                        public void onFail(int returnCode, String returnTip) {
                            // A failed page leaves pageNo unchanged, so the next pull retries the
                            // same page.
                            ToastUtil.showShortToast(MessageListActivity.this, returnTip);
                        }
                    });
        }
    }

    //刷新，需要动画。
    private void refresh() {
        // Replaces the list with page 0. Unlike loadMore, it also updates the empty view and
        // clears the red dot.
        if (!NetworkUtil.checkNet(this)) {
            ToastUtil.showShortToast(this, getString(R.string.common_no_network));
            ToolUtil.setRefreshing(refreshLayout, false);
        } else {
            RequestParams params = new RequestParams(this);
            params.add("pageNo", 0);
            params.add("pageSize", pageSize);
            OkHttpUtils
                    .post()
                    .params(params.getMap())
                    .url(BaseURL.BASE_URL + URL.GET_MESSAGE_LIST)
                    .build()
                    .execute(new ResultCallBack() {

                        @Override
                        public void onSuccess(String response) {

                            MessageListVO msgListVO = JSON.parseObject(response, MessageListVO.class);

                            // Cleared only after a reply is parsed, so a failed refresh keeps the
                            // rows already on screen.
                            messageItems.clear();
                            messageItems.addAll(msgListVO
                                    .getNotificationList());

                            if (messageItems.size() > 0) {
                                vEmpty.setVisibility(View.INVISIBLE);
                            } else {
                                vEmpty.setVisibility(View.VISIBLE);
                            }
                            messageAdapter.notifyDataSetChanged();
                            // The red-dot flag is cleared only here, after a successful refresh,
                            // never on paging or failure.
                            pageNo = 1;//当查询刷新的时候，需要将页码进行 +1
                            //隐藏小红点
                            SharePreUtil.setRedDot(MessageListActivity.this, false);
                        }

                        @Override
                        public void onAfter(int id) {
                            ToolUtil.setRefreshing(refreshLayout, false);
                        }

                        @Override
                        public void onFail(int returnCode, String returnTip) {
                            ToastUtil.showShortToast(MessageListActivity.this, returnTip);
                            // Re-checks the placeholder against the rows still shown, since a
                            // failed refresh does not touch the list.
                            if (messageItems.size() > 0) {
                                vEmpty.setVisibility(View.INVISIBLE);
                            } else {
                                vEmpty.setVisibility(View.VISIBLE);
                            }
                        }
                    });
        }
    }
}
