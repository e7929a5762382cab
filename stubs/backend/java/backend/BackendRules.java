// Stand-in for the business rules and data of the app's servers (backend, upload, image and
// road-news servers; see BackendStandIn): state in memory, seeded from seed.json, and every answer
// computed from that state and the request. Callers hold the lock of this object.
package backend;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.parser.Feature;
import com.alibaba.fastjson.serializer.SerializerFeature;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.net.URI;
import java.net.URLConnection;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HexFormat;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.stream.Collectors;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;

class BackendRules {

    private static final long MINUTE = 60000L;
    private static final long DAY = 24 * 60 * MINUTE;
    private static final long SMS_VALIDITY = 5 * MINUTE;
    private static final String PROVINCES = "京津沪渝冀豫云辽黑湘皖鲁新苏浙赣鄂桂甘晋蒙陕吉闽贵粤青藏川宁琼";

    // The fields of the app's vo classes, in which the answers are given.
    private static final String[] CAR = {"vehicleCode", "userStatus", "plateNumber", "reviewStatus",
            "drivingLicenseMainPage", "drivingLicenseSecondPage", "failReason", "ownerName", "showAlert"};
    private static final String[] PACKET = {"packetCode", "createTime", "giveOutScope", "createUserCode", "packetName",
            "packetMoney", "packetDes", "effectiveStartTime", "effectiveEndTime", "isDelete", "packetStatus", "remark",
            "relationCode", "sendChannel", "isUsed"};
    private static final String[] MESSAGE = {"messageTitle", "messageContent", "createTime", "messageType", "jumpUrl", "jumpCode"};
    private static final String[] ROAD = {"createTime", "id", "roadContent", "roadContentHtml", "roadName", "roadStatus", "roadUpdateTime"};
    private static final String[] BANNER = {"imageUrl", "jumpUrl"};

    /** A refusal: answered with returnCode 1 and the tip, or (car requests) as ReturnStateVO state 1 with the tip. */
    private static final class Refused extends RuntimeException {
        final boolean asState;

        Refused(String tip, boolean asState) {
            super(tip, null, false, false);
            this.asState = asState;
        }
    }

    private static void refuseIf(boolean refused, String tip) {
        if (refused) {
            throw new Refused(tip, false);
        }
    }

    private static void refuseStateIf(boolean refused, String tip) {
        if (refused) {
            throw new Refused(tip, true);
        }
    }

    private final SecureRandom random = new SecureRandom();
    private final JSONObject state;
    /** Files of the image server by path: uploads, seed images and the update package. */
    private final Map<String, byte[]> files = new HashMap<String, byte[]>();

