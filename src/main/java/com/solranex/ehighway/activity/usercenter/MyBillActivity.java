/*
 * Shows the user's bills in three swipeable tabs, one MyBillFragment for each filter value 0, 1
 * and 2. initView finds the tab strip and the pager. initData then builds the fragment list and a
 * matching title list, hands both to CommonTabPagerAdapter, and links the tabs to the pager.
 */
package com.solranex.ehighway.activity.usercenter;

import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.solranex.ehighway.R;
import com.solranex.ehighway.adapter.CommonTabPagerAdapter;
import com.solranex.ehighway.base.BaseActivity;
import com.solranex.ehighway.fragment.MyBillFragment;

import java.util.ArrayList;

public class MyBillActivity extends BaseActivity {

    private TabLayout tlTab;
    private ViewPager vpPager;
    private ArrayList<Fragment> fragments;

    @Override
    protected void setContent() {
        setContentView(R.layout.activity_my_bill);
    }

    @Override
    protected void initView() {
        toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle("");
        setSupportActionBar(toolbar);
        TextView tvTilte = findViewById(R.id.tv_title);
        tvTilte.setText(R.string.my_bill_title);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            toolbar.setNavigationOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    finish();
                }
            });
        }
        tlTab = findViewById(R.id.tl_tab);
        vpPager = findViewById(R.id.viewpager);
        // A limit of 5 is more than the three pages, so no page is torn down while swiping and
        // each list stays loaded.
        vpPager.setOffscreenPageLimit(5);
    }

    @Override
    protected void initData() {
        fragments = new ArrayList<>();
        // The index passed to newInstance must match the title added at the same position below: 0
        // with my_bill_all, 1 with my_bill_not_payed, 2 with my_bill_payed.
        fragments.add(MyBillFragment.newInstance(0));
        fragments.add(MyBillFragment.newInstance(1));
        fragments.add(MyBillFragment.newInstance(2));

        ArrayList<String> titles = new ArrayList<>();
        titles.add(getString(R.string.my_bill_all));
        titles.add(getString(R.string.my_bill_not_payed));
        titles.add(getString(R.string.my_bill_payed));

        CommonTabPagerAdapter pagerAdapter =
                new CommonTabPagerAdapter(getSupportFragmentManager(), fragments, titles);
        vpPager.setAdapter(pagerAdapter);
        // This runs after setAdapter so the tabs are built from the adapter's page titles.
        tlTab.setupWithViewPager(vpPager);
    }

    @Override
    protected void initClick() {

    }

    @Override
    public void onClick(View v) {

    }
}
