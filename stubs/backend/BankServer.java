// 银行服务端的替身（stand-in of the bank's server, which can't be had here）：JDK HttpServer on 127.0.0.1,
// data from stubs/backend/data.json, changed in memory by writes. Current stack: head/body (Base64) in,
// RetCode/RetMsg/RetData out; legacy stack: k=v in, result/data or result/code/msg out.
package backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;

public class BankServer {

    /** 业务错误：code 与 msg 按接口所属的报文格式返回 */
    public static class Fail extends RuntimeException {
        final String code;

        public Fail(String code, String msg) {
            super(msg);
            this.code = code;
        }
    }

    /** 一个接口：参数、会话 -> 返回数据 */
    public interface Api {
        Object answer(Map<String, String> p, Session s) throws Exception;
    }

    /** 登录会话（Cookie JSESSIONID） */
    public static class Session {
        public String id;
        public JSONObject user;
        public JSONObject shop;
        boolean kicked;
    }

    private final String dataFile;
    public JSONObject data;
    public final Map<String, String> smsCodes = new HashMap<>();
    /** 一次性授权号（选店登录、验证码校验后签发）-> 手机号 */
    public final Map<String, String> authIds = new HashMap<>();
    private final Map<String, Api> current = new HashMap<>();
    private final Map<String, Api> legacy = new HashMap<>();
    private final Map<String, Session> sessions = new HashMap<>();
    private final Random random = new Random();
    private HttpServer server;

    public BankServer(String dataFile) throws Exception {
        this.dataFile = dataFile;
        reset();
    }

    /** 重新载入数据文件，清空会话与验证码 */
    public synchronized void reset() throws Exception {
        data = new JSONObject(new String(Files.readAllBytes(Paths.get(dataFile)), StandardCharsets.UTF_8));
        sessions.clear();
        smsCodes.clear();
        authIds.clear();
        Routes.register(this);
    }

    /** 当前接口：/api/NNNNNN.app，RetCode 报文 */
    public void api(String number, Api api) {
        current.put("/api/" + number + ".app", api);
    }

    /** 当前接口中以名字代替编号的：/api/名字.app，RetCode 报文 */
    public void named(String name, Api api) {
        current.put("/api/" + name + ".app", api);
    }

    /** 旧接口：/方法名.app 等，result 报文 */
    public void legacy(String path, Api api) {
        legacy.put(path, api);
    }

    /** 在 127.0.0.1 的空闲端口启动，返回 subUrl */
    public String start() throws Exception {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", this::handle);
        server.start();
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/ifp";
    }

    public void stop() {
        server.stop(0);
    }

    private synchronized void handle(HttpExchange ex) throws java.io.IOException {
        try {
            answer(ex);
        } catch (Exception e) {
            send(ex, 500, e.toString());
        }
    }

    private void answer(HttpExchange ex) throws Exception {
        String path = ex.getRequestURI().getPath();
        if (path.startsWith("/ifp")) {
            path = path.substring(4);
        }
        String body = read(ex.getRequestBody());
        Map<String, String> p = new HashMap<>();
        parsePairs(ex.getRequestURI().getRawQuery(), p);
        boolean headBody = body.startsWith("head=");
        if (headBody) {
            String b64 = body.substring(body.indexOf("&body=") + 6);
            JSONObject params = new JSONObject(new String(Base64.getUrlDecoder().decode(b64), StandardCharsets.UTF_8));
            for (java.util.Iterator<String> it = params.keys(); it.hasNext(); ) {
                String k = it.next();
                p.put(k, params.optString(k));
            }
        } else {
            parsePairs(body, p);
        }
        Session s = sessions.get(cookie(ex, "JSESSIONID"));
        Api api = current.get(path);
        boolean isLegacy = api == null;
        if (isLegacy) {
            api = legacy.get(path);
        }
        JSONObject out = new JSONObject();
        int status = 200;
        if (api == null) {
            status = 404;
        } else if (s != null && s.kicked) {
            // 账号已在其他地方登录：此会话之后的每个请求都要求重新登录
            ex.getResponseHeaders().add("Set-Cookie", "needLogin=Y; Path=/");
            error(out, isLegacy, "E01006", "请重新登录");
        } else {
            try {
                Object result = api.answer(p, s);
                if (result instanceof Session) {
                    ex.getResponseHeaders().add("Set-Cookie", "JSESSIONID=" + ((Session) result).id + "; Path=/");
                    result = ((Session) result).user.opt("loginResult");
                }
                if (result instanceof String) {
                    send(ex, status, (String) result);
                    return;
                }
                out.put(isLegacy ? "result" : "RetCode", "0");
                if (!isLegacy) {
                    out.put("RetMsg", "");
                }
                out.put(isLegacy ? "data" : "RetData", result == null ? new JSONObject() : result);
            } catch (Fail f) {
                error(out, isLegacy, f.code, f.getMessage());
            } catch (Exception e) {
                error(out, isLegacy, "E99998", "参数错误：" + e.getMessage());
            }
        }
        send(ex, status, out.toString());
    }

