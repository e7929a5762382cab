/*
 * Binds a list of MessageItem records to RecyclerView rows showing title, content and formatted
 * creation time, and turns a row tap into navigation chosen by the message type. Holders are
 * inflated in onCreateViewHolder and refilled in onBindViewHolder. The click listener is replaced
 * on every bind, so a recycled row acts on the message it currently shows. The list is kept by
 * reference, so the caller's later edits show up after a notify call.
 */
package com.solranex.ehighway.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.solranex.ehighway.R;
import com.solranex.ehighway.activity.WebActivity;
import com.solranex.ehighway.activity.mycar.MyCarListActivity;
import com.solranex.ehighway.activity.usercenter.BillDetailActivity;
import com.solranex.ehighway.application.MyApplication;
import com.solranex.ehighway.utils.TimeUtil;
import com.solranex.ehighway.vo.MessageItem;

import java.util.ArrayList;

/**
 * 消息适配器
 */

public class MessageAdapter extends RecyclerView.Adapter<MessageAdapter.ViewHolder> {

    private Context context;
    private LayoutInflater inflater;
    /**
     * Shared with the caller; getItemCount reads its size directly, so it must not be null.
     */
    private ArrayList<MessageItem> messageInfoItems;

    public MessageAdapter(Context context, ArrayList messageInfoItems) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.messageInfoItems = messageInfoItems;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(inflater.inflate(R.layout.item_rv_message, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // The item is captured as final so the anonymous listener below reads the message of this
        // bind rather than a position that may later shift.
        final MessageItem msg = messageInfoItems.get(position);
        holder.tv_title.setText(msg.getMessageTitle());
        holder.tv_msg.setText(msg.getMessageContent());
        holder.tv_time.setText(TimeUtil.formatTimeInMillis(msg.getCreateTime()));
        holder.vRoot.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Type 0 opens nothing, 1 opens jumpUrl in WebActivity, 2 opens BillDetailActivity
                // with jumpCode as bill_code, and 3 opens MyCarListActivity; any other type is
                // ignored.
                if (msg.getMessageType() == 0) {

                } else if (msg.getMessageType() == 1) {
                    Intent intent = new Intent();
                    // The activity found by name supplies only the package for setClass; the
                    // launch itself goes through the adapter's context.
                    intent.setClass(MyApplication.getAppContext().getActivityByName("MainActivity"), WebActivity.class);
                    intent.putExtra("url", msg.getJumpUrl());
                    context.startActivity(intent);
                } else if (msg.getMessageType() == 2) {
                    Intent intent = new Intent();
                    intent.setClass(MyApplication.getAppContext().getActivityByName("MainActivity"), BillDetailActivity.class);
                    intent.putExtra("bill_code", msg.getJumpCode());
                    context.startActivity(intent);
                } else if (msg.getMessageType() == 3) {
                    Intent intent = new Intent();
                    intent.setClass(MyApplication.getAppContext().getActivityByName("MainActivity"), MyCarListActivity.class);
                    context.startActivity(intent);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return messageInfoItems.size();
    }

    class ViewHolder extends RecyclerView.ViewHolder {

        View vRoot;
        TextView tv_title, tv_msg, tv_time;

        public ViewHolder(View itemView) {
            super(itemView);
            vRoot = itemView.findViewById(R.id.ll_root);
            tv_title = itemView.findViewById(R.id.tv_title);
            tv_msg = itemView.findViewById(R.id.tv_msg);
            tv_time = itemView.findViewById(R.id.tv_time);
        }
    }
}
