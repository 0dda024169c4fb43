package com.calvatec.server;

/*
 * Stand-in for the app's backend (not part of the app): a small HTTP server (JDK HttpServer on
 * 127.0.0.1) answering every API name that com.selrivo.MyHttpConnection calls, from an
 * in-memory store that starts from seed.json (next to this file, or the file named by the
 * system property "app.seed") and keeps what the app sends.
 *
 * Paths (base = the URL returned by start(), e.g. "http://127.0.0.1:PORT/"):
 *   base + "app/clientAPI/<apiName>"   GET query or POST form; JSON reply
 *                                      {"success":true|false, "status":"1"|"0"|"-1"|"-3"|"-4"|"-5"|"-7", "msg":"", "data":..., ...}
 *   base + "app/clientAPI/get...Detail|getDoctorIntro|showCallCardView|..."  small HTML pages for the WebViews
 *   base + "portal/clientAPI/getDataDetail?idx="  the same pages on the charity portal's path
 *   base + "service/clientAPI/getDoctorQRCode?doctorIdx="  a doctor's QR name card (PNG)
 *   base + "oss/<bucket>/<key>"        OSS objects: PUT stores the bytes, GET returns them, 404 for a key never stored
 *                                      (Aliyun image suffixes such as "@80h" are ignored); the seed's images are stored at start
 *   base + "static/<name>"             placeholder images of the seed data
 *   base + "courier/api?com=&nu=&order=desc"  parcel tracking in the courier service's format
 *                                      {"status":"1","message":"ok","state":n,"data":[{"time","context"}]}
 *                                      from the table "courierTraces" (rows com, nu, time, context, state)
 *
 * Use: String url = BackendServer.start(0); System.setProperty("app.server", url);
 *      System.setProperty("app.oss", url + "oss/"); System.setProperty("app.courier", url + "courier/api");
 * Alone: java -cp <classes>:json-simple.jar com.calvatec.server.BackendServer [port] [seed.json]
 *
 * Sessions: login (1/2) gives the user a session id; a login of the same account from another
 * installId takes the old session over, and requests with the old session (or with the old
 * installId together with userIdx) get status "-7".
 */

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.function.Function;
import java.util.function.Predicate;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.json.simple.JSONValue;

@SuppressWarnings("unchecked")
public class BackendServer {

    public static final String API_PATH = "/app/clientAPI/";
    public static final String PORTAL_PATH = "/portal/clientAPI/";
    public static final String OSS_PATH = "/oss/";
    public static final String STATIC_PATH = "/static/";
    public static final String COURIER_PATH = "/courier/api";
    public static final String QR_PATH = "/service/clientAPI/getDoctorQRCode";

    private static BackendServer current;

    private final HttpServer http;
    private final String base;
    private final Map<String, List<JSONObject>> db = new HashMap<>();
    private final Map<String, byte[]> oss = new HashMap<>();
    private final Map<String, Function<Req, JSONObject>> apis = new HashMap<>();
    private final Set<String> publicApis = new HashSet<>();

    //------------------------------------------------------------------ start / stop

    /** Starts a server on 127.0.0.1 (port 0 = any free port) and returns its base URL. */
    public static synchronized String start(int port) throws Exception {
        return start(port, null);
    }

    public static synchronized String start(int port, String seedFile) throws Exception {
        if (current != null) current.http.stop(0);
        current = new BackendServer(port, seedFile);
        return current.base;
    }

    /** The running server (tests may read or change its store through table()). */
    public static BackendServer get() {
        return current;
    }

    public static void main(String[] args) throws Exception {
        String url = start(args.length > 0 ? Integer.parseInt(args[0]) : 8008, args.length > 1 ? args[1] : null);
        System.out.println("backend stand-in at " + url + " (API " + url + "app/clientAPI/, OSS " + url + "oss/)");
    }

    private BackendServer(int port, String seedFile) throws Exception {
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        base = "http://127.0.0.1:" + http.getAddress().getPort() + "/";
        loadSeed(seedFile);
        register();
        http.createContext("/", this::handle);
        http.start();
    }

    private void loadSeed(String seedFile) throws Exception {
        String path = seedFile != null ? seedFile : System.getProperty("app.seed");
        InputStream in = null;
        if (path != null) in = Files.newInputStream(new File(path).toPath());
        if (in == null) in = BackendServer.class.getResourceAsStream("seed.json");
        if (in == null) {
            File f = new File("stubs/com/calvatec/server/seed.json");
            if (f.exists()) in = Files.newInputStream(f.toPath());
        }
        if (in == null) return;
        try (InputStream seedIn = in) {
            String text = new String(readAll(in), StandardCharsets.UTF_8).replace("{base}", base);
            // the seed's OSS images are stored as placeholders, as if uploaded
            Matcher m = Pattern.compile(Pattern.quote(base + "oss/") + "([^\"@]+\\.(png|jpg))").matcher(text);
            while (m.find()) oss.put(m.group(1), PNG);
            JSONObject seed = (JSONObject) JSONValue.parse(text);
            for (Object k : seed.keySet()) {
                List<JSONObject> list = new ArrayList<>();
                for (Object o : (JSONArray) seed.get(k)) list.add((JSONObject) o);
                db.put((String) k, list);
            }
        }
    }

    //------------------------------------------------------------------ store

    /** The rows of one table (created empty when missing). */
    public synchronized List<JSONObject> table(String name) {
        return db.computeIfAbsent(name, k -> new ArrayList<>());
    }

    private List<JSONObject> where(String table, Object... kv) {
        List<JSONObject> out = new ArrayList<>();
        for (JSONObject o : table(table)) {
            boolean ok = true;
            for (int i = 0; i < kv.length; i += 2) ok &= s(o.get(kv[i])).equals(s(kv[i + 1]));
            if (ok) out.add(o);
        }
        return out;
    }

    private JSONObject find(String table, Object... kv) {
        List<JSONObject> l = where(table, kv);
        return l.isEmpty() ? null : l.get(0);
    }

    private List<JSONObject> filter(String table, Predicate<JSONObject> p) {
        List<JSONObject> out = new ArrayList<>();
        for (JSONObject o : table(table)) if (p.test(o)) out.add(o);
        return out;
    }

    /** Adds a row with the next numeric id under idKey. */
    private JSONObject add(String table, String idKey, JSONObject o) {
        long max = 0;
        for (JSONObject r : table(table)) max = Math.max(max, l(r.get(idKey)));
        o.put(idKey, max + 1);
        table(table).add(o);
        return o;
    }

    private static JSONObject row(Object... kv) {
        JSONObject o = new JSONObject();
        for (int i = 0; i < kv.length; i += 2) o.put(kv[i], kv[i + 1]);
        return o;
    }

    private static String s(Object o) {
        return o == null ? "" : String.valueOf(o);
    }

    private static long l(Object o) {
        try {
            return (long) Double.parseDouble(s(o).trim());
        } catch (Exception e) {
            return 0;
        }
    }

    private static double d(Object o) {
        try {
            return Double.parseDouble(s(o).trim());
        } catch (Exception e) {
            return 0.0;
        }
    }

    private static long now() {
        return System.currentTimeMillis();
    }

