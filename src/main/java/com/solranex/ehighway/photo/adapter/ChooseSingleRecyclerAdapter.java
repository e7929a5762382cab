/*
 * Grid adapter for picking a single image: position 0 is a camera tile, and later positions show
 * images[position-1] loaded through Glide as small square thumbnails. The checkbox in each tile is
 * hidden on every bind. Clicks pass the bound position to the listener from setOnItemClickLitener,
 * which binding attaches only if a listener is already set.
 */
package com.solranex.ehighway.photo.adapter;

import android.content.Context;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.solranex.ehighway.R;
import com.solranex.ehighway.model.ImageItem;

import java.io.File;
import java.util.List;

/**
 * 展示所有图片adapter
 * 
 * @filename ChooseSingleRecyclerAdapter.java
 */
public class ChooseSingleRecyclerAdapter extends
		RecyclerView.Adapter<ChooseSingleRecyclerAdapter.ViewHolder> {
	/**
	 * Glide decodes each thumbnail at 100 by 100 pixels through override, limiting memory use per
	 * tile.
	 */
	public static final int SCALE_SIZE = 100;
	private List<ImageItem> images;
	private Context context;
	private LayoutInflater inflater;
	private int itemWidth;

	public ChooseSingleRecyclerAdapter(List<ImageItem> images, Context context,int itemWidth) {
		this.images = images;
		this.context = context;
		this.itemWidth = itemWidth;
		inflater = LayoutInflater.from(context);
	}
	
	@Override
	public int getItemCount() {
		// Plus one for the camera tile, so an empty list still shows one tile.
		return images.size() + 1;
	}

	
	@Override
	public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		View view = inflater.inflate(R.layout.item_gv_choose, parent,false);
		return new ViewHolder(view);
	}

	@SuppressWarnings("deprecation")
	@Override
	public void onBindViewHolder(final ViewHolder holder,final int position) {
		// Hidden for every row, camera tile included, since single selection shows no checkbox.
		holder.cb.setVisibility(View.GONE);

		switch (position) {
		case 0:
			holder.iv.setImageResource(R.drawable.camera);
			holder.cb.setVisibility(View.GONE);
			break;

		default:
			// Position 1 maps to images[0], as the camera tile takes position 0.
			ImageItem imageItem = images.get(position - 1);
			String path = imageItem.getPath();
			Uri imageUri = Uri.fromFile(new File(path));
			Glide.with(context)
					.load(imageUri)
					.placeholder(R.drawable.def_blank_item)
					.error(R.drawable.def_blank_item)
					.override(SCALE_SIZE, SCALE_SIZE)
					.diskCacheStrategy(DiskCacheStrategy.ALL).into(holder.iv);
			break;
		}
		// Without a listener no click handler is attached, and rows bound before
		// setOnItemClickLitener stay unclickable until they are bound again.
		if(mOnItemClickLitener != null)
        {
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Reports the position captured at bind time; 0 means the camera tile.
                    mOnItemClickLitener.onItemClick(holder.itemView, position);
                }
            });
        }
	}

	
	class ViewHolder extends RecyclerView.ViewHolder {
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