    BackendRules(InputStream seed) {
        try (InputStream in = seed) {
            state = JSON.parseObject(new String(in.readAllBytes(), StandardCharsets.UTF_8), Feature.OrderedField);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        resolveTimes(state, now());
        state.remove("_about");
        for (String list : new String[]{"devices", "suggestions", "trades", "uploads"}) {
            state.putIfAbsent(list, new JSONArray());
        }
        state.put("smsCodes", new JSONObject(true));
        state.put("nextId", 1001);
        for (JSONObject road : list("roads")) {
            road.putIfAbsent("roadContentHtml", "<p>" + escape(road.getString("roadContent")) + "</p>");
        }
        for (JSONObject image : list("images")) {
            // Each seeded image is a generated one-colour PNG of the seeded size and colour, not a
            // stored picture.
            files.put(image.getString("path"), png(image.getIntValue("width"), image.getIntValue("height"),
                    Integer.parseInt(image.getString("color"), 16)));
        }
        JSONObject version = state.getJSONObject("version");
        // The update package: some bytes naming the version.
        files.put(URI.create(version.getString("downloadPath")).getPath().substring(1),
                ("update package " + version.getString("version")).getBytes(StandardCharsets.UTF_8));
    }

    JSONObject state() {
        return state;
    }

    String smsCode(String mobile) {
        JSONObject sms = state.getJSONObject("smsCodes").getJSONObject(mobile);
        return sms != null && sms.getLongValue("expireTime") > now() ? sms.getString("code") : null;
    }

    // ------------------------------------------------------------------ backend (/app/*.do)

    BackendStandIn.Reply backend(String name, Map<String, String> f) {
        try {
            switch (name) {
                case "sendLoginSms.do":
                case "sendRegisterSms.do":
                    return sendSms(f);
                case "login.do":
                    return login(f);
                case "register.do":
                    return register(f);
                case "registDevice.do":
                    return registDevice(f);
                case "getBanner.do":
                    return ok(obj("dataList", project(list("banners"), BANNER)));
                case "getAppVersion.do":
                    return ok(version(f));
                case "hideCarState.do":
                    return hideCarState(f);
                default:
                    break;
            }
            JSONObject user = userByToken(f);
            switch (name) {
                case "addCar.do":
                    return ok(addCar(signedIn(user), f));
                case "getCarList.do":
                    return ok(obj("carList", page(project(carsOf(signedIn(user)), CAR), f, "pageNo")));
                case "getCarState.do":
                    List<JSONObject> cars = carsOf(signedIn(user));
                    return ok(cars.isEmpty() ? null : pick(cars.get(0), CAR));
                case "changeCarState.do":
                    return ok(changeCarState(signedIn(user), f));
                case "unWrapCar.do":
                    return ok(unWrapCar(signedIn(user), f));
                case "getBillList.do":
                    return ok(billList(signedIn(user), f));
                case "getBillDetial.do":
                    return ok(billDetail(billOf(signedIn(user), f.get("billCode")), now()));
                case "getNoPayBill.do":
                    return ok(noPayBill(signedIn(user)));
                case "billPayByWechat.do":
                    return ok(pay(signedIn(user), f, true));
                case "billPayByAlipay.do":
                    return ok(pay(signedIn(user), f, false));
                case "getRedBagList.do":
                    List<JSONObject> packets = owned("packets", signedIn(user));
                    return ok(obj("redPacketList", page(project(newestFirst(packets, "createTime"), PACKET), f, "pageNo")));
                case "getNotificationList.do":
                    List<JSONObject> messages = owned("messages", signedIn(user));
                    return ok(obj("notificationList", page(project(newestFirst(messages, "createTime"), MESSAGE), f, "pageNo")));
                case "postSuggestion.do":
                    return ok(postSuggestion(signedIn(user), f));
                default:
                    return null;
            }
        } catch (Refused r) {
            return r.asState ? ok(returnState(1, r.getMessage(), 1)) : envelope(1, r.getMessage(), null);
        }
    }

    private BackendStandIn.Reply sendSms(Map<String, String> f) {
        String mobile = text(f, "mobile");
        refuseIf(!mobile.matches("1\\d{10}"), "请输入正确的手机号码");
        String code = String.format(Locale.ROOT, "%06d", random.nextInt(1000000));
        state.getJSONObject("smsCodes").put(mobile, obj("code", code, "expireTime", now() + SMS_VALIDITY));
        // The code is only printed here, so no text message reaches the phone. smsCode() is the
        // way to read it back.
        System.out.println("[SMS] " + mobile + ": " + code);
        return ok(null);
    }

    /** Accepts the number's current code once; refuses a wrong or expired one. */
    private void useSmsCode(String mobile, String code) {
        String current = smsCode(mobile);
        refuseIf(current == null || !current.equals(code), "验证码错误或已失效");
        state.getJSONObject("smsCodes").remove(mobile);
    }

    private BackendStandIn.Reply login(Map<String, String> f) {
        String mobile = text(f, "mobile");
        JSONObject user = find("users", "mobile", mobile);
        refuseIf(user == null, "该手机号尚未注册，请先注册");
        useSmsCode(mobile, text(f, "smsCode"));
        user.put("token", hex(16));
        return ok(loginVO(user));
    }

    private BackendStandIn.Reply register(Map<String, String> f) {
        String mobile = text(f, "mobile");
        refuseIf(!mobile.matches("1\\d{10}"), "请输入正确的手机号码");
        refuseIf(find("users", "mobile", mobile) != null, "该手机号已注册，请直接登录");
        useSmsCode(mobile, text(f, "smsCode"));
        JSONObject user = obj("userCode", nextId("U"), "mobile", mobile, "token", hex(16), "phoneType", text(f, "phoneType"),
                "firstCarBound", false, "createTime", now());
        list("users").add(user);
        return ok(loginVO(user));
    }

    private static JSONObject loginVO(JSONObject user) {
        return pick(user, new String[]{"userCode", "token", "mobile"});
    }

    private BackendStandIn.Reply registDevice(Map<String, String> f) {
        JSONObject user = find("users", "userCode", text(f, "userCode"));
        refuseIf(user == null, "用户不存在");
        String deviceId = text(f, "deviceID");
        refuseIf(deviceId.isEmpty(), "设备号不能为空");
        state.getJSONArray("devices").removeIf(d -> deviceId.equals(((JSONObject) d).getString("deviceID")));
        list("devices").add(obj("deviceID", deviceId, "userCode", user.getString("userCode"), "phoneType", text(f, "phoneType"),
                "createTime", now()));
        return ok(null);
    }

    private JSONObject version(Map<String, String> f) {
        JSONObject seed = state.getJSONObject("version");
        JSONObject version = pick(seed, new String[]{"version", "title", "description", "updateType", "downloadPath"});
        version.put("isUpdate", compareVersions(seed.getString("version"), text(f, "version")) > 0 ? 1 : 0);
        return version;
    }

    /** Compares dotted version names part by part as numbers ("1.10.0" is newer than "1.9"). */
    private static int compareVersions(String a, String b) {
        String[] x = a.split("\\.");
        String[] y = b.split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            int d = Integer.compare(i < x.length ? leadingNumber(x[i]) : 0, i < y.length ? leadingNumber(y[i]) : 0);
            if (d != 0) {
                return d;
            }
        }
        return 0;
    }

