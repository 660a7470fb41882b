// Stands in for the app's backend: textbooks and word resources, video courses, version records,
// the pen whitelist and paper lookup, text to speech, the qiniu upload host, the pen maker's
// firmware cloud, uploaded files, page images and the web pages the app opens.
package stubserver;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Base64;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;
import javax.imageio.ImageIO;

import stubserver.Seed.Page;
import stubserver.Seed.Range;
import stubserver.Seed.Unit;
import stubserver.StubServer.Fail;
import stubserver.StubServer.Kind;
import stubserver.StubServer.Raw;
import stubserver.StubServer.Req;

import static stubserver.StubServer.obj;
import static stubserver.StubServer.route;

/**
 * Answers from the seed JSON and from FILES, an in-memory map that install fills with the
 * generated app package and firmware zip and that uploads, speech and avatars add to. The /files/
 * route reads that map, so the URLs handed out work only while the process runs. Page images,
 * course covers and web pages are drawn on each request rather than stored. The upload-token
 * secret is drawn at random in install, so tokens from an earlier run fail the upload check.
 */
final class Content {

    /** Uploaded and generated files by key, served at /files/<key>. */
    static final Map<String, byte[]> FILES = new ConcurrentHashMap<>();
    private static final byte[] QINIU_SECRET = new byte[20];
    private static int nextSpeech = 1;

    private Content() {
    }

    static void install() {
        new SecureRandom().nextBytes(QINIU_SECRET);
        route(Kind.API, "api/getPencilCourse", r -> {
            JSONArray data = new JSONArray();
            for (Object c : Seed.json.getJSONArray("courses")) {
                JSONObject course = (JSONObject) c;
                if (course.getIntValue("theme") == r.num("aipencil_theme")) {
                    data.add(obj("id", course.getString("id"), "name", course.getString("name"), "alias", course.getString("alias")));
                }
            }
            return obj("data", data);
        });
        route(Kind.API, "api/requestCourseDetail", Content::courseDetail);
        route(Kind.API, "api/requestVideoPlay", Content::wordVideo);
        route(Kind.API, "api/requestLuboJuheData", Content::series);
        route(Kind.API, "api/requestVideoDetail", r -> {
            JSONObject course = videoCourse(r.str("course_id"));
            JSONArray lessons = new JSONArray();
            for (Object l : course.getJSONArray("lessons")) {
                JSONArray child = new JSONArray();
                for (Object s : ((JSONObject) l).getJSONArray("sections")) {
                    JSONObject sec = (JSONObject) s;
                    child.add(obj("section_id", sec.getString("id"), "section_name", sec.getString("name"), "resourceType", "video",
                            "has_question", "0", "unitTestAddress", "", "free", sec.getBooleanValue("free") ? "1" : "0",
                            "studyProgress", "0", "commentSubjectKey", ""));
                }
                lessons.add(obj("id", ((JSONObject) l).getIntValue("id"), "name", ((JSONObject) l).getString("name"), "child", child));
            }
            return obj("course", obj("id", course.getIntValue("id"), "title_pic", r.base + "img/course/" + course.getIntValue("id") + ".png"),
                    "lesson", lessons);
        });
        route(Kind.API, "api/requestVideoUrl", Content::courseVideo);
        route(Kind.API, "api/appVersionNew", Content::version);
        route(Kind.API, "api/pencilConnect", r -> obj("flag", Seed.json.getJSONArray("pen_whitelist").stream()
                .anyMatch(m -> ((String) m).equalsIgnoreCase(r.str("pen_mac")))));
        route(Kind.API, "api/getQiNiuToken", r -> {
            Accounts.session(r);
            String policy = b64(JSON.toJSONString(obj("scope", "avatar",
                    "deadline", System.currentTimeMillis() / 1000 + 3600)).getBytes(StandardCharsets.UTF_8));
            // A qiniu upload token starts with the account's access key and is signed with that
            // account's secret. This one carries the fixed text stub instead and is signed with
            // QINIU_SECRET, which only this process knows, so only qiniuUpload on this server
            // accepts it.
            return obj("uptoken", "stub:" + sign(policy) + ":" + policy);
        });
        route(Kind.RAW, "api/getPaperInfo", r -> {
            Page page = Seed.PAGES.values().stream().filter(p -> String.valueOf(p.bbb).equals(r.str("page_id"))).findFirst().orElse(null);
            return obj("sonp", page != null ? page.sonp : null);
        });
        route(Kind.RAW, "api/requestTTSMp3", r -> {
            String key = "tts/" + nextSpeech++ + ".wav";
            return obj("result", obj("audioUrl", store(key, speech(r.str("text")), r.base)));
        });
        route(Kind.RAW, "", Content::qiniuUpload);
        JSONObject app = Seed.json.getJSONObject("app_version");
        FILES.put(app.getString("file"), ("placeholder package of the app " + app.getString("versionName")).getBytes(StandardCharsets.US_ASCII));
        JSONObject firmware = Seed.json.getJSONObject("firmware");
        FILES.put(firmware.getString("file"), dfuPackage(firmware.getString("version")));
        route(Kind.RAW, "cloud/firmware", r -> {
            JSONObject fw = Seed.json.getJSONObject("firmware");
            return obj("code", "200", "response", JSON.toJSONString(obj("newstFirmware", fw.getString("version"),
                    "fileurl", r.base + "files/" + fw.getString("file"))));
        });
        route(Kind.RAW, "files/", r -> {
            String key = r.path.substring("/files/".length());
            byte[] data = FILES.get(key);
            if (data == null) {
                throw new Fail("404", "no such file: " + key);
            }
            return new Raw(200, type(key), data);
        });
        route(Kind.RAW, "img/", Content::image);
        route(Kind.RAW, "page/", Content::webPage);
    }

