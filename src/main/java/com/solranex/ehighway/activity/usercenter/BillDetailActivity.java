/*
 * Shows one toll bill fetched from the server by its bill code, lets the user apply a red packet
 * chosen in MyPacketActivity, and pays the rest through WeChat or Alipay from a bottom sheet.
 * initData reads the code and calls getBillDetail, whose callback fills billDetailVO and switches
 * the screen between its paid and unpaid layouts. The pay button opens showPayDialog, which hands
 * off to wechatPay or payAlipay; an Alipay result comes back through mHandler as an EventBus
 * "paySuccess" post, and onEventAsync then reloads the bill and may show a first-payment reward.
 * billDetailVO, packetCode/packetMoney and isFirstPay are shared across these steps, and initView
 * must have looked up the views before any detail response arrives.
 */
package com.solranex.ehighway.activity.usercenter;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alipay.sdk.app.PayTask;
import com.solranex.ehighway.R;
import com.solranex.ehighway.URL;
import com.solranex.ehighway.application.MyApplication;
import com.solranex.ehighway.base.BaseActivity;
import com.solranex.ehighway.base.BaseURL;
import com.solranex.ehighway.custom.BottomWindow;
import com.solranex.ehighway.requestutils.RequestParams;
import com.solranex.ehighway.requestutils.ResultCallBack;
import com.solranex.ehighway.utils.NetworkUtil;
import com.solranex.ehighway.utils.PromptUtil;
import com.solranex.ehighway.utils.RedPacketDialogUtil;
import com.solranex.ehighway.utils.SharePreUtil;
import com.solranex.ehighway.utils.TimeUtil;
import com.solranex.ehighway.utils.ToastUtil;
import com.solranex.ehighway.vo.AliPayVO;
import com.solranex.ehighway.vo.AlibabaPayResult;
import com.solranex.ehighway.vo.BillDetailVO;
import com.solranex.ehighway.vo.BillListVO;
import com.solranex.ehighway.vo.WechatPayVO;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.zhy.http.okhttp.OkHttpUtils;

import java.text.DecimalFormat;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/*
 Function : 账单详情
 */
public class BillDetailActivity extends BaseActivity {

    /**
     * what value marking a Message from the Alipay worker thread, so mHandler can tell it apart
     * from other messages.
     */
    private static final int SDK_PAY_FLAG = 1;

    /**
     * Bill code from the "bill_code" extra, sent with the detail and both payment requests; with
     * no intent it stays null.
     */
    private String billCode;

    private TextView tvStatus;
    /**
     * Screen views filled from billDetailVO; showPayDialog declares locals with the same names for
     * its own copies.
     */
    private TextView tvMoney, tvPlateNumber, tvStation, tvPassTime, tvRoadFee, tvZhiNaJin, tvRealPayed, tvPayWay, tvBillNo, tvPayTime, tvPay;
    private TextView tvDiscount;
    private TextView tvTip;
    private ImageView ivDiscount;
    /**
     * Row containers shown only on the paid layout, except vDiscount, which is the clickable
     * red-packet row on the unpaid layout.
     */
    private View vDiscount, vRealPay, vPayWay, vBillNo, vPayTime;

    /**
     * Code of the chosen red packet, sent as redBagCode; null means none is chosen.
     */
    private String packetCode;
    /**
     * Value of the chosen packet, subtracted from the charge in every amount this screen computes;
     * reset to 0 when it exceeds the charge.
     */
    private double packetMoney;

    /**
     * Null until the first detail response parses; the pay button checks it before opening the
     * dialog.
     */
    private BillDetailVO billDetailVO;

    /**
     * Created and registered in initView; sendWxPay uses it to hand the order to WeChat.
     */
    private IWXAPI iwxapi;

    /**
     * The values compared in this class are -2, 1 and 5. It stays -2 (not checked) until a
     * payment starts on this screen.
     */
    private int isFirstPay = -2;

