// Stands in for the app's backend: the passport accounts of the /api/ service (phone, password,
// SMS codes, session tokens, profile) and the writing-service users of the form API (user/...).
// SMS codes are written to stdout, standing in for the SMS gateway.
package stubserver;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

import stubserver.StubServer.Fail;
import stubserver.StubServer.Kind;
import stubserver.StubServer.Req;

import static stubserver.StubServer.obj;
import static stubserver.StubServer.route;

final class Accounts {

    /** A passport account (the /api/ service). */
    static final class Account {
        int id;
        String mobile, password, nick, real, logo = "", token = "", code = "";
        boolean vip;
    }

    /** A user of the writing service (form API), found by its login name (the phone). */
    static final class User {
        int id, teacherId, dailyLimit;
        String name, phone, token = "", photo = "";
        List<Integer> books;
    }

    static final Map<Integer, Account> ACCOUNTS = new LinkedHashMap<>();
    static final Map<Integer, User> USERS = new LinkedHashMap<>();
    static final Map<String, String[]> SMS = new LinkedHashMap<>();
    private static final SecureRandom RANDOM = new SecureRandom();
    private static int nextAccount = 100001;
    private static int nextUser = 1;

    private Accounts() {
    }

    static void install() {
        for (Object o : Seed.json.getJSONArray("accounts")) {
            JSONObject a = (JSONObject) o;
            newAccount(a.getString("mobile"), a.getString("password"), a.getString("nick_name")).vip = a.getBooleanValue("vip");
        }
        route(Kind.API, "api/smsSendVCodeToMobile", r -> sendCode(mobile(r, "mobile")));
        route(Kind.FORM, "sms/sendSms", r -> {
            sendCode(mobile(r, "user_phone"));
            return obj("return_msg", "验证码已发送");
        });
        route(Kind.API, "api/smsValid", r -> {
            useCode(r.str("mobile"), r.str("code"));
            return null;
        });
        route(Kind.API, "api/passportReg", Accounts::register);
        route(Kind.API, "api/passportLogin", Accounts::login);
        route(Kind.API, "api/passportFindPwd", Accounts::resetPassword);
        route(Kind.API, "api/userBaseDetail", r -> {
            Account a = session(r);
            return obj("user", obj("id", a.id, "logo", a.logo, "mobile", a.mobile, "nick_name", a.nick, "real_name", a.real));
        });
        route(Kind.API, "api/updateUser", Accounts::updateUser);
        route(Kind.API, "api/userBindMobile", Accounts::bindMobile);
        route(Kind.API, "api/destroyUser", Accounts::destroy);
        route(Kind.API, "api/getCardManagerList", r -> {
            session(r);
            return obj("courseCard", new JSONArray(), "vipCard", new JSONArray());
        });
        route(Kind.API, "api/pencilIndex", r -> obj("aipencil", obj("isVip", session(r).vip)));
        route(Kind.FORM, "user/register", Accounts::aiRegister);
        route(Kind.FORM, "user/login", Accounts::aiLogin);
        route(Kind.FORM, "user/queryUser", r -> {
            user(r);
            User u = byPhone(r.str("user_phone"));
            if (u == null) {
                throw new Fail("1003", "用户不存在");
            }
            return obj("user_info", obj("user_id", u.id, "user_name", u.name, "user_phone", u.phone));
        });
        route(Kind.FORM, "user/editTeacher", r -> {
            User u = user(r);
            User t = USERS.get(r.num("teacher_id"));
            if (t == null || t == u) {
                throw new Fail("1005", "老师不存在");
            }
            u.teacherId = t.id;
            return null;
        });
        route(Kind.FORM, "user/editPassword", Accounts::aiPassword);
        route(Kind.FORM, "user/smsEditUserPassword", Accounts::forgotPassword);
        route(Kind.FORM, "user/editUserInfo", r -> {
            if (r.str("user_name").isEmpty()) {
                throw new Fail("1001", "昵称不能为空");
            }
            user(r).name = r.str("user_name");
            return obj("return_msg", "修改成功");
        });
        route(Kind.FORM, "user/uploadPhoto", Accounts::uploadPhoto);
    }