    /** The firmware package the cloud offers: a Nordic DFU zip with its manifest, init packet and image. */
    private static byte[] dfuPackage(String version) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(out)) {
            // The zip has the layout of a Nordic DFU package but nothing a bootloader can flash.
            // application.dat holds only the version text rather than a binary init packet, and
            // application.bin is a line of text.
            Map<String, byte[]> entries = Map.of(
                    "manifest.json", JSON.toJSONString(obj("manifest", obj("application",
                            obj("bin_file", "application.bin", "dat_file", "application.dat")))).getBytes(StandardCharsets.UTF_8),
                    "application.dat", version.getBytes(StandardCharsets.US_ASCII),
                    "application.bin", ("bpen firmware " + version).getBytes(StandardCharsets.US_ASCII));
            for (Map.Entry<String, byte[]> e : entries.entrySet()) {
                zip.putNextEntry(new ZipEntry(e.getKey()));
                zip.write(e.getValue());
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return out.toByteArray();
    }

    /** Keeps a file and answers its URL on this server. */
    static String store(String key, byte[] data, String base) {
        FILES.put(key, data);
        return base + "files/" + key;
    }

    private static String type(String key) {
        String ext = key.substring(key.lastIndexOf('.') + 1).toLowerCase();
        switch (ext) {
            case "wav": return "audio/wav";
            case "mp3": return "audio/mpeg";
            case "aac": case "m4a": return "audio/mp4";
            case "mp4": return "video/mp4";
            case "png": return "image/png";
            case "jpg": case "jpeg": return "image/jpeg";
            default: return "application/octet-stream";
        }
    }

    private static String b64(byte[] data) {
        return Base64.getUrlEncoder().encodeToString(data);
    }

    private static String sign(String policy) throws Exception {
        Mac mac = Mac.getInstance("HmacSHA1");
        mac.init(new SecretKeySpec(QINIU_SECRET, "HmacSHA1"));
        return b64(mac.doFinal(policy.getBytes(StandardCharsets.UTF_8)));
    }

    private static Object courseDetail(Req r) {
        for (Object c : Seed.json.getJSONArray("courses")) {
            JSONObject course = (JSONObject) c;
            if (!course.getString("id").equals(r.str("course_id"))) {
                continue;
            }
            JSONArray lessons = new JSONArray();
            for (Object l : course.getJSONArray("lessons")) {
                JSONArray sections = new JSONArray();
                for (Integer id : ((JSONObject) l).getJSONArray("words").toJavaList(Integer.class)) {
                    Seed.Word w = Seed.WORDS.get(id);
                    sections.add(obj("id", w.id, "name", w.word, "word_img", "", "isUsed", w.strokes.isEmpty() ? "0" : "1"));
                }
                lessons.add(obj("id", ((JSONObject) l).getString("id"), "name", ((JSONObject) l).getString("name"),
                        "course_id", course.getString("id"), "section", sections));
            }
            return obj("lessons", lessons, "word_img_type", "");
        }
        throw new Fail("404", "教材不存在");
    }

    /** A word's stroke-order videos (sd, hd) and its pinyin, structure and stroke count. */
    private static Object wordVideo(Req r) {
        Seed.Word w = Seed.word(r.str("key"));
        if (w == null) {
            throw new Fail("404", "暂无该字的资源");
        }
        String video = r.base + "files/video/word-" + w.id;
        return obj("resource", obj("qiniuVideo", List.of(obj("src", video + "-sd.mp4"), obj("src", video + "-hd.mp4"))),
                "bishunData", obj("data", obj("pinyin", w.src.getJSONArray("pinyin"), "structure", w.src.getString("structure"),
                        "bihua", String.valueOf(w.strokes.size()))));
    }

    private static Object series(Req r) {
        JSONObject s = Seed.json.getJSONObject("video_series").getJSONObject(r.str("list"));
        if (s == null) {
            throw new Fail("404", "专题不存在");
        }
        JSONArray list = new JSONArray();
        for (Object c : s.getJSONArray("courses")) {
            JSONObject course = (JSONObject) c;
            list.add(obj("course", obj("id", course.getIntValue("id"), "name", course.getString("name"), "views", 0,
                    "title_pic", r.base + "img/course/" + course.getIntValue("id") + ".png", "grade", obj("id", course.getIntValue("grade")))));
        }
        return obj("special", obj("title", s.getString("title"), "img_show", r.base + "img/course/" + r.str("list") + ".png",
                "description", s.getString("description")), "list", list,
                // the grade filter: the name at position i (1..6) picks the courses of grade id i
                "scopeList", List.of(obj("list", List.of("一年级", "二年级", "三年级", "四年级", "五年级", "六年级"))));
    }

    private static JSONObject videoCourse(String id) {
        for (Object s : Seed.json.getJSONObject("video_series").values()) {
            for (Object c : ((JSONObject) s).getJSONArray("courses")) {
                if (((JSONObject) c).getString("id").equals(id)) {
                    return (JSONObject) c;
                }
            }
        }
        throw new Fail("404", "课程不存在");
    }

    /** A section's video; sections not free need a member's session. */
    private static Object courseVideo(Req r) {
        for (Object l : videoCourse(r.str("course_id")).getJSONArray("lessons")) {
            for (Object s : ((JSONObject) l).getJSONArray("sections")) {
                JSONObject sec = (JSONObject) s;
                if (!sec.getString("id").equals(r.str("section_id"))) {
                    continue;
                }
                if (!sec.getBooleanValue("free") && !Accounts.session(r).vip) {
                    return obj("code", "403", "msg", "开通会员后即可观看");
                }
                return obj("code", "200", "msg", "success", "resource", obj("qiniuVideo",
                        List.of(obj("src", r.base + "files/video/course-" + r.str("course_id") + "-" + sec.getString("id") + ".mp4"))));
            }
        }
        return obj("code", "404", "msg", "视频不存在");
    }

    /** The stored version record; isUpdate when the app's version (header app-version) is older. */
    private static Object version(Req r) {
        JSONObject v = Seed.json.getJSONObject("app_version");
        String client = r.headers.getFirst("app-version");
        String[] mine = (client != null ? client : "").split("\\."), latest = v.getString("versionName").split("\\.");
        int cmp = 0;
        for (int i = 0; cmp == 0 && i < Math.max(mine.length, latest.length); i++) {
            cmp = Integer.compare(i < mine.length && mine[i].matches("\\d+") ? Integer.parseInt(mine[i]) : 0,
                    i < latest.length ? Integer.parseInt(latest[i]) : 0);
        }
        return obj("isUpdate", cmp < 0 ? 1 : 0, "updateData", obj("isAll", v.getString("isAll"),
                "forceVersions", v.getJSONArray("forceVersions"), "isForce", v.getIntValue("isForce"),
                "versionName", v.getString("versionName"), "packageSize", v.getString("packageSize"),
                "packageUpdatedTime", v.getString("packageUpdatedTime"), "message", v.getString("message"),
                "downloadUrl", r.base + "files/" + v.getString("file")));
    }

    /** The form upload of the qiniu client: fields token, key, file; answers key and etag hash. */
    private static Object qiniuUpload(Req r) throws Exception {
        String[] token = r.str("token").split(":");
        if (token.length != 3 || !sign(token[2]).equals(token[1])
                || JSON.parseObject(new String(Base64.getUrlDecoder().decode(token[2]), StandardCharsets.UTF_8))
                .getLongValue("deadline") < System.currentTimeMillis() / 1000) {
            throw new Fail("401", "bad token");
        }
        byte[] file = r.files.get("file");
        if (file == null) {
            throw new Fail("400", "file is required");
        }
        byte[] sha1 = MessageDigest.getInstance("SHA-1").digest(file);
        // Qiniu uses this 0x16-prefixed single SHA-1 etag only for files up to 4 MB. It hashes
        // larger files block by block under a 0x96 prefix. The stub applies the single form to
        // every size, so for big uploads its hash differs from the service's.
        byte[] etag = new byte[21];
        etag[0] = 0x16;
        System.arraycopy(sha1, 0, etag, 1, 20);
        String hash = b64(etag);
        String key = r.str("key").isEmpty() ? hash : r.str("key");
        FILES.put(key, file);
        return obj("key", key, "hash", hash);
    }

    /**
     * Speech for a text, 8 kHz 8-bit mono WAV: one short tone per character, its pitch taken from
     * the character, a rest at each punctuation mark and <pause> tag.
     */
    static byte[] speech(String text) {
        ByteArrayOutputStream pcm = new ByteArrayOutputStream();
        String plain = text.replaceAll("<pause[^>]*>", "，");
        for (int i = 0; i < plain.length(); i++) {
            char c = plain.charAt(i);
            boolean rest = "，。！？、；：,.!?;: ".indexOf(c) >= 0;
            double freq = 220 + (c % 24) * 20;
            for (int n = 0; n < (rest ? 2400 : 1120); n++) {
                double env = rest ? 0 : Math.min(1, Math.min(n, 1120 - n) / 160.0);
                pcm.write(128 + (int) (70 * env * Math.sin(2 * Math.PI * freq * n / 8000)));
            }
            for (int n = 0; n < 160; n++) {
                pcm.write(128);
            }
        }
        byte[] data = pcm.toByteArray();
        ByteBuffer wav = ByteBuffer.allocate(44 + data.length).order(ByteOrder.LITTLE_ENDIAN);
        wav.put("RIFF".getBytes(StandardCharsets.US_ASCII)).putInt(36 + data.length).put("WAVEfmt ".getBytes(StandardCharsets.US_ASCII))
                .putInt(16).putShort((short) 1).putShort((short) 1).putInt(8000).putInt(8000).putShort((short) 1).putShort((short) 8)
                .put("data".getBytes(StandardCharsets.US_ASCII)).putInt(data.length).put(data);
        return wav.array();
    }

    /** /img/page/<id>.png: the printed page drawn from the seed; /img/course/<id>.png: a cover. */
    private static Object image(Req r) throws Exception {
        String name = r.path.substring(r.path.lastIndexOf('/') + 1).replace(".png", "");
        int scale = Seed.json.getJSONObject("paper").getIntValue("px_per_mm");
        Page page = r.path.startsWith("/img/page/") ? Seed.PAGES.get(Integer.parseInt(name)) : null;
        BufferedImage img = page != null ? new BufferedImage(Seed.paper("page_width"), Seed.paper("page_height"), BufferedImage.TYPE_INT_RGB)
                : new BufferedImage(320, 180, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        g.setColor(page != null ? Color.WHITE : new Color(0x40ADFF));
        g.fillRect(0, 0, img.getWidth(), img.getHeight());
        if (page != null) {
            for (Unit unit : page.units) {
                for (Range range : unit.ranges) {
                    drawRange(g, range, scale);
                }
            }
        } else {
            g.setColor(Color.WHITE);
            g.setFont(g.getFont().deriveFont(28f));
            g.drawString(name, 20, 100);
        }
        g.dispose();
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(img, "png", png);
        return new Raw(200, "image/png", png.toByteArray());
    }

    private static void drawRange(Graphics2D g, Range range, int s) {
        int x = Math.round(range.x0 * s), y = Math.round(range.y0 * s);
        int w = Math.round((range.x1 - range.x0) * s), h = Math.round((range.y1 - range.y0) * s);
        g.setStroke(new BasicStroke(1.5f));
        g.setColor(range.type == 3 ? new Color(0x40ADFF) : range.type == 4 ? new Color(0xFD9181) : new Color(0xC00000));
        g.drawRect(x, y, w, h);
        if (range.type == 4) {
            g.fillPolygon(new int[]{x + w / 3, x + w / 3, x + 3 * w / 4}, new int[]{y + h / 4, y + 3 * h / 4, y + h / 2}, 3);
        }
        if (range.type == 1 || range.type == 2) {
            g.setStroke(new BasicStroke(1f, BasicStroke.CAP_BUTT, BasicStroke.JOIN_MITER, 10f, new float[]{4f, 4f}, 0f));
            g.drawLine(x + w / 2, y, x + w / 2, y + h);
            g.drawLine(x, y + h / 2, x + w, y + h / 2);
        }
        if (range.type == 1 && range.unit.word != null) {
            g.setColor(Color.BLACK);
            g.setStroke(new BasicStroke(2.5f, BasicStroke.CAP_ROUND, BasicStroke.JOIN_ROUND));
            for (List<float[]> stroke : range.unit.word.strokes) {
                for (int i = 1; i < stroke.size(); i++) {
                    g.drawLine(x + Math.round(stroke.get(i - 1)[0] * w / 100), y + Math.round(stroke.get(i - 1)[1] * h / 100),
                            x + Math.round(stroke.get(i)[0] * w / 100), y + Math.round(stroke.get(i)[1] * h / 100));
                }
            }
        }
    }

    /** /page/privacy, /page/agreement, /page/about from the seed; /page/pay: the membership order. */
    private static Object webPage(Req r) {
        String name = r.path.substring("/page/".length());
        StringBuilder body = new StringBuilder();
        String title;
        if (name.equals("pay")) {
            JSONObject m = Seed.json.getJSONObject("membership");
            String order = "SF" + System.currentTimeMillis();
            title = m.getString("name");
            String alipay = JSON.toJSONString(obj("payType", "Alipay", "onResult", "onPayResult", "onError", "onPayError",
                    "payParams", obj("orderInfo", "out_trade_no=" + order + "&total_amount=" + m.getString("price") + "&subject=" + title)));
            String weixin = JSON.toJSONString(obj("payType", "Weixin", "onResult", "onPayResult", "onError", "onPayError",
                    "payParams", obj("appid", "", "partnerid", "", "prepayid", order, "noncestr", order.substring(2),
                            "timestamp", String.valueOf(System.currentTimeMillis() / 1000), "packageValue", "Sign=WXPay", "sign", "")));
            body.append("<p>订单号：").append(order).append("</p><p>价格：¥").append(m.getString("price")).append("</p>")
                    .append("<button onclick='pay(").append(JSON.toJSONString(alipay)).append(")'>支付宝支付</button> ")
                    .append("<button onclick='pay(").append(JSON.toJSONString(weixin)).append(")'>微信支付</button>")
                    .append("<p id='result'>未支付</p><script>")
                    .append("function pay(info){if(window.JsBridgeApp){JsBridgeApp.startPay(info);}else{show('请在App内支付');}}")
                    .append("function show(t){document.getElementById('result').innerText=t;}")
                    .append("function onPayResult(r){show('支付结果：'+JSON.stringify(r));}")
                    .append("function onPayError(r){show('支付未完成：'+JSON.stringify(r));}</script>");
        } else {
            JSONObject page = Seed.json.getJSONObject("web_pages").getJSONObject(name);
            if (page == null) {
                throw new Fail("404", "no such page: " + name);
            }
            title = page.getString("title");
            for (Object line : page.getJSONArray("body")) {
                body.append("<p>").append(line).append("</p>");
            }
        }
        String html = "<!DOCTYPE html><html><head><meta charset='utf-8'><meta name='viewport' content='width=device-width'>"
                + "<title>" + title + "</title></head><body><h3>" + title + "</h3>" + body + "</body></html>";
        return new Raw(200, "text/html; charset=utf-8", html.getBytes(StandardCharsets.UTF_8));
    }
}