    private static int leadingNumber(String part) {
        String digits = part.trim().replaceFirst("\\D.*", "");
        return digits.isEmpty() ? 0 : Integer.parseInt(digits);
    }

    // ------------------------------------------------------------------ cars

    /** The app sends hideCarState.do with the car code only (no token), so the car is found by code. */
    private BackendStandIn.Reply hideCarState(Map<String, String> f) {
        JSONObject car = find("cars", "vehicleCode", text(f, "carCode"));
        JSONObject user = userByToken(f);
        refuseIf(car == null || (user != null && !user.getString("userCode").equals(car.getString("userCode"))),
                "车辆不存在");
        car.put("showAlert", 0);
        return ok(null);
    }

    private JSONObject addCar(JSONObject user, Map<String, String> f) {
        String userCode = user.getString("userCode");
        String carCode = text(f, "carCode");
        String plate = text(f, "carPlate").trim().toUpperCase(Locale.ROOT);
        String name = text(f, "name").trim();
        JSONObject car = carCode.isEmpty() ? null : carOf(user, carCode);
        refuseStateIf(!carCode.isEmpty() && car == null, "车辆不存在");
        // A province plate, or an armed police plate from the keyboard's WJ key (WJ12345).
        refuseStateIf(!plate.matches("WJ[A-Z0-9]{5,6}")
                && ((plate.length() != 7 && plate.length() != 8) || PROVINCES.indexOf(plate.charAt(0)) < 0),
                "车牌号格式不正确");
        refuseStateIf(name.isEmpty(), "请填写车主姓名");
        for (JSONObject other : list("cars")) {
            refuseStateIf(other != car && plate.equals(other.getString("plateNumber")),
                    userCode.equals(other.getString("userCode")) ? "您已绑定该车辆" : "该车辆已被其他用户绑定");
        }
        boolean first = car == null && !user.getBooleanValue("firstCarBound");
        if (car == null) {
            car = obj("vehicleCode", nextId("C"), "userCode", userCode, "createTime", now());
            list("cars").add(car);
        }
        car.putAll(obj("plateNumber", plate, "ownerName", name, "drivingLicenseMainPage", text(f, "licenceFirstUrl"),
                "drivingLicenseSecondPage", text(f, "licenceSecondUrl")));
        // Review against the vehicle registry: unknown plate 0 (pending), owner matches 1, another owner 2.
        JSONObject registered = find("registry", "plateNumber", plate);
        int review = registered == null ? 0 : name.equals(registered.getString("ownerName")) ? 1 : 2;
        String failReason = review == 2 ? "车主姓名与行驶证登记信息不符" : "";
        car.putAll(obj("reviewStatus", review, "failReason", failReason, "showAlert", 1, "userStatus", 0));
        if (review == 1) {
            addMessage(userCode, 3, "车辆审核通过", "您的车辆" + plate + "已通过审核，通行账单将自动同步。", null, null);
        } else if (review == 2) {
            addMessage(userCode, 3, "车辆审核未通过", "您的车辆" + plate + "未通过审核：" + failReason + "。", null, null);
        }
        if (first) {
            user.put("firstCarBound", true);
            grantNewUserPacket(userCode);
        }
        return returnState(0, "", first ? 0 : 1);
    }

