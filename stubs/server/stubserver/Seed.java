// Stands in for the app's backend: its content (words, textbooks, books, pages, units, ranges),
// read from seed.json beside this file. Coordinates are the pen's millimetres on the page.
package stubserver;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

final class Seed {

    static JSONObject json;
    static final Map<Integer, Word> WORDS = new LinkedHashMap<>();
    static final Map<Integer, Book> BOOKS = new LinkedHashMap<>();
    static final Map<Integer, Page> PAGES = new LinkedHashMap<>();
    static final Map<Integer, Unit> UNITS = new LinkedHashMap<>();
    static final Map<Integer, Range> RANGES = new LinkedHashMap<>();

    /** Model strokes are polylines in a 0..100 box. */
    static final class Word {
        final int id;
        final String word;
        final JSONObject src;
        final List<List<float[]>> strokes = new ArrayList<>();

        Word(JSONObject o) {
            id = o.getIntValue("id");
            word = o.getString("word");
            src = o;
            for (Object stroke : o.getJSONArray("strokes")) {
                List<float[]> points = new ArrayList<>();
                for (Object p : (JSONArray) stroke) {
                    points.add(new float[]{((JSONArray) p).getFloatValue(0), ((JSONArray) p).getFloatValue(1)});
                }
                strokes.add(points);
            }
        }
    }

    static final class Book {
        final int id;
        final int type;
        final String name;
        final boolean open;
        /** The phone of the user who writes this book's model essays, if the book names one. */
        final String essayist;
        final List<Page> pages = new ArrayList<>();

        Book(JSONObject o, boolean open) {
            id = o.getIntValue("id");
            type = o.getIntValue("type");
            name = o.getString("name");
            this.open = open;
            essayist = o.getString("model_essay_phone");
        }
    }

    static final class Page {
        final int id;
        final int number;
        final int bbb;
        final String sonp;
        final Book book;
        final List<Unit> units = new ArrayList<>();

        Page(JSONObject o, Book book) {
            id = o.getIntValue("id");
            number = o.getIntValue("number");
            bbb = o.getIntValue("bbb");
            sonp = o.getString("sonp");
            this.book = book;
        }

        /** The page's code page id as the app decodes it (SONPUtil): owner << 16 | book << 8 | page. */
        int codePageId() {
            String[] ids = sonp.split("_");
            return Integer.parseInt(ids[1]) << 16 | Integer.parseInt(ids[2]) << 8 | Integer.parseInt(ids[3]);
        }

        /** The unit, then its range of type 2, holding a point, as the app's views find them. */
        Range writingRange(float x, float y) {
            for (Unit unit : units) {
                if (unit.contains(x, y)) {
                    for (Range range : unit.ranges) {
                        if (range.contains(x, y)) {
                            return range.type == 2 ? range : null;
                        }
                    }
                }
            }
            return null;
        }
    }

    static class Box {
        float x0, y0, x1, y1;

        /** Left and top edges inside, right and bottom outside, like RectF.contains. */
        boolean contains(float x, float y) {
            return x >= x0 && x < x1 && y >= y0 && y < y1;
        }
    }

    static final class Unit extends Box {
        final int id;
        final Page page;
        final Word word;
        final String nick;
        final List<Range> ranges = new ArrayList<>();

        Unit(int id, Page page, Word word, String nick) {
            this.id = id;
            this.page = page;
            this.word = word;
            this.nick = nick;
        }
    }

    static final class Range extends Box {
        final int id;
        final int type;
        final int num;
        final Unit unit;

        Range(int id, int type, int num, Unit unit) {
            this.id = id;
            this.type = type;
            this.num = num;
            this.unit = unit;
        }
    }

    private Seed() {
    }

