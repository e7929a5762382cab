/*
 * Lists the image buckets in the shared Global.bucketImageItems list for a list widget, with an
 * extra leading row for all images. Position 0 is that row, and position n shows bucket n-1 with
 * its name and a Glide-loaded thumbnail of its item's file. getItem and getItemId return fixed
 * values, so callers must work from the position.
 */
package com.solranex.ehighway.photo.adapter;

import android.content.Context;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.solranex.ehighway.Global;
import com.solranex.ehighway.R;
import com.solranex.ehighway.model.ImageItem;

import java.io.File;

/**
 * 查看所有图片的桶名adapter
 */
public class BucketNamesAdapter extends BaseAdapter{

	private Context context;
	
	public BucketNamesAdapter(Context context) {
		this.context = context;
	}
	
	
	@Override
	public int getCount() {
		// One extra row for the leading "all images" entry; with 3 buckets the count is 4.
		return Global.bucketImageItems.size()+1;
	}

	@Override
	public Object getItem(int position) {
		// Always null; getView reads item data from Global by position instead.
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@SuppressWarnings("deprecation")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		String buketName;
		ImageItem imageBucket;
		if (position ==0) {
			buketName = "所有图片";
			// The "all images" row borrows the first bucket's item for its thumbnail; with no
			// image it shows the placeholder.
			imageBucket = Global.bucketImageItems.isEmpty() ? null : Global.bucketImageItems.get(position);
		}else {
			// Rows after the first shift back by one, so position 3 shows bucket index 2.
			imageBucket = Global.bucketImageItems.get(position-1);
			buketName = imageBucket.getBucketName();
		}
		
		// A fresh row is inflated on every call without a parent, so the convertView passed in is
		// not reused.
		convertView = LayoutInflater.from(context).inflate(R.layout.photo_item_buketsselector, null);
		TextView tv = convertView.findViewById(R.id.tv);
		ImageView iv =  convertView.findViewById(R.id.iv);
		tv.setText(buketName);
		// Null only on the first row when the bucket list is empty.
		if (imageBucket == null) {
			iv.setImageResource(R.drawable.photo_def_common_default);
			return convertView;
		}
		File file = new File(imageBucket.getPath());
		Uri imageUri = Uri.fromFile(file);
		Glide.with(context).load(imageUri) .placeholder(R.drawable.photo_def_common_default).error(R.drawable.photo_def_common_default) 
				.diskCacheStrategy(DiskCacheStrategy.ALL) .into(iv);  
		return convertView;
	}

}