    /**
     * Inflates the bill detail layout that initView then searches.
     */
    @Override
    protected void setContent() {
        setContentView(R.layout.activity_bill_detail);
    }

    /**
     * Sets up the toolbar, whose back arrow finishes the screen, prepares the WeChat API, looks up
     * every view and hides the state-dependent ones until getBillDetail decides the layout.
     */
    @Override
    protected void initView() {
        toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle("");
        setSupportActionBar(toolbar);
        ((TextView) findViewById(R.id.tv_title)).setText(R.string.bill_detail_title);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            toolbar.setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    BillDetailActivity.this.finish();
                }
            });
        }

        // The API is created without an app id and the id is registered right after; sendReq later
        // relies on that registration.
        iwxapi = WXAPIFactory.createWXAPI(this, null);
        iwxapi.registerApp("WECHAT_APP_ID");

        tvStatus = findViewById(R.id.tv_status);

        tvMoney = findViewById(R.id.tv_money);

        tvPlateNumber = findViewById(R.id.tv_plate_number);
        tvStation = findViewById(R.id.tv_station);
        tvPassTime = findViewById(R.id.tv_pass_time);
        tvRoadFee = findViewById(R.id.tv_road_fee);
        tvDiscount = findViewById(R.id.tv_discount);
        tvZhiNaJin = findViewById(R.id.tv_zhinajin);

        tvRealPayed = findViewById(R.id.tv_real_payed);
        tvPayWay = findViewById(R.id.tv_pay_way);
        tvBillNo = findViewById(R.id.tv_bill_no);
        tvPayTime = findViewById(R.id.tv_pay_time);

        tvPay = findViewById(R.id.tv_pay);

        tvTip = findViewById(R.id.tv_tip);

        ivDiscount = findViewById(R.id.iv_discount);

        vDiscount = findViewById(R.id.ll_discount);
        vRealPay = findViewById(R.id.ll_real_payed);
        vPayWay = findViewById(R.id.ll_pay_way);
        vBillNo = findViewById(R.id.ll_bill_no);
        vPayTime = findViewById(R.id.ll_pay_time);

        // Everything stays hidden or disabled until the detail loads. The discount row's click
        // dereferences billDetailVO, so the discount row must not open the picker before then.
        tvPay.setVisibility(View.GONE);
        tvTip.setVisibility(View.GONE);
        ivDiscount.setVisibility(View.GONE);
        vRealPay.setVisibility(View.GONE);
        vPayWay.setVisibility(View.GONE);
        vBillNo.setVisibility(View.GONE);
        vPayTime.setVisibility(View.GONE);
        vDiscount.setClickable(false);
        vDiscount.setEnabled(false);

        // EventBus rejects a second registration of the same subscriber, so the check keeps a
        // repeated initView from failing; onDestroy undoes it.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    /**
     * Receives every String posted on the default bus; with the default thread mode it runs on the
     * posting thread, which for mHandler's post is the main thread, so the view work here is done
     * there.
     */
    @Subscribe
    public void onEventAsync(String event) {
        if ("paySuccess".equals(event)) {
            // Reloading the bill switches the screen to its paid layout once the server reports
            // the payment.
            getBillDetail();
            // The reward shows only when a payment started here changed isFirstPay and it is not
            // 1: for example getPayBill found no paid bills and set 5, so the flag is saved and
            // the reward appears; with -2 or 1 nothing happens.
            if (isFirstPay != -2 && isFirstPay != 1) {
                SharePreUtil.setIsFirstPay(this);
                RedPacketDialogUtil.showRedPacket(this, findViewById(R.id.root_view), "首次完成还款红包奖励", "无门槛立减，新用户专享，通行费大于红包金额可用。");
            }
        }
    }

    /**
     * Clears any packet amount, reads the bill code and starts the first detail load.
     */
    @Override
    protected void initData() {
        packetMoney = 0.0d;
        Intent intent = getIntent();
        if (intent != null) {
            billCode = intent.getStringExtra("bill_code");
        }
        getBillDetail();
    }

    @Override
    protected void initClick() {
        tvPay.setOnClickListener(this);
        vDiscount.setOnClickListener(this);
    }

    /**
     * The pay button first needs a loaded bill; a packet worth more than the charge is dropped
     * instead of opening the dialog, for example charge 5.00 with a 10.00 packet clears the packet
     * and its label, and the next tap pays without one.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_pay:
                if (null == billDetailVO) {
                    ToastUtil.showShortToast(this, getString(R.string.bill_detail_note));
                } else {
                    if (packetMoney > billDetailVO.getChargeAmount()) {
                        ToastUtil.showShortToast(this, getString(R.string.bill_detail_nouse_red));
                        packetMoney = 0;
                        packetCode = null;
                        tvDiscount.setText("");
                    } else {
                        showPayDialog(billDetailVO);
                    }
                }
                break;
            // Opens the packet list in choose mode with the amount due; request code 3 is what
            // onActivityResult matches.
            case R.id.ll_discount:
                Intent toPacket = new Intent(this, MyPacketActivity.class);
                toPacket.putExtra("is_choose", true);
                toPacket.putExtra("moneyToPay", billDetailVO.getChargeAmount());
                startActivityForResult(toPacket, 3);
                break;
            default:
                break;
        }
    }

    /**
     * Only request 3 with a non-empty packet_code changes state, so backing out keeps the earlier
     * choice; the total becomes charge minus packet plus interest, e.g. 20 - 5 + 1.5 shows 16.50.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 3) {
            if (null != data && !TextUtils.isEmpty(data.getStringExtra("packet_code"))) {
                packetCode = data.getStringExtra("packet_code");
                packetMoney = data.getDoubleExtra("packet_money", 0);
                tvDiscount.setText(getString(R.string.bill_detail_yuan_fmt, packetMoney + ""));
                tvMoney.setText(getString(R.string.bill_detail_yuan_fmt, toDecimal(billDetailVO.getChargeAmount() - packetMoney + billDetailVO.getInterestAmount())));
            }
        }
        // super runs after the packet handling so the base class still sees every result.
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Formats to exactly two decimals, e.g. 16.5 becomes "16.50", using the default locale's
     * symbols; the same text goes to the server as tradeAmount.
     */
    private String toDecimal(double price) {
        DecimalFormat df = new DecimalFormat("0.00");
        return df.format(price);
    }

    /**
     * 选择支付方式的对话框
     */
    private void showPayDialog(BillDetailVO noPayBillVO) {

        // Builds a bottom sheet from the shared pay dialog layout; all amounts here come from the
        // field billDetailVO.
        View contentView = getLayoutInflater().inflate(R.layout.view_pay_dialog, null, false);
        final BottomWindow bottomWindow = new BottomWindow(this, contentView);

        // Same formula as wechatPay and payAlipay, so the sum shown in the dialog matches the
        // tradeAmount they send.
        double tradeAmout = billDetailVO.getChargeAmount() - packetMoney + billDetailVO.getInterestAmount();

        // These locals hide the fields of the same names, so the dialog's views change and the
        // screen's stay as they are.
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

        //银联支付
        View vYinLian = contentView.findViewById(R.id.ll_yinlian);
        final CheckBox cbYinLian = contentView.findViewById(R.id.cb_yinlian);

        //微信支付
        View vWeiXin = contentView.findViewById(R.id.ll_weixin);
        final CheckBox cbWeiXin = contentView.findViewById(R.id.cb_weixin);

        //支付宝支付
        View vZhiFuBao = contentView.findViewById(R.id.ll_zhifubao);
        final CheckBox cbZhiFuBao = contentView.findViewById(R.id.cb_zhifubao);

        TextView tvPay = contentView.findViewById(R.id.tv_pay);

        // Both the amount line and the confirm button show the two-decimal total.
        tvMoney.setText(getString(R.string.bill_detail_yuan_fmt, toDecimal(tradeAmout)));
        //设置支付的按钮显示
        tvPay.setText(getString(R.string.pay_dialog_commit_fmt, toDecimal(tradeAmout)));

        //账单详情: 账单信息不显示
        //借用的支付框, 所以不用显示
        tvTip.setVisibility(View.GONE);
        vBillInfo.setVisibility(View.GONE);

        //设置银联的点击事件.
        vYinLian.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //银联支付
                cbYinLian.setChecked(true);
                cbWeiXin.setChecked(false);
                cbZhiFuBao.setChecked(false);
            }
        });
        //设置微信的点击事件.
        vWeiXin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //微信支付
                cbYinLian.setChecked(false);
                cbWeiXin.setChecked(true);
                cbZhiFuBao.setChecked(false);
            }
        });
        //设置支付宝的.
        vZhiFuBao.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //支付宝
                cbYinLian.setChecked(false);
                cbWeiXin.setChecked(false);
                cbZhiFuBao.setChecked(true);
            }
        });
        //设置银联的点击事件.
        cbYinLian.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //银联支付
                cbYinLian.setChecked(true);
                cbWeiXin.setChecked(false);
                cbZhiFuBao.setChecked(false);
            }
        });
        //设置微信的点击事件.
        cbWeiXin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //微信支付
                cbYinLian.setChecked(false);
                cbWeiXin.setChecked(true);
                cbZhiFuBao.setChecked(false);
            }
        });
        //设置支付宝的.
        cbZhiFuBao.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //支付宝
                cbYinLian.setChecked(false);
                cbWeiXin.setChecked(false);
                cbZhiFuBao.setChecked(true);
            }
        });

        //设置点击确认支付的点击事件
        tvPay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The stored flag is reread on every confirm; at -2 getPayBill starts an
                // asynchronous check, and the payment below begins at once without waiting for it.
                isFirstPay = SharePreUtil.getIsFirstPay(BillDetailActivity.this);
                if (isFirstPay == -2) {
                    //请求账单, 判断是否是第一次支付.
                    getPayBill();
                }
                // UnionPay only shows a toast and closes the sheet; WeChat and Alipay start their
                // request and close it; with no box checked the sheet stays open after the toast.
                if (cbYinLian.isChecked()) {
                    //银联
                    //暂时未开通
                    ToastUtil.showShortToast(MyApplication.getAppContext(), "暂未开通次通道！");
                    //结束
                    bottomWindow.dismiss();
                    return;
                } else if (cbWeiXin.isChecked()) {
                    //微信
                    wechatPay();
                    //结束
                    bottomWindow.dismiss();
                    return;
                } else if (cbZhiFuBao.isChecked()) {
                    //支付宝

                    payAlipay();

                    //结束
                    bottomWindow.dismiss();
                    return;
                } else {
                    //未选择支付方式
                    ToastUtil.showShortToast(MyApplication.getAppContext(), R.string.pay_dialog_choose_pay_way);
                }
            }
        });

        //进行显示bottomWindow
        bottomWindow.show();
    }

    /**
     * 微信支付
     */
    private void wechatPay() {
        // Posts the user, bill, two-decimal amount, optional packet code and subject; the server
        // replies with signed WeChat order fields that sendWxPay forwards.
        if (!NetworkUtil.checkNet(this)) {
            ToastUtil.showShortToast(this, getString(R.string.common_no_network));
        } else {

            double tradeAmout = billDetailVO.getChargeAmount() - packetMoney + billDetailVO.getInterestAmount();

            PromptUtil.showTransparentProgress(this, false);
            RequestParams params = new RequestParams(this);
            params.add("userCode", SharePreUtil.getUserInfo(this).getUserCode());
            params.add("billCode", billCode);
            params.add("tradeAmount", toDecimal(tradeAmout));
            // The packet code is sent only when one was chosen in onActivityResult.
            if (null != packetCode)
                //选了红包时, 一并传给服务器
                params.add("redBagCode", packetCode);
            params.add("subject", "通行费");
            OkHttpUtils
                    .post()
                    .params(params.getMap())
                    .url(BaseURL.BASE_URL + URL.PAY_BILL_BY_WECHAT)
                    .build()
                    .execute(new ResultCallBack() {
                        @Override
                        public void onSuccess(String returnData) {
                            // A response that parses to null starts no payment; the progress still
                            // closes in onAfter.
                            WechatPayVO wechatPayVO = JSON.parseObject(returnData, WechatPayVO.class);
                            if (null != wechatPayVO) {
                                sendWxPay(wechatPayVO);
                            }
                        }

                        @Override
                        public void onFail(int returnCode, String returnTip) {
                            ToastUtil.showShortToast(BillDetailActivity.this, returnTip);
                        }

                        @Override
                        public void onAfter(int id) {
                            // Closes the progress shown before the request, after either outcome.
                            PromptUtil.closeTransparentDialog();
                        }
                    });
        }
    }

    /**
     * Copies the server-signed order fields into a PayReq and sends it to the WeChat app;
     * packageValue is the fixed value the WeChat app-pay request takes.
     */
    private void sendWxPay(WechatPayVO wechatPayVO) {
        PayReq request = new PayReq();
        request.appId = wechatPayVO.getAppid();
        request.partnerId = wechatPayVO.getPartnerid();
        request.prepayId = wechatPayVO.getPrepayid();
        request.packageValue = "Sign=WXPay";
        request.nonceStr = wechatPayVO.getNoncestr();
        request.timeStamp = wechatPayVO.getTimestamp();
        request.sign = wechatPayVO.getSign();
        iwxapi.sendReq(request);
    }

    /**
     * 支付宝支付
     */
    private void payAlipay() {
        // Same request as wechatPay plus a service field; the reply carries an Alipay order string
        // that runs through PayTask.
        if (!NetworkUtil.checkNet(this)) {
            ToastUtil.showShortToast(this, getString(R.string.common_no_network));
        } else {

            double tradeAmout = billDetailVO.getChargeAmount() - packetMoney + billDetailVO.getInterestAmount();

            PromptUtil.showTransparentProgress(this, false);
            RequestParams params = new RequestParams(this);
            params.add("userCode", SharePreUtil.getUserInfo(this).getUserCode());
            params.add("billCode", billCode);
            params.add("tradeAmount", toDecimal(tradeAmout));
            if (null != packetCode) {
                //选了红包时, 一并传给服务器
                params.add("redBagCode", packetCode);
            }
            params.add("subject", "通行费");
            params.add("service", "create_direct_pay_by_user");
            OkHttpUtils
                    .post()
                    .params(params.getMap())
                    .url(BaseURL.BASE_URL + URL.PAY_BILL_BY_ALIPAY)
                    .build()
                    .execute(new ResultCallBack() {
                        @Override
                        public void onSuccess(String returnData) {
                            AliPayVO aliPayVO = JSON.parseObject(returnData, AliPayVO.class);
                            // Only a reply that carries an order string starts the SDK.
                            if (null != aliPayVO.getAlipaySign()) {
                                final String orderInfo = aliPayVO.getAlipaySign();   // 订单信息

                                Runnable payRunnable = new Runnable() {

                                    @Override
                                    public void run() {
                                        // PayTask.pay blocks until the Alipay flow ends, so it
                                        // runs on its own thread; the true argument asks the SDK
                                        // to show its loading indicator.
                                        try {
                                            // 构造PayTask 对象
                                            PayTask alipay = new PayTask(BillDetailActivity.this);
                                            // 调用支付接口，获取支付结果
                                            String result = alipay.pay(orderInfo, true);

                                            Log.i("msp", result);
                                            // The result goes back through mHandler because the
                                            // toasts and the EventBus post must run on the main
                                            // thread.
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

                        @Override
                        public void onFail(int returnCode, String returnTip) {
                            ToastUtil.showShortToast(BillDetailActivity.this, returnTip);
                        }

                        @Override
                        public void onAfter(int id) {
                            PromptUtil.closeTransparentDialog();
                        }
                    });
        }
    }

    /**
     * Built in a field initializer on the main thread, so it runs there; it turns the raw Alipay
     * result into a status and, on success, posts "paySuccess", which onEventAsync turns into a
     * reload.
     */
    private Handler mHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case SDK_PAY_FLAG:
                    AlibabaPayResult payResult = new AlibabaPayResult((String) msg.obj);
                    String resultStatus = payResult.getResultStatus();
                    // resultStatus 为“9000”则代表支付成功
                    if (TextUtils.equals(resultStatus, "9000")) {

                        EventBus.getDefault().post("paySuccess");

                        Toast.makeText(BillDetailActivity.this, "支付成功", Toast.LENGTH_LONG).show();

                    } else {
                        // 其他值都按支付失败处理
                        Toast.makeText(BillDetailActivity.this, "支付失败", Toast.LENGTH_LONG).show();
                    }
                    // Returning true marks the message handled; other codes return false and fall
                    // through to the Handler's default handling.
                    return true;
                default:
                    return false;
            }
        }
    });

    /**
     * Posts the bill code, replaces billDetailVO with the response and rebuilds the screen; each
     * reload after a payment also passes through here.
     */
    private void getBillDetail() {
        if (!NetworkUtil.checkNet(this)) {
            ToastUtil.showShortToast(this, getString(R.string.common_no_network));
        } else {
            PromptUtil.showTransparentProgress(this, false);
            RequestParams params = new RequestParams(this);
            params.add("billCode", "" + billCode);
            OkHttpUtils
                    .post()
                    .params(params.getMap())
                    .url(BaseURL.BASE_URL + URL.GET_BILL_DETAIL)
                    .build()
                    .execute(new ResultCallBack() {
                        @Override
                        public void onSuccess(String response) {
                            billDetailVO = JSON.parseObject(response, BillDetailVO.class);
                            //应收通行费
                            tvMoney.setText(getString(R.string.bill_detail_yuan_fmt, toDecimal(billDetailVO.getChargeAmount()
                                    - billDetailVO.getReducePay() + billDetailVO.getInterestAmount())));
                            tvPlateNumber.setText(billDetailVO.getCarNumber());
                            tvStation.setText(billDetailVO.getStationName());
                            tvPassTime.setText(TimeUtil.formatTimeInMillis(billDetailVO.getChargeTime()));
                            //通行费
                            tvRoadFee.setText(getString(R.string.pay_dialog_yuan_fmt, String.valueOf(billDetailVO.getChargeAmount())));
                            //滞纳金
                            tvZhiNaJin.setText(getString(R.string.pay_dialog_yuan_fmt, String.valueOf(billDetailVO.getInterestAmount())));
                            // Time left shows the tip (a paid bill hides it below); none hides it.
                            if (billDetailVO.getRemainTime() > 0L) {
                                tvTip.setText(getString(R.string.bill_detail_tip, TimeUtil.getTimeDiscribe(billDetailVO.getRemainTime())));
                                tvTip.setVisibility(View.VISIBLE);
                            } else {
                                tvTip.setVisibility(View.GONE);
                            }

                            // Only 1 means paid: the receipt rows appear, and the pay button, tip
                            // and packet picker are hidden and disabled; any other value gives the
                            // unpaid layout with the picker and button enabled.
                            if (billDetailVO.getHasPay() == 1) {
                                //已还款, 设置账单详情界面.
                                vRealPay.setVisibility(View.VISIBLE);
                                vPayTime.setVisibility(View.VISIBLE);
                                vBillNo.setVisibility(View.VISIBLE);
                                vPayWay.setVisibility(View.VISIBLE);
                                tvPay.setVisibility(View.GONE);
                                tvTip.setVisibility(View.GONE);
                                ivDiscount.setVisibility(View.GONE);
                                vDiscount.setEnabled(false);
                                vDiscount.setClickable(false);
                                tvStatus.setText(getString(R.string.bill_detail_pay_success));
                                //优惠红包
                                tvDiscount.setText(String.valueOf(billDetailVO.getReducePay()));
                                //实际缴费=缴费-优惠+滞纳金
                                tvRealPayed.setText(toDecimal(billDetailVO.getChargeAmount() - billDetailVO.getReducePay()
                                        + billDetailVO.getInterestAmount()));
                                tvPayTime.setText(TimeUtil.formatTimeInMillis(billDetailVO.getPayTime()));
                                tvBillNo.setText(billDetailVO.getPaySerialCode());
                                // Codes 1 to 3 select the UnionPay, WeChat and Alipay labels; any
                                // other code leaves the previous text.
                                switch (billDetailVO.getPayWay()) {
                                    case 1:
                                        tvPayWay.setText(getString(R.string.bill_detail_yinlian));
                                        break;
                                    case 2:
                                        tvPayWay.setText(getString(R.string.bill_detail_weixin));
                                        break;
                                    case 3:
                                        tvPayWay.setText(getString(R.string.bill_detail_zhifubao));
                                        break;
                                }
                            } else {
                                // Unpaid: the receipt rows are hidden and the picker and pay
                                // button are enabled, which also restores them if a later response
                                // changes state.
                                tvStatus.setText(getString(R.string.bill_detail_wait_pay_money));
                                vRealPay.setVisibility(View.GONE);
                                vPayTime.setVisibility(View.GONE);
                                vBillNo.setVisibility(View.GONE);
                                vPayWay.setVisibility(View.GONE);
                                tvPay.setVisibility(View.VISIBLE);
                                ivDiscount.setVisibility(View.VISIBLE);
                                vDiscount.setEnabled(true);
                                vDiscount.setClickable(true);
                            }
                        }

                        @Override
                        public void onFail(int returnCode, String returnTip) {
                            ToastUtil.showShortToast(BillDetailActivity.this, returnTip);
                        }

                        @Override
                        public void onAfter(int id) {
                            PromptUtil.closeTransparentDialog();
                        }
                    });
        }
    }

    /**
     * Asks for one bill of type 2 from the first page; a non-empty list saves the flag through
     * SharePreUtil and leaves isFirstPay unchanged, while an empty or unparsable list sets 5,
     * which onEventAsync treats as eligible for the reward.
     */
    private void getPayBill() {
        if (NetworkUtil.checkNet(this)) {
            RequestParams params = new RequestParams(this);
            params.add("pageNo", 0);
            params.add("pageSize", 1);
            params.add("type", 2);

            OkHttpUtils
                    .post()
                    .params(params.getMap())
                    .url(BaseURL.BASE_URL + URL.GET_BILL_LIST)
                    .build()
                    .execute(new ResultCallBack() {
                        @Override
                        public void onSuccess(String returnData) {
                            BillListVO billListVO = JSON.parseObject(returnData, BillListVO.class);
                            if (null != billListVO && null != billListVO.getBillList()) {
                                if (billListVO.getBillList().size() != 0) {
                                    SharePreUtil.setIsFirstPay(BillDetailActivity.this);
                                } else {
                                    isFirstPay = 5;
                                }
                            } else {
                                isFirstPay = 5;
                            }
                        }

                        // A failed check leaves isFirstPay as it was read, so no reward follows.
                        @Override
                        public void onFail(int returnCode, String returnTip) {

                        }

                        @Override
                        public void onAfter(int id) {
                        }
                    });
        }
    }

    /**
     * Unregisters so a later "paySuccess" post is not delivered to this destroyed screen.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }
}
