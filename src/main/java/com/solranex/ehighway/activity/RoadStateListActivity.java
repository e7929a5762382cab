/*
 * Lists road-condition entries in an ExpandableLayoutListView with pull-down refresh and pull-up
 * paging, using the same single-listener routing as the message list. refresh() and loadMore()
 * both post to BaseURL.GET_ROAD_STATE_LIST and send the page as pageNum. Each parses a
 * RoadStateListVO in onResponse and leaves onSuccess empty. They share roadStateItems, which the
 * adapter holds, and the pageNo counter. refresh reloads page 0 and sets pageNo to 1, and loadMore
 * advances it only when a reply carries rows.
 */
package com.solranex.ehighway.activity;

import android.view.View;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.orangegangsters.github.swipyrefreshlayout.library.SwipyRefreshLayout;
import com.orangegangsters.github.swipyrefreshlayout.library.SwipyRefreshLayoutDirection;
import com.solranex.ehighway.R;
import com.solranex.ehighway.adapter.RoadStateAdapter;
import com.solranex.ehighway.base.BaseActivity;
import com.solranex.ehighway.base.BaseURL;
import com.solranex.ehighway.custom.ExpandableLayoutListView;
import com.solranex.ehighway.requestutils.RequestParams;
import com.solranex.ehighway.requestutils.ResultCallBack;
import com.solranex.ehighway.utils.NetworkUtil;
import com.solranex.ehighway.utils.ToastUtil;
import com.solranex.ehighway.utils.ToolUtil;
import com.solranex.ehighway.vo.RoadStateItem;
import com.solranex.ehighway.vo.RoadStateListVO;
import com.zhy.http.okhttp.OkHttpUtils;

import java.util.ArrayList;

/**
 * 路况信息列表
 */
public class RoadStateListActivity extends BaseActivity {

    private SwipyRefreshLayout refreshLayout;
    private ExpandableLayoutListView lv_msg;

    private RoadStateAdapter roadStateAdapter;
    /**
     * This initial list is discarded, because initData assigns a new one before building the
     * adapter, and only that second instance is ever shown.
     */
    private ArrayList<RoadStateItem> roadStateItems = new ArrayList<>();
    private SwipyRefreshLayout.OnRefreshListener onRefreshListener;
    private View vEmpty;

    //请求参数
    private int pageNo = 0; //页码
    /**
     * Sent with every request. Unlike the message list, a short page does not end paging here;
     * only a missing or empty rows list does.
     */
    private int pageSize = 10; //每页数量

    @Override
    protected void setContent() {
        setContentView(R.layout.activity_road_state_list);
    }

