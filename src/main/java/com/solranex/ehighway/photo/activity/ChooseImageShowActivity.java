/*
 * Full-screen pager over a list of image paths, with a page counter and a delete action confirmed
 * in a bottom popup. The intent's activity_flag picks the list: a copy of one of two Global lists,
 * or an imgList extra that is shown view-only. Deleting removes the current path from the
 * adapter's list and, in the two flagged cases, from the matching Global list, and closes the
 * screen once nothing is left. initView must run before initData and initClick, which use the
 * views it finds.
 */
package com.solranex.ehighway.photo.activity;

import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.solranex.ehighway.Global;
import com.solranex.ehighway.R;
import com.solranex.ehighway.base.BaseActivity;
import com.solranex.ehighway.photo.BottomWindow;
import com.solranex.ehighway.photo.ImageShowViewPager;
import com.solranex.ehighway.photo.adapter.ChooseImageShowAdapter;

import java.util.ArrayList;

public class ChooseImageShowActivity extends BaseActivity {
	private ImageShowViewPager image_pager;
	private ChooseImageShowAdapter mAdapter;
	private TextView page_number;
	private TextView tv_del;

	// 底部弹出框
	private BottomWindow bottomWindow;
	private View tv_bottom_del;
	private View tv_bottom_cancel;
	private ArrayList<String> mSelectImgPath;
	/**
	 * Index of the page on screen, updated on page change; delete removes the path at this
	 * position.
	 */
	private int currentIndex;

	public static final String ACTIVITY_FLAG = "activity_flag";
	public static final int MAIN_ACTIVITY_FLAG = 111;// 由主页面进入
	public static final int CHOOSE_ACTIVITY_FLAG = 222;// 由选择页面进入
	// 用来区分是由选择页面跳转到这里的还是由主页面跳转到本页面的
	private int mFlag;

	@Override
	protected void setContent() {
		setContentView(R.layout.photo_activity_chooseimg_show);
	}

	@Override
	protected void initView() {
		image_pager = findViewById(R.id.image_pager);
		page_number = findViewById(R.id.page_number);
		tv_del = findViewById(R.id.tv_del);

		View bottomView = View.inflate(this, R.layout.photo_view_bottom_dialog_show, null);
		tv_bottom_del = bottomView.findViewById(R.id.tv_bottom_del);
		tv_bottom_cancel = bottomView.findViewById(R.id.tv_bottom_cancel);

		bottomWindow = new BottomWindow(this, bottomView);
	}

	/*
	 * 根据从哪个activity界面跳转到本页面来决定图片来源，
	 * 删除操作要同步到对应的全局图片列表
	 */

	@Override
	protected void initData() {
		mSelectImgPath = new ArrayList<String>();

		// MAIN_ACTIVITY_FLAG and CHOOSE_ACTIVITY_FLAG copy a Global list. Any other value shows the
		// "imgList" extra as view-only, with delete hidden.
		mFlag = getIntent().getIntExtra(ACTIVITY_FLAG, 0);
		if (mFlag == MAIN_ACTIVITY_FLAG) {// 传过来是Global.smallImagesPath与主页面同步接收
			mSelectImgPath.addAll(Global.smallImagesPath);
		} else if (mFlag == CHOOSE_ACTIVITY_FLAG) {// 传过来是Global.selectImagesPath与选择页面同步接收
			mSelectImgPath.addAll(Global.selectImagesPath);
		} else {// 接收通过intent传过来的图片列表，只能查看不能删除
			mSelectImgPath = getIntent().getStringArrayListExtra("imgList");
			tv_del.setVisibility(View.GONE);
		}
		initViewPager();
		// The index extra defaults to 0, so the first page shows when it is absent; e.g. index 2
		// with 5 paths shows "3/5".
		int index = getIntent().getIntExtra("index", 0);
		currentIndex = index;
		image_pager.setCurrentItem(index);
		page_number.setText((index + 1) + "/" + mSelectImgPath.size());
	}

	@Override
	protected void initClick() {
		tv_del.setOnClickListener(this);
		tv_bottom_del.setOnClickListener(this);
		tv_bottom_cancel.setOnClickListener(this);

		image_pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int index) {
				currentIndex = index;
				page_number.setText((index + 1) + "/" + mSelectImgPath.size());
			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

			}

			@Override
			public void onPageScrollStateChanged(int state) {

			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_del:// 删除事件
			bottomWindow.show();
			break;
		case R.id.tv_bottom_del:
			bottomWindow.dismiss();

			ChooseImageShowAdapter adapter = (ChooseImageShowAdapter) image_pager.getAdapter();
			// 判断是从哪里进入此页面的
			if (mFlag == MAIN_ACTIVITY_FLAG) {// 从主页面进入的
				// The Global removal is by value and must come before the adapter removal by
				// index, since both read the path at currentIndex; remove(Object) drops only the
				// first equal path.
				Global.smallImagesPath.remove(adapter.imgsUrl.get(currentIndex));
			} else if (mFlag == CHOOSE_ACTIVITY_FLAG) {// 选择页面进入的
				Global.selectImagesPath.remove(adapter.imgsUrl.get(currentIndex));
			}
			adapter.imgsUrl.remove(currentIndex);
			adapter.notifyDataSetChanged();
			// When the list empties the screen finishes. Otherwise the counter keeps the same
			// position against the new size, e.g. deleting page 2 of 5 shows "2/4".
			if (adapter.imgsUrl.size() > 0)
				page_number.setText((currentIndex + 1) + "/" + adapter.imgsUrl.size());
			else
				finish();
			break;
		case R.id.tv_bottom_cancel:
			bottomWindow.dismiss();
			break;
		}
	}

	/** 初始化图片预览部分的viewpager */
	private void initViewPager() {
		// The adapter gets mSelectImgPath itself, so that list must be filled before this runs, as
		// initData does.
		mAdapter = new ChooseImageShowAdapter(getApplicationContext(), mSelectImgPath);
		image_pager.setAdapter(mAdapter);
	}
}
