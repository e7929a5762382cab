/*
 * Drives the home screen of a toll-payment app. On start it loads the signed-in user's car review
 * state, the three latest bills and any unpaid bill, plus the banner, the road conditions and an
 * update check. An unpaid bill opens a bottom payment sheet, and its fee, interest and chosen red
 * packet are kept in activity fields. Those fields are read and changed by the packet chooser
 * result and by the WeChat and Alipay order requests. Alipay's blocking SDK call runs on a worker
 * thread and hands its result to a main-thread Handler, which posts "paySuccess" on EventBus; the
 * activity subscribes to that event to reload bills and perhaps show a first-payment reward. A
 * pull from the top reruns the loaders, and a countdown timer keeps rewriting random plate strings
 * in a flipping notice strip until onDestroy.
 */
package com.solranex.ehighway.activity;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.AppCompatButton;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alipay.sdk.app.PayTask;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.orangegangsters.github.swipyrefreshlayout.library.SwipyRefreshLayout;
import com.orangegangsters.github.swipyrefreshlayout.library.SwipyRefreshLayoutDirection;
import com.solranex.ehighway.R;
import com.solranex.ehighway.URL;
import com.solranex.ehighway.activity.login.LoginActivity;
import com.solranex.ehighway.activity.mycar.CarDetailActivity;
import com.solranex.ehighway.activity.mycar.CarEditActivity;
import com.solranex.ehighway.activity.usercenter.MyBillActivity;
import com.solranex.ehighway.activity.usercenter.MyPacketActivity;
import com.solranex.ehighway.activity.usercenter.UserCenterActivity;
import com.solranex.ehighway.adapter.MyBillAdapter;
import com.solranex.ehighway.application.MyApplication;
import com.solranex.ehighway.base.BaseActivity;
import com.solranex.ehighway.base.BaseURL;
import com.solranex.ehighway.custom.BottomWindow;
import com.solranex.ehighway.custom.FullyLinearLayoutManager;
import com.solranex.ehighway.custom.SafeViewFlipper;
import com.solranex.ehighway.requestutils.RequestParams;
import com.solranex.ehighway.requestutils.ResultCallBack;
import com.solranex.ehighway.utils.NetworkUtil;
import com.solranex.ehighway.utils.PromptUtil;
import com.solranex.ehighway.utils.RedPacketDialogUtil;
import com.solranex.ehighway.utils.SharePreUtil;
import com.solranex.ehighway.utils.SystemUtils;
import com.solranex.ehighway.utils.TimeUtil;
import com.solranex.ehighway.utils.ToastUtil;
import com.solranex.ehighway.utils.ToolUtil;
import com.solranex.ehighway.vo.AliPayVO;
import com.solranex.ehighway.vo.AlibabaPayResult;
import com.solranex.ehighway.vo.BannerInfoVo;
import com.solranex.ehighway.vo.BannerItem;
import com.solranex.ehighway.vo.BillDetailVO;
import com.solranex.ehighway.vo.BillListItem;
import com.solranex.ehighway.vo.BillListVO;
import com.solranex.ehighway.vo.CarInfoItem;
import com.solranex.ehighway.vo.RoadStateItem;
import com.solranex.ehighway.vo.RoadStateListVO;
import com.solranex.ehighway.vo.Version;
import com.solranex.ehighway.vo.WechatPayVO;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.youth.banner.Banner;
import com.youth.banner.listener.OnBannerClickListener;
import com.youth.banner.loader.ImageLoader;
import com.yqritc.recyclerviewflexibledivider.HorizontalDividerItemDecoration;
import com.zhy.http.okhttp.OkHttpUtils;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * 首页
 */
public class MainActivity extends BaseActivity {

    // 告示栏
    private SafeViewFlipper vfLooping;
    /**
     * view1 and view2 are the only two children of vfLooping; the timer compares the flipper's
     * current child with view1 to decide which one is hidden and may be rewritten.
     */
    private View view1;
    private View view2;
    /**
     * Held so startTimer can cancel the previous countdown and onDestroy can stop the chain of
     * restarts; it stays null until the first banner load succeeds.
     */
    private CountDownTimer timer = null;
    private AppCompatButton bt_bind_car, bt_login;

    private Toolbar toolbar;
    private ImageView iv_home_head, iv_home_message;
    private LinearLayout ll_car_state;
    private TextView car_number_tv, car_state_tv;
    private View view_car_gray;
    //广告轮播图
    private Banner banner;
    //消息提示
    private ImageView iv_red_dot;

    @Override
    protected void setContent() {
        setContentView(R.layout.activity_main);
    }