    @Override
    protected void initView() {

        refreshLayout = findViewById(R.id.refresh_layout);
        lv_msg = findViewById(R.id.lv_msg);
        vEmpty = findViewById(R.id.ll_empty);
        toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle("");
        setSupportActionBar(toolbar);
        ((TextView) findViewById(R.id.tv_title)).setText("路况信息");
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            toolbar.setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    RoadStateListActivity.this.finish();
                }
            });
        }
    }

    @Override
    protected void initData() {

        roadStateItems = new ArrayList<>();
        roadStateAdapter = new RoadStateAdapter(RoadStateListActivity.this, roadStateItems);
        lv_msg.setAdapter(roadStateAdapter);

        onRefreshListener = new SwipyRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh(SwipyRefreshLayoutDirection direction) {
                if (direction == SwipyRefreshLayoutDirection.TOP) {
                    refresh();
                } else {
                    loadMore();
                }
            }
        };
        // As with a downward pull, the first page comes from calling the listener with TOP, and
        // the indicator is switched on beforehand.
        refreshLayout.setOnRefreshListener(onRefreshListener);
        ToolUtil.setRefreshing(refreshLayout, true);
        onRefreshListener.onRefresh(SwipyRefreshLayoutDirection.TOP);
    }

    @Override
    protected void initClick() {

    }

    @Override
    public void onClick(View v) {

    }

    /**
     * Appends page pageNo. Without network no request runs that could reach onAfter, so the
     * indicator is stopped here.
     */
    private void loadMore() {
        if (!NetworkUtil.checkNet(RoadStateListActivity.this)) {
            ToastUtil.showShortToast(RoadStateListActivity.this, getString(R.string.common_no_network));
            ToolUtil.setRefreshing(refreshLayout, false);
        } else {
            RequestParams params = new RequestParams(RoadStateListActivity.this);
            // The key here is pageNum, not pageNo as in the message list.
            params.add("pageNum", pageNo);
            params.add("pageSize", pageSize);

            OkHttpUtils
                    .post()
                    .params(params.getMap())
                    .url(BaseURL.GET_ROAD_STATE_LIST)
                    .build()
                    .execute(new ResultCallBack() {

                        // Left empty; the reply is handled in the onResponse override below.
                        @Override
                        public void onSuccess(String response) {
                        }

                        @Override
                        public void onResponse(String response, int id) {
                            RoadStateListVO roadStateListVO = JSON.parseObject(response, RoadStateListVO.class);
                            // A null parse result, missing rows or zero rows all mean the end.
                            // Example: after a refresh pageNo is 1, and a pull returning 10 rows
                            // sets it to 2. A later pull returning none shows the toast and leaves
                            // it at 2, so the next pull asks for page 2 again.
                            if (roadStateListVO == null
                                    || roadStateListVO.getRows() == null
                                    || roadStateListVO.getRows().size() <= 0) {
                                ToastUtil.showShortToast(RoadStateListActivity.this, "没有更多了");
                            } else {
                                roadStateItems.addAll(roadStateListVO.getRows());
                                roadStateAdapter.notifyDataSetChanged();
                                // Advanced only when rows arrived, so a partial page still lets
                                // the next pull request the following page.
                                pageNo++;
                            }
                        }

                        @Override
                        public void onAfter(int id) {
                            // Runs for every outcome, so the indicator is stopped in one place.
                            ToolUtil.setRefreshing(refreshLayout, false);
                        }

                        @Override
                        public void onFail(int returnCode, String returnTip) {
                            // pageNo is untouched on failure, so the same page is asked for next
                            // time.
                            ToastUtil.showShortToast(RoadStateListActivity.this, returnTip);
                        }
                    });
        }
    }

    //刷新，需要动画。
    private void refresh() {
        // Replaces the list with page 0 and shows or hides the empty view to match.
        if (!NetworkUtil.checkNet(RoadStateListActivity.this)) {
            ToastUtil.showShortToast(RoadStateListActivity.this, getString(R.string.common_no_network));
            ToolUtil.setRefreshing(refreshLayout, false);
        } else {
            RequestParams params = new RequestParams(RoadStateListActivity.this);
            params.add("pageNum", 0);
            params.add("pageSize", pageSize);
            OkHttpUtils
                    .post()
                    .params(params.getMap())
                    .url(BaseURL.GET_ROAD_STATE_LIST)
                    .build()
                    .execute(new ResultCallBack() {

                        @Override
                        public void onSuccess(String response) {

                        }

                        @Override
                        public void onResponse(String response, int id) {
                            RoadStateListVO roadStateListVO = JSON.parseObject(response, RoadStateListVO.class);
                            // The adapter shares this list, so it is cleared and refilled in
                            // place; a reply without rows leaves it empty.
                            roadStateItems.clear();
                            if (roadStateListVO != null && roadStateListVO.getRows() != null) {
                                roadStateItems.addAll(roadStateListVO.getRows());
                            }

                            // The placeholder appears when the reply had no rows or could not be
                            // parsed into a result.
                            if (roadStateItems.size() > 0) {
                                vEmpty.setVisibility(View.INVISIBLE);
                            } else {
                                vEmpty.setVisibility(View.VISIBLE);
                            }
                            roadStateAdapter.notifyDataSetChanged();
                            // Example: a refresh returning 10 rows leaves pageNo at 1, so the
                            // first pull-up sends pageNum=1.
                            pageNo = 1;//当查询刷新的时候，需要将页码进行 +1
                        }

                        @Override
                        public void onAfter(int id) {
                            ToolUtil.setRefreshing(refreshLayout, false);
                        }

                        @Override
                        public void onFail(int returnCode, String returnTip) {
                            // Unlike the message list, a failed refresh leaves the empty view as
                            // it was.
                            ToastUtil.showShortToast(RoadStateListActivity.this, returnTip);
                        }
                    });
        }
    }
}