    static void load() throws IOException {
        InputStream in = Seed.class.getResourceAsStream("seed.json");
        String text = in != null ? new String(in.readAllBytes(), java.nio.charset.StandardCharsets.UTF_8)
                : Files.readString(Path.of(System.getProperty("aishufa.seed", "stubs/server/stubserver/seed.json")));
        json = JSON.parseObject(text);
        for (Object o : json.getJSONArray("words")) {
            Word w = new Word((JSONObject) o);
            WORDS.put(w.id, w);
        }
        List<Integer> open = json.getJSONArray("open_books").toJavaList(Integer.class);
        JSONObject layouts = json.getJSONObject("layouts");
        for (Object b : json.getJSONArray("books")) {
            Book book = new Book((JSONObject) b, open.contains(((JSONObject) b).getIntValue("id")));
            BOOKS.put(book.id, book);
            for (Object p : ((JSONObject) b).getJSONArray("pages")) {
                Page page = new Page((JSONObject) p, book);
                book.pages.add(page);
                PAGES.put(page.id, page);
                JSONObject layout = layouts.getJSONObject(((JSONObject) p).getString("layout"));
                for (Object u : ((JSONObject) p).getJSONArray("units")) {
                    addUnit(page, (JSONObject) u, layout);
                }
            }
        }
    }

    private static void addUnit(Page page, JSONObject u, JSONObject layout) {
        Word word = WORDS.get(u.getInteger("word"));
        Unit unit = new Unit(page.id * 10 + page.units.size() + 1, page, word, word != null ? word.word : u.getString("nick"));
        float x = u.getFloatValue("x"), y = u.getFloatValue("y");
        List<float[]> boxes = new ArrayList<>();
        List<int[]> kinds = new ArrayList<>();
        if (layout.containsKey("cols")) {
            int cols = layout.getIntValue("cols");
            float pitch = layout.getFloatValue("pitch"), size = layout.getFloatValue("box");
            for (int i = 0; i < cols * layout.getIntValue("rows"); i++) {
                float bx = (i % cols) * pitch, by = (i / cols) * pitch;
                boxes.add(new float[]{bx, by, bx + size, by + size});
                kinds.add(new int[]{2, i + 1});
            }
        } else {
            for (Object r : layout.getJSONArray("ranges")) {
                JSONArray box = ((JSONObject) r).getJSONArray("box");
                boxes.add(new float[]{box.getFloatValue(0), box.getFloatValue(1), box.getFloatValue(2), box.getFloatValue(3)});
                kinds.add(new int[]{((JSONObject) r).getIntValue("type"), ((JSONObject) r).getIntValue("num")});
            }
        }
        unit.x0 = unit.y0 = Float.MAX_VALUE;
        for (int i = 0; i < boxes.size(); i++) {
            Range range = new Range(unit.id * 1000 + i + 1, kinds.get(i)[0], kinds.get(i)[1], unit);
            float[] b = boxes.get(i);
            range.x0 = x + b[0];
            range.y0 = y + b[1];
            range.x1 = x + b[2];
            range.y1 = y + b[3];
            unit.x0 = Math.min(unit.x0, range.x0);
            unit.y0 = Math.min(unit.y0, range.y0);
            unit.x1 = Math.max(unit.x1, range.x1);
            unit.y1 = Math.max(unit.y1, range.y1);
            unit.ranges.add(range);
            RANGES.put(range.id, range);
        }
        page.units.add(unit);
        UNITS.put(unit.id, unit);
    }

    static Page pageBySonp(String sonp) {
        for (Page page : PAGES.values()) {
            if (page.sonp.equals(sonp)) {
                return page;
            }
        }
        return null;
    }

    static Word word(String key) {
        for (Word w : WORDS.values()) {
            if (w.word.equals(key) || String.valueOf(w.id).equals(key)) {
                return w;
            }
        }
        return null;
    }

    /** The id of the first textbook with a lesson holding the word. */
    static String courseOf(int wordId) {
        for (Object c : json.getJSONArray("courses")) {
            for (Object l : ((JSONObject) c).getJSONArray("lessons")) {
                if (((JSONObject) l).getJSONArray("words").contains(wordId)) {
                    return ((JSONObject) c).getString("id");
                }
            }
        }
        return "";
    }

    /** Page size in the app's terms: image pixels, and the pen's form size (millimetres x 1.524). */
    static int paper(String what) {
        JSONObject p = json.getJSONObject("paper");
        switch (what) {
            case "page_width": return p.getIntValue("width_mm") * p.getIntValue("px_per_mm");
            case "page_height": return p.getIntValue("height_mm") * p.getIntValue("px_per_mm");
            case "form_width": return Math.round(p.getIntValue("width_mm") * 1.524f);
            default: return Math.round(p.getIntValue("height_mm") * 1.524f);
        }
    }
}
