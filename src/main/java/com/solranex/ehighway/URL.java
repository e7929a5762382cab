package com.solranex.ehighway;

/**
 * Every path except FILE_UPLOAD is relative; callers prepend BaseURL.BASE_URL.
 */
public interface URL {
    /**
     * Already a full address, so it must not be prefixed with a base URL.
     */
    String FILE_UPLOAD = "http://172.16.135.159:8080/powerku_file/fastdfs/fileUpload.do"; // 文件上传

    String REGIST_DEVICE_ID = "registDevice.do"; //操作token

    String REGISTER_GET_SMS = "sendRegisterSms.do"; //发送注册短信

    String LOGIN_GET_SMS = "sendLoginSms.do"; // 发送登录短信
    String LOGIN = "login.do"; // 登录

    String REGISTER = "register.do"; // 注册

    // 检查更新
    String CHECK_UPDATE = "getAppVersion.do";

    //获取banner图
    String GET_BANNER = "getBanner.do";
    //提交反馈
    String POST_SUGGESTION = "postSuggestion.do";

    String GET_CAR_LIST = "getCarList.do"; // 车辆信息
    String CHECK_MY_CAR = "getCarState.do"; // 车辆信息
    String HIDE_CAR_STATE = "hideCarState.do"; // 车辆信息
    String ADD_CAR = "addCar.do"; // 添加车辆
    String CHANGE_CAR_USE_STATE = "changeCarState.do"; // 更改车辆使用状态
    String GET_DOCUMENT_LIST = "getDocumentListByIsi.do"; // 获取相关文档
    String UNBIND_CAR = "unWrapCar.do"; // 解绑车辆

    String GET_BILL_LIST = "getBillList.do"; // 获取账单列表
    String GET_BILL_DETAIL = "getBillDetial.do"; // 获取账单明细
    String GET_NO_PAY_BILL = "getNoPayBill.do"; // 获取未支付账单

    String PAY_BILL_BY_WECHAT = "billPayByWechat.do"; // 微信支付
    String PAY_BILL_BY_ALIPAY = "billPayByAlipay.do"; // 支付宝支付

    String GET_MESSAGE_LIST = "getNotificationList.do"; //获取消息

    String GET_RED_PACKET_LIST = "getRedBagList.do"; // 获取红包
}
