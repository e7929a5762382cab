/*
 * Renders a list of red packet items in a RecyclerView, one card per item, and reports card taps
 * to an optional listener. onCreateViewHolder inflates the same row layout for every view type,
 * and onBindViewHolder fills it from the item at that position. It picks one of four display
 * states from the used flag and the validity window, checked against the current clock. The list
 * is held by reference, so changes to it show only after the caller notifies the adapter.
 */
package com.solranex.ehighway.adapter;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.solranex.ehighway.R;
import com.solranex.ehighway.utils.TimeUtil;
import com.solranex.ehighway.vo.RedPacketListItem;

import java.util.ArrayList;

public class PacketAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Context context;
    private LayoutInflater inflater;
    /**
     * Backing list shared with the caller; it may be null, in which case getItemCount reports zero
     * rows.
     */
    private ArrayList<RedPacketListItem> redPacketListItems;
    /**
     * Optional tap listener; while it is null, taps on a card do nothing.
     */
    private onPacketClickListener onPacketClickListener;

    public PacketAdapter(Context context, ArrayList<RedPacketListItem> redPacketListItems) {
        this.context = context;
        this.redPacketListItems = redPacketListItems;
        this.inflater = LayoutInflater.from(context);
    }

    public onPacketClickListener getOnPacketClickListener() {
        return onPacketClickListener;
    }

    public void setOnPacketClickListener(onPacketClickListener onPacketClickListener) {
        this.onPacketClickListener = onPacketClickListener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflating against the parent with attachToRoot false gives the row the parent's layout
        // params and leaves attaching it to the RecyclerView. Every view type gets a
        // PacketViewHolder, which is what lets onBindViewHolder cast the holder without a check.
        return new PacketViewHolder(inflater.inflate(R.layout.item_rv_packet, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        final RedPacketListItem item = redPacketListItems.get(position);
        PacketViewHolder packetViewHolder = (PacketViewHolder) holder;
        // The checkbox is hidden before the state is chosen, so a recycled row never keeps it
        // visible from an earlier bind.
        packetViewHolder.checkBox.setVisibility(View.GONE);
        packetViewHolder.tvMoney.setText(String.valueOf(item.getPacketMoney()));
        packetViewHolder.tvTitle.setText(item.getPacketName());
        packetViewHolder.tvDescription.setText(item.getPacketDes());
        // Only the end of the validity window is shown, formatted as a date and inserted into the
        // effective date string resource.
        packetViewHolder.tvEffectiveDate.setText(context.getString(R.string.packet_effective_date, TimeUtil.formatTimeInMillis(item.getEffectiveEndTime().longValue(), "yyyy-MM-dd")));

        // Usable only when unused and strictly inside the window. With start 1000, end 5000 and
        // now 3000 this branch runs. At now equal to exactly 1000 or exactly 5000 one bound fails,
        // and with isUsed 0 control reaches the not started branch below.
        if (item.getIsUsed() == 0 && item.getEffectiveEndTime() > System.currentTimeMillis() && item.getEffectiveStartTime() < System.currentTimeMillis()) {
            packetViewHolder.vRoot.setBackgroundResource(R.drawable.bg_packet_item_normal);
            packetViewHolder.ivStatus.setVisibility(View.GONE);
            packetViewHolder.tvStatus.setText(context.getString(R.string.packet_status_can_use));
            packetViewHolder.tvStatus.setTextColor(Color.rgb(255, 130, 17));
        } else {
            // The used flag is checked before the time checks, so a used packet that is past its
            // end date still shows as used.
            if (item.getIsUsed() == 1) {
                packetViewHolder.checkBox.setVisibility(View.GONE);
                packetViewHolder.vRoot.setBackgroundResource(R.drawable.bg_packet_item_unable);
                packetViewHolder.ivStatus.setVisibility(View.VISIBLE);
                packetViewHolder.ivStatus.setImageResource(R.drawable.icon_packet_used);
                packetViewHolder.tvStatus.setText(context.getString(R.string.packet_status_used));
                packetViewHolder.tvStatus.setTextColor(Color.rgb(153, 153, 153));
            } else if (item.getEffectiveEndTime() < System.currentTimeMillis()) {
                // Reached when the packet is not marked used and its end is strictly before now;
                // this also covers isUsed values other than 0 and 1.
                packetViewHolder.checkBox.setVisibility(View.GONE);
                packetViewHolder.vRoot.setBackgroundResource(R.drawable.bg_packet_item_unable);
                packetViewHolder.ivStatus.setVisibility(View.VISIBLE);
                packetViewHolder.ivStatus.setImageResource(R.drawable.icon_packet_over_date);
                packetViewHolder.tvStatus.setText(context.getString(R.string.packet_status_over_date));
                packetViewHolder.tvStatus.setTextColor(Color.rgb(153, 153, 153));
            } else {
                // Unused and not expired, but not yet started.
                packetViewHolder.vRoot.setBackgroundResource(R.drawable.bg_packet_item_unable);
                packetViewHolder.ivStatus.setVisibility(View.GONE);
                packetViewHolder.tvStatus.setText(context.getString(R.string.packet_status_not_started));
                packetViewHolder.tvStatus.setTextColor(Color.rgb(153, 153, 153));
            }
        }

        // Each bind replaces the click listener and captures the position and item as they were at
        // bind time. The callback receives those values even if the list changes before the tap
        // without the row being rebound.
        packetViewHolder.vRoot.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (null != onPacketClickListener) {
                    onPacketClickListener.onPacketClicked(position, item);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return redPacketListItems != null ? redPacketListItems.size() : 0;
    }

    public interface onPacketClickListener {
        void onPacketClicked(int pos, RedPacketListItem item);
    }

    /**
     * Looks up the row's child views once per inflation so that binding only calls setters; vRoot
     * is the view that receives the state background and the tap listener.
     */
    class PacketViewHolder extends RecyclerView.ViewHolder {
        TextView tvMoney;
        TextView tvTitle;
        TextView tvDescription;
        TextView tvEffectiveDate;
        TextView tvStatus;
        CheckBox checkBox;
        ImageView ivStatus;
        View vRoot;

        public PacketViewHolder(View itemView) {
            super(itemView);
            tvMoney = itemView.findViewById(R.id.tv_money);
            tvStatus = itemView.findViewById(R.id.tv_status);
            tvDescription = itemView.findViewById(R.id.tv_description);
            tvTitle = itemView.findViewById(R.id.tv_title);
            tvEffectiveDate = itemView.findViewById(R.id.effective_date);
            checkBox = itemView.findViewById(R.id.checkBox);
            ivStatus = itemView.findViewById(R.id.iv_status);
            vRoot = itemView.findViewById(R.id.ll_root);
        }
    }

    class NotUseViewHolder extends RecyclerView.ViewHolder {
        View vRoot;
        CheckBox checkBox;

        public NotUseViewHolder(View itemView) {
            super(itemView);
            checkBox = itemView.findViewById(R.id.checkBox);
            vRoot = itemView.findViewById(R.id.rl_root);
        }
    }
}