    private void grantNewUserPacket(String userCode) {
        JSONObject template = state.getJSONObject("newUserPacket");
        JSONObject packet = pick(template, PACKET);
        long now = now();
        packet.putAll(obj("relationCode", nextId("R"), "userCode", userCode, "createTime", now, "effectiveStartTime", now,
                "effectiveEndTime", now + template.getIntValue("validDays") * DAY, "isUsed", 0, "isDelete", 0));
        list("packets").add(packet);
        addMessage(userCode, 0, "获得" + packet.getString("packetName"),
                "恭喜您获得" + money(packet, "packetMoney") + "元" + packet.getString("packetName") + "，缴纳通行费时可直接抵扣。",
                null, null);
    }

    private JSONObject changeCarState(JSONObject user, Map<String, String> f) {
        JSONObject car = carOf(user, text(f, "carCode"));
        String wanted = text(f, "state");
        refuseStateIf(car == null, "车辆不存在");
        refuseStateIf(car.getIntValue("reviewStatus") != 1, "车辆未通过审核，无法修改使用状态");
        refuseStateIf(!wanted.equals("0") && !wanted.equals("1"), "车辆状态有误");
        car.put("userStatus", Integer.parseInt(wanted));
        return returnState(0, "", 1);
    }

    private JSONObject unWrapCar(JSONObject user, Map<String, String> f) {
        JSONObject car = carOf(user, text(f, "carCode"));
        refuseStateIf(car == null, "车辆不存在");
        list("cars").remove(car);
        return returnState(0, "", 1);
    }

    private static JSONObject returnState(int state, String tip, int isFirst) {
        return obj("state", state, "tip", tip, "isFirst", isFirst);
    }

    /** The user's cars, most recently added first. */
    private List<JSONObject> carsOf(JSONObject user) {
        return newestFirst(owned("cars", user), "createTime");
    }

    private JSONObject carOf(JSONObject user, String carCode) {
        JSONObject car = find("cars", "vehicleCode", carCode);
        return car != null && user.getString("userCode").equals(car.getString("userCode")) ? car : null;
    }

    // ------------------------------------------------------------------ bills and payment

    /** The passages of the user's approved plates, newest first. */
    private List<JSONObject> billsOf(JSONObject user) {
        List<String> plates = owned("cars", user).stream().filter(car -> car.getIntValue("reviewStatus") == 1)
                .map(car -> car.getString("plateNumber")).collect(Collectors.toList());
        return newestFirst(list("bills").stream().filter(bill -> plates.contains(bill.getString("carNumber")))
                .collect(Collectors.toList()), "chargeTime");
    }

    private JSONObject billOf(JSONObject user, String billCode) {
        return billsOf(user).stream().filter(bill -> bill.getString("billSerialCode").equals(billCode)).findFirst()
                .orElseThrow(() -> new Refused("账单不存在", false));
    }

