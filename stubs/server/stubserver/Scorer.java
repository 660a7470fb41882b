// Stands in for the app's backend: its handwriting scoring. A simple rule on the coordinates: each
// written stroke is resampled and compared in order with the model stroke of the same index (mean
// point distance in percent of the box), then order, length and shape are checked the same way.
package stubserver;

import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import static stubserver.StubServer.obj;

final class Scorer {

    private static final int SAMPLES = 16;
    /** Points lost per percent of mean distance, by level 1 (beginner) to 3 (master). */
    private static final float[] STRICTNESS = {1.6f, 2.2f, 2.8f};

    /** One scoring: the numbers the app keeps per range, plus its four comments. */
    static final class Result {
        int level, count = -1, min, minNum, star;
        String error = "";
        JSONObject bs, bh, zx, zm;
    }

    private Scorer() {
    }

    /** strokes: "x,y[,force]" in page millimetres; model: 0..100 in the range's box. */
    static Result score(List<List<String>> strokes, Seed.Range range, List<List<float[]>> model, int level) {
        Result res = new Result();
        res.level = Math.max(1, Math.min(3, level));
        List<List<float[]>> user = normalize(strokes, range);
        int nu = user.size(), nm = model.size();
        if (nu == 0) {
            return res;
        }
        float sum = 0;
        res.min = 101;
        List<String> order = new ArrayList<>(), reversed = new ArrayList<>(), lengths = new ArrayList<>();
        for (int i = 0; i < nu; i++) {
            float[][] u = resample(user.get(i));
            if (i < nm) {
                float[][] m = resample(model.get(i));
                int s = Math.max(0, Math.min(100, Math.round(100 - distance(u, m) * STRICTNESS[res.level - 1])));
                sum += s;
                if (s < res.min) {
                    res.min = s;
                    res.minNum = i + 1;
                }
                float ratio = length(u) / Math.max(1, length(m));
                if (ratio < 0.7f || ratio > 1.4f) {
                    lengths.add("第" + (i + 1) + "笔" + (ratio < 0.7f ? "偏短" : "偏长"));
                }
                if (distance(reverse(u), m) < distance(u, m) / 2) {
                    reversed.add("第" + (i + 1) + "笔");
                }
            }
            int best = 0;
            for (int j = 1; j < nm; j++) {
                if (distance(u, resample(model.get(j))) < distance(u, resample(model.get(best)))) {
                    best = j;
                }
            }
            if (nm > 0 && best != i) {
                order.add("第" + (i + 1) + "笔");
            }
        }
        res.count = Math.max(0, Math.min(100, Math.round(sum / Math.max(1, nm)) - 8 * Math.max(0, nu - nm)));
        res.star = res.count >= 90 ? 5 : res.count >= 80 ? 4 : res.count >= 70 ? 3 : res.count >= 60 ? 2 : 1;
        if (res.min > 100) {
            res.min = 0;
        }
        List<String> errors = new ArrayList<>();
        res.zm = msg(nu == nm, nu == nm ? "笔画数量正确，字面整洁" : nu < nm ? "少写了" + (nm - nu) + "笔" : "多写了" + (nu - nm) + "笔", errors);
        String orderText = (order.isEmpty() ? "" : String.join("、", order) + "笔顺不对")
                + (reversed.isEmpty() ? "" : (order.isEmpty() ? "" : "，") + String.join("、", reversed) + "书写方向反了");
        res.bs = msg(orderText.isEmpty(), orderText.isEmpty() ? "笔顺正确" : orderText, errors);
        res.bh = msg(lengths.isEmpty(), lengths.isEmpty() ? "笔画长短合适" : String.join("，", lengths), errors);
        String shape = shape(user, model);
        res.zx = msg(shape.isEmpty(), shape.isEmpty() ? "字形匀称，位置居中" : shape, errors);
        res.error = String.join("；", errors);
        return res;
    }

    /** Page-millimetre strokes as 0..100 units of the range's box. */
    static List<List<float[]>> normalize(List<List<String>> strokes, Seed.Range range) {
        List<List<float[]>> out = new ArrayList<>();
        for (List<String> stroke : strokes) {
            List<float[]> points = new ArrayList<>();
            for (String p : stroke) {
                String[] xy = p.split(",");
                points.add(new float[]{(Float.parseFloat(xy[0]) - range.x0) * 100 / (range.x1 - range.x0),
                        (Float.parseFloat(xy[1]) - range.y0) * 100 / (range.y1 - range.y0)});
            }
            out.add(points);
        }
        return out;
    }

    private static JSONObject msg(boolean good, String text, List<String> errors) {
        if (!good) {
            errors.add(text);
        }
        return obj("status", good ? "1" : "0", "message", text);
    }