    private static Account newAccount(String mobile, String password, String nick) {
        Account a = new Account();
        a.id = nextAccount++;
        a.mobile = mobile;
        a.password = password;
        a.nick = a.real = nick;
        ACCOUNTS.put(a.id, a);
        return a;
    }

    private static String token() {
        return UUID.randomUUID().toString().replace("-", "");
    }

    private static Account byMobile(String mobile) {
        return ACCOUNTS.values().stream().filter(a -> a.mobile.equals(mobile)).findFirst().orElse(null);
    }

    static User byPhone(String phone) {
        return USERS.values().stream().filter(u -> u.phone.equals(phone)).findFirst().orElse(null);
    }

    /** The avatar of the passport account behind a user's phone, else the user's own. */
    static String photo(User u) {
        Account a = u == null ? null : byMobile(u.phone);
        return a != null ? a.logo : u != null ? u.photo : "";
    }

    /** The account whose token the call carries (field, else header); a stale token forces a logout (503). */
    static Account session(Req r) {
        Account a = ACCOUNTS.get(parse(r.fieldOrHeader("user_id", "user-id")));
        if (a == null) {
            throw new Fail("400", "账号不存在");
        }
        if (a.token.isEmpty() || !a.token.equals(r.fieldOrHeader("token", "token"))) {
            throw new Fail("503", "登录已失效，请重新登录");
        }
        return a;
    }

    /** The writing-service user named by user_id. */
    static User user(Req r) {
        User u = USERS.get(r.num("user_id"));
        if (u == null) {
            throw new Fail("1034", "用户不存在，请重新登录");
        }
        return u;
    }

