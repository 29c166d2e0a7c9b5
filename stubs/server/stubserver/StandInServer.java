// A plain stand-in for the app's server (a game's server): NOT the real server and not rebuilt
// from it. It answers, on 127.0.0.1 only, the endpoints the app calls (http/Api.java, the PHP chat
// scripts, image files, the Qiniu upload) in the HttpResult envelope, keeping all state in memory.
// Fixed data (machines, channels, banners, bulletins, datadicts, coin packages, areas, defaults)
// comes from data.json beside this class. The app reaches it through the system properties
// api.baseUrl=http://127.0.0.1:18080/zhuawawa/, php.baseUrl, app.imageBaseUrl and chat.imageBaseUrl
// =http://127.0.0.1:18080/, qiniu.upload.url=http://127.0.0.1:18080/qiniu/ (set in pom.xml).
// Port: system property standin.port (default 18080). Start alone: see main().
//
// State rules: an SMS code is 6 random digits per request (printed, and kept per phone); a login
// with it creates the member on first use and a platform-portal-sid session. Lists page by pageNo /
// pageSize (totalPages = ceil(count / pageSize)), newest first. exchangeDoll spends balance minus
// sendamount; exchangeDiamonds turns dolls back into coins; dollSendRemark ships dolls to an own
// address, charging expressFee while fewer than freeCount non-搭邮 dolls ship. Rewards (new user,
// WeChat, invitation) are paid once. Pay orders are answered but never paid, so nothing credits a
// recharge. Every balance change adds an account-detail row. An uploaded picture is served back at
// the name its upload answers; other image paths answer a placeholder. Business errors answer
// errorCode "1001", a missing session "401", an unknown path HTTP 404 with "404".
package stubserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.*;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class StandInServer {
    private static final int SERVICE_ID = 2; // the chat's service side, as the app sends it
    private static StandInServer instance;

    private final Gson gson = new GsonBuilder().disableHtmlEscaping().create();
    private final Random random = new Random();
    private final String base;
    private final byte[] placeholder;
    private JsonObject data;
    private int nextUserId, nextId;
    private final Map<String, Member> members = new HashMap<>(); // by account (phone or third-party id)
    private final Map<String, Member> sessions = new HashMap<>();
    private final Map<String, String> smsCodes = new HashMap<>();
    private final List<Doll> dolls = new ArrayList<>();
    private final List<Rec> records = new ArrayList<>();
    private final List<Detail> details = new ArrayList<>();
    private final List<Order> orders = new ArrayList<>();
    private final List<Addr> addresses = new ArrayList<>();
    private final List<Chat> chats = new ArrayList<>();
    private final List<String> requests = new ArrayList<>();
    private final Map<String, Deque<String[]>> failures = new HashMap<>();
    private final Map<String, byte[]> uploads = new HashMap<>(); // by the name the upload answers

    static final class Member {
        Integer userId; float balance, sendamount; String userName, headImage, msg = "", deviceNo = ""; int msgtime;
        transient String phone, identity; transient int bindCode, invitationCount, sumInvite; transient boolean wechat, award;
    }
    static final class Doll { int id, diamonds; String machineName, machineImage; transient Member owner; }
    static final class Rec { String machineName, createTime, userName; boolean success; transient Member owner; transient int machineId; }
    static final class Detail { String remark, amount, createTime; transient Member owner; }
    static final class Order { String dollName, createTime, status = "待发货"; transient String remark; transient Member owner; }
    static final class Addr {
        int id, province, city, district; boolean isDefault; transient Member owner;
        String consigneeName, contactNO, provinceName, cityName, districtName, address, fullAddress;
    }
    static final class Chat { int id, sendmemberid, recvmemberid; String msgtime, mdfTime, msg; transient int member; }
    static final class Fail extends RuntimeException {
        final String code;
        Fail(String code, String msg) { super(msg); this.code = code; }
    }

    private StandInServer(int port) throws IOException {
        base = "http://127.0.0.1:" + port + "/";
        Path art = Path.of("src/main/res/mipmap/logonew512512.png");
        placeholder = Files.exists(art) ? Files.readAllBytes(art) : Base64.getDecoder().decode(
                "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAIAAACQd1PeAAAADElEQVR4nGNgYPgPAAEDAQAIicLsAAAAAElFTkSuQmCC");
        reset();
        HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.createContext("/", this::handle);
        http.start();
    }

    public static synchronized StandInServer get() {
        if (instance == null) {
            try {
                instance = new StandInServer(Integer.getInteger("standin.port", 18080));
            } catch (IOException e) {
                throw new IllegalStateException("stand-in server could not start", e);
            }
        }
        return instance;
    }

    public static void main(String[] args) {
        get();
        ClawMachine.get();
        System.out.println("Stand-in server listening on " + get().base + " (API under " + get().base + "zhuawawa/)"
                + ", claw machine on 127.0.0.1:" + Integer.getInteger("netty.port", 18090));
    }

    // ---- for tests (what a real server's admin could do) ----

    public synchronized void reset() {
        try (InputStream in = StandInServer.class.getResourceAsStream("data.json")) {
            String text = new String(in.readAllBytes(), StandardCharsets.UTF_8).replace("${base}", base);
            data = gson.fromJson(text, JsonObject.class);
        } catch (IOException | NullPointerException e) {
            throw new IllegalStateException("stubserver/data.json is not on the class path", e);
        }
        nextUserId = 700001;
        nextId = 1;
        for (Collection<?> c : List.of(members.keySet(), sessions.keySet(), smsCodes.keySet(), dolls, records,
                details, orders, addresses, chats, requests, failures.keySet(), uploads.keySet())) c.clear();
    }

    /** Every request seen, as "METHOD /path?query", path and query URL-decoded. */
    public synchronized List<String> requests() { return new ArrayList<>(requests); }

    /** The last SMS code "sent" to that phone, or null. */
    public synchronized String smsCode(String phone) { return smsCodes.get(phone); }

    /** The next request to path (e.g. "ums/login", "/zhuawawa/ums/login", "getMysqlData.php") answers this errorCtx. */
    public synchronized void failNext(String path, String errorCode, String errorMsg) {
        failures.computeIfAbsent(key(path), k -> new ArrayDeque<>()).add(new String[]{errorCode, errorMsg});
    }

    public synchronized void setBalance(String account, float balance, float sendamount) {
        Member m = member(account);
        m.balance = balance;
        m.sendamount = sendamount;
    }

    /** Adds a doll won on that machine (and its catch record) to the member of that account. */
    public synchronized void giveDoll(String account, int machineId) { win(member(account), machine(machineId)); }

    /** A service reply to the member, unread (empty mdfTime). */
    public synchronized void addChatReply(int memberId, String msg) { chat(SERVICE_ID, memberId, msg, ""); }

    /** A system message shown once on the play screen (msgtime set until updateMsgTime). */
    public synchronized void setMessage(String account, String msg) {
        Member m = member(account);
        m.msg = msg;
        m.msgtime = (int) (System.currentTimeMillis() / 1000);
    }

    // ---- HTTP ----

    private synchronized void handle(HttpExchange ex) throws IOException {
        String method = ex.getRequestMethod(), raw = ex.getRequestURI().getRawQuery();
        String path = dec(ex.getRequestURI().getRawPath()), p = key(path);
        byte[] body = ex.getRequestBody().readAllBytes(), out;
        requests.add(method + " " + path + (raw == null ? "" : "?" + dec(raw)));
        Map<String, String> q = new HashMap<>();
        String form = "application/x-www-form-urlencoded".equals(ex.getRequestHeaders().getFirst("Content-Type"))
                ? new String(body, StandardCharsets.UTF_8) : null;
        for (String s : new String[]{raw, form}) if (s != null) for (String kv : s.split("&")) {
            int i = kv.indexOf('=');
            q.put(dec(i < 0 ? kv : kv.substring(0, i)), i < 0 ? "" : dec(kv.substring(i + 1)));
        }
        int status = 200;
        String type = "application/json; charset=utf-8";
        Deque<String[]> queued = failures.get(p);
        if (queued != null && !queued.isEmpty()) {
            String[] f = queued.poll();
            out = envelope(null, f[0], f[1]);
        } else if (!path.startsWith("/zhuawawa/") && path.toLowerCase().matches(".*\\.(png|jpe?g|gif)")) {
            out = uploads.getOrDefault(p, placeholder);
            type = "image/png";
        } else if (p.startsWith("qiniu")) {
            // Unlike Qiniu's form upload, which rejects a request without a valid upload token and
            // answers the stored file's content hash as "hash", this branch never reads the token
            // part and answers a hash built from the shared nextId counter. When the form has no
            // "key" part, it names the file "chat/<n>.png" itself, so one request here advances
            // nextId twice.
            byte[] k = part(body, "key");
            String name = k != null ? new String(k, StandardCharsets.UTF_8) : "chat/" + nextId++ + ".png";
            JsonObject o = new JsonObject();
            o.addProperty("key", upload(name, part(body, "file")));
            o.addProperty("hash", "standin" + nextId++);
            out = o.toString().getBytes(StandardCharsets.UTF_8);
        } else {
            try {
                out = envelope(route(ex, method, p, q, body), null, null);
            } catch (Fail f) {
                if (f.code.equals("404")) status = 404;
                out = envelope(null, f.code, f.getMessage());
            } catch (RuntimeException e) {
                e.printStackTrace();
                status = 500;
                out = envelope(null, "500", "服务器异常");
            }
        }
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, out.length == 0 ? -1 : out.length);
        ex.getResponseBody().write(out);
        ex.close();
    }

    private byte[] envelope(Object result, String code, String msg) {
        JsonObject o = new JsonObject();
        o.addProperty("success", code == null);
        o.add("resultData", result instanceof JsonElement ? (JsonElement) result : gson.toJsonTree(result));
        if (code != null) {
            JsonObject e = new JsonObject();
            e.addProperty("errorCode", code);
            e.addProperty("errorMsg", msg);
            o.add("errorCtx", e);
        }
        return gson.toJson(o).getBytes(StandardCharsets.UTF_8);
    }

    private Object route(HttpExchange ex, String method, String p, Map<String, String> q, byte[] body) {
        Member u;
        if (p.startsWith("core/common/dd/datadicts/")) {
            JsonElement v = data.getAsJsonObject("datadicts").get(p.substring(25));
            if (v == null) throw new Fail("1001", "字典不存在");
            return Map.of("value", v.getAsString());
        }
        if (p.matches("front/machine/\\d+")) {
            JsonObject d = machine(Integer.parseInt(p.substring(14))).deepCopy();
            int id = d.get("machineId").getAsInt();
            d.addProperty("machineNo", "M" + id);
            d.addProperty("newFrontCameraUrl", "front" + id);
            d.addProperty("newSideCameraUrl", "side" + id);
            d.addProperty("frontCameraUrl", "front" + id);
            d.addProperty("newFrontStreamKeyFull", "");
            d.addProperty("newSideStreamKeyFull", "");
            d.addProperty("vcrurl", "");
            d.addProperty("onlookers", 0);
            JsonObject adjust = gson.fromJson("{\"up\":0,\"down\":0,\"left\":0,\"right\":0}", JsonObject.class);
            if (!d.has("frontCameraAdjustJson")) d.add("frontCameraAdjustJson", adjust); // data.json may set a machine's own
            if (!d.has("sideCameraAdjustJson")) d.add("sideCameraAdjustJson", adjust.deepCopy());
            return d;
        }
        switch (p) {
            case "core/common/sms/send": {
                String phone = q.getOrDefault("phoneNumber", "").trim();
                if (phone.isEmpty()) throw new Fail("1001", "请输入手机号");
                String code = String.format("%06d", random.nextInt(1_000_000));
                smsCodes.put(phone, code);
                System.out.println("SMS code for " + phone + ": " + code);
                return null;
            }
            case "ums/login": {
                String phone = q.getOrDefault("account", "").trim();
                if (phone.isEmpty() || !Objects.equals(smsCodes.get(phone), q.get("voucher")))
                    throw new Fail("1001", "验证码错误");
                u = member(phone);
                u.phone = phone;
                return login(ex, u);
            }
            case "third/login": {
                // WeChat's unionid is the account; other platforms send none, and their user id
                // within the platform stands for it
                String account = q.getOrDefault("account", ""), identity = q.getOrDefault("accountIdentity", "");
                if (account.isEmpty() && identity.isEmpty()) throw new Fail("1001", "登录失败");
                u = member(account.isEmpty() ? q.get("accountTypeEnum") + ":" + identity : account);
                u.identity = q.get("accountIdentity");
                if (!q.getOrDefault("accountName", "").isEmpty()) u.userName = q.get("accountName");
                if (!q.getOrDefault("accountIcon", "").isEmpty()) u.headImage = q.get("accountIcon");
                return login(ex, u);
            }
            case "third/hasBindMobile":
                return members.values().stream().anyMatch(x -> x.phone != null && Objects.equals(x.identity, q.get("accountIdentity")));
            case "third/bindMobile": {
                u = me(ex);
                String phone = q.getOrDefault("mobile", "").trim();
                if (phone.isEmpty() || !Objects.equals(smsCodes.get(phone), q.get("code"))) return false;
                u.phone = phone;
                members.putIfAbsent(phone, u);
                return true;
            }
            case "cms/advertisements/systemBulletin": return Map.of("voList", data.get("bulletins"));
            case "front/member/tabdot": return Map.of("value", q.getOrDefault("dotid", ""));
            case "core/adminAreas/all": return data.get("areas");
            case "front/memberAccount/payDetails": return Map.of("voList", data.get("payDetails"));
            case "front/machine": return null; // DELETE: leaves the onlookers
            case "front/machine/machineListBySetInMysqlFull":
            case "front/machine/machineListBySetInMysqlFullhkoppo":
            case "front/machine/machineSearchListFull":
            case "front/machine/machineSearchListFullpianyifeilingshi": {
                List<JsonElement> list = new ArrayList<>();
                String type = q.get("type"), word = q.getOrDefault("Key", "");
                for (JsonElement e : data.getAsJsonArray("machines")) {
                    JsonObject o = e.getAsJsonObject();
                    if (type != null ? o.getAsJsonArray("channels").contains(new JsonPrimitive(type))
                            : o.get("name").getAsString().contains(word)) list.add(o);
                }
                return page(list, q, 10);
            }
            case "front/memberDoll/successRecord": {
                int id = num(q.get("machineId"), 0);
                return page(records.stream().filter(r -> r.success && r.machineId == id).toList(), q, 10);
            }
            case "getMysqlData.php": {
                int id = num(q.get("memberid"), 0);
                return page(chats.stream().filter(c -> c.member == id).toList(), q, 20);
            }
            case "getMysqlDataOne.php": {
                int id = num(q.get("memberid"), 0);
                List<Chat> unread = chats.stream().filter(c -> c.member == id && c.sendmemberid == SERVICE_ID && c.mdfTime.isEmpty()).toList();
                JsonElement reply = gson.toJsonTree(page(unread, q, 20));
                unread.forEach(c -> c.mdfTime = now());
                return reply;
            }
            case "insMysqlData.php": {
                String msg = q.getOrDefault("msg", "");
                if (msg.isEmpty()) throw new Fail("1001", "消息不能为空");
                Chat c = chat(num(q.get("sendmemberid"), 0), num(q.get("recvmemberid"), SERVICE_ID), msg, now());
                return Map.of("totalPages", 1, "voList", List.of(c));
            }
        }
        final Member m = me(ex); // everything below needs a session
        switch (p) {
            case "front/member/personalCenter": return m;
            case "ums/logout":
                sessions.values().removeIf(x -> x == m);
                return null;
            case "front/member/updateMsgTime":
                m.msgtime = 0;
                return null;
            case "front/memberAccount/deleteMember":
                members.values().removeIf(x -> x == m);
                sessions.values().removeIf(x -> x == m);
                for (List<?> l : List.<List<?>>of(dolls, records, details, orders, addresses))
                    l.removeIf(x -> owner(x) == m);
                chats.removeIf(c -> c.member == m.userId);
                return null;
            case "core/pictures/qiniu/zhuawawa": return "standin-upload-token-" + nextId++;
            case "front/machine/updateMachinePicNG": {
                byte[] file = part(body, "file");
                if (file == null) throw new Fail("1001", "上传失败");
                return upload("chat/" + nextId++ + ".png", file);
            }
            case "front/memberSign/newUserAward":
                if (m.award) throw new Fail("1001", "已经领取过新人奖励");
                m.award = true;
                credit(m, reward("newUserAward"), "新人奖励");
                return null;
            case "front/memberSign/queryWechatMember":
                if (!m.wechat) throw new Fail("1001", "未添加官微");
                return null;
            case "front/memberSign/queryInviteMember":
                if (m.invitationCount == 0) throw new Fail("1001", "未邀请好友");
                return null;
            case "front/memberSign/insertWechatMember":
                if (m.wechat) throw new Fail("1001", "已经领取过奖励");
                m.wechat = true;
                credit(m, reward("wechatReward"), "添加官微奖励");
                return null;
            case "front/invitation/myInvitationInfo":
                return Map.of("invitationCode", m.userId + 100000, "bindCode", m.bindCode,
                        "invitationCount", m.invitationCount, "sumInvite", m.sumInvite);
            case "front/invitation/list": return Map.of("invitationParam", data.get("invitationParam"));
            case "front/invitation/bind": {
                if (m.bindCode != 0) throw new Fail("1001", "已经绑定过邀请码");
                int code = num(q.get("invitationCode"), 0);
                Member inviter = members.values().stream().filter(x -> x.userId + 100000 == code).findFirst()
                        .orElseThrow(() -> new Fail("1001", "邀请码不存在"));
                int reward = reward("invitationReward");
                m.bindCode = code;
                credit(m, reward, "填写邀请码奖励");
                inviter.invitationCount++;
                inviter.sumInvite += reward;
                credit(inviter, reward, "邀请好友奖励");
                return null;
            }
            case "front/memberAccount/payOrder":
            case "front/memberAccount/payOrderyfqzww":
            case "front/memberAccount/payOrderxcxhuiju": {
                JsonObject pack = null;
                for (JsonElement e : data.getAsJsonArray("payDetails"))
                    if (e.getAsJsonObject().get("code").getAsString().equals(q.get("rechargeTypeEnum"))) pack = e.getAsJsonObject();
                if (pack == null) throw new Fail("1001", "充值套餐不存在");
                JsonObject pay = data.getAsJsonObject("pay");
                String orderNo = "SO" + System.currentTimeMillis() + nextId++, money = pack.get("payMoney").getAsString();
                if (p.endsWith("yfqzww")) return Map.of("voucher", "out_trade_no=" + orderNo + "&total_amount=" + money + "&subject=铜板充值");
                if (p.endsWith("xcxhuiju")) return Map.of("rCResult", gson.toJson(Map.of("original_id",
                        pay.get("xcxOriginalId").getAsString(), "order_no", orderNo, "amount", money)));
                // Unlike WeChat Pay, whose app-payment fields carry a prepayid it issued and a
                // sign computed over those fields, here the prepayid is just "wx" plus the local
                // order number and the sign is a fixed text. The nonce is a random hex long.
                return Map.of("appid", pay.get("wxAppId").getAsString(), "partnerid", pay.get("wxPartnerId").getAsString(),
                        "prepayid", "wx" + orderNo, "noncestr", Long.toHexString(random.nextLong()),
                        "timestamp", String.valueOf(System.currentTimeMillis() / 1000), "sign", "unsigned-standin");
            }
            case "front/memberAccount/exchangeDoll": {
                JsonObject mc = machine(num(q.get("machineid"), 0));
                int coin = mc.get("coin").getAsInt();
                if (m.balance - m.sendamount < coin) throw new Fail("1001", "余额不足");
                credit(m, -coin, "兑换" + mc.get("name").getAsString());
                win(m, mc);
                return null;
            }
            case "front/memberAccount/exchangeDiamonds": {
                List<Doll> picked = myDolls(m, q.get("idArray"));
                int sum = picked.stream().mapToInt(d -> d.diamonds).sum();
                dolls.removeAll(picked);
                credit(m, sum, "娃娃兑换铜板");
                return null;
            }
            case "front/sendRecord/dollSendRemark": {
                int id = num(q.get("addressId"), 0);
                if (addresses.stream().noneMatch(a -> a.owner == m && a.id == id)) throw new Fail("1001", "请填写收货地址");
                List<Doll> picked = myDolls(m, q.get("idArray"));
                JsonObject postage = data.getAsJsonObject("postage");
                float fee = postage.get("expressFee").getAsFloat();
                if (picked.stream().filter(d -> !d.machineName.contains("搭邮")).count() < postage.get("freeCount").getAsInt()) {
                    if (m.balance < fee) throw new Fail("1001", "余额不足");
                    credit(m, -fee, "邮费");
                }
                dolls.removeAll(picked);
                for (Doll d : picked) {
                    Order o = new Order();
                    o.dollName = d.machineName;
                    o.createTime = now();
                    o.remark = q.get("remark");
                    o.owner = m;
                    orders.add(0, o);
                }
                return null;
            }
            case "front/sendRecord/myOrder": return page(mine(orders, m), q, 20);
            case "front/memberAccount/accountDetails": return page(mine(details, m), q, 20);
            case "front/captureRecord/dollRecord": {
                int flag = num(q.get("flag"), 0);
                return page(records.stream().filter(r -> r.owner == m && (flag == 0 || r.success == (flag == 1))).toList(), q, 20);
            }
            case "front/memberDoll/myDoll": {
                Map<String, Object> page = page(mine(dolls, m), q, 10);
                JsonObject postage = data.getAsJsonObject("postage");
                page.put("balance", m.balance);
                page.put("expressFee", postage.get("expressFee").getAsFloat());
                page.put("freeCount", postage.get("freeCount").getAsInt());
                return page;
            }
            case "front/memberAddress/userAddress": return page(mine(addresses, m), q, 10);
            case "front/memberAddress/getAddress": return address(m, q);
            case "front/memberAddress/getDefaultAddress":
                return addresses.stream().filter(a -> a.owner == m && a.isDefault).findFirst().orElse(null);
            case "front/memberAddress/addAddress":
            case "front/memberAddress/modifyAddress": {
                Addr a = p.endsWith("addAddress") ? new Addr() : address(m, q);
                a.province = num(q.get("province.id"), 0);
                a.city = num(q.get("city.id"), 0);
                a.district = num(q.get("district.id"), 0);
                a.consigneeName = q.getOrDefault("consigneeName", "");
                a.contactNO = q.getOrDefault("contactNO", "");
                a.address = q.getOrDefault("address", "");
                JsonArray level = data.getAsJsonArray("areas");
                String[] names = new String[3];
                int[] ids = {a.province, a.city, a.district};
                for (int i = 0; i < 3; i++) {
                    names[i] = "";
                    JsonArray next = new JsonArray();
                    for (JsonElement e : level) {
                        JsonObject o = e.getAsJsonObject();
                        if (o.get("value").getAsInt() != ids[i]) continue;
                        names[i] = o.get("name").getAsString();
                        if (o.has("children")) next = o.getAsJsonArray("children");
                    }
                    level = next;
                }
                a.provinceName = names[0];
                a.cityName = names[1];
                a.districtName = names[2];
                a.fullAddress = names[0] + names[1] + names[2] + a.address;
                if (a.owner == null) {
                    a.id = nextId++;
                    a.owner = m;
                    addresses.add(a);
                }
                if ("YES".equals(q.get("isDefault"))) makeDefault(m, a);
                return null;
            }
        }
        throw new Fail("404", "接口不存在");
    }

    // ---- state helpers ----

    private Object login(HttpExchange ex, Member m) {
        String sid = UUID.randomUUID().toString().replace("-", "");
        sessions.put(sid, m);
        ex.getResponseHeaders().add("Set-Cookie", "platform-portal-sid=" + sid + "; Path=/");
        return m;
    }

    private Member me(HttpExchange ex) {
        for (String cookie : ex.getRequestHeaders().getOrDefault("Cookie", List.of())) {
            Matcher sid = Pattern.compile("platform-portal-sid=([^;\\s]+)").matcher(cookie);
            if (sid.find() && sessions.containsKey(sid.group(1))) return sessions.get(sid.group(1));
        }
        throw new Fail("401", "请先登录");
    }

    private Member member(String account) {
        return members.computeIfAbsent(account, a -> {
            JsonObject d = data.getAsJsonObject("newMember");
            Member m = new Member();
            m.userId = nextUserId++;
            m.userName = a.matches("\\d{11}") ? a.substring(0, 3) + "****" + a.substring(7) : a;
            m.balance = d.get("balance").getAsFloat();
            m.sendamount = d.get("sendamount").getAsFloat();
            m.headImage = d.get("headImage").getAsString();
            return m;
        });
    }

    private JsonObject machine(int id) {
        for (JsonElement e : data.getAsJsonArray("machines"))
            if (e.getAsJsonObject().get("machineId").getAsInt() == id) return e.getAsJsonObject();
        throw new Fail("1001", "机器不存在");
    }

    private void win(Member m, JsonObject mc) {
        Doll d = new Doll();
        d.id = nextId++;
        d.machineName = mc.get("name").getAsString();
        d.machineImage = mc.get("imagePath").getAsString();
        d.diamonds = mc.get("diamonds").getAsInt();
        d.owner = m;
        dolls.add(0, d);
        Rec r = new Rec();
        r.machineName = d.machineName;
        r.machineId = mc.get("machineId").getAsInt();
        r.createTime = now();
        r.userName = m.userName;
        r.success = true;
        r.owner = m;
        records.add(0, r);
    }

    private void credit(Member m, float amount, String remark) {
        m.balance += amount;
        Detail d = new Detail();
        d.remark = remark;
        d.amount = (amount > 0 ? "+" : "") + (amount == (int) amount ? String.valueOf((int) amount) : String.valueOf(amount));
        d.createTime = now();
        d.owner = m;
        details.add(0, d);
    }

    private Chat chat(int from, int to, String msg, String mdfTime) {
        Chat c = new Chat();
        c.id = nextId++;
        c.sendmemberid = from;
        c.recvmemberid = to;
        c.member = from == SERVICE_ID ? to : from;
        c.msg = msg;
        c.msgtime = now();
        c.mdfTime = mdfTime;
        chats.add(0, c);
        return c;
    }

    private List<Doll> myDolls(Member m, String idArray) {
        List<Doll> picked = new ArrayList<>();
        for (String id : (idArray == null ? "" : idArray).split(",")) {
            if (id.isBlank()) continue;
            picked.add(dolls.stream().filter(d -> d.owner == m && String.valueOf(d.id).equals(id.trim())).findFirst()
                    .orElseThrow(() -> new Fail("1001", "娃娃不存在")));
        }
        if (picked.isEmpty()) throw new Fail("1001", "请选择娃娃");
        return picked;
    }

    /** Keeps the uploaded file's bytes, served back at that name; answers the name. */
    private String upload(String name, byte[] file) {
        if (file != null) uploads.put(name, file);
        return name;
    }

    private Addr address(Member m, Map<String, String> q) {
        int id = num(q.get("id"), 0);
        return addresses.stream().filter(a -> a.owner == m && a.id == id).findFirst()
                .orElseThrow(() -> new Fail("1001", "地址不存在"));
    }

    private void makeDefault(Member m, Addr a) {
        for (Addr x : addresses) if (x.owner == m) x.isDefault = x == a;
    }

    private int reward(String name) { return data.getAsJsonObject("rewards").get(name).getAsInt(); }

    private static Object owner(Object x) {
        return x instanceof Doll d ? d.owner : x instanceof Rec r ? r.owner : x instanceof Detail dt ? dt.owner
                : x instanceof Order o ? o.owner : ((Addr) x).owner;
    }

    private static <T> List<T> mine(List<T> all, Member m) { return all.stream().filter(x -> owner(x) == m).toList(); }

    private static Map<String, Object> page(List<?> all, Map<String, String> q, int defaultSize) {
        int size = Math.max(1, num(q.get("pageSize"), defaultSize)), no = Math.max(1, num(q.get("pageNo"), 1));
        int from = Math.min(all.size(), (no - 1) * size), to = Math.min(all.size(), from + size);
        Map<String, Object> page = new LinkedHashMap<>();
        page.put("totalPages", (all.size() + size - 1) / size);
        page.put("hasNext", to < all.size());
        page.put("voList", new ArrayList<>(all.subList(from, to)));
        return page;
    }

    /** Bytes of a multipart form part (null when absent); the body's first line is its boundary. */
    private static byte[] part(byte[] body, String name) {
        String s = new String(body, StandardCharsets.ISO_8859_1), boundary = "\r\n" + s.split("\r\n", 2)[0];
        int i = s.indexOf("name=\"" + name + "\""), a = i < 0 ? -1 : s.indexOf("\r\n\r\n", i), b = a < 0 ? -1 : s.indexOf(boundary, a + 4);
        return b < 0 ? null : s.substring(a + 4, b).getBytes(StandardCharsets.ISO_8859_1);
    }

    private static int num(String s, int def) {
        try {
            return s == null ? def : Integer.parseInt(s.trim());
        } catch (NumberFormatException e) {
            return def;
        }
    }

    private static String key(String path) { return path.replaceFirst("^/", "").replaceFirst("^zhuawawa/", ""); }

    private static String dec(String s) { return URLDecoder.decode(s.replace("+", "%2B"), StandardCharsets.UTF_8); }

    private static String now() { return LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss")); }
}
