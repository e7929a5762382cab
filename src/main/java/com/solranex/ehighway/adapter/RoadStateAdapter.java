/*
 * Feeds road condition entries to a ListView, one expandable row per entry. Each row has a header
 * with the road name, update time and status, and a body with the detail text. getView reuses
 * recycled rows through a ViewHolder stored as the view's tag, then binds the entry at the
 * requested position and colours the status text.
 */
package com.solranex.ehighway.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.solranex.ehighway.R;
import com.solranex.ehighway.custom.ExpandableLayoutItem;
import com.solranex.ehighway.utils.TimeUtil;
import com.solranex.ehighway.vo.RoadStateItem;

import java.util.ArrayList;

public class RoadStateAdapter extends BaseAdapter {

    private Context context;
    private LayoutInflater layoutInflater;
    private ArrayList<RoadStateItem> roadStateItems;

    public RoadStateAdapter(Context context, ArrayList<RoadStateItem> roadStateItems) {
        this.context = context;
        this.layoutInflater = LayoutInflater.from(context);
        this.roadStateItems = roadStateItems;
    }

    @Override
    public int getCount() {
        return roadStateItems != null ? roadStateItems.size() : 0;
    }

    @Override
    public Object getItem(int i) {
        // Unlike getCount there is no null check here; the ListView only asks for indices below
        // getCount.
        return roadStateItems.get(i);
    }

    @Override
    public long getItemId(int i) {
        // The position doubles as the id, so ids do not follow an entry when the list changes.
        return i;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // A new row is built only when the ListView has none to recycle. Its child views are
        // looked up once, from the header and content parts of the expandable layout, and kept in
        // the tag.
        if (convertView == null) {
            holder=new ViewHolder();
            // Inflated without a parent, so layout params declared on the root of the row layout
            // are not applied.
            convertView=layoutInflater.inflate(R.layout.item_lv_questions, null);
            holder.layoutItem = convertView.findViewById(R.id.expandable_layout);
            View headerLayout = holder.layoutItem.getHeaderLayout();
            View contentLayout = holder.layoutItem.getContentLayout();
            holder.tvRoadName = headerLayout.findViewById(R.id.tv_road_name);
            holder.tvUpdateTime = headerLayout.findViewById(R.id.tv_update_time);
            holder.tvRoadState = headerLayout.findViewById(R.id.tv_road_state);
            holder.tvContent = contentLayout.findViewById(R.id.tv_content);
            holder.ivArrow = headerLayout.findViewById(R.id.iv_arrow);
            holder.vRoot = headerLayout.findViewById(R.id.ll_header_root);
            convertView.setTag(holder);
        }else{
            holder = (ViewHolder) convertView.getTag();
        }

        RoadStateItem item = roadStateItems.get(position);
        holder.tvRoadName.setText(item.getRoadName());
        holder.tvContent.setText(item.getRoadContent());
        // The update time is epoch milliseconds, shown to the minute.
        holder.tvUpdateTime.setText(TimeUtil.formatTimeInMillis(item.getRoadUpdateTime(), "yyyy-MM-dd HH:mm"));
        holder.tvRoadState.setText(item.getRoadStatus());
        // Only an exact match with this status literal turns the text red; every other status uses
        // the gray colour. Both branches set a colour because a recycled row would otherwise keep
        // the colour from its previous entry.
        if (item.getRoadStatus().equals("不正常")) {
            holder.tvRoadState.setTextColor(context.getResources().getColor(R.color.color_red));
        } else {
            holder.tvRoadState.setTextColor(context.getResources().getColor(R.color.common_middle_gray));
        }

        return convertView;
    }

    private class ViewHolder{
        View vRoot;
        TextView tvRoadName;
        TextView tvUpdateTime;
        TextView tvRoadState;
        TextView tvContent;
        ImageView ivArrow;
        ExpandableLayoutItem layoutItem;

    }
}