    /** Size and position of the written character against the model's bounding box. */
    private static String shape(List<List<float[]>> user, List<List<float[]>> model) {
        if (model.isEmpty()) {
            return "";
        }
        float[] u = bounds(user), m = bounds(model);
        float size = Math.max(u[2] - u[0], u[3] - u[1]) / Math.max(1, Math.max(m[2] - m[0], m[3] - m[1]));
        float dx = (u[0] + u[2] - m[0] - m[2]) / 2, dy = (u[1] + u[3] - m[1] - m[3]) / 2;
        List<String> out = new ArrayList<>();
        if (size < 0.75f || size > 1.3f) {
            out.add(size < 0.75f ? "字写得偏小" : "字写得偏大");
        }
        if (Math.abs(dx) > 12) {
            out.add(dx > 0 ? "位置偏右" : "位置偏左");
        }
        if (Math.abs(dy) > 12) {
            out.add(dy > 0 ? "位置偏下" : "位置偏上");
        }
        return String.join("，", out);
    }

    private static float[] bounds(List<List<float[]>> strokes) {
        float[] b = {Float.MAX_VALUE, Float.MAX_VALUE, -Float.MAX_VALUE, -Float.MAX_VALUE};
        for (List<float[]> stroke : strokes) {
            for (float[] p : stroke) {
                b[0] = Math.min(b[0], p[0]);
                b[1] = Math.min(b[1], p[1]);
                b[2] = Math.max(b[2], p[0]);
                b[3] = Math.max(b[3], p[1]);
            }
        }
        return b;
    }

    /** SAMPLES points evenly spaced along the polyline. */
    static float[][] resample(List<float[]> points) {
        float[][] out = new float[SAMPLES][];
        float total = 0;
        for (int i = 1; i < points.size(); i++) {
            total += dist(points.get(i - 1), points.get(i));
        }
        int seg = 1;
        float done = 0;
        for (int k = 0; k < SAMPLES; k++) {
            float want = total * k / (SAMPLES - 1);
            while (seg < points.size() - 1 && done + dist(points.get(seg - 1), points.get(seg)) < want) {
                done += dist(points.get(seg - 1), points.get(seg));
                seg++;
            }
            if (points.size() == 1) {
                out[k] = points.get(0);
                continue;
            }
            float[] a = points.get(seg - 1), b = points.get(seg);
            float d = dist(a, b), t = d == 0 ? 0 : Math.min(1, (want - done) / d);
            out[k] = new float[]{a[0] + (b[0] - a[0]) * t, a[1] + (b[1] - a[1]) * t};
        }
        return out;
    }

    private static float[][] reverse(float[][] s) {
        float[][] r = new float[s.length][];
        for (int i = 0; i < s.length; i++) {
            r[i] = s[s.length - 1 - i];
        }
        return r;
    }

    private static float distance(float[][] a, float[][] b) {
        float sum = 0;
        for (int i = 0; i < SAMPLES; i++) {
            sum += dist(a[i], b[i]);
        }
        return sum / SAMPLES;
    }

    private static float length(float[][] s) {
        float sum = 0;
        for (int i = 1; i < s.length; i++) {
            sum += dist(s[i - 1], s[i]);
        }
        return sum;
    }

    private static float dist(float[] a, float[] b) {
        return (float) Math.hypot(a[0] - b[0], a[1] - b[1]);
    }

    /** Strokes as the app draws them: "x,y,force" strings, in millimetres from the given origin. */
    static List<List<String>> shift(List<List<String>> strokes, float x0, float y0) {
        List<List<String>> out = new ArrayList<>();
        for (List<String> stroke : strokes) {
            List<String> points = new ArrayList<>();
            for (String p : stroke) {
                String[] v = p.split(",");
                points.add(String.format(Locale.ROOT, "%.2f,%.2f,%s", Float.parseFloat(v[0]) - x0,
                        Float.parseFloat(v[1]) - y0, v.length > 2 ? v[2] : "0"));
            }
            out.add(points);
        }
        return out;
    }

    /** Model strokes (0..100 box units, resampled) as points in millimetres from the range's corner. */
    static List<List<String>> modelPoints(List<List<float[]>> model, Seed.Range range) {
        List<List<String>> out = new ArrayList<>();
        for (List<float[]> stroke : model) {
            List<String> points = new ArrayList<>();
            for (float[] p : resample(stroke)) {
                points.add(String.format(Locale.ROOT, "%.2f,%.2f,60", p[0] * (range.x1 - range.x0) / 100, p[1] * (range.y1 - range.y0) / 100));
            }
            out.add(points);
        }
        return out;
    }
}
