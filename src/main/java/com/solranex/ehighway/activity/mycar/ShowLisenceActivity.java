/*
 * Full-screen viewer for a single image. The "title" and "url" Intent extras set the heading and
 * the image that Glide loads into the view, and the toolbar arrow closes the page.
 */
package com.solranex.ehighway.activity.mycar;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.solranex.ehighway.R;
import com.solranex.ehighway.base.BaseActivity;

public class ShowLisenceActivity extends BaseActivity {

    private TextView tvTitle;
    private ImageView ivLisence;

    @Override
    protected void setContent() {
        setContentView(R.layout.activity_show_lisence);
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
        tvTitle = findViewById(R.id.tv_title);
        ivLisence = findViewById(R.id.iv_lisence);
    }

    @Override
    protected void initData() {
        // A missing "title" extra leaves the title empty, with no fallback text.
        tvTitle.setText(getIntent().getStringExtra("title"));
        // The placeholder drawable is shown until Glide finishes loading the "url" extra, so a
        // slow or failed load still fills the image area.
        Glide.with(this)
                .load(getIntent().getStringExtra("url"))
                .placeholder(R.drawable.def_blank_item)
                .into(ivLisence);
    }

    @Override
    protected void initClick() {

    }

    @Override
    public void onClick(View v) {

    }
}
