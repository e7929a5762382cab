/*
 * Grid adapter for picking several images: position 0 is a camera tile, and positions 1 to n show
 * images[position-1]. Each bind sizes the tile, marks an item as checked when its path is in
 * Global.selectImagesPath, and tints checked tiles gray. Clicks pass the bound position to the
 * listener from setOnItemClickLitener, which must be set before rows bind, because binding
 * attaches a click handler only when a listener exists.
 */
package com.solranex.ehighway.photo.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.solranex.ehighway.Global;
import com.solranex.ehighway.R;
import com.solranex.ehighway.model.ImageItem;
import com.solranex.ehighway.utils.DisplayUtil;

import java.io.File;
import java.util.List;

/**
 * 展示所有图片adapter
 * 
 * @filename ChooseMutipleRecyclerAdapter.java
 */
public class ChooseMutipleRecyclerAdapter extends
		RecyclerView.Adapter<ChooseMutipleRecyclerAdapter.ViewHolder> {

	private List<ImageItem> images;
	private Context context;
	private LayoutInflater inflater;
	private int itemHeight;
	public static final int SCALE_SIZE = 120;

	public ChooseMutipleRecyclerAdapter(List<ImageItem> images, Context context) {
		this.images = images;
		this.context = context;
		inflater = LayoutInflater.from(context);
		// A third of the screen width after one divider; a 1080 px screen with a 6 px divider
		// gives (1080-6)/3 = 358 px.
		itemHeight = (DisplayUtil.getMobileWidth(context) - context.getResources().getDimensionPixelSize(R.dimen.common_choose_image_divider)) / 3;
	}
	
	@Override
	public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
		View view = inflater.inflate(R.layout.photo_item_gv_choose,viewGroup,false);
		return new ViewHolder(view);
	}


	@SuppressWarnings("deprecation")
	@Override
	public void onBindViewHolder(final ViewHolder holder,final int position) {
	    //设置图片高度
		ViewGroup.LayoutParams params = holder.iv.getLayoutParams();
		// Height is reapplied on every bind, so recycled views keep the same tile size.
		params.height = itemHeight;
		holder.iv.setLayoutParams(params);
		
		if(mOnItemClickLitener != null)
        {
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The position is captured at bind time, so it is 0 for the camera tile and
                    // otherwise the image index plus one.
                    mOnItemClickLitener.onItemClick(holder.itemView, position);
                }
            });
        }
		// The checkbox only displays state; its value comes from the item's check flag.
		holder.cb.setEnabled(false);
		switch (position) {
		case 0:
			holder.iv.setImageResource(R.drawable.photo_camera);
			// Unchecking the camera tile also keeps the gray tint off it below.
			holder.cb.setChecked(false);
			holder.cb.setVisibility(View.GONE);
			break;

		default:
			ImageItem imageItem = images.get(position - 1);
			String path = imageItem.getPath();
			// Only ever sets the flag to true, so an item whose path leaves the set stays checked
			// unless reset elsewhere.
			if (Global.selectImagesPath.contains(path)) {
				imageItem.setCheck(true);
			}
			holder.cb.setChecked(imageItem.isCheck());
			Uri imageUri = Uri.fromFile(new File(path));
			Glide.with(context)
					.load(imageUri)
					.placeholder(R.drawable.photo_def_common_default)
					.error(R.drawable.photo_def_common_default)
					.diskCacheStrategy(DiskCacheStrategy.ALL).crossFade()
					.into(holder.iv);

			holder.cb.setVisibility(View.VISIBLE);
			break;
		}
		// Multiplying by gray darkens selected thumbnails; the filter is cleared otherwise because
		// a recycled view may still carry an earlier tint.
		if (holder.cb.isChecked()) {
			holder.iv.setColorFilter(Color.GRAY, PorterDuff.Mode.MULTIPLY);
		} else {
			holder.iv.setColorFilter(null);
		}
	}

	@Override
	public int getItemCount() {
		// Plus one for the camera tile, so an empty list still shows the camera.
		return images.size()+1;
	}


	class ViewHolder extends  RecyclerView.ViewHolder { 
		private final ImageView iv; 
		private final CheckBox cb;
		public ViewHolder(View itemView) {
			super(itemView);
			iv = itemView.findViewById(R.id.iv_reg_icon);
			cb = itemView.findViewById(R.id.cb_reg_check);
		}
	}
	/**
     * Item点击监听事件
     */
	public interface OnItemClickLitener
    {
        void onItemClick(View view , int position);
    }
    private OnItemClickLitener mOnItemClickLitener;
	 
    public void setOnItemClickLitener(OnItemClickLitener mOnItemClickLitener)
    {
        this.mOnItemClickLitener = mOnItemClickLitener;
    }
}