    private static int parse(String s) {
        try {
            return Integer.parseInt(s);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private static String mobile(Req r, String field) {
        String m = r.str(field);
        if (!m.matches("1\\d{10}")) {
            throw new Fail("400", "请输入正确的手机号");
        }
        return m;
    }

    private static Object sendCode(String mobile) {
        String code = String.format("%06d", RANDOM.nextInt(1_000_000));
        SMS.put(mobile, new String[]{code, String.valueOf(System.currentTimeMillis() + 5 * 60_000L)});
        StubServer.log("SMS to " + mobile + ": 验证码 " + code + "，5分钟内有效");
        return obj("result", obj("msg", "验证码已发送"));
    }

    /** Checks and spends the last code sent to the number. */
    private static void useCode(String mobile, String code) {
        String[] sent = SMS.get(mobile);
        if (sent == null || Long.parseLong(sent[1]) < System.currentTimeMillis()) {
            throw new Fail("400", "请先获取验证码");
        }
        if (!sent[0].equals(code)) {
            throw new Fail("400", "验证码错误");
        }
        SMS.remove(mobile);
    }

    private static String password(String password) {
        if (password.length() < 6) {
            throw new Fail("400", "密码至少6位");
        }
        return password;
    }

    private static Object register(Req r) {
        String mobile = mobile(r, "mobile");
        if (byMobile(mobile) != null) {
            throw new Fail("400", "该手机号已注册");
        }
        String pwd = password(r.str("pwd"));
        useCode(mobile, r.str("code"));
        Account a = newAccount(mobile, pwd, "用户" + mobile.substring(7));
        return obj("user_id", String.valueOf(a.id), "mobile", mobile);
    }

    private static Object login(Req r) {
        Account a = byMobile(r.str("mobile"));
        if (a == null) {
            throw new Fail("400", "该手机号未注册");
        }
        if (!a.password.equals(r.str("password"))) {
            throw new Fail("400", "密码错误");
        }
        a.token = token();
        a.code = token().substring(0, 8);
        return obj("code", "200", "auth_token", a.token, "user_id", String.valueOf(a.id), "auth_code", a.code);
    }

    private static Object resetPassword(Req r) {
        Account a = byMobile(mobile(r, "mobile"));
        if (a == null) {
            throw new Fail("400", "该手机号未注册");
        }
        if (!r.str("password").equals(r.str("re_password"))) {
            throw new Fail("400", "两次输入的密码不一致");
        }
        String pwd = password(r.str("password"));
        useCode(a.mobile, r.str("code"));
        a.password = pwd;
        return null;
    }

    private static Object updateUser(Req r) {
        Account a = session(r);
        if (!r.str("realName").isEmpty()) {
            a.nick = a.real = r.str("realName");
        }
        if (!r.str("avatar").isEmpty()) {
            if (!Content.FILES.containsKey(r.str("avatar"))) {
                throw new Fail("400", "头像文件不存在");
            }
            a.logo = r.base + "files/" + r.str("avatar");
        }
        return null;
    }

    private static Object bindMobile(Req r) {
        Account a = session(r);
        String mobile = mobile(r, "mobile");
        if (byMobile(mobile) != null) {
            throw new Fail("400", "该手机号已被绑定");
        }
        useCode(mobile, r.str("code"));
        User u = byPhone(a.mobile);
        if (u != null) {
            u.phone = mobile;
        }
        a.mobile = mobile;
        return null;
    }

    /** app_id empty: the account everywhere; otherwise only this app's writing-service data. */
    private static Object destroy(Req r) {
        String mobile = mobile(r, "mobile");
        Account a = byMobile(mobile);
        User u = byPhone(mobile);
        if (a == null && u == null) {
            throw new Fail("400", "账号不存在");
        }
        useCode(mobile, r.str("code"));
        if (u != null) {
            USERS.remove(u.id);
            Forms.forget(u.id);
        }
        if (a != null && r.str("app_id").isEmpty()) {
            ACCOUNTS.remove(a.id);
        }
        return null;
    }

    private static Object aiRegister(Req r) {
        if (r.str("user_pub").isEmpty()) {
            throw new Fail("1001", "登录名不能为空");
        }
        if (byPhone(r.str("user_pub")) != null) {
            throw new Fail("1002", "该用户已注册");
        }
        User u = new User();
        u.id = nextUser++;
        u.name = r.str("user_name");
        u.phone = r.str("user_pub");
        u.books = new ArrayList<>(Seed.json.getJSONArray("open_books").toJavaList(Integer.class));
        u.dailyLimit = Seed.json.getIntValue("daily_limit");
        USERS.put(u.id, u);
        return null;
    }

    private static Object aiLogin(Req r) {
        User u = byPhone(r.str("user_name"));
        if (u == null) {
            throw new Fail("1003", "用户不存在");
        }
        u.token = token();
        User t = USERS.get(u.teacherId);
        return obj("user_info", obj("user_id", u.id, "user_name", u.name, "user_phone", u.phone,
                "photo_url", photo(u), "token", u.token, "teacher_id", t != null ? t.id : 0,
                "teacher_name", t != null ? t.name : "", "teacher_phone", t != null ? t.phone : ""));
    }

    /** Changes the password of the passport account behind the user's phone. */
    private static Object aiPassword(Req r) {
        Account a = byMobile(user(r).phone);
        if (a == null || !a.password.equals(r.str("old_password"))) {
            throw new Fail("1004", "原密码错误");
        }
        if (r.str("password").length() < 6) {
            throw new Fail("1006", "新密码至少6位");
        }
        a.password = r.str("password");
        return null;
    }

    /** Resets the passport password by SMS code; the new password comes DES-encrypted (seed des_key). */
    private static Object forgotPassword(Req r) throws Exception {
        Account a = byMobile(mobile(r, "user_phone"));
        if (a == null) {
            throw new Fail("1003", "该手机号未注册");
        }
        Cipher des = Cipher.getInstance("DES/ECB/PKCS5Padding");
        des.init(Cipher.DECRYPT_MODE, SecretKeyFactory.getInstance("DES")
                .generateSecret(new DESKeySpec(Seed.json.getString("des_key").getBytes(StandardCharsets.UTF_8))));
        String pwd = password(new String(des.doFinal(Base64.getDecoder().decode(r.str("password"))), StandardCharsets.UTF_8));
        useCode(a.mobile, r.str("sms_code"));
        a.password = pwd;
        return obj("return_msg", "密码已重置，请重新登录");
    }

    private static Object uploadPhoto(Req r) {
        User u = user(r);
        if (!r.files.containsKey("photo_img")) {
            throw new Fail("1011", "请选择头像图片");
        }
        String url = Content.store("avatar/" + u.id + "-" + r.fileNames.get("photo_img"), r.files.get("photo_img"), r.base);
        Account a = byMobile(u.phone);
        if (a != null) {
            a.logo = url;
        } else {
            u.photo = url;
        }
        return obj("photo_img", url, "return_msg", "头像已更新");
    }
}
