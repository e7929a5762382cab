/*
 * Shows images from the imgsUrl list as full-screen pages of a pager. instantiateItem inflates
 * each page, adds it to the container and loads its image through Glide into a custom target that
 * switches between a progress spinner and the image view. setPrimaryItem stores the current page's
 * image view on the ImageShowViewPager container, so this adapter only works with that pager
 * class. getItemPosition returns POSITION_NONE, so notifyDataSetChanged rebuilds every page, for
 * example after imgsUrl changes.
 */
package com.solranex.ehighway.photo.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.solranex.ehighway.R;
import com.solranex.ehighway.photo.ImageShowViewPager;
import com.solranex.ehighway.photo.TouchImageView;
import com.solranex.ehighway.utils.BitmapUtil;

import java.util.ArrayList;

/**
 * 最大化查看图片
 * @filename ChooseImageShowAdapter.java
 */
public class ChooseImageShowAdapter extends PagerAdapter {

	Context context;
	/**
	 * Public, and read by getCount on each call, so replacing it and notifying the pager changes
	 * the page count.
	 */
	public ArrayList<String> imgsUrl;
	TouchImageView full_image;
	TextView retry;
	ProgressBar progress;
	TextView progress_text;

	public ChooseImageShowAdapter(Context context, ArrayList<String> imgsUrl) {
		this.context = context;
		this.imgsUrl = imgsUrl;
	}

	@Override
	public void setPrimaryItem(ViewGroup container, int position, Object object) {
		super.setPrimaryItem(container, position, object);
		// object is the page view returned by instantiateItem; the cast fails unless the container
		// is an ImageShowViewPager.
		if (object != null)
			((ImageShowViewPager) container).mCurrentView = ((View) object)
					.findViewById(R.id.full_image);
	}

	@Override
	public int getCount() {
		// A null list yields zero pages rather than an exception.
		return imgsUrl == null ? 0 : imgsUrl.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		// Pages are keyed by their own view, because instantiateItem returns the view itself.
		return view == object;
	}

	@Override
	public int getItemPosition(Object object) {
		// recreate all pages on refresh
		return POSITION_NONE;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		View view = LayoutInflater.from(context).inflate(
				R.layout.photo_item_chooseimageshow_item, null);
		final TouchImageView full_image = view.findViewById(R.id.full_image);
		final TextView progress_text = view.findViewById(R.id.progress_text);
		final ProgressBar progress = view.findViewById(R.id.progress);
		// The progress text shows the page index while the image loads.
		progress_text.setText(String.valueOf(position));
		String imgUrl = imgsUrl.get(position);
		Glide.with(context)
				.load(imgUrl)
				.placeholder(R.drawable.photo_def_common_default)
				.error(R.drawable.photo_def_common_default)
				.into(new SimpleTarget<GlideDrawable>() {
					@Override
					public void onLoadStarted(Drawable placeholder) {
						progress.setVisibility(View.VISIBLE);
						progress_text.setVisibility(View.VISIBLE);
						full_image.setVisibility(View.GONE);
						super.onLoadStarted(placeholder);
					}

					@Override
					public void onLoadFailed(Exception e, Drawable errorDrawable) {
						progress.setVisibility(View.GONE);
						progress_text.setVisibility(View.GONE);
						full_image.setVisibility(View.VISIBLE);
						// The error drawable is converted to a bitmap so the image view can
						// display it in place of the image.
						full_image.setImageBitmap(BitmapUtil
								.drawableToBitmap(errorDrawable));
						super.onLoadFailed(e, errorDrawable);
					}

					@SuppressWarnings("deprecation")
					@Override
					public void onResourceReady(GlideDrawable resource,
							GlideAnimation<? super GlideDrawable> glideAnimation) {
						progress.setVisibility(View.GONE);
						progress_text.setVisibility(View.GONE);
						full_image.setVisibility(View.VISIBLE);
						// The loaded drawable is converted to a bitmap for the touch image view;
						// spinner and text are hidden first.
						full_image.setImageBitmap(BitmapUtil
								.drawableToBitmap(resource));
					}
				});

		// The page must be added to the container before it is returned, and destroyItem removes
		// the same view.
		container.addView(view);
		return view;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}
}
