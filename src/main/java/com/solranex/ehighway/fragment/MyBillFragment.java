/*
 * Paged list of bills filtered by a status passed through newInstance. BaseFragment's onCreateView
 * runs initView, which finds views and registers on EventBus, and then initData, which builds the
 * adapter and starts the first top refresh. A pull from the top reloads page 0; a pull from the
 * bottom asks for the next page and appends it. A "paySuccess" string posted on the default bus
 * reloads the list, and onDestroy unregisters.
 */
package com.solranex.ehighway.fragment;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.alibaba.fastjson.JSON;
import com.orangegangsters.github.swipyrefreshlayout.library.SwipyRefreshLayout;
import com.orangegangsters.github.swipyrefreshlayout.library.SwipyRefreshLayoutDirection;
import com.solranex.ehighway.R;
import com.solranex.ehighway.adapter.MyBillAdapter;
import com.solranex.ehighway.base.BaseFragment;
import com.solranex.ehighway.base.BaseURL;
import com.solranex.ehighway.requestutils.RequestParams;
import com.solranex.ehighway.requestutils.ResultCallBack;
import com.solranex.ehighway.utils.NetworkUtil;
import com.solranex.ehighway.utils.ToastUtil;
import com.solranex.ehighway.utils.ToolUtil;
import com.solranex.ehighway.vo.BillListItem;
import com.solranex.ehighway.vo.BillListVO;
import com.yqritc.recyclerviewflexibledivider.HorizontalDividerItemDecoration;
import com.zhy.http.okhttp.OkHttpUtils;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 *我的账单列表
 */
public class MyBillFragment extends BaseFragment {

    private SwipyRefreshLayout refreshLayout;
    private RecyclerView rvBill;// 账单列表
    private MyBillAdapter billAdapter;// 账单RVAdapter
    /**
     * Index of the last page loaded. refresh resets it to 0, and loadMore asks for pageNo + 1 and
     * increments it on success. After a refresh, the next loadMore asks for page 1 and then sets
     * pageNo to 1.
     */
    private int pageNo;// 刷新页数
    /**
     * Sent as "type" in both requests; it is 0 when no arguments were set.
     */
    private int status;
    private ArrayList<BillListItem> billListItems;// 账单列表
    private View vEmpty;// 空状态
    /**
     * Kept as a field so that initData and the payment event can start a refresh directly.
     */
    private SwipyRefreshLayout.OnRefreshListener onRefreshListener;

    /**
     * 返回实例
     *
     * @return
     */
    public static MyBillFragment newInstance(int status) {
        MyBillFragment fragment = new MyBillFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("status", status);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // view must be assigned before super, because BaseFragment's onCreateView runs initView,
        // which reads view.
        view = inflater.inflate(R.layout.fragment_my_bill, container, false);
        super.onCreateView(inflater, container, savedInstanceState);
        return view;
    }