    private JSONObject billList(JSONObject user, Map<String, String> f) {
        int type = number(f, "type", 0);
        List<JSONObject> items = new ArrayList<JSONObject>();
        for (JSONObject bill : billsOf(user)) {
            int paid = bill.getIntValue("hasPay");
            if (type == 0 || (type == 1 && paid == 0) || (type == 2 && paid == 1)) {
                JSONObject item = pick(bill, new String[]{"billSerialCode", "carNumber", "chargeTime", "hasPay", "roadName",
                        "stationName"});
                item.put("chargeAmount", money(bill, "chargeAmount").toPlainString());
                items.add(item);
            }
        }
        return obj("billList", page(items, f, "pageNo"));
    }

    private JSONObject noPayBill(JSONObject user) {
        List<JSONObject> bills = billsOf(user);
        for (int i = bills.size() - 1; i >= 0; i--) {
            if (bills.get(i).getIntValue("hasPay") == 0) {
                return billDetail(bills.get(i), now());
            }
        }
        return null;
    }

    private JSONObject billDetail(JSONObject bill, long now) {
        JSONObject vo = pick(bill, new String[]{"billSerialCode", "paySerialCode", "carNumber", "chargeTime", "hasPay",
                "payTime", "payWay", "stationName"});
        vo.put("chargeAmount", money(bill, "chargeAmount"));
        vo.put("interestAmount", interest(bill, now));
        vo.put("reducePay", money(bill, "reducePay"));
        vo.put("rodeName", bill.getString("roadName"));
        vo.put("remainTime", bill.getIntValue("hasPay") == 1 ? 0 : payDeadline(bill) - now);
        return vo;
    }

    private long payDeadline(JSONObject bill) {
        return bill.getLongValue("chargeTime") + state.getJSONObject("lateFee").getIntValue("payWindowDays") * DAY;
    }

    /** Paid: the interest that was paid. Unpaid: a daily rate on the charge for every day begun after the window. */
    private BigDecimal interest(JSONObject bill, long now) {
        if (bill.getIntValue("hasPay") == 1) {
            return money(bill, "interestAmount");
        }
        long over = now - payDeadline(bill);
        if (over < 0) {
            return BigDecimal.ZERO.setScale(2);
        }
        BigDecimal rate = state.getJSONObject("lateFee").getBigDecimal("dailyRate");
        return money(bill, "chargeAmount").multiply(rate).multiply(BigDecimal.valueOf(over / DAY + 1))
                .setScale(2, RoundingMode.HALF_UP);
    }

    private JSONObject pay(JSONObject user, Map<String, String> f, boolean wechat) {
        JSONObject bill = billOf(user, text(f, "billCode"));
        refuseIf(bill.getIntValue("hasPay") != 0, "该账单已支付");
        long now = now();
        BigDecimal charge = money(bill, "chargeAmount");
        BigDecimal reduce = BigDecimal.ZERO.setScale(2);
        String bag = text(f, "redBagCode");
        if (!bag.isEmpty()) {
            JSONObject packet = find("packets", "relationCode", bag);
            refuseIf(packet == null || !user.getString("userCode").equals(packet.getString("userCode")), "红包不存在");
            refuseIf(packet.getIntValue("isUsed") != 0, "该红包已使用");
            refuseIf(packet.getLongValue("effectiveStartTime") > now || packet.getLongValue("effectiveEndTime") <= now,
                    "红包不在有效期内");
            reduce = money(packet, "packetMoney");
            refuseIf(reduce.compareTo(charge) >= 0, "红包金额须小于通行费");
        }
        BigDecimal due = charge.subtract(reduce).add(interest(bill, now));
        BigDecimal sent;
        try {
            sent = new BigDecimal(text(f, "tradeAmount").trim());
        } catch (NumberFormatException e) {
            throw new Refused("支付金额有误", false);
        }
        refuseIf(sent.compareTo(due) != 0, "支付金额有误，应付" + due.toPlainString() + "元");
        JSONObject trade = obj("tradeNo", String.format(Locale.ROOT, "%tY%<tm%<td%<tH%<tM%<tS", now) + nextId(""),
                "userCode", user.getString("userCode"), "billCode", bill.getString("billSerialCode"), "amount", due,
                "redBagCode", bag, "payWay", wechat ? 2 : 3, "subject", text(f, "subject"), "status", "待支付", "createTime", now);
        list("trades").add(trade);
        return wechat ? wechatOrder(trade, now) : alipayOrder(trade, f);
    }

