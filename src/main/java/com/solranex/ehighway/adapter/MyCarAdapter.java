/*
 * Lists a user's vehicles with plate number, review state and use state, and lets a long press
 * start, stop or unbind a vehicle through a small popup. A tap opens CarDetailActivity for a
 * result, and unbinding may call back into the host, so the context must be a MyCarListActivity.
 * Each popup action posts to the server with the vehicle code and shows a progress overlay until
 * the request ends. On a success state it updates every list entry with that code and redraws the
 * whole list. Server refusals show the returned tip; request failures show a generic retry
 * message.
 */
package com.solranex.ehighway.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.support.annotation.NonNull;
import android.support.v7.widget.AppCompatButton;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.solranex.ehighway.R;
import com.solranex.ehighway.URL;
import com.solranex.ehighway.activity.mycar.CarDetailActivity;
import com.solranex.ehighway.activity.mycar.MyCarListActivity;
import com.solranex.ehighway.base.BaseURL;
import com.solranex.ehighway.requestutils.RequestParams;
import com.solranex.ehighway.requestutils.ResultCallBack;
import com.solranex.ehighway.utils.DisplayUtil;
import com.solranex.ehighway.utils.PromptUtil;
import com.solranex.ehighway.vo.CarInfoItem;
import com.solranex.ehighway.vo.ReturnStateVO;
import com.zhy.http.okhttp.OkHttpUtils;

import java.util.ArrayList;
import java.util.Iterator;

public class MyCarAdapter extends RecyclerView.Adapter<MyCarAdapter.ViewHolder> {
    private Context context;
    private LayoutInflater inflater;
    /**
     * Edited in place by the request callbacks, which set userStatus or remove entries; a null
     * list yields zero rows.
     */
    private ArrayList<CarInfoItem> carInfoItems;