    @Override
    protected void initView() {
        refreshLayout = view.findViewById(R.id.refresh_layout);
        rvBill = view.findViewById(R.id.rv_bill);
        vEmpty = view.findViewById(R.id.ll_empty);
        vEmpty.setVisibility(View.INVISIBLE);

        // initView runs on every onCreateView, and EventBus throws on a second registration, so
        // registration is checked first.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    /**
     * Every String posted on the default bus arrives here, but only "paySuccess" acts. With the
     * default thread mode it runs on the posting thread.
     */
    @Subscribe
    public void onEventAsync(String action) {
        if ("paySuccess".equals(action)) {
            // Calling the listener directly does not show the spinner, so it is turned on by hand.
            ToolUtil.setRefreshing(refreshLayout, true);
            onRefreshListener.onRefresh(SwipyRefreshLayoutDirection.TOP);
        }
    }

    @Override
    protected void initData() {
        status = 0;
        pageNo = 0;
        billListItems = new ArrayList<>();
        Bundle bundle = getArguments();
        if (bundle != null) {
            status = bundle.getInt("status");
        }
        // The adapter shares billListItems. Both requests change that list in place and then
        // notify the adapter, so the list must never be replaced.
        billAdapter = new MyBillAdapter(getActivity(), billListItems);
        rvBill.setLayoutManager(new LinearLayoutManager(getActivity()));
        rvBill.addItemDecoration(new HorizontalDividerItemDecoration.Builder(getActivity()).
                color(getResources().getColor(R.color.common_gray_divider))
                .size(1).build());
        rvBill.setAdapter(billAdapter);
        onRefreshListener = new SwipyRefreshLayout.OnRefreshListener() {

            @Override
            public void onRefresh(SwipyRefreshLayoutDirection direction) {
                // A top pull reloads the list; every other direction loads the next page.
                if (direction == SwipyRefreshLayoutDirection.TOP) {
                    refresh();
                } else {
                    loadMore();
                }
            }
        };
        refreshLayout.setOnRefreshListener(onRefreshListener);
        // Starts the first load as though the user had pulled from the top.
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
     * 刷新
     */
    private void refresh() {
        // Without a network no request is made, so the spinner is stopped here and the method
        // returns.
        if (!NetworkUtil.checkNet(getActivity())) {
            ToastUtil.showShortToast(getActivity(), getString(R.string.common_no_network));
            ToolUtil.setRefreshing(refreshLayout, false);
            return;
        }

        RequestParams params = new RequestParams(getActivity());
        // Always page 0 with 10 items, so a refresh replaces the list rather than merging into it.
        params.add("pageNo", 0);
        params.add("pageSize", 10);
        params.add("type", status);
        OkHttpUtils.post().params(params.getMap()).url(BaseURL.BASE_URL + GET_BILL_LIST)
                .build().execute(new ResultCallBack() {
            @Override
            public void onSuccess(String result) {
                BillListVO billListVO = JSON.parseObject(result, BillListVO.class);
                // The list is cleared before adding. A null response or bill list leaves it empty
                // and shows the empty view.
                billListItems.clear();
                if (billListVO != null && billListVO.getBillList() != null) {
                    billListItems.addAll(billListVO.getBillList());
                }
                if (billListItems.size() > 0) {
                    vEmpty.setVisibility(View.INVISIBLE);
                } else {
                    vEmpty.setVisibility(View.VISIBLE);
                }
                billAdapter.notifyDataSetChanged();
                // The page counter is reset only after a successful reload.
                pageNo = 0;
            }

            @Override
            public void onFail(int errorCode, String errorMsg) {
                // On failure the items already shown are kept, and the empty view shows only if
                // the list is empty.
                ToastUtil.showShortToast(getActivity(), errorMsg);
                if (billListItems.size() > 0) {
                    vEmpty.setVisibility(View.INVISIBLE);
                } else {
                    vEmpty.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onAfter(int id) {
                // Stops the spinner for this request; neither onSuccess nor onFail stops it.
                ToolUtil.setRefreshing(refreshLayout, false);
            }
        });
    }

    /**
     * 加载更多
     */
    private void loadMore() {
        if (!NetworkUtil.checkNet(getActivity())) {
            ToastUtil.showShortToast(getActivity(), getString(R.string.common_no_network));
            ToolUtil.setRefreshing(refreshLayout, false);
            return;
        }
        RequestParams params = new RequestParams(getActivity());
        // Asks for the page after the last one loaded, with the same size and type as refresh.
        params.add("pageNo", pageNo + 1);
        params.add("pageSize", 10);
        params.add("type", status);
        OkHttpUtils.post().params(params.getMap()).url(BaseURL.BASE_URL + GET_BILL_LIST)
                .build().execute(new ResultCallBack() {
            @Override
            public void onSuccess(String result) {
                BillListVO billListVO = JSON.parseObject(result, BillListVO.class);
                if (billListVO != null && billListVO.getBillList() != null) {
                    // New items are appended. The empty view is not updated on this path.
                    billListItems.addAll(billListVO.getBillList());
                }
                billAdapter.notifyDataSetChanged();
                // pageNo advances on any successful response, even one that carries no items.
                pageNo++;
            }

            @Override
            public void onFail(int errorCode, String errorMsg) {
                // pageNo is not changed, so the next bottom pull asks for the same page again.
                ToastUtil.showShortToast(getActivity(), errorMsg);
            }

            @Override
            public void onAfter(int id) {
                ToolUtil.setRefreshing(refreshLayout, false);
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in initView, so the destroyed fragment no longer receives
        // events.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }
}
