/*
 * Static screen for the registration protocol, with a fixed title and a toolbar back arrow that
 * finishes the activity; it loads no data and handles no clicks.
 */
package com.solranex.ehighway.activity.login;

import android.view.View;
import android.widget.TextView;

import com.solranex.ehighway.R;
import com.solranex.ehighway.base.BaseActivity;

public class RegisterProtocolActivity extends BaseActivity {

    @Override
    protected void setContent() {
        setContentView(R.layout.activity_register_protocol);
    }

    @Override
    protected void initView() {
        toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle("");
        setSupportActionBar(toolbar);
        TextView tvTitle = findViewById(R.id.tv_title);
        tvTitle.setText(R.string.sc_protocol_title);
        // The back listener is attached only when the support action bar exists, so without one
        // the arrow does nothing.
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            toolbar.setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });
        }
    }

    @Override
    protected void initData() {

    }

    @Override
    protected void initClick() {

    }

    @Override
    public void onClick(View v) {

    }
}
