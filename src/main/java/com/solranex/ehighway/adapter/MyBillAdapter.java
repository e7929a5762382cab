/*
 * Shows a list of BillListItem records as rows with road and station, charge time, formatted
 * amount and a payment state label. A bill's detail screen opens from either the row or its
 * pay-back label. The payment flag picks which of two labels is visible on each bind. A private
 * helper also builds a bottom sheet with three payment options that act as a single-choice group,
 * and a pay button that insists one is chosen.
 */
package com.solranex.ehighway.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.solranex.ehighway.R;
import com.solranex.ehighway.activity.usercenter.BillDetailActivity;
import com.solranex.ehighway.application.MyApplication;
import com.solranex.ehighway.custom.BottomWindow;
import com.solranex.ehighway.utils.TimeUtil;
import com.solranex.ehighway.utils.ToastUtil;
import com.solranex.ehighway.vo.BillListItem;

import java.util.ArrayList;

public class MyBillAdapter extends RecyclerView.Adapter<MyBillAdapter.ViewHolder> {

    private Context context;
    private LayoutInflater inflater;
    /**
     * A null list is allowed: getItemCount then reports zero rows, so onBindViewHolder is never
     * reached.
     */
    private ArrayList<BillListItem> billListItems;

    public MyBillAdapter(Context context, ArrayList<BillListItem> billListItems) {
        this.context = context;
        this.billListItems = billListItems;
        this.inflater = LayoutInflater.from(context);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(inflater.inflate(R.layout.item_rv_bill, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        final BillListItem item = billListItems.get(position);
        // Road and station names are joined with no separator, e.g. "G15" and "North Gate" give
        // "G15North Gate".
        holder.tvRoadName.setText(item.getRoadName() + item.getStationName());
        holder.tvTime.setText(TimeUtil.formatTimeInMillis(item.getChargeTime()));
        // The amount is passed as the format argument of the my_bill_money_fmt string resource.
        holder.tvMoney.setText(context.getString(R.string.my_bill_money_fmt, item.getChargeAmount()));
        // hasPay 0 shows the pay-back label and any other value shows the success label. Both
        // branches set both views because a recycled holder may carry the opposite state.
        if (item.getHasPay() == 0) {
            holder.tvPayBack.setVisibility(View.VISIBLE);
            holder.tvPaySuccess.setVisibility(View.GONE);
        } else {
            holder.tvPayBack.setVisibility(View.GONE);
            holder.tvPaySuccess.setVisibility(View.VISIBLE);
        }
        // Both listeners are replaced on each bind and send the same bill_code, so tapping the
        // label or the row leads to the same detail screen.
        holder.tvPayBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent toDetail = new Intent(context, BillDetailActivity.class);
                toDetail.putExtra("bill_code", item.getBillSerialCode());
                context.startActivity(toDetail);
            }
        });

        holder.vRoot.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent toDetail = new Intent(context, BillDetailActivity.class);
                toDetail.putExtra("bill_code", item.getBillSerialCode());
                context.startActivity(toDetail);
            }
        });
    }

    @Override
    public int getItemCount() {
        return billListItems != null ? billListItems.size() : 0;
    }

    class ViewHolder extends RecyclerView.ViewHolder {

        View vRoot;
        TextView tvRoadName;
        TextView tvMoney;
        TextView tvTime;
        TextView tvPayBack;
        TextView tvPaySuccess;

        public ViewHolder(View itemView) {
            super(itemView);
            vRoot = itemView.findViewById(R.id.ll_root);
            tvRoadName = itemView.findViewById(R.id.tv_road_name);
            tvTime = itemView.findViewById(R.id.tv_bill_time);
            tvMoney = itemView.findViewById(R.id.tv_money);
            tvPayBack = itemView.findViewById(R.id.tv_pay_back);
            tvPaySuccess = itemView.findViewById(R.id.tv_pay_success);
        }
    }

    /**
     * Builds and shows a payment sheet. Its content is inflated without a parent, so the root's
     * XML layout parameters are not applied at inflation.
     */
    private void showPayDialog() {
        View contentView = inflater.inflate(R.layout.view_pay_dialog, null, false);
        final BottomWindow bottomWindow = new BottomWindow(context, contentView);

        TextView tvMoney = contentView.findViewById(R.id.tv_money);
        TextView tvTip = contentView.findViewById(R.id.tv_tip);
        TextView tvPlateNumber = contentView.findViewById(R.id.tv_plate_number);
        TextView tvStation = contentView.findViewById(R.id.tv_station);
        TextView tvPassTime = contentView.findViewById(R.id.tv_pass_time);
        TextView tvRoadFee = contentView.findViewById(R.id.tv_road_fee);
        TextView tvDiscount = contentView.findViewById(R.id.tv_discount);
        ImageView ivDiscount = contentView.findViewById(R.id.iv_discount);
        View vDiscount = contentView.findViewById(R.id.ll_discount);
        View vBillInfo = contentView.findViewById(R.id.ll_bill_info);


        View vYinLian = contentView.findViewById(R.id.ll_yinlian);
        final CheckBox cbYinLian = contentView.findViewById(R.id.cb_yinlian);
        View vWeiXin = contentView.findViewById(R.id.ll_weixin);
        final CheckBox cbWeiXin = contentView.findViewById(R.id.cb_weixin);
        View vZhiFuBao = contentView.findViewById(R.id.ll_zhifubao);
        final CheckBox cbZhiFuBao = contentView.findViewById(R.id.cb_zhifubao);
        TextView tvPay = contentView.findViewById(R.id.tv_pay);

        // The tip line and the bill information block are hidden in this sheet.
        tvTip.setVisibility(View.GONE);
        vBillInfo.setVisibility(View.GONE);

        // Each of the three option rows checks its own box and clears the other two, so a tap on a
        // row leaves exactly that row's box checked, like a radio group.
        vYinLian.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cbYinLian.setChecked(true);
                cbWeiXin.setChecked(false);
                cbZhiFuBao.setChecked(false);
            }
        });
        vWeiXin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cbYinLian.setChecked(false);
                cbWeiXin.setChecked(true);
                cbZhiFuBao.setChecked(false);
            }
        });
        vZhiFuBao.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cbYinLian.setChecked(false);
                cbWeiXin.setChecked(false);
                cbZhiFuBao.setChecked(true);
            }
        });
        tvPay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no method checked, a short toast asks for one and the handler returns.
                if (!cbYinLian.isChecked() && !cbWeiXin.isChecked() && !cbZhiFuBao.isChecked()) {
                    ToastUtil.showShortToast(MyApplication.getAppContext(), R.string.pay_dialog_choose_pay_way);
                    return;
                }
            }
        });
        bottomWindow.show();
    }
}