    private static void error(JSONObject out, boolean isLegacy, String code, String msg) throws Exception {
        if (isLegacy) {
            out.put("result", "1").put("code", code).put("msg", msg);
        } else {
            out.put("RetCode", code).put("RetMsg", msg);
        }
    }

    private static void send(HttpExchange ex, int status, String text) throws java.io.IOException {
        byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().add("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(status, bytes.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(bytes);
        }
    }

    private static String read(InputStream in) throws java.io.IOException {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        for (int n; (n = in.read(buf)) > 0; ) {
            bos.write(buf, 0, n);
        }
        return new String(bos.toByteArray(), StandardCharsets.UTF_8);
    }

    private static void parsePairs(String text, Map<String, String> p) throws java.io.UnsupportedEncodingException {
        if (text == null || text.isEmpty()) {
            return;
        }
        for (String pair : text.split("&")) {
            int i = pair.indexOf('=');
            if (i > 0) {
                p.put(pair.substring(0, i), URLDecoder.decode(pair.substring(i + 1), "UTF-8"));
            }
        }
    }

    private static String cookie(HttpExchange ex, String name) {
        String header = ex.getRequestHeaders().getFirst("Cookie");
        if (header != null) {
            for (String c : header.split(";")) {
                String[] kv = c.trim().split("=", 2);
                if (kv.length == 2 && kv[0].equals(name)) {
                    return kv[1];
                }
            }
        }
        return null;
    }

    // ---------------------------------------------------------------- 供接口使用

    /** 新会话；同一用户的旧会话被挤下线 */
    public Session login(JSONObject user, JSONObject shop) {
        for (Session old : sessions.values()) {
            if (old.user == user) {
                old.kicked = true;
            }
        }
        Session s = new Session();
        s.id = digits(32);
        s.user = user;
        s.shop = shop;
        sessions.put(s.id, s);
        return s;
    }

    public void logout(Session s) {
        sessions.remove(s.id);
    }

    /** 需登录的接口 */
    public static Session need(Session s) {
        if (s == null) {
            throw new Fail("E01001", "请先登录");
        }
        return s;
    }

    public static String need(Map<String, String> p, String key, String msg) {
        String v = p.get(key);
        if (v == null || v.isEmpty()) {
            throw new Fail("E00001", msg);
        }
        return v;
    }

    public String digits(int n) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < n; i++) {
            sb.append(random.nextInt(10));
        }
        return sb.toString();
    }

    /** 按字段值查找数组中的对象 */
    public static JSONObject find(JSONArray arr, String key, String value) throws Exception {
        for (int i = 0; i < arr.length(); i++) {
            JSONObject o = arr.getJSONObject(i);
            if (value != null && value.equals(o.optString(key))) {
                return o;
            }
        }
        return null;
    }

    /** 分页：pageNum 从 1 起，pageSize 默认 10 */
    public static JSONArray page(JSONArray all, Map<String, String> p) throws Exception {
        int num = Integer.parseInt(p.getOrDefault("pageNum", "1"));
        int size = Integer.parseInt(p.getOrDefault("pageSize", "10"));
        JSONArray out = new JSONArray();
        for (int i = (num - 1) * size; i < Math.min(all.length(), num * size); i++) {
            out.put(all.get(i));
        }
        return out;
    }

    /** 签发短信验证码（6位），以手机号保存 */
    public void issueCode(String phone) {
        smsCodes.put(phone, digits(6));
    }

    /** 校验并作废短信验证码 */
    public void checkCode(String phone, String code) {
        if (code == null || !code.equals(smsCodes.get(phone))) {
            throw new Fail("E10003", "验证码错误");
        }
        smsCodes.remove(phone);
    }
}