    public MyCarAdapter(@NonNull Context context, ArrayList<CarInfoItem> carInfoItems) {
        this.context = context;
        this.carInfoItems = carInfoItems;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.item_my_car, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        // Listeners for tap and long press are set on every bind, replacing those of the previous
        // item in a recycled holder.
        final CarInfoItem carInfoItem = carInfoItems.get(position);
        holder.ll_car.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Started through the host activity with request code 0 so its onActivityResult
                // sees the detail screen's result; the cast fails if the adapter was built with
                // any other context.
                Intent intent = new Intent();
                intent.setClass(context, CarDetailActivity.class);
                intent.putExtra(CarDetailActivity.CAR_INFO, carInfoItem);
                ((MyCarListActivity) context).startActivityForResult(intent, 0);
            }
        });
        // userStatus 0 is a vehicle in use, so its popup offers stopping; any other value offers
        // enabling. The two branches differ only in the flag passed to showPop.
        if (carInfoItem.getUserStatus() == 0) {
            //正在使用
            holder.ll_car.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    showPop(holder.ll_car, true, carInfoItem);
                    return true;
                }
            });
        } else {
            //已经停用
            holder.ll_car.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    showPop(holder.ll_car, false, carInfoItem);
                    return true;
                }
            });
        }
        holder.car_number_tv.setText(carInfoItem.getPlateNumber());
        // Review status 0 shows pending in blue and hides the lock and use label. Status 1 shows
        // approved in green with a visible use label, blue for in use and gray for stopped. Status
        // 2 shows failed in red with the lock icon. Each case sets the visibility of both extra
        // views so recycled rows are reset; other values change no view.
        switch (carInfoItem.getReviewStatus()) {
            case 0:         //待审核
                holder.car_state_tv.setText("审核中");
                holder.car_state_tv.setTextColor(context.getResources().getColor(R.color.color_blue));
                holder.iv_is_locked.setVisibility(View.INVISIBLE);
                holder.car_user_state_tv.setVisibility(View.INVISIBLE);
                break;
            case 1 :           //审核通过    具体状态看userStatus
                if (carInfoItem.getUserStatus() == 0) {     //已启用
                    holder.car_state_tv.setText("审核通过");
                    holder.car_state_tv.setTextColor(context.getResources().getColor(R.color.color_green));
                    holder.car_user_state_tv.setText("已启用");
                    holder.car_user_state_tv.setVisibility(View.VISIBLE);
                    holder.car_user_state_tv.setTextColor(context.getResources().getColor(R.color.color_blue));
                } else {                                    //已停用
                    holder.car_state_tv.setText("审核通过");
                    holder.car_state_tv.setTextColor(context.getResources().getColor(R.color.color_green));
                    holder.car_user_state_tv.setText("已停用");
                    holder.car_user_state_tv.setVisibility(View.VISIBLE);
                    holder.car_user_state_tv.setTextColor(context.getResources().getColor(R.color.color_gray));
                }
                holder.iv_is_locked.setVisibility(View.INVISIBLE);
                break;
            case 2 :           //审核失败  显示锁定图标
                holder.car_state_tv.setText("审核失败");
                holder.car_state_tv.setTextColor(context.getResources().getColor(R.color.color_red));
                holder.iv_is_locked.setVisibility(View.VISIBLE);
                holder.car_user_state_tv.setVisibility(View.INVISIBLE);
                break;
        }
    }

    @Override
    public int getItemCount() {
        return carInfoItems != null ? carInfoItems.size() : 0;
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        LinearLayout ll_car;
        TextView car_number_tv;
        TextView car_state_tv;
        ImageView iv_is_locked;
        TextView car_user_state_tv;

        public ViewHolder(View itemView) {
            super(itemView);
            ll_car = itemView.findViewById(R.id.ll_car);
            car_number_tv = itemView.findViewById(R.id.car_number_tv);
            car_state_tv = itemView.findViewById(R.id.car_state_tv);
            iv_is_locked = itemView.findViewById(R.id.iv_is_locked);
            car_user_state_tv = itemView.findViewById(R.id.car_user_state_tv);
        }
    }
    /**
     * Shows a 200 by 100 dp popup just below the pressed row, shifted 150 px right and 80 px up.
     * When stopUse is true, the first button is labelled stop and wired to forbidCar; when false,
     * it is labelled enable and wired to openCar. The second button unbinds in both cases. Every
     * button dismisses the popup after starting its request.
     */
    private void showPop(View parentView, final boolean stopUse, final CarInfoItem carInfoItem) {
        View contentView = LayoutInflater.from(context).inflate(R.layout.layout_car_drop_pop, null, false);

        AppCompatButton button1 = contentView.findViewById(R.id.drop_button1);
        AppCompatButton button2 = contentView.findViewById(R.id.drop_button2);

        // The third argument makes the popup focusable so it takes input and the back key while
        // shown.
        final PopupWindow window = new PopupWindow(contentView, DisplayUtil.dip2px(context, 200f),
                DisplayUtil.dip2px(context, 100f), true);
        // A background drawable is set so that, with outside touch enabled and focus on, a tap
        // outside the popup dismisses it.
        window.setBackgroundDrawable(new ColorDrawable(context.getResources().getColor(R.color.common_cover_gray)));
        window.setOutsideTouchable(true);
        window.setTouchable(true);
        window.showAsDropDown(parentView, 150, -80);
        if (stopUse) {
            button1.setText("停用");
            button1.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    forbidCar(carInfoItem);
                    window.dismiss();
                }
            });
        } else {
            button1.setText("启用");
            button1.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openCar(carInfoItem);
                    window.dismiss();
                }
            });
        }
        button2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                unbindCar(carInfoItem);
                window.dismiss();
            }
        });
    }
    //禁用车辆
    private void forbidCar(final CarInfoItem carInfoItem){
        // Sends state 1 to the use-state endpoint for this vehicle code, after the common
        // parameters from RequestParams. The request is tagged with the adapter, so OkHttpUtils
        // can cancel it by that tag.
        PromptUtil.showTransparentProgress(context, false);
        RequestParams requestParams = new RequestParams(context);
        OkHttpUtils
                .post()
                .tag(this)
                .params(requestParams.getMap())
                .addParams("carCode", carInfoItem.getVehicleCode())
                .addParams("state", "1")
                .url(BaseURL.BASE_URL + URL.CHANGE_CAR_USE_STATE)
                .build()
                .execute(new ResultCallBack() {
                    @Override
                    public void onSuccess(String body) {
                        ReturnStateVO returnStateVO = JSON.parseObject(body, ReturnStateVO.class);
                        // State 0 is success. Every entry sharing the vehicle code gets userStatus
                        // 1, then the whole list is redrawn. Example: two rows with code A both
                        // switch to stopped, while a row with code B keeps its state.
                        if (returnStateVO.getState() == 0) {
                            //同一车辆的数据均设为停用
                            for (CarInfoItem car : carInfoItems) {
                                // TextUtils.equals treats two null codes as equal, so entries
                                // without a code match a target without one.
                                if(TextUtils.equals(car.getVehicleCode(), carInfoItem.getVehicleCode())){
                                    car.setUserStatus(1);
                                }
                            }
                            notifyDataSetChanged();
                            Toast.makeText(context, "车辆已停用", Toast.LENGTH_SHORT).show();
                        } else {
                            Toast.makeText(context, returnStateVO.getTip(), Toast.LENGTH_SHORT).show();
                        }
                    }
                    // A failure from the request layer shows a generic retry message rather than
                    // returnTip.
                    @Override
                    public void onFail(int returnCode, String returnTip) {
                        Toast.makeText(context, "状态修改失败，请稍后再试", Toast.LENGTH_SHORT).show();
                    }
                    // Closes the progress overlay opened before the request.
                    @Override
                    public void onAfter(int id) {
                        PromptUtil.closeTransparentDialog();
                    }
                });
    }
    //启用车辆
    private void openCar(final CarInfoItem carInfoItem){
        // Same flow as forbidCar but with state 0; on success, matching entries get userStatus 0.
        PromptUtil.showTransparentProgress(context, false);
        RequestParams requestParams = new RequestParams(context);
        OkHttpUtils
                .post()
                .tag(this)
                .params(requestParams.getMap())
                .addParams("carCode", carInfoItem.getVehicleCode())
                .addParams("state", "0")
                .url(BaseURL.BASE_URL + URL.CHANGE_CAR_USE_STATE)
                .build()
                .execute(new ResultCallBack() {
                    @Override
                    public void onSuccess(String body) {
                        ReturnStateVO returnStateVO = JSON.parseObject(body, ReturnStateVO.class);
                        if (returnStateVO.getState() == 0) {
                            //同一车辆的数据均设为启用
                            for (CarInfoItem car : carInfoItems) {
                                if(TextUtils.equals(car.getVehicleCode(), carInfoItem.getVehicleCode())){
                                    car.setUserStatus(0);
                                }
                            }
                            notifyDataSetChanged();
                            Toast.makeText(context, "车辆已启用", Toast.LENGTH_SHORT).show();
                        } else {
                            Toast.makeText(context, returnStateVO.getTip(), Toast.LENGTH_SHORT).show();
                        }
                    }
                    @Override
                    public void onFail(int returnCode, String returnTip) {
                        Toast.makeText(context, "状态修改失败，请稍后再试", Toast.LENGTH_SHORT).show();
                    }
                    @Override
                    public void onAfter(int id) {
                        PromptUtil.closeTransparentDialog();
                    }
                });
    }
    //解绑车辆
    private void unbindCar(final CarInfoItem carInfoItem){
        // Posts the vehicle code to the unbind endpoint; unlike the use-state calls, no state
        // parameter is sent.
        PromptUtil.showTransparentProgress(context, false);
        RequestParams requestParams = new RequestParams(context);
        OkHttpUtils
                .post()
                .tag(this)
                .params(requestParams.getMap())
                .addParams("carCode", carInfoItem.getVehicleCode())
                .url(BaseURL.BASE_URL + URL.UNBIND_CAR)
                .build()
                .execute(new ResultCallBack() {
                    @Override
                    public void onSuccess(String body) {
                        ReturnStateVO returnStateVO = JSON.parseObject(body, ReturnStateVO.class);
                        if (returnStateVO.getState() == 0) {
                            // Removal goes through the iterator so the list can shrink during the
                            // loop without a ConcurrentModificationException. Every entry with the
                            // vehicle code is removed, e.g. removing code A from [A, B, A] leaves
                            // [B].
                            Iterator<CarInfoItem> iter = carInfoItems.iterator();
                            while (iter.hasNext()) {
                                CarInfoItem item = iter.next();
                                // Unlike the use-state loops, this compares with equals on each
                                // item's code, which requires every item reached to have a
                                // non-null code.
                                if (item.getVehicleCode().equals(carInfoItem.getVehicleCode())) {
                                    iter.remove();
                                }
                            }
                            notifyDataSetChanged();
                            // The count is read again after removal; zero rows hand control to the
                            // host activity, which needs the context to be a MyCarListActivity.
                            if(getItemCount() == 0){
                                //没有车辆时 的提示操作
                                ((MyCarListActivity)context).noCars();
                            }
                            Toast.makeText(context, "车辆已解绑", Toast.LENGTH_SHORT).show();
                        } else {
                            Toast.makeText(context, returnStateVO.getTip(), Toast.LENGTH_SHORT).show();
                        }
                    }
                    @Override
                    public void onFail(int returnCode, String returnTip) {
                        Toast.makeText(context, "状态修改失败，请稍后再试", Toast.LENGTH_SHORT).show();
                    }
                    @Override
                    public void onAfter(int id) {
                        PromptUtil.closeTransparentDialog();
                    }
                });
    }
}
