/*
 * Base for the app's fragments. onCreateView runs initView, initData and initClick in that order
 * and returns the view field, so a subclass must set view before calling super. The login token is
 * read from saved user info once the activity exists and checked again on each resume; a changed
 * token triggers onRefresh. URL constants reach subclasses through the URL interface.
 */
package com.solranex.ehighway.base;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.solranex.ehighway.URL;
import com.solranex.ehighway.utils.SharePreUtil;

/**
 *所有Fragment Base
 */
public abstract class BaseFragment extends Fragment implements View.OnClickListener, URL {

    protected View view = null;
    protected String token;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        token = SharePreUtil.getUserInfo(getActivity()).getToken();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        initView();
        initData();
        initClick();
        return view;
    }

    /**
     * fragment 初始化组件
     */
    protected abstract void initView();

    protected abstract void initData();

    protected abstract void initClick();

    @Override
    public void onResume() {
        super.onResume();
        if (!SharePreUtil.getUserInfo(getActivity()).getToken().equals(token)) {
            token = SharePreUtil.getUserInfo(getActivity()).getToken();
            onRefresh();
        }
    }

    /**
     * 切换账号的时候需要刷新页面的
     */
    protected void onRefresh() {

    }

    /**
     * 销毁所有Activity
     */
    protected void finishAllActivity() {
        // Only a BaseActivity host can close all activities; with any other host this does
        // nothing.
        FragmentActivity activity = getActivity();
        if (activity instanceof BaseActivity) {
            ((BaseActivity) activity).finishAllActivity();
        }
    }

}