    private JSONObject wechatOrder(JSONObject trade, long now) {
        JSONObject pay = state.getJSONObject("pay");
        // The prepayid is made up from random hex and the trade number and is never registered
        // with WeChat Pay, which issues real prepay ids from its own order call.
        JSONObject vo = obj("appid", pay.getString("wechatAppId"), "partnerid", pay.getString("wechatPartnerId"),
                "prepayid", "wx" + hex(14) + trade.getString("tradeNo"), "noncestr", hex(16), "timestamp", String.valueOf(now / 1000));
        String signed = "appid=" + vo.getString("appid") + "&noncestr=" + vo.getString("noncestr") + "&package=Sign=WXPay"
                + "&partnerid=" + vo.getString("partnerid") + "&prepayid=" + vo.getString("prepayid")
                + "&timestamp=" + vo.getString("timestamp") + "&key=" + pay.getString("wechatKey");
        vo.put("sign", md5(signed).toUpperCase(Locale.ROOT));
        trade.put("prepayid", vo.getString("prepayid"));
        return vo;
    }

    private JSONObject alipayOrder(JSONObject trade, Map<String, String> f) {
        JSONObject pay = state.getJSONObject("pay");
        String order = "partner=\"" + pay.getString("alipayPartner") + "\"&seller_id=\"" + pay.getString("alipaySeller")
                + "\"&out_trade_no=\"" + trade.getString("tradeNo") + "\"&subject=\"" + text(f, "subject")
                + "\"&total_fee=\"" + trade.getBigDecimal("amount").toPlainString() + "\"&service=\"" + text(f, "service")
                + "\"&payment_type=\"1\"&_input_charset=\"utf-8\"";
        return obj("alipaySign", order + "&sign=\"" + md5(order + pay.getString("alipayKey")) + "\"&sign_type=\"MD5\"");
    }

    // ------------------------------------------------------------------ messages, feedback

    private void addMessage(String userCode, int type, String title, String content, String jumpUrl, String jumpCode) {
        list("messages").add(obj("userCode", userCode, "messageType", type, "messageTitle", title, "messageContent", content,
                "jumpUrl", jumpUrl, "jumpCode", jumpCode, "createTime", now()));
    }

    private Object postSuggestion(JSONObject user, Map<String, String> f) {
        String content = text(f, "content").trim();
        refuseIf(content.isEmpty(), "请填写反馈内容");
        list("suggestions").add(obj("userCode", user.getString("userCode"), "content", content, "qq", text(f, "qq"),
                "createTime", now()));
        return null;
    }

    // ------------------------------------------------------------------ other servers

    /** The upload server: keeps Files0, Files1 (in that order) under new paths of the image server. */
    BackendStandIn.Reply upload(Map<String, String> f, List<BackendStandIn.Part> parts) {
        if (parts.isEmpty()) {
            return envelope(1, "请选择要上传的文件", null);
        }
        List<BackendStandIn.Part> sorted = new ArrayList<BackendStandIn.Part>(parts);
        sorted.sort(Comparator.comparing(BackendStandIn.Part::name));
        String folder = text(f, "pathType").replaceAll("[^0-9A-Za-z]", "");
        StringBuilder urls = new StringBuilder();
        for (BackendStandIn.Part part : sorted) {
            String fileName = part.fileName();
            int dot = fileName.lastIndexOf('.');
            String path = "upload/" + (folder.isEmpty() ? "0" : folder) + "/" + nextId("F")
                    + (dot >= 0 ? fileName.substring(dot).toLowerCase(Locale.ROOT) : ".jpg");
            files.put(path, part.bytes());
            list("uploads").add(obj("path", path, "field", part.name(), "fileName", fileName, "size", part.bytes().length,
                    "createTime", now()));
            urls.append(urls.length() == 0 ? "" : ",").append(path);
        }
        return ok(obj("url", urls.toString()));
    }