    /**
     * Binds views and does one-time setup. initData relies on refreshLayout and rvBill being found
     * here, so this must run first. The WeChat API object is created and registered here because
     * sendWxPay sends through iwxapi later.
     */
    @Override
    protected void initView() {
        toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle("");
        setSupportActionBar(toolbar);

        iwxapi = WXAPIFactory.createWXAPI(this, null);
        iwxapi.registerApp("WECHAT_APP_ID");

        refreshLayout = findViewById(R.id.refresh_layout);

        iv_home_head = findViewById(R.id.iv_home_head);
        iv_home_message = findViewById(R.id.iv_home_message);
        ll_car_state = findViewById(R.id.ll_car_state);
        car_number_tv = findViewById(R.id.car_number_tv);
        car_state_tv = findViewById(R.id.car_state_tv);
        bt_bind_car = findViewById(R.id.bt_bind_car);
        view_car_gray = findViewById(R.id.view_car_gray);

        banner = findViewById(R.id.banner);
        //设置轮播样式
        banner.setBannerStyle(1);
        //设置指示器位置（当banner模式中有指示器时）
        banner.setIndicatorGravity(6);
        //是否自动轮播
        banner.isAutoPlay(true);
        //设置轮播时间
        banner.setDelayTime(2000);
        //加载图片
        banner.setImageLoader(new ImageLoader() {
            @Override
            public void displayImage(Context context, Object path, ImageView imageView) {
                // Each banner image is loaded through Glide with a placeholder, and
                // DiskCacheStrategy.ALL caches both the source and the resized data.
                Glide.with(context).load(path).placeholder(R.drawable.def_blank_item).diskCacheStrategy(DiskCacheStrategy.ALL).into(imageView);
            }
        });

        vfLooping = findViewById(R.id.vf_hongbao_user);
        // Both notice rows are inflated without a parent and seeded with a random plate before
        // being added, so the flipper has text even before the banner loads and the timer starts.
        view1 = LayoutInflater.from(this).inflate(R.layout.item_hongbao_user, null);
        ((TextView) view1.findViewById(R.id.user_id)).setText(getRandomCarNumber());
        view2 = LayoutInflater.from(this).inflate(R.layout.item_hongbao_user, null);
        ((TextView) view2.findViewById(R.id.user_id)).setText(getRandomCarNumber());
        vfLooping.addView(view1);
        vfLooping.addView(view2);

        rvBill = findViewById(R.id.rv_bill);
        rvBill.setFocusableInTouchMode(false);
        rvBill.requestFocus();
        vMyBill = findViewById(R.id.ll_my_bill);
        not_login_ll = findViewById(R.id.not_login_ll);
        view_not_login = findViewById(R.id.view_not_login);
        ll_bottom_bill = findViewById(R.id.ll_bottom_bill);
        bt_login = findViewById(R.id.bt_login);
        iv_no_bill = findViewById(R.id.iv_no_bill);

        // EventBus throws if the same subscriber registers twice, so the check keeps a repeated
        // initView from failing; onDestroy unregisters.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }

        ll_road_state = findViewById(R.id.ll_road_state);
        ll_road_info = findViewById(R.id.ll_road_info);

        iv_red_dot = findViewById(R.id.iv_red_dot);
        // This only turns the dot on; onResume also hides it when the preference is false.
        if (SharePreUtil.getRedDot(this)) {
            iv_red_dot.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Shared by the pay button, the getPayBill callback and onEventAsync. getPayBill answers
     * asynchronously, so a paySuccess event can arrive while the value is still the one read from
     * preferences.
     */
    private int isFirstPay = -2;

    /**
     * 订阅方法，当接收到事件的时候，会调用该方法
     */
    @Subscribe
    public void onEventAsync(String event) {
        // Subscribed with EventBus's default thread mode, so it runs on whichever thread posts;
        // the Alipay path posts from mHandler on the main thread. Any other event string is
        // ignored.
        if ("paySuccess".equals(event)) {
            getBillList();
            // isFirstPay is -2 until the pay button is tapped here, then read from preferences.
            // It may then be changed to 5 by getPayBill. The red-packet reward shows only when the value is
            // neither -2 nor 1, and showing it also stores the flag through setIsFirstPay.
            if (isFirstPay != -2 && isFirstPay != 1) {
                SharePreUtil.setIsFirstPay(this);
                RedPacketDialogUtil.showRedPacket(this, findViewById(R.id.root_view), "首次完成还款红包奖励", "无门槛立减，新用户专享，通行费大于红包金额可用。");
            }
        }
    }

    @Override
    protected void initData() {
        // Only a pull from the top reloads; bottom pulls are ignored by this listener.
        onRefreshListener = new SwipyRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh(SwipyRefreshLayoutDirection direction) {
                if (direction == SwipyRefreshLayoutDirection.TOP) {
                    MainActivity.this.onRefresh();
                }
            }
        };
        refreshLayout.setOnRefreshListener(onRefreshListener);

        // The adapter wraps billListItems itself, so getBillList refreshes the list by changing
        // that same list in place and calling notifyDataSetChanged, not by swapping in a new list.
        billAdapter = new MyBillAdapter(this, billListItems);
        FullyLinearLayoutManager linearLayoutManager = new FullyLinearLayoutManager(this);
        // Nested scrolling is turned off so the bill list does not scroll on its own inside the
        // page; a one-pixel gray divider separates rows.
        rvBill.setNestedScrollingEnabled(false);
        rvBill.setLayoutManager(linearLayoutManager);

        rvBill.addItemDecoration(new HorizontalDividerItemDecoration.Builder(this).color(getResources().getColor(R.color.common_gray_divider)).size(1).build());
        rvBill.setAdapter(billAdapter);

        // The user-specific loads run only with a non-empty user code, while the banner, road
        // state and version check run for everyone. getRoadStateInfo is called only here and not
        // from onRefresh, so its rows are added once per creation.
        if (!SharePreUtil.getUserInfo(this).getUserCode().equals("")) {
            getCarState();
            getBillList();
            getUnpaidBill();
        }
        getBanner();
        getRoadStateInfo();

        checkVersion();


    }

    /**
     * 获取平台公告和广告
     */
    private void getBanner() {
        // Without a network the spinner is stopped at once, because no request will reach onAfter
        // to stop it.
        if (!NetworkUtil.checkNet(MainActivity.this)) {
            ToolUtil.setRefreshing(refreshLayout, false);
            PromptUtil.showCommonDialog(MainActivity.this,
                    getString(R.string.common_no_network));
        } else {
            OkHttpUtils.post().tag(this)
                    .params(new RequestParams(this).getMap()).url(BaseURL.BASE_URL + URL.GET_BANNER)
                    .build().execute(new ResultCallBack() {
                @Override
                public void onSuccess(String response) {
                    // Only each item's image URL goes to the banner. listVO is final so the click
                    // listener can look up jump URLs later.
                    final BannerInfoVo listVO = JSON.parseObject(response, BannerInfoVo.class);
                    List<String> images = new ArrayList<String>();
                    for (BannerItem item : listVO.getDataList()) {
                        images.add(item.getImageUrl());
                    }
                    //设置图片集合
                    banner.setImages(images);
                    banner.setOnBannerClickListener(new OnBannerClickListener() {
                        @Override
                        public void OnBannerClick(int position) {
                            // The click position is reduced by one before indexing dataList, so
                            // position 1 opens the first item; items without a jump URL do
                            // nothing.
                            if (listVO.getDataList().get(position - 1).getJumpUrl() != null) {
                                Intent intent = new Intent();
                                intent.putExtra("url", listVO.getDataList().get(position - 1).getJumpUrl());
                                intent.putExtra("title", "详情");
                                intent.setClass(MainActivity.this, WebActivity.class);
                                startActivity(intent);
                            }
                        }
                    });
                    //开始轮播
                    banner.start();

                    // After the banner starts, the notice flipper starts and the plate-rewriting
                    // timer follows a second later; each successful refresh restarts the timer
                    // through startTimer.
                    vfLooping.startFlipping();
                    vfLooping.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            startTimer();
                        }
                    }, 1000);
                }

                @Override
                public void onAfter(int id) {
                    // Signed out, the banner is all a refresh loads, so it stops the spinner.
                    if ("".equals(SharePreUtil.getUserInfo(MainActivity.this).getToken())) {
                        ToolUtil.setRefreshing(refreshLayout, false);
                    }
                }

                // Failures are silent, and the banner keeps whatever images it had.
                @Override
                public void onFail(int responseCode, String responseMessage) {
                }
            });
        }
    }

    private MyBillAdapter billAdapter;
    private ArrayList<BillListItem> billListItems = new ArrayList<>();

    /**
     * Fetches page 0 with page size 3 and type 0 for the home list. No network check is made
     * first; a failure shows its message, keeps the rows already listed and sets the empty-state
     * image from them.
     */
    private void getBillList() {

        RequestParams requestParams = new RequestParams(this);
        requestParams.add("pageNo", 0);
        requestParams.add("pageSize", 3);
        requestParams.add("type", 0);

        OkHttpUtils.post().params(requestParams.getMap()).url(BaseURL.BASE_URL + URL.GET_BILL_LIST).build().execute(new ResultCallBack() {
            @Override
            public void onAfter(int id) {

            }

            @Override
            public void onFail(int responseCode, String responseMessage) {
                ToastUtil.showShortToast(MainActivity.this, responseMessage);
                if (billListItems.size() > 0) {
                    iv_no_bill.setVisibility(View.GONE);
                } else {
                    iv_no_bill.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onSuccess(String body) {
                BillListVO billListVO = JSON.parseObject(body, BillListVO.class);
                // The list is cleared before the new page is added, so a null response or a null
                // bill list leaves the home list empty and shows the empty image.
                billListItems.clear();
                if (billListVO != null && billListVO.getBillList() != null) {
                    billListItems.addAll(billListVO.getBillList());
                }
                if (billListItems.size() > 0) {
                    iv_no_bill.setVisibility(View.GONE);
                } else {
                    iv_no_bill.setVisibility(View.VISIBLE);
                }
                billAdapter.notifyDataSetChanged();
            }
        });

    }

    /**
     * The head icon routes by sign-in state: an empty user code opens login and anything else
     * opens the user center. The message and road-state entries open their list screens without a
     * check.
     */
    @Override
    protected void initClick() {

        iv_home_head.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (TextUtils.isEmpty(SharePreUtil.getUserInfo(MainActivity.this).getUserCode())) {
                    Intent toLogin = new Intent(MainActivity.this, LoginActivity.class);
                    startActivity(toLogin);
                } else {
                    Intent intent = new Intent();
                    intent.setClass(MainActivity.this, UserCenterActivity.class);
                    startActivity(intent);
                }
            }
        });

        iv_home_message.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(MainActivity.this, MessageListActivity.class);
                startActivity(intent);
            }
        });

        // vMyBill uses the activity as its listener, so its clicks arrive in onClick below, keyed
        // by view id.
        vMyBill.setOnClickListener(this);
        bt_login.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(MainActivity.this, LoginActivity.class);
                startActivity(intent);
            }
        });

        ll_road_state.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(MainActivity.this, RoadStateListActivity.class);
                startActivity(intent);
            }
        });
    }

    /**
     * Only the bill summary row is handled here; other ids fall through to the default branch.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_my_bill:
                Intent toBill = new Intent(this, MyBillActivity.class);
                startActivity(toBill);
                break;

            default:
                break;
        }
    }


    /**
     * Builds a display-only plate string for the notice rows; nothing here sends or stores it.
     */
    private String getRandomCarNumber() {
        String letters = "ABCDEFGHJKMNOP";
        String chars = "ABCDEFGHJKMNOP12345678901234567890";
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append("晋");
        // Math.random() gives a value in [0, 1), so (int) (Math.random() * 13) is 0 to 12 and
        // picks from the first 13 of letters. The next index is 0 to 32 of chars, and the
        // last digit is 0 to 9. The result has the form fixed prefix + letter + letter/digit +
        // "***" + digit, for example "晋A3***7".
        stringBuilder.append(letters.charAt((int) (Math.random() * 13)));
        stringBuilder.append(chars.charAt((int) (Math.random() * 33)));
        stringBuilder.append("***");
        stringBuilder.append((int) (Math.random() * 10));
        return stringBuilder.toString();
    }

    private void startTimer() {
        // Ticks every 3000 ms over a span of 3,000,000 ms (50 minutes). onFinish starts a fresh
        // timer, so the plate text keeps changing until onDestroy cancels it. A new timer
        // replaces the one a former banner load started.
        if (timer != null) {
            timer.cancel();
        }
        timer = new CountDownTimer(3000000, 3000) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Only the child that is not on screen is rewritten, so a visible plate does not
                // change under the user; the next flip then shows the new text.
                if (vfLooping.getCurrentView() == view1) {
                    ((TextView) view2.findViewById(R.id.user_id)).setText(getRandomCarNumber());
                } else {
                    ((TextView) view1.findViewById(R.id.user_id)).setText(getRandomCarNumber());
                }
            }

            @Override
            public void onFinish() {
                // Restarting from onFinish replaces timer with a new instance, and the cancel call
                // in startTimer then acts on the finished one.
                startTimer();
            }


        };
        timer.start();
    }

    /**
     * Amounts and packet choice for the bill in the open payment sheet. showPayDialog resets them,
     * refreshPayDialog changes the packet, and wechatPay and payAlipay read them to build
     * tradeAmount.
     */
    private double unPayFeeMoney;
    private double unPayInterestMoney;
    private String unpayPacketCode;
    private double unPaypacketMoney;
    private IWXAPI iwxapi;
    /**
     * Set by getUnpaidBill before showPayDialog runs; both pay requests take its bill serial code.
     */
    private BillDetailVO noPayBill;
    private LinearLayout not_login_ll;
    private View view_not_login;
    private SwipyRefreshLayout.OnRefreshListener onRefreshListener;
    private SwipyRefreshLayout refreshLayout;
    private RecyclerView rvBill;
    private View vMyBill;
    private LinearLayout ll_bottom_bill;
    private ImageView iv_no_bill;
    private LinearLayout ll_road_state, ll_road_info;

    /**
     * Formats with exactly two decimals using DecimalFormat's default half-even rounding, so 7
     * gives "7.00" and 0.5 gives "0.50".
     */
    private String toDecimal(double value) {
        DecimalFormat df = new DecimalFormat("0.00");
        return df.format(value);
    }

    /**
     * Stores the chosen packet for the pay calls and rewrites the dialog saved in
     * payDialogView. Total = fee + interest - packet, so 20.00 + 1.50 - 5.00 gives "16.50".
     */
    private void refreshPayDialog(String hongbaoCode, double money) {
        ((TextView) payDialogView.findViewById(R.id.tv_discount)).setText(toDecimal(money));
        // The code is kept for the pay requests, which add redBagCode only when it is non-null.
        unpayPacketCode = hongbaoCode;
        unPaypacketMoney = money;
        ((TextView) payDialogView.findViewById(R.id.tv_money)).setText(toDecimal(unPayFeeMoney + unPayInterestMoney - unPaypacketMoney));
        ((TextView) payDialogView.findViewById(R.id.tv_pay)).setText(getString(R.string.pay_dialog_commit_fmt, toDecimal(unPayFeeMoney + unPayInterestMoney - unPaypacketMoney)));
    }

    /**
     * View of the most recent payment sheet; refreshPayDialog writes into it when the packet
     * chooser returns, so it must be set before that result arrives.
     */
    private View payDialogView;

    /**
     * Builds the bottom payment sheet for an unpaid bill. It stores fee and interest and clears
     * any packet first, so an earlier choice does not carry over. The shown total starts as fee +
     * interest, for example 20.00 + 1.50 shown as "21.50".
     */
    private void showPayDialog(final BillDetailVO noPayBillVO) {
        View view = getLayoutInflater().inflate(R.layout.view_pay_dialog, null, false);
        final BottomWindow bottomWindow = new BottomWindow(MainActivity.this, view);
        TextView tvMoney = view.findViewById(R.id.tv_money);
        tvMoney.setText(toDecimal(noPayBillVO.getChargeAmount() + noPayBillVO.getInterestAmount()));
        unPayFeeMoney = noPayBillVO.getChargeAmount();
        unPayInterestMoney = noPayBillVO.getInterestAmount();
        unpayPacketCode = null;
        unPaypacketMoney = 0;
        TextView tvTip = view.findViewById(R.id.tv_tip);
        // A positive remaining time gets the first tip with a formatted duration; zero or a
        // negative value uses the second tip.
        if (noPayBillVO.getRemainTime() > 0) {
            tvTip.setText(getString(R.string.pay_dialog_tip1, TimeUtil.getTimeDiscribe(noPayBillVO.getRemainTime())));
        } else {
            tvTip.setText(getString(R.string.pay_dialog_tip2));
        }
        TextView tvPlateNumber = view.findViewById(R.id.tv_plate_number);
        tvPlateNumber.setText(noPayBillVO.getCarNumber());
        TextView tvStation = view.findViewById(R.id.tv_station);
        tvStation.setText(noPayBillVO.getRodeName() + "-" + noPayBillVO.getStationName());
        TextView tvPassTime = view.findViewById(R.id.tv_pass_time);
        tvPassTime.setText(TimeUtil.formatTimeInMillis(noPayBillVO.getChargeTime()));
        TextView tvRoadFee = view.findViewById(R.id.tv_road_fee);
        tvRoadFee.setText(toDecimal(noPayBillVO.getChargeAmount()));
        TextView tvDiscount = view.findViewById(R.id.tv_discount);
        // The discount label starts as "0元"; refreshPayDialog later replaces it with a bare
        // two-decimal amount.
        tvDiscount.setText("0元");
        View vDiscount = view.findViewById(R.id.ll_discount);
        View vYinLian = view.findViewById(R.id.ll_yinlian);
        final CheckBox cbYinLian = view.findViewById(R.id.cb_yinlian);
        View vWeiXin = view.findViewById(R.id.ll_weixin);
        final CheckBox cbWeiXin = view.findViewById(R.id.cb_weixin);
        View vZhiFuBao = view.findViewById(R.id.ll_zhifubao);
        final CheckBox cbZhiFuBao = view.findViewById(R.id.cb_zhifubao);
        TextView tvPay = view.findViewById(R.id.tv_pay);
        tvPay.setText(getString(R.string.pay_dialog_commit_fmt, toDecimal(noPayBillVO.getChargeAmount() + noPayBillVO.getInterestAmount())));
        // Opens the packet chooser with request code 3 and passes only the charge amount, without
        // interest, as moneyToPay; the choice comes back through onActivityResult.
        vDiscount.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent toPacket = new Intent(MainActivity.this, MyPacketActivity.class);
                toPacket.putExtra("is_choose", true);
                toPacket.putExtra("moneyToPay", noPayBillVO.getChargeAmount());
                startActivityForResult(toPacket, 3);
            }
        });
        // The row and checkbox listeners leave exactly one box checked after any tap. The checkbox
        // listeners set the tapped box back to checked, undoing the toggle a tap on an already
        // checked box would cause.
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
        cbYinLian.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cbYinLian.setChecked(true);
                cbWeiXin.setChecked(false);
                cbZhiFuBao.setChecked(false);
            }
        });
        cbWeiXin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cbYinLian.setChecked(false);
                cbWeiXin.setChecked(true);
                cbZhiFuBao.setChecked(false);
            }
        });
        cbZhiFuBao.setOnClickListener(new View.OnClickListener() {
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

                // The preference is read again on every tap. At -2 a background lookup of past
                // bills starts, and the payment below goes ahead without waiting for it.
                isFirstPay = SharePreUtil.getIsFirstPay(MainActivity.this);
                if (isFirstPay == -2) {
                    getPayBill();
                }

                // The sheet is dismissed only after a WeChat or Alipay request starts; with none
                // of the three boxes checked, a toast asks for a choice and the sheet stays open.
                if (!cbYinLian.isChecked()) {
                    if (cbWeiXin.isChecked()) {
                        wechatPay();
                        bottomWindow.dismiss();
                    } else if (cbZhiFuBao.isChecked()) {
                        payAlipay();
                        bottomWindow.dismiss();
                    } else {
                        ToastUtil.showShortToast(MyApplication.getAppContext(), R.string.pay_dialog_choose_pay_way);
                    }
                }
            }
        });
        // Saved after all views are bound so that a packet result can update this sheet.
        payDialogView = view;
        bottomWindow.show();
    }

    /**
     * Request 3 is the packet chooser: a non-empty packet_code updates the open sheet with
     * packet_money, which defaults to 0. The result code is not checked for it, only the data and
     * code. Request 0 is the car editor opened from the car bar.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case 3:
                if (data != null) {
                    if (!TextUtils.isEmpty(data.getStringExtra("packet_code"))) {
                        refreshPayDialog(data.getStringExtra("packet_code"), data.getDoubleExtra("packet_money", 0));
                    }

                }
                break;

            case 0:
                if (resultCode == CarEditActivity.CAR_EDITED) {
                    if (data != null) {
                        // A missing extra defaults to 1, so the reward is shown only when the car
                        // editor explicitly returns isFirst 0 with CAR_EDITED.
                        int isFirst = data.getIntExtra("isFirst", 1);
                        if (isFirst == 0) {
                            RedPacketDialogUtil.showRedPacket(this, findViewById(R.id.root_view), null, "红包到账，可在我的红包中查看，通过易路行高速自动扣费");
                        }
                    }
                }
                break;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * 查询车辆状态
     */
    private void getCarState() {
        // Posts the common request parameters to the car check endpoint and hands the parsed
        // CarInfoItem, which may be null, to handleCarState.
        if (!NetworkUtil.checkNet(this)) {
            ToolUtil.setRefreshing(refreshLayout, false);
            PromptUtil.showCommonDialog(this,
                    getString(R.string.common_no_network));
        } else {
            RequestParams requestParams = new RequestParams(this);
            OkHttpUtils.post().tag(this).params(requestParams.getMap()).url(BaseURL.BASE_URL + URL.CHECK_MY_CAR).build().execute(new ResultCallBack() {
                @Override
                public void onAfter(int id) {
                    // For a signed-in user this request stops the pull-to-refresh spinner, whether
                    // it succeeds or fails.
                    ToolUtil.setRefreshing(refreshLayout, false);
                }

                @Override
                public void onFail(int responseCode, String responseMessage) {
                    ToastUtil.showShortToast(MainActivity.this, responseMessage);
                }

                @Override
                public void onSuccess(String body) {

                    CarInfoItem carInfoItem = JSON.parseObject(body, CarInfoItem.class);

                    // A null item is treated as no car bound.
                    handleCarState(carInfoItem);
                }
            });
        }
    }

    /**
     * 根据车辆状态展示小白条
     */
    private void handleCarState(CarInfoItem vehicleInfo) {
        // A null item means no car: the bar shows the no-car text in deep gray and hides the state
        // line. Both the bind button and the bar then open CarEditActivity with request code 0.
        if (vehicleInfo == null) {
            ll_car_state.setVisibility(View.VISIBLE);
            view_car_gray.setVisibility(View.VISIBLE);
            car_number_tv.setText(R.string.main_nocar);
            car_number_tv.setTextColor(ContextCompat.getColor(this, R.color.common_deep_gray));
            car_state_tv.setVisibility(View.GONE);
            bt_bind_car.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent();
                    intent.setClass(MainActivity.this, CarEditActivity.class);
                    startActivityForResult(intent, 0);
                }
            });

            ll_car_state.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent();
                    intent.setClass(MainActivity.this, CarEditActivity.class);
                    startActivityForResult(intent, 0);
                }
            });
        } else {

            // With showAlert 1, the bar shows a colored plate and state text for review status 0,
            // 1 or 2, and status 2 fills the fail reason into the state text. Any other status
            // leaves the previous text. With showAlert other than 1, the bar's visibility is not
            // touched here.
            if (vehicleInfo.getShowAlert() == 1) {

                ll_car_state.setVisibility(View.VISIBLE);
                view_car_gray.setVisibility(View.VISIBLE);
                switch (vehicleInfo.getReviewStatus()) {
                    case 0:
                        int color = ContextCompat.getColor(this, R.color.color_red_light);
                        car_number_tv.setTextColor(color);
                        car_state_tv.setTextColor(color);
                        car_number_tv.setText(getString(R.string.main_car_00, vehicleInfo.getPlateNumber()));
                        car_state_tv.setText(R.string.main_car_000);
                        break;
                    case 1:
                        color = ContextCompat.getColor(this, R.color.color_blue);
                        car_number_tv.setTextColor(color);
                        car_state_tv.setTextColor(color);
                        car_number_tv.setText(getString(R.string.main_car_01, vehicleInfo.getPlateNumber()));
                        car_state_tv.setText(R.string.main_car_001);
                        break;
                    case 2:
                        color = ContextCompat.getColor(this, R.color.color_gray);
                        car_number_tv.setTextColor(color);
                        car_state_tv.setTextColor(color);
                        car_number_tv.setText(getString(R.string.main_car_02, vehicleInfo.getPlateNumber()));
                        car_state_tv.setText(getString(R.string.main_car_002, vehicleInfo.getFailReason()));
                        break;
                }


                // The bind button becomes a close button. The bar hides locally at once, then
                // closeCarShowState sends the car code, and the bar stays hidden even if that call
                // fails.
                bt_bind_car.setText(R.string.main_close);
                bt_bind_car.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ll_car_state.setVisibility(View.GONE);
                        view_car_gray.setVisibility(View.GONE);
                        closeCarShowState(vehicleInfo);
                    }
                });
            }

            // For any non-null car, tapping the bar opens CarDetailActivity with the item as an
            // extra.
            ll_car_state.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent();
                    if (vehicleInfo != null) {
                        intent.putExtra(CarDetailActivity.CAR_INFO, vehicleInfo);
                    }

                    intent.setClass(MainActivity.this, CarDetailActivity.class);
                    startActivity(intent);
                }
            });
        }
    }

    /**
     * 关闭状态提示条
     */
    private void closeCarShowState(CarInfoItem vehicleInfo) {
        // Sends only carCode, without the RequestParams map the other calls use. A success body is
        // ignored, and a failure shows its message.
        if (!NetworkUtil.checkNet(this)) {
            PromptUtil.showCommonDialog(this,
                    getString(R.string.common_no_network));
        } else {
            OkHttpUtils.post().tag(this).url(BaseURL.BASE_URL + URL.HIDE_CAR_STATE).addParams("carCode", vehicleInfo.getVehicleCode()).build().execute(new ResultCallBack() {
                @Override
                public void onAfter(int id) {

                }

                @Override
                public void onFail(int responseCode, String responseMessage) {
                    ToastUtil.showShortToast(MainActivity.this, responseMessage);
                }

                @Override
                public void onSuccess(String body) {

                }
            });
        }
    }

    /**
     * Sign-in is judged by the token here, whereas initData checks the user code. Without a token
     * only the banner reloads, and the banner's onAfter stops the spinner; with a token,
     * getCarState's onAfter stops it.
     */
    @Override
    protected void onRefresh() {

        if (!"".equals(SharePreUtil.getUserInfo(this).getToken())) {
            getCarState();
            getBillList();
            getUnpaidBill();
        }

        getBanner();
    }

    /**
     * 获取没有交易的账单
     */
    private void getUnpaidBill() {
        // Does nothing when offline, and failures are ignored. A non-null body is parsed and the
        // payment sheet opens at once, so each signed-in refresh that returns a bill opens a new
        // sheet.
        if (NetworkUtil.checkNet(this)) {

            RequestParams requestParams = new RequestParams(this);
            OkHttpUtils.post().params(requestParams.getMap()).url(BaseURL.BASE_URL + URL.GET_NO_PAY_BILL).build().execute(new ResultCallBack() {
                @Override
                public void onAfter(int id) {

                }

                @Override
                public void onFail(int responseCode, String responseMessage) {

                }

                @Override
                public void onSuccess(String body) {
                    if (body != null) {
                        noPayBill = JSON.parseObject(body, BillDetailVO.class);
                        showPayDialog(noPayBill);
                    }
                }
            });
        }
    }

    /**
     * 实时路况
     */
    private void getRoadStateInfo() {
        // Requests three rows from page 0 of a fixed road-info address, without the common request
        // parameters. The work is done in an override of onResponse; the empty onSuccess does
        // nothing.
        if (NetworkUtil.checkNet(this)) {

            OkHttpUtils.post().addParams("pageNum", "0").addParams("pageSize", "3").url("http://roadinfo.example/wechat/road/pageList.do").build().execute(new ResultCallBack() {
                @Override
                public void onAfter(int id) {

                }

                @Override
                public void onFail(int responseCode, String responseMessage) {

                }

                @Override
                public void onSuccess(String body) {

                }

                @Override
                public void onResponse(String body, int id) {
                    RoadStateListVO roadStateListVO = JSON.parseObject(body, RoadStateListVO.class);
                    if (roadStateListVO != null) {
                        if (roadStateListVO.getRows() != null && roadStateListVO.getRows().size() > 0) {
                            for (RoadStateItem roadStateItem : roadStateListVO.getRows()) {
                                // Each row is inflated and appended to ll_road_info, which is not
                                // cleared first.
                                LinearLayout ll_info = (LinearLayout) getLayoutInflater().inflate(R.layout.item_lv_questions_header, null);
                                ((TextView) ll_info.findViewById(R.id.tv_road_name)).setText(roadStateItem.getRoadName());
                                ((TextView) ll_info.findViewById(R.id.tv_update_time)).setText(TimeUtil.formatTimeInMillis(roadStateItem.getRoadUpdateTime(), "yyyy-MM-dd HH:mm"));
                                ((TextView) ll_info.findViewById(R.id.tv_road_state)).setText(roadStateItem.getRoadStatus());
                                // A status of "不正常" turns the status text red; each row's arrow is
                                // hidden.
                                if (roadStateItem.getRoadStatus().equals("不正常")) {
                                    ((TextView) ll_info.findViewById(R.id.tv_road_state)).setTextColor(getResources().getColor(R.color.color_red));
                                }
                                ll_info.findViewById(R.id.iv_arrow).setVisibility(View.GONE);
                                ll_road_info.addView(ll_info);
                            }
                        }
                    }
                }
            });
        }
    }


    /**
     * An empty token shows the sign-in prompt and hides the bill section, and a token does the
     * reverse. Running on each resume keeps the screen in step after returning from login.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (SharePreUtil.getUserInfo(this).getToken().equals("")) {
            not_login_ll.setVisibility(View.VISIBLE);
            view_not_login.setVisibility(View.VISIBLE);
            ll_bottom_bill.setVisibility(View.GONE);
        } else {
            not_login_ll.setVisibility(View.GONE);
            view_not_login.setVisibility(View.GONE);
            ll_bottom_bill.setVisibility(View.VISIBLE);
        }

        // The red dot follows the preference on every return to the screen.
        iv_red_dot.setVisibility(SharePreUtil.getRedDot(this) ? View.VISIBLE : View.INVISIBLE);
    }

    /**
     * tradeAmount is fee minus packet plus interest, formatted to two decimals, so 12.30 - 2.00 +
     * 0.20 gives "10.50". A transparent progress dialog covers the request, and onAfter closes it
     * after success or failure. A non-null WechatPayVO goes on to sendWxPay.
     */
    private void wechatPay() {
        if (!NetworkUtil.checkNet(this)) {
            ToastUtil.showShortToast(this, getString(R.string.common_no_network));
        } else {

            final double tradeAmout = unPayFeeMoney - unPaypacketMoney + unPayInterestMoney;
            PromptUtil.showTransparentProgress(this, false);
            RequestParams requestParams = new RequestParams(this);
            requestParams.add("userCode", SharePreUtil.getUserInfo(this).getUserCode());
            requestParams.add("billCode", noPayBill.getBillSerialCode());
            requestParams.add("tradeAmount", toDecimal(tradeAmout));
            // redBagCode is sent only when a packet was chosen in this sheet.
            if (unpayPacketCode != null) {
                requestParams.add("redBagCode", unpayPacketCode);
            }
            requestParams.add("subject", "通行费");
            OkHttpUtils.post().params(requestParams.getMap()).url(BaseURL.BASE_URL + URL.PAY_BILL_BY_WECHAT).build().execute(new ResultCallBack() {
                @Override
                public void onAfter(int id) {
                    PromptUtil.closeTransparentDialog();
                }

                @Override
                public void onFail(int responseCode, String responseMessage) {
                    ToastUtil.showShortToast(MainActivity.this, responseMessage);
                }

                @Override
                public void onSuccess(String body) {

                    WechatPayVO payVO = JSON.parseObject(body, WechatPayVO.class);

                    if (payVO != null) {
                        sendWxPay(payVO);
                    }
                }
            });
        }
    }


    /**
     * 发起微信支付请求
     *
     * @param payVO
     */
    private void sendWxPay(WechatPayVO payVO) {

        // Copies the server-signed order fields into a PayReq and sends it through the iwxapi
        // registered in initView. packageValue is the fixed string the WeChat app-pay request
        // uses, and the pay outcome is not handled in this method.
        PayReq request = new PayReq();
        request.appId = payVO.getAppid();
        request.partnerId = payVO.getPartnerid();
        request.prepayId = payVO.getPrepayid();
        request.packageValue = "Sign=WXPay";
        request.nonceStr = payVO.getNoncestr();
        request.timeStamp = payVO.getTimestamp();
        request.sign = payVO.getSign();
        iwxapi.sendReq(request);
    }

    /**
     * The what value that marks Alipay results posted to mHandler.
     */
    private static final int SDK_PAY_FLAG = 1;
    /**
     * Created while the activity is constructed on the main thread, so the callback runs there and
     * may show toasts. It returns true only for SDK_PAY_FLAG messages and leaves others unhandled.
     */
    private Handler mHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            boolean flag = false;
            switch (msg.what) {
                case SDK_PAY_FLAG:
                    flag = true;
                    AlibabaPayResult payResult = new AlibabaPayResult((String) msg.obj);
                    /**
                     * 对于支付结果，请商户依赖服务端的异步通知结果。同步通知結果，仅作为支付結束的通知。
                     */
                    String resultStatus = payResult.getResultStatus();
                    // 判断resultStatus 为9000则代表支付成功
                    if (TextUtils.equals(resultStatus, "9000")) {
                        // 该笔订单是否真实支付成功，需要依赖服务端的异步通知。
                        EventBus.getDefault().post("paySuccess");
                        Toast.makeText(MainActivity.this, "支付成功", Toast.LENGTH_LONG).show();
                    } else {
                        Toast.makeText(MainActivity.this, "支付失败", Toast.LENGTH_LONG).show();
                    }
                    break;
            }
            return flag;
        }
    });

    /**
     * Builds the same amount and parameters as wechatPay, plus a service name, and asks the server
     * for a signed Alipay order string.
     */
    private void payAlipay() {
        if (!NetworkUtil.checkNet(this)) {
            ToastUtil.showShortToast(this, getString(R.string.common_no_network));
        } else {

            final double tradeAmout = unPayFeeMoney - unPaypacketMoney + unPayInterestMoney;
            PromptUtil.showTransparentProgress(this, false);
            RequestParams requestParams = new RequestParams(this);
            requestParams.add("userCode", SharePreUtil.getUserInfo(this).getUserCode());
            requestParams.add("billCode", noPayBill.getBillSerialCode());
            requestParams.add("tradeAmount", toDecimal(tradeAmout));
            if (unpayPacketCode != null) {
                requestParams.add("redBagCode", unpayPacketCode);
            }
            requestParams.add("subject", "通行费");
            requestParams.add("service", "create_direct_pay_by_user");
            OkHttpUtils.post().params(requestParams.getMap()).url(BaseURL.BASE_URL + URL.PAY_BILL_BY_ALIPAY).build().execute(new ResultCallBack() {
                @Override
                public void onAfter(int id) {
                    PromptUtil.closeTransparentDialog();
                }

                @Override
                public void onFail(int responseCode, String responseMessage) {
                    ToastUtil.showShortToast(MainActivity.this, responseMessage);
                }

                @Override
                public void onSuccess(String body) {
                    AliPayVO aliPayVO = JSON.parseObject(body, AliPayVO.class);
                    // Payment starts only when alipaySign is non-null. PayTask.pay blocks until
                    // the Alipay flow ends, so it runs on a new thread and sends its result string
                    // to mHandler under SDK_PAY_FLAG.
                    if (aliPayVO.getAlipaySign() != null) {
                        final String orderInfo = aliPayVO.getAlipaySign();
                        // 必须异步调用
                        Runnable payRunnable = new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    PayTask alipay = new PayTask(MainActivity.this);
                                    String result = alipay.pay(orderInfo, true);
                                    Log.i("msp", result);
                                    Message msg = new Message();
                                    msg.what = SDK_PAY_FLAG;
                                    msg.obj = result;
                                    mHandler.sendMessage(msg);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        };
                        // 必须异步调用
                        Thread payThread = new Thread(payRunnable);
                        payThread.start();
                    }
                }
            });
        }
    }

    /**
     * 首页账单首笔交易查询确定是不是首次
     */
    private void getPayBill() {
        // Asks for one bill of type 2 from page 0. An empty or missing list sets isFirstPay to 5,
        // which passes the reward check in onEventAsync. A non-empty list stores the flag through
        // setIsFirstPay instead, and isFirstPay keeps the value read on tap. Offline or on failure
        // nothing changes.
        if (NetworkUtil.checkNet(this)) {

            RequestParams requestParams = new RequestParams(this);
            requestParams.add("pageNo", 0);
            requestParams.add("pageSize", 1);
            requestParams.add("type", 2);

            OkHttpUtils.post().params(requestParams.getMap()).url(BaseURL.BASE_URL + URL.GET_BILL_LIST).build().execute(new ResultCallBack() {
                @Override
                public void onAfter(int id) {
                }

                @Override
                public void onFail(int responseCode, String responseMessage) {
                }

                @Override
                public void onSuccess(String body) {
                    BillListVO billListVO = JSON.parseObject(body, BillListVO.class);
                    if (billListVO == null || billListVO.getBillList() == null || billListVO.getBillList().size() == 0) {
                        isFirstPay = 5;
                    } else {
                        SharePreUtil.setIsFirstPay(MainActivity.this);
                    }
                }
            });
        }
    }

    /**
     * 检查是否更新版本
     */
    private void checkVersion() {
        // Sends appType "2" and the installed version name. When compareIsUpdate finds the
        // server's version newer, it sets isUpdate to 1 and calls update; a null body or version
        // string, or a failure, ends quietly.
        if (!NetworkUtil.checkNet(this)) {
            PromptUtil.showCommonDialog(this,
                    getString(R.string.common_no_network));
        } else {
            RequestParams requestParams = new RequestParams(this);
            requestParams.add("appType", "2");
            requestParams.add("version", SystemUtils.getVersionName(this));
            OkHttpUtils.post().tag(this).url(BaseURL.BASE_URL + URL.CHECK_UPDATE).params(requestParams.getMap()).build().execute(new ResultCallBack() {
                @Override
                public void onAfter(int id) {

                }

                @Override
                public void onFail(int responseCode, String responseMessage) {

                }

                @Override
                public void onSuccess(String body) {
                    Version version = JSON.parseObject(body, Version.class);
                    if (version != null) {
                        if (version.getVersion() != null) {
                            if (compareIsUpdate(version.getVersion(), SystemUtils.getVersionName(MainActivity.this))) {
                                version.setIsUpdate(1);
                                update(version);
                            }
                        }
                    }
                }
            });
        }
    }

    /**
     * The version dialog opens only after storage write permission is fully granted. A denial
     * shows a toast and no dialog, and the partial-grant callback does nothing.
     */
    private void update(final Version version) {
        requestRuntimePermission(new String[]{
                Manifest.permission.WRITE_EXTERNAL_STORAGE
        }, getString(R.string.mine_storage_permission), new PermissionListener() {
            @Override
            public void onAllGranted() {
                PromptUtil.showVersionDialog(MainActivity.this, version);
            }

            @Override
            public void onGranted(List<String> aleadyPermissionList) {

            }

            @Override
            public void onDenied(List<String> deniedPermission) {
                ToastUtil.showShortToast(MainActivity.this, getString(R.string.mine_storage_denied));
            }
        });
    }

    /**
     * Argument order matters: the server version comes first and the installed one second.
     */
    private boolean compareIsUpdate(String version, String systemVersion) {
        // The version is compared part by part, so "1.10" is newer than "1.9".
        return SystemUtils.isNewerVersion(version, systemVersion);
    }

    /**
     * Stops the plate timer, whose onFinish would otherwise start another, and removes the
     * EventBus subscription made in initView.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (timer != null) {
            timer.cancel();
        }
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

}
