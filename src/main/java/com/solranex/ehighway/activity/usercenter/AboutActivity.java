/*
 * About page that shows the app's version name under a fixed title, with a toolbar back arrow that
 * finishes the activity.
 */
package com.solranex.ehighway.activity.usercenter;

import android.view.View;
import android.widget.TextView;

import com.solranex.ehighway.R;
import com.solranex.ehighway.base.BaseActivity;
import com.solranex.ehighway.utils.SystemUtils;

public class AboutActivity extends BaseActivity {

    private TextView tvVersion;

    @Override
    protected void setContent() {
        setContentView(R.layout.activity_about);
    }

    @Override
    protected void initView() {
        toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle("");
        setSupportActionBar(toolbar);
        TextView tvTitle = findViewById(R.id.tv_title);
        tvTitle.setText(R.string.sc_about_title);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            toolbar.setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });
        }
        tvVersion = findViewById(R.id.tv_about_version);
    }

    @Override
    protected void initData() {
        // The version name from SystemUtils gets a "V" prefix, so "1.2.0" is shown as "V1.2.0".
        tvVersion.setText("V" + SystemUtils.getVersionName(this));
    }

    @Override
    protected void initClick() {

    }

    @Override
    public void onClick(View v) {

    }
}