    /** The image server. */
    BackendStandIn.Reply file(String path) {
        byte[] bytes = files.get(path);
        if (bytes == null) {
            return null;
        }
        String type = URLConnection.guessContentTypeFromName(path);
        return new BackendStandIn.Reply(200, type != null ? type : "application/octet-stream", bytes);
    }

    /** The pages that banners and messages link to: /page/<id>.html. */
    BackendStandIn.Reply page(String name) {
        JSONObject page = find("pages", "id", name.replaceFirst("\\.html$", ""));
        if (page == null) {
            return null;
        }
        String title = escape(page.getString("title"));
        String html = "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + title + "</title></head><body><h1>"
                + title + "</h1><p>" + escape(page.getString("content")) + "</p></body></html>";
        return new BackendStandIn.Reply(200, "text/html; charset=utf-8", html.getBytes(StandardCharsets.UTF_8));
    }

    /** The road-news server: its rows bare, newest first. */
    BackendStandIn.Reply roadNews(Map<String, String> f) {
        List<JSONObject> rows = project(newestFirst(list("roads"), "roadUpdateTime"), ROAD);
        JSONObject answer = obj("rows", page(rows, f, "pageNum"), "total", rows.size());
        return BackendStandIn.Reply.json(JSON.toJSONString(answer, SerializerFeature.DisableCircularReferenceDetect));
    }

    // ------------------------------------------------------------------ helpers

    private static long now() {
        return System.currentTimeMillis();
    }

    private static BackendStandIn.Reply ok(Object body) {
        return envelope(0, "", body);
    }

    private static BackendStandIn.Reply envelope(int code, String tip, Object body) {
        JSONObject answer = obj("returnCode", code, "returnTip", tip, "body", body);
        return BackendStandIn.Reply.json(JSON.toJSONString(answer, SerializerFeature.WriteMapNullValue,
                SerializerFeature.DisableCircularReferenceDetect));
    }

    private JSONObject userByToken(Map<String, String> f) {
        String token = text(f, "token");
        JSONObject user = token.isEmpty() ? null : find("users", "token", token);
        String userCode = text(f, "userCode");
        return user != null && (userCode.isEmpty() || userCode.equals(user.getString("userCode"))) ? user : null;
    }

    private static JSONObject signedIn(JSONObject user) {
        refuseIf(user == null, "请先登录");
        return user;
    }

    @SuppressWarnings("unchecked")
    private List<JSONObject> list(String name) {
        return (List<JSONObject>) (List<?>) state.getJSONArray(name);
    }

    private JSONObject find(String list, String key, String value) {
        return list(list).stream().filter(o -> value != null && value.equals(o.getString(key))).findFirst().orElse(null);
    }

    /** The entries of that list that belong to the user. */
    private List<JSONObject> owned(String list, JSONObject user) {
        return list(list).stream().filter(o -> user.getString("userCode").equals(o.getString("userCode")))
                .collect(Collectors.toList());
    }

    private static List<JSONObject> newestFirst(List<JSONObject> items, String timeKey) {
        return items.stream().sorted(Comparator.comparingLong((JSONObject o) -> o.getLongValue(timeKey)).reversed())
                .collect(Collectors.toList());
    }

    /** One page: page number (from 0) in field pageKey, size in pageSize (default 10). */
    private static List<JSONObject> page(List<JSONObject> items, Map<String, String> f, String pageKey) {
        long size = Math.max(number(f, "pageSize", 10), 0);
        long from = Math.max(number(f, pageKey, 0), 0) * size;
        return from >= items.size() ? new ArrayList<JSONObject>()
                : new ArrayList<JSONObject>(items.subList((int) from, (int) Math.min(items.size(), from + size)));
    }

    private static int number(Map<String, String> f, String key, int fallback) {
        String value = text(f, key).trim();
        try {
            return value.isEmpty() ? fallback : Integer.parseInt(value);
        } catch (NumberFormatException e) {
            throw new Refused("参数有误：" + key, false);
        }
    }

    private static String text(Map<String, String> f, String key) {
        String value = f.get(key);
        return value == null ? "" : value;
    }