    private static String date(long ms) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(ms));
    }

    private static String today() {
        return new SimpleDateFormat("yyyy-MM-dd").format(new Date());
    }

    //------------------------------------------------------------------ views (key lists of the app's item classes)
    // "key" = string, "key:L" = integer, "key:D" = decimal, "out=src" takes the value from another key.

    static final String USER = "userIdx:L,userName,userPhone,userPhoto,userEmail,secretKey,sessionid,integration:L,sertId,userBirthday,userSex:L,installId,parentIdx,userIntegral=integration,userGradeIdx";
    static final String DOCTOR_LIST = "doctorIdx:L,score,doctorPrice,doctorHospital,doctorPlace:L,serviceCount:L,doctorDepartmentInSkin,onlineStatus:L,doctorName,doctorProfile,doctorDepartment,title,desc,serviceIdx:L,conclusion,status:L,orderSn,isEvaluate:L,goodAt,doctorGoodAt=goodAt,doctorPlaceDesc";
    static final String SERVICE_INTRO = "doctorName,doctorHospital,childCount:L,doctorDesc,schedule,doctorPrice,goodAtString=goodAt,doctorGroupDesc,doctorDepartmentInSkin,doctorProfile,score,serviceCount:L,doctorIdx:L,onlineStatus:L,doctorPlace:L,title,message,doctorPlaceDesc";
    static final String DOCTOR_SIMPLE = "doctorIdx:L,doctorPhoto=doctorProfile,grade:D,company=doctorHospital,intro=desc,kind=doctorDepartment,kindIdx:L,name=doctorName,state=onlineStatus:L,type=title,spec=goodAt,isCareful,pinyin,paiban";
    static final String BANNER = "articleIdx:L,kind,collection:L,linkUrl,image,title,desc,like:L,commentCount:L,shareTitle,content,isFavor,isSignUp";
    static final String EVAL = "idx:L,content,commTime:L,mark:L,phone,userIdx:L";
    static final String FORUM_TALK = "writerIdx:L,writerSex:L,writerName,talkIdx:L,content,time:L,image,praiseCount:L,commCount:L,title,writerFlag:L,praiseList,isFavor";
    static final String FORUM_COMMENT = "commIdx,content,time,level,talkIdx,userFlag,userIdx,userName,userSex";
    static final String FORUM_REPLY = "content,commIdx,time,replyIdx,userFlag,userIdx,userName";
    static final String MESSAGE = "doctorIdx:L,content,contentType:L,sendDate:L,extra,userIdx:L,userPhoto,childIdx:L,doctorPhoto,sendBy:L,msgIdx,second,rate,type:L,adviceIdx:L";
    static final String RECORD = "gmtCreate:L,gmtUpdated:L,treatIdx:L,treatType:L,resultDesc,departmentName,sertId,treatDesc,resultCode,originalTreadId,hospitalName,userName,treatTime:L,mid,doctorName,serviceEvaluate,prescriptionEvaluate,evaluateDesc,advice,prescDesc,examDesc,prescriptionImg,examinationImg,treatImg";
    static final String ADDRESS = "logIdx:L,isMain:L,address,detailAddress,name,phone";
    static final String DUIHUAN = "goodsIdx:L,orderIdx:L,image,title,integral:L,content,orderTime:L,orderState:L,kCode,kCompany,nu";
    static final String GIJUNG = "title,money:D";
    static final String BAOMING = "isAddress:L,isCard:L,isSTime:L,isETime:L,isQTime:L,isName:L,isPhone:L,isSex:L,title";
    static final String SERVICE_INFO = "servIdx:L,servKindIdx:L,title,cost:D,unit:L,content,buyUserCount:L,integralMax:L,integralFlag:L";
    static final String DOCTOR_EVAL = "content,prescription,service,userName,phone";
    static final String DRUGSTORE = "drugIdx,drugLat,drugLong,drugAddress,drugEmail,drugName,drugImage,drugPhone";
    static final String DRUG_EVAL = "commIdx:L,commTime:L,comment,drugIdx:L,drugMark:L,userIdx:L,userName";
    static final String ORDER = "orderIdx,orderNum,drugIdx,drugImage,drugName,orderPrice,state,drugAddress,drugEmail,drugLat,drugLong,drugPhone,comment,orderTime,otherTime";
    static final String SUIP = "title,kind:L,payTime:L,pay:D";
    static final String UPDATE = "idx:L,verDate:L,version,path,content";
    static final String TEST_RESULT = "diseaseIdx:L,score:D,title,present,skinResult,resultDesc,skinCode";
    static final String DEPARTMENT = "department,resultDesc,skinResult,testIdx:L";
    static final String GRADE = "gradeIdx:L,cost:L,rate:L,integralMax:L,integralFlag:L";
    static final String FAMILY = "parentIdx,userIdx:L,relation,userName,userSex:L,userBirthday,userPhone";
    static final String FRIEND = "userIdx,userName,userPhone,pinyin,friendGroupIdx=groupIdx,userAddress,groupIdx,groupName,friendState";
    static final String FENZU = "groupIdx,groupName,groupCount";
    static final String QUN = "groupIdx,groupName,groupCount,isEnter";
    static final String FRIEND_MSG = "senderIdx,msgContent,msgDate,fileType,extra";
    static final String PUBLIC_MSG = "msgContent,fileType:L,msgDate:L,extra";
    static final String PAPER = "paperIdx,doctorIdx,doctorName,title,extracts,publicTime";
    static final String NEWS = "doctorIdx:L,newsIdx:L,title,extracts,time:L";
    static final String PAPER_COMMENT = "commIdx,userName,commContent,commDate,userKind,userPhoto,userPhone,userIdx,doctorIdx";
    static final String PYQ_TALK = "other,talkContent,talkFriendIdx,talkImage,talkPraiseList,talkTime,talkType,writerIdx,writerName";
    static final String PYQ_COMMENT = "commIdx,commContent,commTime,userIdx,userName,parentIdx,parentUserIdx,parentUserName";
    static final String PINGLUN = "commIdx,userFlag,userIdx,talkIdx,userName,commContent,commTime";
    static final String XIAOXI = "senderIdx,senderName,senderFlag,msgContent,msgDate,fileType,msgCount";

    /** A copy of src with exactly the keys of spec, in the JSON types the app's item class casts to. */
    static JSONObject view(JSONObject src, String spec) {
        JSONObject out = new JSONObject();
        for (String f : spec.split(",")) {
            String type = "S";
            int c = f.indexOf(':');
            if (c > 0) {
                type = f.substring(c + 1);
                f = f.substring(0, c);
            }
            String key = f, from = f;
            int e = f.indexOf('=');
            if (e > 0) {
                key = f.substring(0, e);
                from = f.substring(e + 1);
            }
            Object v = src.get(from);
            out.put(key, type.equals("L") ? (Object) l(v) : type.equals("D") ? (Object) d(v) : s(v));
        }
        return out;
    }

    static JSONArray views(List<JSONObject> list, String spec) {
        JSONArray a = new JSONArray();
        for (JSONObject o : list) a.add(view(o, spec));
        return a;
    }

    //------------------------------------------------------------------ replies

    static JSONObject ok() {
        return row("success", true, "status", "1", "msg", "");
    }

    static JSONObject ok(Object data) {
        JSONObject r = ok();
        r.put("data", data);
        return r;
    }

    static JSONObject fail(String status, String msg) {
        return row("success", false, "status", status, "msg", msg);
    }

    static JSONObject with(JSONObject reply, Object... kv) {
        for (int i = 0; i < kv.length; i += 2) reply.put(kv[i], kv[i + 1]);
        return reply;
    }

    /** One page of a list: with perPage the pages count from 1, without it from 0 (10 rows). */
    static <T> List<T> page(List<T> list, Req r) {
        if (!r.has("page")) return list;
        int per = r.has("perPage") ? (int) Math.max(1, l(r.s("perPage"))) : 10;
        long p = l(r.s("page"));
        long from = (r.has("perPage") ? Math.max(0, p - 1) : Math.max(0, p)) * per;
        if (from >= list.size()) return new ArrayList<>();
        return new ArrayList<>(list.subList((int) from, (int) Math.min(list.size(), from + per)));
    }

    static <T> List<T> reversed(List<T> list) {
        List<T> l = new ArrayList<>(list);
        Collections.reverse(l);
        return l;
    }

    //------------------------------------------------------------------ requests

    static class Req {
        String method = "GET";
        Map<String, String> p = new LinkedHashMap<>();
        JSONObject user;
        JSONObject deny;

        String s(String k) {
            String v = p.get(k);
            return v == null ? "" : v;
        }

        boolean has(String k) {
            return p.containsKey(k);
        }

        long uid() {
            return l(user.get("userIdx"));
        }
    }

    private static Map<String, String> parseForm(String q, Map<String, String> into) {
        if (q == null || q.isEmpty()) return into;
        for (String pair : q.split("&")) {
            if (pair.isEmpty()) continue;
            int i = pair.indexOf('=');
            String k = i < 0 ? pair : pair.substring(0, i), v = i < 0 ? "" : pair.substring(i + 1);
            into.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
        }
        return into;
    }

    private static byte[] readAll(InputStream in) throws java.io.IOException {
        ByteArrayOutputStream bo = new ByteArrayOutputStream();
        byte[] b = new byte[8192];
        int n;
        while ((n = in.read(b)) > 0) bo.write(b, 0, n);
        return bo.toByteArray();
    }

    private void handle(HttpExchange ex) {
        try {
            String path = ex.getRequestURI().getPath();
            byte[] body = readAll(ex.getRequestBody());
            int code = 200;
            String type = "application/json; charset=utf-8";
            byte[] out;
            synchronized (this) {
                if (path.startsWith(OSS_PATH)) {
                    String key = path.substring(OSS_PATH.length());
                    int at = key.indexOf('@');
                    if (at > 0) key = key.substring(0, at);
                    // Any PUT or POST is stored under its key without looking for an Authorization
                    // header, while Aliyun OSS answers 403 to an unsigned write to a private
                    // bucket; a POST body is kept whole, not read as the form upload OSS expects.
                    if (ex.getRequestMethod().equals("PUT") || ex.getRequestMethod().equals("POST")) {
                        oss.put(key, body);
                        out = new byte[0];
                    } else {
                        out = oss.get(key);
                        // Every object comes back as application/octet-stream, while OSS returns
                        // the Content-Type given when the object was put.
                        type = "application/octet-stream";
                        if (out == null) code = 404;
                    }
                } else if (path.equals(QR_PATH)) {
                    Map<String, String> q = parseForm(ex.getRequestURI().getRawQuery(), new HashMap<>());
                    out = doctorQRCode(q.getOrDefault("doctorIdx", ""));
                    type = "image/png";
                    if (out == null) code = 404;
                } else if (path.startsWith(COURIER_PATH)) {
                    Map<String, String> q = parseForm(ex.getRequestURI().getRawQuery(), new HashMap<>());
                    out = courier(q.getOrDefault("com", ""), q.getOrDefault("nu", ""), "desc".equals(q.get("order")))
                            .toJSONString().getBytes(StandardCharsets.UTF_8);
                } else if (path.startsWith(STATIC_PATH)) {
                    out = placeholder(path);
                    type = "image/png";
                    if (out == null) code = 404;
                } else if (path.startsWith(API_PATH) || path.startsWith(PORTAL_PATH)) {
                    Req r = new Req();
                    r.method = ex.getRequestMethod();
                    parseForm(ex.getRequestURI().getRawQuery(), r.p);
                    if (r.method.equals("POST")) parseForm(new String(body, StandardCharsets.UTF_8), r.p);
                    String name = path.substring(path.lastIndexOf('/') + 1);
                    String html = page(name, r);
                    if (html != null) {
                        type = "text/html; charset=utf-8";
                        out = html.getBytes(StandardCharsets.UTF_8);
                    } else {
                        out = call(name, r).toJSONString().getBytes(StandardCharsets.UTF_8);
                    }
                } else {
                    out = null;
                    code = 404;
                }
            }
            if (out == null) out = new byte[0];
            ex.getResponseHeaders().set("Content-Type", type);
            ex.sendResponseHeaders(code, out.length == 0 ? -1 : out.length);
            if (out.length > 0) try (OutputStream os = ex.getResponseBody()) {
                os.write(out);
            }
        } catch (Exception e) {
            e.printStackTrace();
            try {
                ex.sendResponseHeaders(500, -1);
            } catch (Exception ignored) {
            }
        } finally {
            ex.close();
        }
    }

    private static final byte[] PNG = Base64.getDecoder().decode(
            "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mNk+M9QDwADhgGAWjR9awAAAABJRU5ErkJggg==");

    /**
     * A doctor's QR name card: a PNG of the QR code (made by ZXing) of the doctor's intro page with the doctor's
     * number and URL-encoded name, which the scan screen reads after the last-but-one "=" and after the last "=".
     */
    private byte[] doctorQRCode(String doctorIdx) throws Exception {
        JSONObject d = doctor(doctorIdx);
        if (d == null) return null;
        String text = base + "app/clientAPI/getDoctorIntro?doctorIdx=" + d.get("doctorIdx") + "&doctorName="
                + java.net.URLEncoder.encode(s(d.get("doctorName")), "UTF-8");
        com.google.zxing.common.BitMatrix m = new com.google.zxing.qrcode.QRCodeWriter()
                .encode(text, com.google.zxing.BarcodeFormat.QR_CODE, 300, 300);
        java.awt.image.BufferedImage img = new java.awt.image.BufferedImage(m.getWidth(), m.getHeight(),
                java.awt.image.BufferedImage.TYPE_BYTE_GRAY);
        for (int y = 0; y < m.getHeight(); y++)
            for (int x = 0; x < m.getWidth(); x++) img.setRGB(x, y, m.get(x, y) ? 0xFF000000 : 0xFFFFFFFF);
        ByteArrayOutputStream bo = new ByteArrayOutputStream();
        javax.imageio.ImageIO.write(img, "png", bo);
        return bo.toByteArray();
    }

    /** The seed's images under static/: a 1x1 PNG for pictures, nothing for the rest. */
    private static byte[] placeholder(String path) {
        String p = path.toLowerCase();
        return p.endsWith(".png") || p.endsWith(".jpg") || p.endsWith(".jpeg") ? PNG : null;
    }

    JSONObject call(String name, Req r) {
        Function<Req, JSONObject> api = apis.get(name);
        if (api == null) return fail("-1", "unknown API " + name);
        resolveUser(r);
        if (r.user == null && !publicApis.contains(name)) return r.deny;
        try {
            return api.apply(r);
        } catch (RuntimeException e) {
            e.printStackTrace();
            return fail("-1", String.valueOf(e));
        }
    }

    /** A public API called by a user whose session was taken over answers "-7" as the others do. */
    private static boolean taken(Req r) {
        return r.user == null && "-7".equals(r.deny.get("status"));
    }

    /** Finds the caller by sessionid, else userIdx, else installId; "-7" when the session was taken over. */
    private void resolveUser(Req r) {
        String sid = r.s("sessionid"), uid = r.s("userIdx"), inst = r.s("installId");
        r.deny = fail("-1", "请先登录");
        if (!sid.isEmpty()) {
            JSONObject session = find("sessions", "sessionid", sid);
            if (session != null && Boolean.TRUE.equals(session.get("taken"))) {
                r.deny = fail("-7", "您的帐号被别的用户用");
            } else if (session != null && !Boolean.TRUE.equals(session.get("ended"))) {
                r.user = find("users", "userIdx", session.get("userIdx"));
            }
        } else if (!uid.isEmpty() && !uid.equals("0")) {
            JSONObject u = find("users", "userIdx", uid);
            if (u != null && !inst.isEmpty() && !s(u.get("installId")).isEmpty() && !inst.equals(s(u.get("installId"))))
                r.deny = fail("-7", "您的帐号被别的用户用");
            else
                r.user = u;
        } else if (!inst.isEmpty()) {
            r.user = find("users", "installId", inst);
        }
    }

    /** Logs the user in from installId: a login from another installId takes the old session over. */
    private JSONObject login(JSONObject u, String installId) {
        String old = s(u.get("sessionid"));
        JSONObject session = old.isEmpty() ? null : find("sessions", "sessionid", old);
        boolean sameDevice = session != null && !Boolean.TRUE.equals(session.get("ended"))
                && s(session.get("installId")).equals(installId);
        if (!sameDevice) {
            if (session != null && !Boolean.TRUE.equals(session.get("ended"))) session.put("taken", true);
            String sid = UUID.randomUUID().toString().replace("-", "");
            table("sessions").add(row("sessionid", sid, "userIdx", u.get("userIdx"), "installId", installId, "taken", false, "ended", false));
            u.put("sessionid", sid);
        }
        u.put("installId", installId);
        return ok(view(u, USER));
    }

    private JSONObject newUser(String phone, String name) {
        JSONObject u = add("users", "userIdx", row("userName", name, "userPhone", phone, "userPass", "", "userPhoto", "",
                "userEmail", "", "secretKey", UUID.randomUUID().toString().replace("-", ""), "sessionid", "", "integration", 0L,
                "sertId", "", "userBirthday", "", "userSex", 0L, "installId", "", "parentIdx", "0", "userGradeIdx", "0",
                "openid", "", "loginType", "4", "pinyin", "", "userAddress", ""));
        u.put("userPhoto", photoUrl("user", l(u.get("userIdx"))));
        return u;
    }

    private String photoUrl(String who, long id) {
        return base + "oss/userbucket/group" + (id / 1000) + "/" + who + id + "/photo.png";
    }

    private JSONObject config() {
        List<JSONObject> c = table("config");
        return c.isEmpty() ? new JSONObject() : c.get(0);
    }

    private void addIntegral(JSONObject u, long points) {
        u.put("integration", l(u.get("integration")) + points);
    }

    //------------------------------------------------------------------ joined rows

    private JSONObject doctor(Object doctorIdx) {
        return find("doctors", "doctorIdx", doctorIdx);
    }

    private JSONObject doctorRow(JSONObject doc, Req r) {
        JSONObject o = new JSONObject(doc);
        boolean careful = r.user != null && find("follows", "userIdx", r.uid(), "doctorIdx", doc.get("doctorIdx")) != null;
        o.put("isCareful", careful ? "1" : "0");
        return o;
    }

    private List<JSONObject> doctorRows(List<JSONObject> docs, Req r) {
        List<JSONObject> out = new ArrayList<>();
        for (JSONObject d : docs) out.add(doctorRow(d, r));
        return out;
    }

    /** A service joined with its doctor (ItemDoctorList). */
    private JSONObject serviceRow(JSONObject service) {
        JSONObject o = new JSONObject(doctor(service.get("doctorIdx")) == null ? new JSONObject() : doctor(service.get("doctorIdx")));
        o.putAll(service);
        return o;
    }

    private JSONObject articleRow(JSONObject a, Req r) {
        JSONObject o = new JSONObject(a);
        Object id = a.get("articleIdx");
        o.put("like", (long) where("likes", "articleIdx", id).size());
        o.put("collection", (long) where("collections", "kind", "article", "idx", id).size());
        o.put("commentCount", (long) (where("articleComments", "articleIdx", id).size() + where("itemComments", "idx", id).size()));
        boolean fav = r.user != null && (find("collections", "userIdx", r.uid(), "kind", "article", "idx", id) != null
                || find("collections", "userIdx", r.uid(), "kind", s(a.get("kind")), "idx", id) != null);
        o.put("isFavor", fav ? "1" : "0");
        o.put("isSignUp", r.user != null && find("gongyiSignups", "userIdx", r.uid(), "gongyiIdx", id) != null ? "1" : "0");
        return o;
    }

    private JSONArray articleViews(List<JSONObject> list, Req r) {
        JSONArray a = new JSONArray();
        for (JSONObject o : list) a.add(view(articleRow(o, r), BANNER));
        return a;
    }

    private JSONObject forumTalkRow(JSONObject t, Req r) {
        JSONObject o = new JSONObject(t);
        o.put("commCount", (long) where("forumComments", "talkIdx", t.get("talkIdx")).size());
        String praise = s(t.get("praiseList"));
        o.put("praiseCount", (long) (praise.isEmpty() ? 0 : praise.split(",").length));
        o.put("isFavor", r.user != null && find("collections", "userIdx", r.uid(), "kind", "talk", "idx", t.get("talkIdx")) != null ? "1" : "0");
        return o;
    }

    private JSONArray forumTalkViews(List<JSONObject> list, Req r) {
        JSONArray a = new JSONArray();
        for (JSONObject t : list) a.add(view(forumTalkRow(t, r), FORUM_TALK));
        return a;
    }

    private boolean isFriend(long a, Object b) {
        return find("friends", "userIdx", a, "friendIdx", b) != null;
    }

    /** A user seen from me (ItemFriend). */
    private JSONObject friendRow(JSONObject u, long me) {
        JSONObject o = new JSONObject(u);
        JSONObject f = find("friends", "userIdx", me, "friendIdx", u.get("userIdx"));
        String group = f == null ? "0" : s(f.get("groupIdx"));
        JSONObject fenzu = find("fenzu", "groupIdx", group);
        o.put("groupIdx", group);
        o.put("groupName", fenzu == null ? "我的好友" : s(fenzu.get("groupName")));
        JSONObject req = find("friendRequests", "fromIdx", me, "toIdx", u.get("userIdx"));
        o.put("friendState", f != null ? "1" : req != null ? "0" : "2");
        return view(o, FRIEND);
    }

    private boolean isMember(Object groupIdx, long user) {
        return find("qunMembers", "groupIdx", groupIdx, "userIdx", user) != null;
    }

    private String userName(Object userIdx) {
        JSONObject u = find("users", "userIdx", userIdx);
        return u == null ? "" : s(u.get("userName")).isEmpty() ? s(u.get("userPhone")) : s(u.get("userName"));
    }

    //------------------------------------------------------------------ WebView pages

    private String page(String name, Req r) {
        JSONObject o;
        switch (name) {
            case "getGoodsDetail":
                o = find("goods", "goodsIdx", r.s("idx"));
                break;
            case "getArticleDetail":
                o = find("articles", "articleIdx", r.s("articleIdx"));
                break;
            case "getDataDetail":
            case "getGongyiCurDetail":
                o = find("articles", "articleIdx", r.s("idx"));
                break;
            case "getDoctorIntro":
                o = doctor(r.s("doctorIdx"));
                if (o != null) o = row("title", o.get("doctorName"), "content", o.get("doctorDesc"));
                break;
            case "getDoctorPaperDetail":
                o = find("papers", "paperIdx", r.s("paperIdx"));
                if (o != null) o = row("title", o.get("title"), "content", o.get("extracts"));
                break;
            case "getDoctorNewsDetail":
                o = find("news", "newsIdx", r.s("newsIdx"));
                if (o != null) o = row("title", o.get("title"), "content", o.get("extracts"));
                break;
            case "getDoctorPublicDetail": // an item of the doctor's programme messages (fileType 5: a JSON list of them)
                o = null;
                for (JSONObject m : where("publicMsgs", "doctorIdx", r.s("doctorIdx"), "fileType", 5))
                    for (Object p : (JSONArray) JSONValue.parse(s(m.get("msgContent"))))
                        if (s(((JSONObject) p).get("publicIdx")).equals(r.s("publicIdx")))
                            o = row("title", ((JSONObject) p).get("title"), "content", "<img src=\"" + s(((JSONObject) p).get("image")) + "\">");
                break;
            case "showCallCardView": // 积分规则
                JSONObject c = config();
                o = row("title", "积分规则", "content", "每日签到 " + l(c.get("checkinIntegral")) + " 积分，分享 " + l(c.get("shareIntegral"))
                        + " 积分，评论 " + l(c.get("commentIntegral")) + " 积分");
                break;
            case "getHealthPlanDetail":
                o = find("constitutes", "constIdx", r.s("constIdx"));
                if (o != null) o = row("title", o.get("constTitle"), "content", o.get("contentShare"));
                break;
            default:
                return null;
        }
        if (o == null) return "<html><body>没有内容</body></html>";
        return "<html><head><meta charset=\"utf-8\"></head><body><h3>" + s(o.get("title")) + "</h3><p>"
                + s(o.get("content")) + "</p></body></html>";
    }

    //------------------------------------------------------------------ API names

    private void pub(String name, Function<Req, JSONObject> f) {
        apis.put(name, f);
        publicApis.add(name);
    }

    private void api(String name, Function<Req, JSONObject> f) {
        apis.put(name, f);
    }

    private void register() {
        // ---- account
        pub("checkPhone", r -> with(ok(), "status", find("users", "userPhone", r.s("phone")) != null ? "1" : "0"));
        pub("loginPhone", r -> {
            if (r.s("phone").isEmpty()) return fail("0", "手机号为空");
            JSONObject u = find("users", "userPhone", r.s("phone"));
            if (u == null) u = newUser(r.s("phone"), r.s("phone")); // the app takes an empty name for "not signed in"
            return login(u, r.s("installId"));
        });
        pub("loginThird", r -> {
            if (r.s("openid").isEmpty()) return fail("0", "授权失败");
            JSONObject u = find("users", "openid", r.s("openid"), "loginType", r.s("type"));
            if (u == null) {
                u = newUser("", r.s("name"));
                u.put("openid", r.s("openid"));
                u.put("loginType", r.s("type"));
                if (!r.s("osskey").isEmpty()) u.put("userPhoto", base + "oss/userbucket/" + r.s("osskey"));
            }
            return login(u, r.s("installId"));
        });
        pub("registerPhone", r -> {
            if (find("users", "userPhone", r.s("userPhone")) != null) return fail("0", "这个手机号已注册了");
            JSONObject u = newUser(r.s("userPhone"), r.s("userPhone"));
            u.put("userPass", r.s("userPass"));
            return login(u, r.s("installId"));
        });
        pub("registerThird", r -> {
            JSONObject u = find("users", "openid", r.s("openId"), "loginType", r.s("kind"));
            if (u == null) {
                u = newUser("", r.s("userName"));
                u.put("openid", r.s("openId"));
                u.put("loginType", r.s("kind"));
            }
            login(u, r.s("installId"));
            return ok(view(u, USER));
        });
        pub("resetPassword", r -> {
            JSONObject u = find("users", "userPhone", r.s("phone"));
            if (u == null) return fail("-3", "该手机号未注册");
            u.put("userPass", r.s("pass"));
            return ok();
        });
        pub("reportSmsError", r -> {
            table("smsErrors").add(row("userIdx", r.s("userIdx"), "phoneNum", r.s("phoneNum"), "errorCode", r.s("errorCode"), "time", now()));
            return ok();
        });
        api("logout", r -> {
            JSONObject session = find("sessions", "sessionid", r.s("sessionid"));
            if (session != null) session.put("ended", true);
            r.user.put("sessionid", "");
            return ok();
        });
        api("getUser", r -> ok(view(r.user, USER)));
        api("updateUser", r -> {
            JSONObject u = r.user;
            if (r.has("name")) u.put("userName", r.s("name"));
            if (r.has("sex")) u.put("userSex", l(r.s("sex")));
            if (r.has("email")) u.put("userEmail", r.s("email"));
            if (r.has("sertId")) u.put("sertId", r.s("sertId"));
            if (r.has("birthday")) u.put("userBirthday", r.s("birthday"));
            if (!r.s("osskey").isEmpty()) u.put("userPhoto", base + "oss/userbucket/" + r.s("osskey"));
            return with(ok(view(u, USER)), "result", "0", "errorMsg", "");
        });
        api("updatePhone", r -> {
            JSONObject other = find("users", "userPhone", r.s("phone"));
            if (r.s("phone").isEmpty() || (other != null && other != r.user)) return fail("-3", "该手机号已被使用");
            r.user.put("userPhone", r.s("phone"));
            return ok(view(r.user, USER));
        });
        api("bindPhone", r -> {
            JSONObject other = find("users", "userPhone", r.s("phone"));
            if (r.s("phone").isEmpty() || (other != null && other != r.user)) return fail("-3", "手机号不可用");
            r.user.put("userPhone", r.s("phone"));
            return ok(view(r.user, USER));
        });
        api("checkBinding", r -> with(ok(), "bind", !s(r.user.get("userPhone")).isEmpty()));
        api("updatePass", r -> {
            if (!s(r.user.get("userPass")).equals(r.s("oldPass"))) return fail("-3", "原密码错误");
            r.user.put("userPass", r.s("newPass"));
            return ok();
        });
        api("getCheckinState", r -> {
            long unread = filter("messages", m -> l(m.get("userIdx")) == r.uid() && l(m.get("sendBy")) == 1 && !Boolean.TRUE.equals(m.get("read"))).size();
            boolean can = find("checkins", "userIdx", r.uid(), "date", today()) == null;
            return with(ok(), "unsignNum", String.valueOf(unread), "canCheckin", can);
        });
        api("checkin", r -> {
            if (find("checkins", "userIdx", r.uid(), "date", today()) != null)
                return with(fail("-3", "今天已签到"), "canCheckin", false, "userIntegral", s(r.user.get("integration")));
            table("checkins").add(row("userIdx", r.uid(), "date", today()));
            addIntegral(r.user, l(config().get("checkinIntegral")));
            return with(ok(), "canCheckin", true, "userIntegral", s(r.user.get("integration")));
        });
        api("reportShare", r -> {
            table("shares").add(row("userIdx", r.uid(), "modeType", r.s("modeType"), "time", now()));
            addIntegral(r.user, l(config().get("shareIntegral")));
            return with(ok(), "userIntegral", s(r.user.get("integration")));
        });
        api("sendFeedback", r -> {
            if (r.s("content").isEmpty()) return fail("0", "意见为空");
            table("feedbacks").add(row("userIdx", r.uid(), "content", r.s("content"), "time", now()));
            return ok();
        });
        pub("getShareInfo", r -> {
            JSONObject c = config();
            JSONObject share = row("title", s(c.get("appShareTitle")), "body", s(c.get("appShareBody")), "icon", s(c.get("appShareIcon")), "url", s(c.get("appShareUrl")));
            JSONObject doc = r.has("doctorIdx") ? doctor(r.s("doctorIdx")) : null;
            JSONObject art = r.has("articleIdx") ? find("articles", "articleIdx", r.s("articleIdx")) : null;
            if (doc != null) share = row("title", s(doc.get("doctorName")), "body", s(doc.get("desc")), "icon", s(doc.get("doctorProfile")),
                    "url", base + "app/clientAPI/getDoctorIntro?doctorIdx=" + doc.get("doctorIdx"));
            if (art != null) share = row("title", s(art.get("shareTitle")), "body", s(art.get("desc")), "icon", s(art.get("image")), "url", s(art.get("linkUrl")));
            return ok(share);
        });

        // ---- home, articles
        pub("getNewVersion", r -> {
            List<JSONObject> v = table("version");
            return v.isEmpty() ? fail("0", "") : ok(view(v.get(v.size() - 1), UPDATE));
        });
        pub("getHomeData", r -> with(ok(articleViews(where("articles", "banner", true), r)), "splashUrl",
                table("splash").isEmpty() ? "" : s(table("splash").get(0).get("splashUrl"))));
        pub("getBanners", r -> ok(articleViews(where("articles", "banner", true), r)));
        pub("getHotArticles", r -> ok(articleViews(page(where("articles", "hot", true), r), r)));
        pub("getHotList", r -> {
            r.p.putIfAbsent("perPage", "10"); // this list counts its pages from 1
            return ok(articleViews(page(where("articles", "hot", true), r), r));
        });
        pub("getArticleList", r -> ok(articleViews(page(filter("articles", a -> s(a.get("kind")).equals(r.s("kind"))
                && s(a.get("title")).contains(r.s("title"))), r), r)));
        pub("getGongyiDetail", r -> {
            JSONObject a = find("articles", "articleIdx", r.s("idx"));
            return a == null ? fail("0", "没有内容") : ok(view(articleRow(a, r), BANNER));
        });
        pub("getGongyiFundList", r -> {
            List<JSONObject> l = where("gijung", "gongyiIdx", r.s("gongyiIdx"));
            double total = 0;
            for (JSONObject o : l) total += d(o.get("money"));
            return with(ok(views(l, GIJUNG)), "totalMoney", String.valueOf(total));
        });
        pub("getGongyiShareCount", r -> {
            table("gongyiShares").add(row("idx", r.s("idx"), "userIdx", r.s("userIdx"), "time", now()));
            return with(ok(), "shareCount", String.valueOf(where("gongyiShares", "idx", r.s("idx")).size()));
        });
        api("getGongyiSignupForm", r -> {
            JSONObject a = find("articles", "articleIdx", r.s("gongyiIdx"));
            return a == null ? fail("0", "活动不存在") : ok(view(a, BAOMING));
        });
        api("gongyiSignup", r -> {
            if (find("gongyiSignups", "userIdx", r.uid(), "gongyiIdx", r.s("gongyiIdx")) != null) return fail("-3", "您已报名");
            JSONObject o = new JSONObject(r.p);
            o.put("userIdx", r.uid());
            add("gongyiSignups", "signupIdx", o);
            return ok();
        });
        api("setCollection", r -> {
            JSONObject c = find("collections", "userIdx", r.uid(), "kind", r.s("kind"), "idx", r.s("idx"));
            if (r.s("flag").equals("1")) table("collections").remove(c);
            else if (c == null) table("collections").add(row("userIdx", r.uid(), "kind", r.s("kind"), "idx", r.s("idx")));
            return ok();
        });
        pub("getCommentList", r -> ok(views(page(reversed(where("itemComments", "kind", r.s("kind"), "idx", r.s("idx"))), r), EVAL)));
        api("addComment", r -> {
            add("itemComments", "commIdx", row("kind", r.s("kind"), "idx", r.s("idx"), "userIdx", r.uid(), "phone", s(r.user.get("userPhone")),
                    "content", r.s("content"), "mark", l(r.s("mark")), "commTime", now()));
            addIntegral(r.user, l(config().get("commentIntegral")));
            return with(ok(), "userIntegral", s(r.user.get("integration")));
        });
        api("commentArticle", r -> {
            add("articleComments", "commIdx", row("articleIdx", r.s("articleIdx"), "userIdx", r.uid(), "content", r.s("content"), "time", now()));
            return ok();
        });
        api("isUserLike", r -> with(ok(), "isLike", find("likes", "userIdx", r.uid(), "articleIdx", r.s("articleIdx")) != null));
        api("isUserCollection", r -> with(ok(), "isCollection", find("collections", "userIdx", r.uid(), "kind", "article", "idx", r.s("articleIdx")) != null));
        api("likeArticle", r -> {
            if (find("likes", "userIdx", r.uid(), "articleIdx", r.s("articleIdx")) == null)
                table("likes").add(row("userIdx", r.uid(), "articleIdx", r.s("articleIdx")));
            return ok();
        });
        api("collectionArticle", r -> {
            if (find("collections", "userIdx", r.uid(), "kind", "article", "idx", r.s("articleIdx")) == null)
                table("collections").add(row("userIdx", r.uid(), "kind", "article", "idx", r.s("articleIdx")));
            return ok();
        });
        api("cancelArticleCollection", r -> {
            table("collections").removeAll(where("collections", "userIdx", r.uid(), "kind", "article", "idx", r.s("articleIdx")));
            return ok();
        });
        api("getArticleCollection", r -> {
            List<JSONObject> l = new ArrayList<>();
            for (JSONObject c : reversed(where("collections", "userIdx", r.uid(), "kind", "article"))) {
                JSONObject a = find("articles", "articleIdx", c.get("idx"));
                if (a != null) l.add(a);
            }
            return ok(articleViews(page(l, r), r));
        });
        api("publishArticle", r -> {
            long kind = r.has("constitute") ? 2 : r.has("category") ? 3 : 4;
            StringBuilder content = new StringBuilder(r.s("content"));
            for (String k : new String[] {"apply", "constitute", "category", "pri", "sec", "effect", "progress"})
                if (r.has(k)) content.append('\n').append(r.s(k));
            JSONObject a = add("articles", "articleIdx", row("kind", kind, "banner", false, "hot", false, "ownerIdx", r.uid(),
                    "title", r.s("title"), "desc", r.s("content"), "image", r.s("image"), "shareTitle", r.s("title"),
                    "content", content.toString().trim(), "time", now()));
            a.put("linkUrl", base + "app/clientAPI/getArticleDetail?articleIdx=" + a.get("articleIdx"));
            return ok();
        });
        api("getMyArticles", r -> ok(articleViews(page(reversed(where("articles", "ownerIdx", r.uid(), "kind", r.s("kind"))), r), r)));
        api("getIncomeList", r -> {
            List<JSONObject> l = where("incomes", "userIdx", r.uid());
            double total = 0;
            for (JSONObject o : l) total += d(o.get("pay"));
            return with(ok(views(page(reversed(l), r), SUIP)), "totalMoney", String.valueOf(total));
        });

        // ---- doctors
        pub("getDoctorDetail", r -> {
            JSONObject doc = doctor(r.s("doctorIdx"));
            if (doc == null) return fail("0", "医生不存在");
            JSONObject o = view(doc, SERVICE_INTRO);
            JSONArray goodAt = new JSONArray();
            for (String g : s(doc.get("goodAt")).split(",")) if (!g.isEmpty()) goodAt.add(g);
            o.put("doctorGoodAt", goodAt);
            return ok(o);
        });
        pub("getDoctorComments", r -> {
            List<JSONObject> l = where("doctorComments", "doctorIdx", r.s("doctorIdx"));
            return with(ok(), "list", views(page(reversed(l), r), DOCTOR_EVAL), "count", (long) l.size());
        });
        pub("getBestDoctors", r -> ok(views(page(where("doctors", "level", "best"), r), DOCTOR_LIST)));
        pub("getFreeDoctors", r -> ok(views(page(where("doctors", "level", "free"), r), DOCTOR_LIST)));
        pub("getNormalDoctors", r -> ok(views(page(where("doctors", "level", "normal"), r), DOCTOR_LIST)));
        pub("getAllDoctors", r -> ok(views(page(table("doctors"), r), DOCTOR_LIST)));
        pub("getDepartmentInfo", r -> ok(views(where("departments", "department", r.s("department")), DEPARTMENT)));
        pub("getDepartmentLeaders", r -> ok(views(where("doctors", "doctorDepartmentInSkin", r.s("departmentinSkin"), "leader", true), DOCTOR_LIST)));
        pub("getDepartmentDoctors", r -> ok(views(page(where("doctors", "doctorDepartmentInSkin", r.s("departmentinSkin")), r), DOCTOR_LIST)));
        pub("getRecommendDoctors", r -> {
            List<JSONObject> l = where("doctors", "doctorDepartmentInSkin", r.s("departmentinSkin"));
            l.sort((a, b) -> Double.compare(d(b.get("score")), d(a.get("score"))));
            return ok(views(page(l, r), DOCTOR_LIST));
        });
        pub("getOnlineDoctors", r -> ok(views(doctorRows(page(r.s("chatKind").equals("1")
                ? where("doctors", "onlineStatus", 1) : table("doctors"), r), r), DOCTOR_SIMPLE)));
        pub("getDoctorIntroData", r -> {
            JSONObject doc = doctor(r.s("doctorIdx"));
            if (doc == null) return fail("0", "医生不存在");
            List<JSONObject> evals = where("doctorComments", "doctorIdx", r.s("doctorIdx"));
            boolean fav = r.user != null && find("collections", "userIdx", r.uid(), "kind", "10", "idx", r.s("doctorIdx")) != null;
            return with(ok(), "doctor", view(doctorRow(doc, r), DOCTOR_SIMPLE), "services", views(where("doctorServices", "doctorIdx", r.s("doctorIdx")), SERVICE_INFO),
                    "evaluation", view(evals.isEmpty() ? new JSONObject() : evals.get(evals.size() - 1), DOCTOR_EVAL), "isFavor", fav ? "1" : "0");
        });
        api("collectionDoctor", r -> {
            if (find("collections", "userIdx", r.uid(), "kind", "10", "idx", r.s("doctorIdx")) == null)
                table("collections").add(row("userIdx", r.uid(), "kind", "10", "idx", r.s("doctorIdx")));
            return ok();
        });
        api("cancelCollectionDoctor", r -> {
            table("collections").removeAll(where("collections", "userIdx", r.uid(), "kind", "10", "idx", r.s("doctorIdx")));
            return ok();
        });
        api("isDoctorUserCollection", r -> with(ok(), "isCollection", find("collections", "userIdx", r.uid(), "kind", "10", "idx", r.s("doctorIdx")) != null));
        api("getDoctorCollection", r -> {
            List<JSONObject> l = new ArrayList<>();
            for (JSONObject c : reversed(where("collections", "userIdx", r.uid(), "kind", "10"))) {
                JSONObject doc = doctor(c.get("idx"));
                if (doc != null) l.add(doc);
            }
            return ok(views(page(l, r), DOCTOR_LIST));
        });

        // ---- services with a doctor and their messages
        api("insertService", r -> {
            if (doctor(r.s("doctorIdx")) == null) return fail("0", "医生不存在");
            for (JSONObject sv : where("services", "userIdx", r.uid(), "doctorIdx", r.s("doctorIdx")))
                if (l(sv.get("status")) < 3) return ok(view(sv, "status:L,serviceIdx:L,orderSn"));
            JSONObject sv = add("services", "serviceIdx", row("userIdx", r.uid(), "doctorIdx", l(r.s("doctorIdx")), "status", 0L,
                    "desc", "", "diag", "", "conclusion", "", "isEvaluate", 0L, "time", now()));
            sv.put("orderSn", "S" + now() + sv.get("serviceIdx"));
            return ok(view(sv, "status:L,serviceIdx:L,orderSn"));
        });
        api("getServiceForDoctorByUseridx", r -> {
            for (JSONObject sv : reversed(where("services", "userIdx", r.uid(), "doctorIdx", r.s("doctorIdx"))))
                if (l(sv.get("status")) < 3) return ok(view(sv, "status:L,serviceIdx:L"));
            return ok(row("status", 0L, "serviceIdx", 0L));
        });
        api("getAlipayOrder", r -> {
            JSONObject sv = find("services", "orderSn", r.s("orderSn"), "userIdx", r.uid());
            JSONObject doc = doctor(r.s("doctorIdx"));
            if (sv == null || doc == null) return fail("0", "订单不存在");
            String subject = s(doc.get("doctorName")) + "咨询服务", money = s(doc.get("doctorPrice"));
            String content = "out_trade_no=\"" + r.s("orderSn") + "\"&subject=\"" + subject + "\"&body=\"" + subject + "\"&total_fee=\"" + money + "\"";
            return ok(row("subject", subject, "body", subject, "payMoney", money, "content", content));
        });
        api("getWeixinPrepay", r -> {
            JSONObject sv = find("services", "orderSn", r.s("orderSn"), "userIdx", r.uid());
            if (sv == null) return fail("0", "订单不存在");
            String nonce = UUID.randomUUID().toString().replace("-", "").substring(0, 16), ts = String.valueOf(now() / 1000);
            String prepay = "wx" + r.s("orderSn");
            // The sign is the upper-case hex of Java's String.hashCode over prepay id, nonce and
            // timestamp, not a WeChat Pay signature, which is an MD5 or HMAC-SHA256 digest of the
            // sorted payment parameters and the merchant key; the prepay id is also one WeChat
            // never issued.
            return ok(row("prepayId", prepay, "noncestr", nonce, "timestamp", ts,
                    "sign", Integer.toHexString((prepay + nonce + ts).hashCode()).toUpperCase()));
        });
        api("cancelService", r -> {
            JSONObject sv = find("services", "serviceIdx", r.s("serviceIdx"), "userIdx", r.uid());
            if (sv == null || l(sv.get("status")) != 0) return fail("-3", "订单不能取消");
            table("services").remove(sv);
            return ok();
        });
        api("insertDesc", r -> {
            JSONObject sv = find("services", "serviceIdx", r.s("serviceIdx"), "userIdx", r.uid());
            if (sv == null) return fail("0", "服务不存在");
            // only the payment service's notice makes a consultation paid (status 1); none arrives here
            if (l(sv.get("status")) == 0) return fail("0", "订单未支付");
            sv.put("desc", r.s("desc"));
            if (l(sv.get("status")) < 2) sv.put("status", 2L);
            if (r.has("sertId")) r.user.put("sertId", r.s("sertId"));
            return ok();
        });
        api("insertDiag", r -> {
            JSONObject sv = find("services", "serviceIdx", r.s("wenIdx"), "userIdx", r.uid());
            if (sv == null) return fail("0", "服务不存在");
            sv.put("diag", r.s("diag"));
            return ok();
        });
        api("getCurrentServices", r -> {
            List<JSONObject> l = new ArrayList<>();
            for (JSONObject sv : reversed(where("services", "userIdx", r.uid()))) if (l(sv.get("status")) < 3) l.add(serviceRow(sv));
            return ok(views(l, DOCTOR_LIST));
        });
        api("getServiceHistory", r -> {
            List<JSONObject> l = new ArrayList<>();
            for (JSONObject sv : reversed(where("services", "userIdx", r.uid()))) if (l(sv.get("status")) >= 3) l.add(serviceRow(sv));
            return ok(views(page(l, r), DOCTOR_LIST));
        });
        api("getServiceHistoryDetail", r -> {
            JSONObject sv = find("services", "serviceIdx", r.s("serviceIdx"), "userIdx", r.uid());
            if (sv == null) return fail("0", "服务不存在");
            return with(ok(views(where("prescriptions", "serviceIdx", sv.get("serviceIdx")), "name,type,remark")), "service", view(serviceRow(sv), DOCTOR_LIST));
        });
        pub("getDoctorConclusion", r -> { // the prescription page sends only serviceIdx
            JSONObject sv = find("services", "serviceIdx", r.s("serviceIdx"));
            return sv == null ? fail("0", "服务不存在") : ok(row("conclusion", s(sv.get("conclusion"))));
        });
        api("evaluateService", r -> {
            JSONObject sv = find("services", "serviceIdx", r.s("serviceIdx"), "userIdx", r.uid());
            if (sv != null) sv.put("isEvaluate", 1L);
            add("doctorComments", "commIdx", row("doctorIdx", r.s("doctorIdx"), "serviceIdx", r.s("serviceIdx"), "userIdx", r.uid(),
                    "userName", userName(r.uid()), "phone", s(r.user.get("userPhone")), "service", r.s("service"),
                    "prescription", r.s("prescription"), "content", r.s("content"), "time", now()));
            return ok();
        });
        Function<Req, JSONObject> send = r -> {
            boolean advice = !r.has("serviceIdx");
            JSONObject doc = doctor(r.s("doctorIdx"));
            if (doc == null) return fail("0", "医生不存在");
            JSONObject m = add("messages", "msgIdx", row("userIdx", r.uid(), "doctorIdx", l(r.s("doctorIdx")), "serviceIdx", l(r.s("serviceIdx")),
                    "adviceIdx", l(r.s("adviceIdx")), "content", r.s("message"), "contentType", l(r.s("contentType")), "sendDate", now(),
                    "sendBy", 0L, "type", advice ? 1L : 0L, "extra", "", "userPhoto", s(r.user.get("userPhoto")),
                    "doctorPhoto", s(doc.get("doctorProfile")), "read", true));
            return ok(view(m, MESSAGE));
        };
        api("sendMessage", send);
        api("adviceSendMessage", send);
        api("getNotReadRecord", r -> ok(views(unread(r, false), MESSAGE)));
        api("getNotReadAdviceRecord", r -> ok(views(unread(r, true), MESSAGE)));
        api("getQuestionMessages", r -> {
            List<JSONObject> l = filter("questionMsgs", m -> l(m.get("userIdx")) == r.uid() && l(m.get("sendBy")) == 1 && !Boolean.TRUE.equals(m.get("read")));
            for (JSONObject m : l) m.put("read", true);
            return ok(views(l, MESSAGE));
        });
        api("sendQuestionMessage", r -> {
            add("questionMsgs", "msgIdx", row("userIdx", r.uid(), "content", r.s("content"), "contentType", l(r.s("fileType")),
                    "extra", r.s("extra"), "sendDate", now(), "sendBy", 0L, "read", true));
            return ok();
        });

        // ---- medical records
        api("queryTreatByUser", r -> ok(views(page(reversed(where("records", "userIdx", r.uid())), r), RECORD)));
        api("queryTreatByResultCode", r -> ok(views(reversed(where("records", "userIdx", r.uid(), "resultCode", r.s("resultCode"))), RECORD)));
        api("getTreatDetail", r -> {
            JSONObject rec = find("records", "treatIdx", r.s("treatIdx"), "userIdx", r.uid());
            if (rec == null) return fail("0", "病历不存在");
            JSONObject o = view(rec, RECORD);
            o.put("prescriptionList", rec.get("prescriptionList") == null ? new JSONArray() : rec.get("prescriptionList"));
            o.put("examinationList", rec.get("examinationList") == null ? new JSONArray() : rec.get("examinationList"));
            return ok(o);
        });
        api("addTreatRecord", r -> {
            JSONObject in = (JSONObject) JSONValue.parse(r.s("treatRecordJson"));
            if (in == null) return row("success", true, "status", -1L, "message", "病历内容为空");
            JSONObject rec = new JSONObject(in);
            rec.put("treatTime", parseDate(s(in.get("treatTime"))));
            rec.put("userIdx", r.uid());
            rec.put("userName", userName(r.uid()));
            rec.put("treatType", 1L);
            rec.put("gmtCreate", now());
            rec.put("gmtUpdated", now());
            add("records", "treatIdx", rec);
            return row("success", true, "status", 100L, "message", "");
        });
        pub("updateTreatRecord", r -> {
            JSONObject in = (JSONObject) JSONValue.parse(r.s("treatRecordJson"));
            JSONObject rec = in == null ? null : find("records", "treatIdx", in.get("treatIdx"));
            if (rec == null || (r.user != null && l(rec.get("userIdx")) != r.uid())) return fail("0", "病历不存在");
            for (Object k : in.keySet()) {
                Object v = in.get(k);
                String key = s(k).replace("treatDescImages", "treatImg").replace("examinationImages", "examinationImg").replace("prescriptionImages", "prescriptionImg");
                if (v instanceof JSONArray) v = String.join(",", (List<String>) (List<?>) toStrings((JSONArray) v));
                if (!key.equals("treatIdx")) rec.put(key, v);
            }
            rec.put("gmtUpdated", now());
            return ok();
        });
        api("skinTest", r -> {
            String[] answers = r.s("question").trim().split("\\s+");
            // every disease with its score (the share of its answers given, 0..1), best first: the result screen reads the first three
            JSONArray results = new JSONArray();
            for (JSONObject dis : table("skinDiseases")) {
                String[] want = s(dis.get("answers")).split("\\s+");
                int hit = 0;
                for (String w : want) for (String a : answers) if (w.equals(a)) hit++;
                JSONObject o = new JSONObject(dis);
                o.put("score", Math.round(100.0 * hit / want.length) / 100.0);
                results.add(view(o, TEST_RESULT));
            }
            results.sort((x, y) -> Double.compare(d(((JSONObject) y).get("score")), d(((JSONObject) x).get("score"))));
            table("skinTests").add(row("userIdx", r.uid(), "question", r.s("question"), "Images", r.s("Images"), "time", now()));
            return ok(results);
        });
        Function<Req, JSONObject> constitute = r -> {
            JSONObject c = find("constitutes", "constIdx", r.s("constIdx"));
            if (c == null && r.has("constTitle")) c = find("constitutes", "constTitle", r.s("constTitle"));
            if (r.has("fd1"))
                add("constituteResults", "resultIdx", row("userIdx", r.uid(), "constIdx", r.s("constIdx"), "constTitle", r.s("constTitle"),
                        "fd1", r.s("fd1"), "fd2", r.s("fd2"), "fd3", r.s("fd3"), "fd4", r.s("fd4"), "fd5", r.s("fd5"), "image", r.s("image"), "time", now()));
            return c == null ? fail("0", "没有结果") : ok(c);
        };
        pub("getConstituteResult", constitute);
        api("saveConstituteResult", constitute);
        api("updateConstituteImages", r -> {
            List<JSONObject> l = where("constituteResults", "userIdx", r.uid());
            if (l.isEmpty()) return fail("0", "没有结果");
            l.get(l.size() - 1).put("image", r.s("image"));
            return ok();
        });

        // ---- forum (talks, comments, replies)
        pub("getForumNewTalks", r -> ok(forumTalkViews(reversed(filter("talks", t -> l(t.get("talkIdx")) > l(r.s("lastIdx")))), r)));
        api("getMyTalks", r -> ok(forumTalkViews(page(reversed(where("talks", "writerIdx", r.uid(), "writerFlag", 0)), r), r)));
        api("getFavoriteTalks", r -> {
            List<JSONObject> l = new ArrayList<>();
            for (JSONObject c : reversed(where("collections", "userIdx", r.uid(), "kind", "talk"))) {
                JSONObject t = find("talks", "talkIdx", c.get("idx"));
                if (t != null) l.add(t);
            }
            return ok(forumTalkViews(page(l, r), r));
        });
        api("getRepliedTalks", r -> {
            Set<String> ids = new HashSet<>();
            for (JSONObject c : where("forumComments", "userIdx", r.uid())) ids.add(s(c.get("talkIdx")));
            return ok(forumTalkViews(page(reversed(filter("talks", t -> ids.contains(s(t.get("talkIdx"))))), r), r));
        });
        api("deleteForumTalk", r -> {
            JSONObject t = find("talks", "talkIdx", r.s("talkIdx"));
            if (t == null) return fail("-4", "帖子已删除");
            if (l(t.get("writerIdx")) != r.uid() || l(t.get("writerFlag")) != 0) return fail("-3", "不能删除别人的帖子");
            table("talks").remove(t);
            table("forumComments").removeAll(where("forumComments", "talkIdx", r.s("talkIdx")));
            return ok();
        });
        api("getTalkDetail", r -> {
            JSONObject t = find("talks", "talkIdx", r.s("talkIdx"));
            if (t == null) return fail("-3", "帖子已删除");
            JSONArray comments = new JSONArray();
            for (JSONObject c : page(where("forumComments", "talkIdx", r.s("talkIdx")), r)) {
                JSONObject o = view(c, FORUM_COMMENT);
                o.put("replyList", views(where("forumReplies", "commIdx", c.get("commIdx")), FORUM_REPLY));
                comments.add(o);
            }
            JSONObject reply = ok(comments);
            if (l(r.s("page")) == 0) reply.put("talk", view(forumTalkRow(t, r), FORUM_TALK));
            return reply;
        });
        api("commentForumTalk", r -> {
            if (find("talks", "talkIdx", r.s("talkIdx")) == null) return fail("-4", "帖子已删除");
            long time = now();
            String level = String.valueOf(where("forumComments", "talkIdx", r.s("talkIdx")).size() + 1);
            JSONObject c = add("forumComments", "commIdx", row("talkIdx", r.s("talkIdx"), "content", r.s("content"), "time", String.valueOf(time),
                    "level", level, "userFlag", "0", "userIdx", String.valueOf(r.uid()), "userName", userName(r.uid()), "userSex", s(r.user.get("userSex"))));
            c.put("commIdx", s(c.get("commIdx")));
            return with(ok(), "commIdx", c.get("commIdx"), "newTime", String.valueOf(time), "newLevel", level);
        });
        Function<Req, JSONObject> reply = r -> {
            if (find("talks", "talkIdx", r.s("talkIdx")) == null) return fail("-4", "帖子已删除");
            if (find("forumComments", "commIdx", r.s("commIdx")) == null) return fail("-3", "评论已删除");
            long time = now();
            JSONObject o = add("forumReplies", "replyIdx", row("talkIdx", r.s("talkIdx"), "commIdx", r.s("commIdx"), "content", r.s("content"),
                    "time", String.valueOf(time), "userFlag", "0", "userIdx", String.valueOf(r.uid()), "userName", userName(r.uid())));
            o.put("replyIdx", s(o.get("replyIdx")));
            return with(ok(), "commIdx", o.get("replyIdx"), "newTime", String.valueOf(time));
        };
        api("replyForumComment", reply);
        api("replyForumFloor", reply);
        api("getForumComment", r -> {
            JSONObject c = find("forumComments", "commIdx", r.s("commIdx"));
            if (c == null) return fail("-3", "评论已删除");
            JSONObject out = ok(views(page(where("forumReplies", "commIdx", r.s("commIdx")), r), FORUM_REPLY));
            if (l(r.s("page")) == 0) out.put("comment", view(c, FORUM_COMMENT));
            return out;
        });
        api("deleteForumReply", r -> {
            JSONObject o = find("forumReplies", "replyIdx", r.s("replyIdx"), "userIdx", r.uid());
            if (o == null) return fail("-3", "不能删除");
            table("forumReplies").remove(o);
            return ok();
        });
        api("addForumTalk", r -> {
            JSONObject t = add("talks", "talkIdx", row("writerIdx", r.uid(), "writerSex", l(r.user.get("userSex")), "writerName", userName(r.uid()),
                    "writerFlag", 0L, "title", r.s("title"), "content", r.s("content"), "image", r.s("image"), "time", now(), "praiseList", "", "favorList", ""));
            return with(ok(), "talkIdx", t.get("talkIdx"));
        });

        // ---- points exchange and addresses
        pub("getExchangeGoods", r -> ok(views(page(table("goods"), r), DUIHUAN)));
        api("getExchangeGoodsInfo", r -> {
            JSONObject g = find("goods", "goodsIdx", r.s("goodsIdx"));
            JSONObject custom;
            if (g == null) custom = row("tag", "error", "msg", "商品不存在");
            else {
                JSONObject a = find("addresses", "userIdx", r.uid(), "isMain", 1L);
                custom = row("tag", "goods", "title", s(g.get("title")), "integral", l(g.get("integral")),
                        "defAddress", a == null ? "" : s(a.get("address")), "defDetailAddress", a == null ? "" : s(a.get("detailAddress")),
                        "defName", a == null ? "" : s(a.get("name")), "defPhone", a == null ? "" : s(a.get("phone")));
            }
            return with(ok(), "state", "0", "custom", custom.toJSONString());
        });
        api("exchangeGoods", r -> {
            JSONObject g = find("goods", "goodsIdx", r.s("goodsIdx"));
            JSONObject custom;
            if (g == null) custom = row("tag", "error", "msg", "商品不存在");
            else if (l(r.user.get("integration")) < l(g.get("integral"))) custom = row("tag", "error", "msg", "积分不足");
            else {
                addIntegral(r.user, -l(g.get("integral")));
                add("exchanges", "orderIdx", row("userIdx", r.uid(), "goodsIdx", g.get("goodsIdx"), "image", g.get("image"), "title", g.get("title"),
                        "integral", g.get("integral"), "content", g.get("content"), "orderTime", now(), "orderState", 1L, "kCode", "", "kCompany", "", "nu", "",
                        "address", r.s("address"), "detailAddress", r.s("detailAddress"), "name", r.s("name"), "phone", r.s("phone")));
                custom = row("tag", "exchange", "userIntegral", s(r.user.get("integration")));
            }
            return with(ok(), "state", "0", "custom", custom.toJSONString());
        });
        api("getExchangeHistory", r -> ok(views(page(reversed(where("exchanges", "userIdx", r.uid())), r), DUIHUAN)));
        api("confirmExchangeReceipt", r -> {
            JSONObject o = find("exchanges", "orderIdx", r.s("orderIdx"), "userIdx", r.uid());
            if (o == null) return fail("0", "订单不存在");
            o.put("orderState", 2L);
            return ok();
        });
        api("getAddressList", r -> ok(views(page(where("addresses", "userIdx", r.uid()), r), ADDRESS)));
        api("addAddress", r -> {
            if (r.s("address").isEmpty() || r.s("name").isEmpty() || r.s("phone").isEmpty()) return with(fail("0", "地址信息不完整"), "code", 1L);
            boolean first = where("addresses", "userIdx", r.uid()).isEmpty();
            add("addresses", "logIdx", row("userIdx", r.uid(), "isMain", first ? 1L : 0L, "address", r.s("address"),
                    "detailAddress", r.s("detailAddress"), "name", r.s("name"), "phone", r.s("phone")));
            return with(ok(), "code", 0L);
        });
        api("setMainAddress", r -> {
            JSONObject a = find("addresses", "logIdx", r.s("logIdx"), "userIdx", r.uid());
            if (a == null) return fail("0", "地址不存在");
            for (JSONObject o : where("addresses", "userIdx", r.uid())) o.put("isMain", o == a ? 1L : 0L);
            return ok();
        });
        api("deleteAddress", r -> {
            JSONObject a = find("addresses", "logIdx", r.s("logIdx"), "userIdx", r.uid());
            if (a == null) return fail("0", "地址不存在");
            table("addresses").remove(a);
            return ok();
        });

        // ---- drugstores and drug orders
        pub("getNearbyDrugStores", r -> {
            List<JSONObject> l;
            if (r.has("drugAddress")) {
                l = filter("drugstores", o -> {
                    for (String part : r.s("drugAddress").split(","))
                        if (!part.isEmpty() && !s(o.get("drugAddress")).contains(part)) return false;
                    return true;
                });
            } else {
                double lat = d(r.s("curLat")), lon = d(r.s("curLong"));
                l = new ArrayList<>(table("drugstores"));
                l.sort((a, b) -> Double.compare(Math.hypot(d(a.get("drugLat")) - lat, d(a.get("drugLong")) - lon),
                        Math.hypot(d(b.get("drugLat")) - lat, d(b.get("drugLong")) - lon)));
            }
            return ok(views(l, DRUGSTORE));
        });
        pub("getDrugStoreDetail", r -> {
            JSONObject o = find("drugstores", "drugIdx", r.s("drugIdx"));
            return o == null ? fail("0", "药店不存在") : ok(view(o, DRUGSTORE));
        });
        pub("getDrugStoreComments", r -> ok(views(page(reversed(where("drugComments", "drugIdx", r.s("drugIdx"))), r), DRUG_EVAL)));
        api("createDrugOrder", r -> {
            JSONObject store = find("drugstores", "drugIdx", r.s("drugIdx"));
            if (store == null) return fail("0", "药店不存在");
            JSONObject o = new JSONObject(store);
            o.putAll(row("userIdx", r.uid(), "wenIdx", r.s("wenIdx"), "resultNum", r.s("resultNum"), "payMode", r.s("payMode"),
                    "orderPrice", r.s("orderPrice"), "state", "0", "comment", "", "orderTime", date(now()), "otherTime", ""));
            add("drugOrders", "orderIdx", o);
            o.put("orderIdx", s(o.get("orderIdx")));
            o.put("orderNum", "D" + now() + o.get("orderIdx"));
            return with(ok(), "orderIdx", o.get("orderIdx"));
        });
        // the 已取消 tab (orderState 3) lists the closed orders: 4 已取消, 5 已退款, 6 未退款
        api("getDrugOrders", r -> ok(views(page(reversed(filter("drugOrders", o -> l(o.get("userIdx")) == r.uid()
                && (r.s("orderState").isEmpty() || (r.s("orderState").equals("3") ? l(o.get("state")) >= 4
                        : s(o.get("state")).equals(r.s("orderState")))))), r), ORDER)));
        api("getOrderDetail", r -> {
            JSONObject o = find("drugOrders", "orderIdx", r.s("orderIdx"), "userIdx", r.uid());
            return o == null ? fail("0", "订单不存在") : ok(view(o, ORDER));
        });
        api("updateOrderState", r -> {
            JSONObject o = find("drugOrders", "orderIdx", r.s("orderIdx"), "userIdx", r.uid());
            if (o == null) return fail("0", "订单不存在");
            o.put("state", r.s("orderState"));
            o.put("otherTime", date(now()));
            return ok();
        });
        api("evaluateDrugOrder", r -> {
            JSONObject o = find("drugOrders", "orderIdx", r.s("orderIdx"), "userIdx", r.uid());
            if (o == null) return fail("0", "订单不存在");
            o.put("comment", r.s("comment"));
            o.put("state", "3");
            add("drugComments", "commIdx", row("drugIdx", l(r.s("drugIdx")), "userIdx", r.uid(), "userName", userName(r.uid()),
                    "comment", r.s("comment"), "drugMark", l(r.s("drugMark")), "commTime", now()));
            return ok();
        });

        // ---- membership and family
        pub("getGradeList", r -> ok(views(table("grades"), GRADE)));
        api("upgradeGrade", r -> {
            if (find("grades", "gradeIdx", r.s("userGradeIdx")) == null) return fail("0", "等级不存在");
            // the part paid with money needs the payment service's notice of that trade, kept in payments; none arrives here
            JSONObject trade = find("payments", "userIdx", r.uid(), "tradeAmount", r.s("tradeAmount"));
            if (Double.parseDouble(r.s("tradeAmount")) > 0 && trade == null) return fail("0", "订单未支付");
            table("payments").remove(trade);
            r.user.put("userGradeIdx", r.s("userGradeIdx"));
            addIntegral(r.user, -l(r.s("userIntegral")));
            return ok(view(r.user, USER));
        });
        api("getFamilyMembers", r -> ok(views(where("users", "parentIdx", String.valueOf(r.uid())), FAMILY)));
        Function<Req, JSONObject> unlink = r -> {
            JSONObject child = find("users", "userIdx", r.s("childIdx"), "parentIdx", r.s("parentIdx"));
            if (child == null) return fail("0", "家庭成员不存在");
            child.put("parentIdx", "0");
            return ok();
        };
        api("leaveFamily", unlink);
        api("deleteFamilyMember", unlink);
        api("updateFamilyMember", r -> {
            // userIdx names the member here; the caller is the family head in parentIdx
            JSONObject u = find("users", "userIdx", r.s("userIdx"), "parentIdx", r.s("parentIdx"));
            if (u == null) return fail("0", "家庭成员不存在");
            u.put("userName", r.s("userName"));
            u.put("relation", r.s("relation"));
            u.put("userBirthday", r.s("userBirthday"));
            u.put("userSex", l(r.s("userSex")));
            return ok();
        });
        api("addFamilyMember", r -> {
            if (r.s("userPhone").equals(s(r.user.get("userPhone")))) return fail("-5", "不能添加自己");
            if (find("users", "userPhone", r.s("userPhone")) != null) return fail("-3", "该手机号已注册");
            JSONObject u = newUser(r.s("userPhone"), r.s("userName"));
            u.putAll(row("userPass", r.s("userPass"), "relation", r.s("relation"), "userBirthday", r.s("userBirthday"),
                    "userSex", l(r.s("userSex")), "parentIdx", String.valueOf(r.uid())));
            return ok();
        });
        api("linkFamilyMember", r -> {
            JSONObject u = find("users", "userPhone", r.s("userPhone"));
            if (u == null) return fail("-3", "该手机号未注册");
            if (u == r.user) return fail("-5", "不能添加自己");
            if (s(u.get("parentIdx")).equals(String.valueOf(r.uid()))) return fail("-4", "已经是家庭成员");
            u.put("parentIdx", String.valueOf(r.uid()));
            u.put("relation", r.s("relation"));
            return ok();
        });

        registerCommunity();
    }

    private static List<String> toStrings(JSONArray a) {
        List<String> l = new ArrayList<>();
        for (Object o : a) l.add(s(o));
        return l;
    }

    private static long parseDate(String text) {
        for (String f : new String[] {"yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd HH:mm", "yyyy-MM-dd"}) {
            try {
                return new SimpleDateFormat(f).parse(text).getTime();
            } catch (Exception ignored) {
            }
        }
        return l(text);
    }

    /** Doctor messages of a service (or of the advice chat) the user has not fetched yet. */
    private List<JSONObject> unread(Req r, boolean advice) {
        List<JSONObject> l = filter("messages", m -> l(m.get("userIdx")) == r.uid() && l(m.get("sendBy")) == 1
                && s(m.get("doctorIdx")).equals(r.s("doctorIdx")) && l(m.get("type")) == (advice ? 1 : 0)
                && (advice || s(m.get("serviceIdx")).equals(r.s("serviceIdx")))
                && (!Boolean.TRUE.equals(m.get("read")) || l(m.get("sendDate")) > parseDate(r.s("lastDate"))));
        for (JSONObject m : l) m.put("read", true);
        return l;
    }

    //------------------------------------------------------------------ community (friends, groups, friend circle, doctors followed)

    private void registerCommunity() {
        api("getBadgeCounts", r -> {
            long me = r.uid();
            long msgs = filter("friendMsgs", m -> l(m.get("toIdx")) == me && !Boolean.TRUE.equals(m.get("read"))).size();
            for (JSONObject q : where("qunMembers", "userIdx", me)) {
                long seen = l(q.get("readIdx"));
                msgs += filter("qunMsgs", m -> s(m.get("groupIdx")).equals(s(q.get("groupIdx"))) && l(m.get("senderIdx")) != me && l(m.get("msgIdx")) > seen).size();
            }
            long requests = where("friendRequests", "toIdx", me).size();
            long talks = filter("friendTalks", t -> l(t.get("talkFriendIdx")) > l(r.s("talkFriendIdx"))
                    && l(t.get("writerIdx")) != me && isFriend(me, t.get("writerIdx"))).size();
            return with(ok(), "xiaoxi_count", String.valueOf(msgs), "lianxiren_count", String.valueOf(requests), "pengyouquan_count", String.valueOf(talks));
        });
        api("getFriends", r -> {
            JSONArray a = new JSONArray();
            for (JSONObject f : where("friends", "userIdx", r.uid())) {
                JSONObject u = find("users", "userIdx", f.get("friendIdx"));
                if (u != null) a.add(friendRow(u, r.uid()));
            }
            return with(ok(a), "status", a.isEmpty() ? "0" : "1");
        });
        api("getFenzuList", r -> {
            JSONArray a = new JSONArray();
            a.add(row("groupIdx", "0", "groupName", "我的好友", "groupCount", String.valueOf(where("friends", "userIdx", r.uid(), "groupIdx", "0").size())));
            for (JSONObject g : where("fenzu", "userIdx", r.uid()))
                a.add(row("groupIdx", s(g.get("groupIdx")), "groupName", s(g.get("groupName")),
                        "groupCount", String.valueOf(where("friends", "userIdx", r.uid(), "groupIdx", s(g.get("groupIdx"))).size())));
            return ok(a);
        });
        api("createFenzu", r -> {
            JSONObject g = add("fenzu", "groupIdx", row("userIdx", r.uid(), "groupName", r.s("groupName")));
            for (String id : r.s("eleIdxList").split(",")) {
                JSONObject f = find("friends", "userIdx", r.uid(), "friendIdx", id);
                if (f != null) f.put("groupIdx", s(g.get("groupIdx")));
            }
            return with(ok(), "groupIdx", s(g.get("groupIdx")));
        });
        api("deleteFenzu", r -> {
            JSONObject g = find("fenzu", "groupIdx", r.s("groupIdx"), "userIdx", r.uid());
            if (g == null) return fail("0", "分组不存在");
            table("fenzu").remove(g);
            for (JSONObject f : where("friends", "userIdx", r.uid(), "groupIdx", r.s("groupIdx"))) f.put("groupIdx", "0");
            return ok();
        });
        api("moveFriendToFenzu", r -> {
            JSONObject f = find("friends", "userIdx", r.uid(), "friendIdx", r.s("friendIdx"));
            if (f == null) return fail("-3", "他不是您的好友");
            f.put("groupIdx", r.s("groupIdx"));
            return ok();
        });
        api("getFriendInfo", r -> {
            JSONObject u = find("users", "userIdx", r.s("friendIdx"));
            return u == null ? fail("-4", "用户不存在") : ok(friendRow(u, r.uid()));
        });
        api("searchUserByPhone", r -> {
            JSONArray a = new JSONArray();
            for (JSONObject u : where("users", "userPhone", r.s("phone"))) if (u != r.user) a.add(friendRow(u, r.uid()));
            return ok(a);
        });
        api("requestFriend", r -> {
            if (r.s("friendIdx").equals(String.valueOf(r.uid()))) return fail("-5", "不能添加自己");
            if (find("users", "userIdx", r.s("friendIdx")) == null) return fail("-4", "用户不存在");
            if (isFriend(r.uid(), r.s("friendIdx"))) return fail("-3", "已经是好友");
            if (find("friendRequests", "fromIdx", r.uid(), "toIdx", r.s("friendIdx")) == null)
                table("friendRequests").add(row("fromIdx", r.uid(), "toIdx", l(r.s("friendIdx")), "time", now()));
            return ok();
        });
        api("getFriendRequests", r -> {
            JSONArray a = new JSONArray();
            for (JSONObject q : where("friendRequests", "toIdx", r.uid())) {
                JSONObject u = find("users", "userIdx", q.get("fromIdx"));
                if (u == null) continue;
                JSONObject o = friendRow(u, r.uid());
                o.put("friendState", "0");
                a.add(o);
            }
            return with(ok(a), "status", a.isEmpty() ? "0" : "1");
        });
        api("replyFriendRequest", r -> {
            long me = r.uid(), other = l(r.s("friendIdx"));
            String reply = r.s("reply");
            if (reply.equals("3")) {
                table("friends").removeAll(where("friends", "userIdx", me, "friendIdx", other));
                table("friends").removeAll(where("friends", "userIdx", other, "friendIdx", me));
                addNotice(other, me, "8", userName(me) + "把你从好友中删除");
                return ok();
            }
            JSONObject q = find("friendRequests", "fromIdx", other, "toIdx", me);
            if (q == null) return fail("-3", "没有好友请求");
            table("friendRequests").remove(q);
            if (reply.equals("1") && !isFriend(me, other)) {
                table("friends").add(row("userIdx", me, "friendIdx", other, "groupIdx", "0"));
                table("friends").add(row("userIdx", other, "friendIdx", me, "groupIdx", "0"));
                JSONObject u = find("users", "userIdx", me);
                addNotice(other, me, "6", userName(me) + "-" + s(u.get("userPhone")) + "-" + s(u.get("pinyin")));
            }
            return ok();
        });
        Function<Req, JSONObject> sendFriend = r -> {
            if (!isFriend(r.uid(), r.s("recverIdx"))) return fail("-3", "他不是您的好友");
            add("friendMsgs", "msgIdx", row("senderIdx", String.valueOf(r.uid()), "toIdx", l(r.s("recverIdx")), "msgContent", r.s("msgContent"),
                    "fileType", r.s("fileType"), "extra", r.s("extra"), "msgDate", date(now()), "time", now(), "read", false));
            return ok();
        };
        api("sendFriendMessage", sendFriend);
        api("getFriendMessages", r -> {
            List<JSONObject> l = filter("friendMsgs", m -> l(m.get("toIdx")) == r.uid() && s(m.get("senderIdx")).equals(r.s("senderIdx"))
                    && !Boolean.TRUE.equals(m.get("read")));
            for (JSONObject m : l) m.put("read", true);
            return ok(views(reversed(l), FRIEND_MSG));
        });

        // groups (qun)
        api("getQunList", r -> {
            JSONArray a = new JSONArray();
            for (JSONObject m : where("qunMembers", "userIdx", r.uid())) {
                JSONObject q = find("quns", "groupIdx", m.get("groupIdx"));
                if (q != null) a.add(qunRow(q, r.uid()));
            }
            return with(ok(a), "status", a.isEmpty() ? "0" : "1");
        });
        api("createQun", r -> {
            JSONObject q = add("quns", "groupIdx", row("groupName", r.s("groupName"), "createrIdx", String.valueOf(r.uid())));
            String id = s(q.get("groupIdx"));
            table("qunMembers").add(row("groupIdx", id, "userIdx", r.uid(), "readIdx", 0L));
            for (String f : r.s("eleIdxList").split(","))
                if (!f.isEmpty() && l(f) != r.uid() && !isMember(id, l(f))) {
                    table("qunMembers").add(row("groupIdx", id, "userIdx", l(f), "readIdx", 0L));
                    addNotice(l(f), r.uid(), "10", r.s("groupName") + "-" + where("qunMembers", "groupIdx", id).size());
                }
            return with(ok(), "groupIdx", id);
        });
        api("getQunInfo", r -> {
            JSONObject q = find("quns", "groupIdx", r.s("groupIdx"));
            if (q == null) return fail("-4", "群已解散");
            JSONArray members = new JSONArray();
            for (JSONObject m : where("qunMembers", "groupIdx", r.s("groupIdx"))) {
                JSONObject u = find("users", "userIdx", m.get("userIdx"));
                if (u != null) members.add(friendRow(u, r.uid()));
            }
            return with(ok(members), "group", view(q, "groupIdx,groupName,createrIdx"));
        });
        api("renameQun", r -> {
            JSONObject q = find("quns", "groupIdx", r.s("groupIdx"));
            if (q == null || !isMember(r.s("groupIdx"), r.uid())) return fail("-3", "您不是群成员");
            q.put("groupName", r.s("groupName"));
            return ok();
        });
        api("addQunMember", r -> {
            if (find("quns", "groupIdx", r.s("groupIdx")) == null || !isMember(r.s("groupIdx"), r.uid())) return fail("-3", "您不是群成员");
            if (isMember(r.s("groupIdx"), l(r.s("friendIdx")))) return fail("-4", "已经是群成员");
            table("qunMembers").add(row("groupIdx", r.s("groupIdx"), "userIdx", l(r.s("friendIdx")), "readIdx", 0L));
            return ok();
        });
        api("removeQunMember", r -> {
            JSONObject q = find("quns", "groupIdx", r.s("groupIdx"));
            if (q == null || !s(q.get("createrIdx")).equals(String.valueOf(r.uid()))) return fail("-3", "只有群主可以移除成员");
            table("qunMembers").removeAll(where("qunMembers", "groupIdx", r.s("groupIdx"), "userIdx", r.s("members")));
            return ok();
        });
        api("leaveQun", r -> {
            if (!isMember(r.s("groupIdx"), r.uid())) return fail("-3", "您不是群成员");
            table("qunMembers").removeAll(where("qunMembers", "groupIdx", r.s("groupIdx"), "userIdx", r.uid()));
            return ok();
        });
        api("dissolveQun", r -> {
            JSONObject q = find("quns", "groupIdx", r.s("groupIdx"));
            if (q == null || !s(q.get("createrIdx")).equals(String.valueOf(r.uid()))) return fail("-3", "只有群主可以解散群");
            for (JSONObject m : where("qunMembers", "groupIdx", r.s("groupIdx")))
                if (l(m.get("userIdx")) != r.uid()) addNotice(l(m.get("userIdx")), r.uid(), "12", s(q.get("groupName")) + "-0");
            table("qunMembers").removeAll(where("qunMembers", "groupIdx", r.s("groupIdx")));
            table("quns").remove(q);
            return ok();
        });
        api("searchQun", r -> {
            JSONObject q = find("quns", "groupIdx", r.s("groupIdx"));
            return ok(q == null ? row("groupIdx", "", "groupName", "", "groupCount", "0", "isEnter", "0") : qunRow(q, r.uid()));
        });
        api("joinQun", r -> {
            JSONObject q = find("quns", "groupIdx", r.s("groupIdx"));
            if (q == null) return fail("-4", "群不存在");
            if (isMember(r.s("groupIdx"), r.uid())) return fail("-4", "已经是群成员");
            table("qunMembers").add(row("groupIdx", r.s("groupIdx"), "userIdx", r.uid(), "readIdx", 0L));
            return with(ok(), "groupCount", String.valueOf(where("qunMembers", "groupIdx", r.s("groupIdx")).size()), "groupName", s(q.get("groupName")));
        });
        api("sendQunMessage", r -> {
            if (!isMember(r.s("groupIdx"), r.uid())) return fail("-3", "您不是群成员");
            add("qunMsgs", "msgIdx", row("groupIdx", r.s("groupIdx"), "senderIdx", String.valueOf(r.uid()), "msgContent", r.s("msgContent"),
                    "fileType", r.s("fileType"), "extra", r.s("extra"), "msgDate", date(now())));
            return ok();
        });
        api("getQunMessages", r -> {
            JSONObject m = find("qunMembers", "groupIdx", r.s("groupIdx"), "userIdx", r.uid());
            if (m == null) return fail("-3", "您不是群成员");
            long seen = l(m.get("readIdx"));
            List<JSONObject> l = filter("qunMsgs", q -> s(q.get("groupIdx")).equals(r.s("groupIdx")) && l(q.get("msgIdx")) > seen
                    && l(q.get("senderIdx")) != r.uid());
            for (JSONObject q : where("qunMsgs", "groupIdx", r.s("groupIdx"))) m.put("readIdx", Math.max(l(m.get("readIdx")), l(q.get("msgIdx"))));
            return ok(views(reversed(l), FRIEND_MSG));
        });

        // conversations
        api("getXiaoxiList", r -> {
            long me = r.uid();
            Map<String, JSONObject> conv = new LinkedHashMap<>();
            for (JSONObject m : filter("friendMsgs", m -> l(m.get("toIdx")) == me && !Boolean.TRUE.equals(m.get("read")))) {
                String key = "0:" + s(m.get("senderIdx"));
                if (cleared(me, m.get("senderIdx"), "0", l(m.get("time")))) continue;
                JSONObject c = conv.computeIfAbsent(key, k -> row("senderIdx", s(m.get("senderIdx")), "senderName", userName(m.get("senderIdx")),
                        "senderFlag", "0", "msgCount", "0"));
                c.putAll(row("msgContent", m.get("msgContent"), "msgDate", m.get("msgDate"), "fileType", m.get("fileType"),
                        "msgCount", String.valueOf(l(c.get("msgCount")) + 1)));
            }
            for (JSONObject mem : where("qunMembers", "userIdx", me)) {
                JSONObject q = find("quns", "groupIdx", mem.get("groupIdx"));
                if (q == null) continue;
                for (JSONObject m : filter("qunMsgs", m -> s(m.get("groupIdx")).equals(s(mem.get("groupIdx")))
                        && l(m.get("msgIdx")) > l(mem.get("readIdx")) && l(m.get("senderIdx")) != me)) {
                    JSONObject c = conv.computeIfAbsent("1:" + s(q.get("groupIdx")), k -> row("senderIdx", s(q.get("groupIdx")),
                            "senderName", s(q.get("groupName")), "senderFlag", "1", "msgCount", "0"));
                    c.putAll(row("msgContent", m.get("msgContent"), "msgDate", m.get("msgDate"), "fileType", m.get("fileType"),
                            "msgCount", String.valueOf(l(c.get("msgCount")) + 1)));
                }
            }
            for (JSONObject n : where("notices", "toIdx", me, "read", false)) {
                n.put("read", true);
                conv.put("n:" + n.get("noticeIdx"), row("senderIdx", s(n.get("fromIdx")), "senderName", userName(n.get("fromIdx")),
                        "senderFlag", "0", "msgContent", n.get("msgContent"), "msgDate", n.get("msgDate"), "fileType", n.get("fileType"), "msgCount", "0"));
            }
            JSONArray a = views(new ArrayList<>(conv.values()), XIAOXI);
            return with(ok(a), "status", a.isEmpty() ? "0" : "1");
        });
        api("deleteXiaoxi", r -> {
            table("clearedXiaoxi").add(row("userIdx", r.uid(), "senderIdx", r.s("senderIdx"), "senderFlag", r.s("senderFlag"), "time", now()));
            if (r.s("senderFlag").equals("0"))
                for (JSONObject m : filter("friendMsgs", m -> l(m.get("toIdx")) == r.uid() && s(m.get("senderIdx")).equals(r.s("senderIdx")))) m.put("read", true);
            return ok();
        });

        // doctors followed, public accounts, papers
        api("getFollowedDoctors", r -> {
            List<JSONObject> l = new ArrayList<>();
            for (JSONObject f : where("follows", "userIdx", r.uid())) {
                JSONObject doc = doctor(f.get("doctorIdx"));
                if (doc != null) l.add(doctorRow(doc, r));
            }
            return with(ok(views(l, DOCTOR_SIMPLE)), "status", l.isEmpty() ? "0" : "1");
        });
        api("getAllDoctorsWithFollow", r -> {
            List<JSONObject> l = doctorRows(table("doctors"), r);
            return with(ok(views(l, DOCTOR_SIMPLE)), "status", l.isEmpty() ? "0" : "1");
        });
        api("followDoctor", r -> {
            if (doctor(r.s("doctorIdx")) == null) return fail("-4", "医生不存在");
            if (find("follows", "userIdx", r.uid(), "doctorIdx", r.s("doctorIdx")) == null)
                table("follows").add(row("userIdx", r.uid(), "doctorIdx", l(r.s("doctorIdx")), "readIdx", 0L));
            return ok();
        });
        api("unfollowDoctor", r -> {
            table("follows").removeAll(where("follows", "userIdx", r.uid(), "doctorIdx", r.s("doctorIdx")));
            return ok();
        });
        api("getPublicMessages", r -> {
            JSONObject f = find("follows", "userIdx", r.uid(), "doctorIdx", r.s("doctorIdx"));
            long seen = f == null ? 0 : l(f.get("readIdx"));
            List<JSONObject> l = filter("publicMsgs", m -> s(m.get("doctorIdx")).equals(r.s("doctorIdx")) && l(m.get("fromUser")) == 0
                    && l(m.get("msgIdx")) > seen);
            if (f != null) for (JSONObject m : l) f.put("readIdx", Math.max(l(f.get("readIdx")), l(m.get("msgIdx"))));
            return ok(views(l, PUBLIC_MSG));
        });
        api("sendPublicMessage", r -> {
            add("publicMsgs", "msgIdx", row("doctorIdx", l(r.s("doctorIdx")), "fromUser", r.uid(), "msgContent", r.s("msgContent"),
                    "fileType", l(r.s("fileType")), "extra", r.s("extra"), "msgDate", now()));
            return ok();
        });
        pub("getDoctorPapers", r -> {
            if (taken(r)) return r.deny;
            List<JSONObject> l = new ArrayList<>();
            for (JSONObject p : page(reversed(where("papers", "doctorIdx", r.s("doctorIdx"))), r)) {
                JSONObject o = new JSONObject(p);
                JSONObject doc = doctor(p.get("doctorIdx"));
                o.put("doctorName", doc == null ? "" : doc.get("doctorName"));
                l.add(o);
            }
            return with(ok(views(l, PAPER)), "status", l.isEmpty() ? "0" : "1");
        });
        pub("getDoctorNews", r -> {
            if (taken(r)) return r.deny;
            List<JSONObject> l = page(reversed(where("news", "doctorIdx", r.s("doctorIdx"))), r);
            return with(ok(views(l, NEWS)), "status", l.isEmpty() ? "0" : "1");
        });
        pub("getPaperComments", r -> {
            if (taken(r)) return r.deny;
            List<JSONObject> l = page(reversed(where("paperComments", "paperIdx", r.s("paperIdx"))), r);
            return with(ok(views(l, PAPER_COMMENT)), "status", l.isEmpty() ? "0" : "1");
        });
        pub("commentPaper", r -> {
            JSONObject u = r.user;
            if (u == null && !r.s("userIdx").equals("0")) return r.deny;
            JSONObject c = add("paperComments", "commIdx", row("paperIdx", r.s("paperIdx"), "commContent", r.s("content"), "commDate", date(now()),
                    "userKind", u == null ? "1" : "0", "userIdx", u == null ? "0" : s(u.get("userIdx")), "userName", u == null ? "医生" : userName(u.get("userIdx")),
                    "userPhoto", u == null ? "" : s(u.get("userPhoto")), "userPhone", u == null ? "" : s(u.get("userPhone")), "doctorIdx", ""));
            c.put("commIdx", s(c.get("commIdx")));
            return ok();
        });
        api("deletePaperComment", r -> {
            JSONObject c = find("paperComments", "commIdx", r.s("commIdx"), "userIdx", String.valueOf(r.uid()));
            if (c == null) return fail("-3", "不能删除");
            table("paperComments").remove(c);
            return ok();
        });

        // friend circle
        api("getNewTalks", r -> {
            long me = r.uid();
            JSONArray a = new JSONArray();
            for (JSONObject t : filter("friendTalks", t -> l(t.get("talkFriendIdx")) > l(r.s("talkFriendIdx"))
                    && (l(t.get("writerIdx")) == me || isFriend(me, t.get("writerIdx"))))) {
                JSONObject o = view(t, PYQ_TALK);
                o.put("commentList", views(where("talkComments", "talkFriendIdx", s(t.get("talkFriendIdx"))), PYQ_COMMENT));
                a.add(o);
            }
            return with(ok(a), "status", "1");
        });
        api("shareDoctorToTalk", r -> {
            JSONObject doc = doctor(r.s("doctorIdx"));
            if (doc == null) return fail("-4", "医生不存在");
            JSONObject t = add("friendTalks", "talkFriendIdx", row("writerIdx", String.valueOf(r.uid()), "writerName", userName(r.uid()),
                    "talkContent", s(doc.get("doctorName")), "talkImage", s(doc.get("doctorProfile")), "talkPraiseList", "",
                    "talkTime", date(now()), "talkType", "1", "other", r.s("doctorIdx")));
            t.put("talkFriendIdx", s(t.get("talkFriendIdx")));
            return ok();
        });
        api("addFriendTalk", r -> {
            JSONObject t = add("friendTalks", "talkFriendIdx", row("writerIdx", String.valueOf(r.uid()), "writerName", userName(r.uid()),
                    "talkContent", r.s("talkContent"), "talkImage", r.s("talkImage"), "talkPraiseList", "",
                    "talkTime", date(now()), "talkType", r.s("talkType"), "other", ""));
            t.put("talkFriendIdx", s(t.get("talkFriendIdx")));
            return ok(view(t, PYQ_TALK));
        });
        api("commentTalk", r -> talkComment(r, "0", "0"));
        api("replyTalkComment", r -> talkComment(r, r.s("parentIdx"), r.s("parentUserIdx")));
        api("deleteTalk", r -> {
            JSONObject t = find("friendTalks", "talkFriendIdx", r.s("talkFriendIdx"), "writerIdx", String.valueOf(r.uid()));
            if (t == null) return fail("-3", "不能删除");
            table("friendTalks").remove(t);
            table("talkComments").removeAll(where("talkComments", "talkFriendIdx", r.s("talkFriendIdx")));
            return ok();
        });
        api("deleteTalkComment", r -> {
            JSONObject c = find("talkComments", "commIdx", r.s("commIdx"), "userIdx", String.valueOf(r.uid()));
            if (c == null) return fail("-3", "不能删除");
            table("talkComments").remove(c);
            return ok();
        });
        api("praiseTalk", r -> {
            JSONObject t = find("friendTalks", "talkFriendIdx", r.s("talkFriendIdx"));
            if (t == null) return fail("-4", "动态已删除");
            List<String> ids = new ArrayList<>();
            for (String id : s(t.get("talkPraiseList")).split(",")) if (!id.isEmpty() && !id.equals(String.valueOf(r.uid()))) ids.add(id);
            if (r.s("isPraise").equals("1")) ids.add(String.valueOf(r.uid()));
            t.put("talkPraiseList", String.join(",", ids));
            return ok();
        });
        api("getTalkComments", r -> {
            JSONArray a = new JSONArray();
            for (JSONObject c : page(where("talkComments", "talkFriendIdx", r.s("talkFriendIdx")), r)) {
                JSONObject o = new JSONObject(c);
                o.put("talkIdx", c.get("talkFriendIdx"));
                o.put("userFlag", "0");
                a.add(view(o, PINGLUN));
            }
            return ok(a);
        });
    }

    /** Parcel tracking of one shipment from the table courierTraces. */
    private JSONObject courier(String com, String nu, boolean desc) {
        List<JSONObject> l = where("courierTraces", "com", com, "nu", nu);
        l.sort((a, b) -> s(a.get("time")).compareTo(s(b.get("time"))));
        if (desc) Collections.reverse(l);
        if (l.isEmpty()) return row("status", "0", "message", "暂无物流信息");
        return row("status", "1", "message", "ok", "state", l(l.get(0).get("state")), "data", views(l, "time,context"));
    }

    private JSONObject talkComment(Req r, String parentIdx, String parentUserIdx) {
        if (find("friendTalks", "talkFriendIdx", r.s("talkFriendIdx")) == null) return fail("-4", "动态已删除");
        JSONObject c = add("talkComments", "commIdx", row("talkFriendIdx", r.s("talkFriendIdx"), "commContent", r.s("commContent"),
                "commTime", date(now()), "userIdx", String.valueOf(r.uid()), "userName", userName(r.uid()), "parentIdx", parentIdx,
                "parentUserIdx", parentUserIdx, "parentUserName", parentUserIdx.equals("0") ? "" : userName(parentUserIdx)));
        c.put("commIdx", s(c.get("commIdx")));
        return with(ok(), "commIdx", c.get("commIdx"));
    }

    private JSONObject qunRow(JSONObject q, long me) {
        return row("groupIdx", s(q.get("groupIdx")), "groupName", s(q.get("groupName")),
                "groupCount", String.valueOf(where("qunMembers", "groupIdx", s(q.get("groupIdx"))).size()), "isEnter", isMember(s(q.get("groupIdx")), me) ? "1" : "0");
    }

    /** A system entry of the conversation list (fileType 6 friend accepted, 8 friend removed, 10 group created, 12 group dissolved). */
    private void addNotice(long to, long from, String fileType, String content) {
        add("notices", "noticeIdx", row("toIdx", to, "fromIdx", from, "fileType", fileType, "msgContent", content, "msgDate", date(now()), "read", false));
    }

    private boolean cleared(long me, Object senderIdx, String flag, long time) {
        for (JSONObject c : where("clearedXiaoxi", "userIdx", me, "senderIdx", senderIdx, "senderFlag", flag))
            if (l(c.get("time")) >= time) return true;
        return false;
    }
}