    /** A copy holding only the given fields (those present). */
    private static JSONObject pick(JSONObject source, String[] fields) {
        JSONObject copy = new JSONObject(true);
        for (String field : fields) {
            if (source.containsKey(field)) {
                copy.put(field, source.get(field));
            }
        }
        return copy;
    }

    private static List<JSONObject> project(List<JSONObject> items, String[] fields) {
        return items.stream().map(item -> pick(item, fields)).collect(Collectors.toList());
    }

    /** An ordered JSONObject of the given key, value pairs. */
    private static JSONObject obj(Object... keyValues) {
        JSONObject o = new JSONObject(true);
        for (int i = 0; i < keyValues.length; i += 2) {
            o.put((String) keyValues[i], keyValues[i + 1]);
        }
        return o;
    }

    private static BigDecimal money(JSONObject o, String key) {
        BigDecimal value = o.getBigDecimal(key);
        return (value == null ? BigDecimal.ZERO : value).setScale(2, RoundingMode.HALF_UP);
    }

    private String nextId(String prefix) {
        int n = state.getIntValue("nextId");
        state.put("nextId", n + 1);
        return prefix + n;
    }

    /** Random hex text of that many bytes (tokens, nonces). */
    private String hex(int bytes) {
        byte[] b = new byte[bytes];
        random.nextBytes(b);
        return HexFormat.of().formatHex(b);
    }

    private static String md5(String text) {
        try {
            return HexFormat.of().formatHex(MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8)));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String escape(String text) {
        return text == null ? "" : text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    /** Turns every "<name>MinutesAgo" / "<name>DaysAgo" key into "<name>" in epoch ms before now. */
    private static void resolveTimes(Object node, long now) {
        if (node instanceof JSONObject) {
            JSONObject o = (JSONObject) node;
            for (String key : new ArrayList<String>(o.keySet())) {
                long unit = key.endsWith("MinutesAgo") ? MINUTE : key.endsWith("DaysAgo") ? DAY : 0;
                if (unit != 0) {
                    String name = key.substring(0, key.length() - (unit == MINUTE ? "MinutesAgo" : "DaysAgo").length());
                    o.put(name, now - o.getLongValue(key) * unit);
                    o.remove(key);
                } else {
                    resolveTimes(o.get(key), now);
                }
            }
        } else if (node instanceof JSONArray) {
            for (Object item : (JSONArray) node) {
                resolveTimes(item, now);
            }
        }
    }

    /** A PNG of one colour with a lighter band across the middle (banner and licence images). */
    private static byte[] png(int width, int height, int rgb) {
        ByteArrayOutputStream raw = new ByteArrayOutputStream();
        for (int y = 0; y < height; y++) {
            raw.write(0); // filter type: none
            boolean band = y > height / 3 && y < height * 2 / 3;
            for (int x = 0; x < width; x++) {
                for (int shift = 16; shift >= 0; shift -= 8) {
                    int c = (rgb >> shift) & 0xff;
                    raw.write(band ? c + (255 - c) / 3 : c);
                }
            }
        }
        try {
            ByteArrayOutputStream zipped = new ByteArrayOutputStream();
            try (DeflaterOutputStream out = new DeflaterOutputStream(zipped)) {
                out.write(raw.toByteArray());
            }
            ByteArrayOutputStream png = new ByteArrayOutputStream();
            png.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'});
            pngChunk(png, "IHDR", ByteBuffer.allocate(13).putInt(width).putInt(height).put((byte) 8).put((byte) 2)
                    .put((byte) 0).put((byte) 0).put((byte) 0).array());
            pngChunk(png, "IDAT", zipped.toByteArray());
            pngChunk(png, "IEND", new byte[0]);
            return png.toByteArray();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    private static void pngChunk(ByteArrayOutputStream out, String type, byte[] data) throws IOException {
        byte[] name = type.getBytes(StandardCharsets.ISO_8859_1);
        CRC32 crc = new CRC32();
        crc.update(name);
        crc.update(data);
        out.write(ByteBuffer.allocate(4).putInt(data.length).array());
        out.write(name);
        out.write(data);
        out.write(ByteBuffer.allocate(4).putInt((int) crc.getValue()).array());
    }
}
