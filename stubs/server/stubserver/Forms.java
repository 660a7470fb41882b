// Stands in for the app's backend: the form API (formBase/..., formComment/...). Pages and their
// units and ranges come from the seed; the writing uploaded by the pen is kept per user and range,
// scored by Scorer, and every record, report, day list and homework answer is read from it.
package stubserver;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;
import java.util.stream.Collectors;

import stubserver.Accounts.User;
import stubserver.Seed.Page;
import stubserver.Seed.Range;
import stubserver.Seed.Unit;
import stubserver.StubServer.Fail;
import stubserver.StubServer.Kind;
import stubserver.StubServer.Req;

import static stubserver.StubServer.obj;
import static stubserver.StubServer.route;

/**
 * Each route resolves the user and the page, unit or range the request names, then reads or
 * changes the static lists below and answers with a JSON object or null. Uploaded strokes collect
 * in Hwr attempts. score3 and score2 score those attempts and store the result on them, and a
 * Comment moves from status 2 to 3 to 4 through handIn, mark and userComment. upload calls
 * notifyAll on StubServer.LOCK and score3 waits on it, so their callers must hold that lock.
 */
final class Forms {

    /**
     * One written attempt in one range. On a one-word page the strokes of one word written in a
     * row in the same box make an attempt; in a book a range holds one attempt (wordId 0).
     */
    static final class Hwr {
        int id, userId, wordId;
        Range range;
        String day, time;
        long last;
        boolean claimed;
        Scorer.Result result;
        final List<List<String>> strokes = new ArrayList<>();
    }

    /** Homework: a unit a student handed in to the teacher, with the marking both ways; status 2 waits for the teacher, 3 is marked, 4 graded back. */
    static final class Comment {
        int id, userId, teacherId, fraction, audioSecond, scoreFraction;
        Unit unit;
        String status = "2", content = "", audio = "", time;
    }

    /** A model essay: a user's writing made the model of a range (0..100 box units). */
    private record Model(int userId, List<List<float[]>> strokes) {
    }

    static final List<Hwr> HWRS = new ArrayList<>();
    private static final List<Comment> COMMENTS = new ArrayList<>();
    /**
     * Keyed by user id: the one-word attempt each user last wrote to, so the next stroke can join
     * it.
     */
    private static final Map<Integer, Hwr> LAST = new HashMap<>();
    /**
     * Keyed by range id, so a later model essay for the same range replaces the earlier one.
     */
    private static final Map<Integer, Model> MODELS = new HashMap<>();
    private static final Map<Integer, String[]> VIDEOS = new HashMap<>();
    private static int nextHwr = 1;
    private static int nextComment = 1;

    private Forms() {
    }

    static void install() {
        route(Kind.FORM, "formBase/getPageType", r -> obj("bookType", page(r).book.type));
        route(Kind.FORM, "formBase/checkUserBookRoles", Forms::roles);
        route(Kind.FORM, "formBase/queryFormBasePageInfo", Forms::pageInfo);
        route(Kind.FORM, "formBase/query1word1exerciseRecord", Forms::oneWord);
        route(Kind.FORM, "formBase/queryFormPageInfo", r -> {
            Accounts.user(r);
            practiceWord(r);
            return null;
        });
        route(Kind.FORM, "formBase/uploadWriting", Forms::upload);
        route(Kind.FORM, "formBase/autoScore3", Forms::score3);
        route(Kind.FORM, "formBase/autoScore2", Forms::score2);
        route(Kind.FORM, "formBase/delete1word1exerciseRecord", r -> {
            User u = Accounts.user(r);
            HWRS.removeIf(h -> h.userId == u.id && h.wordId == r.num("wordid"));
            return null;
        });
        route(Kind.FORM, "formBase/queryHwrReport", r -> {
            List<Hwr> mine = mine(Accounts.user(r));
            return obj("totalWordNum", mine.size(), "totalDayNum", mine.stream().map(h -> h.day).distinct().count(),
                    "todayWordNum", mine.stream().filter(h -> h.day.equals(LocalDate.now().toString())).count());
        });
        route(Kind.FORM, "formBase/queryExerciseDay", r -> obj("list", mine(Accounts.user(r)).stream()
                .map(h -> h.day).collect(Collectors.toCollection(() -> new TreeSet<>(Comparator.<String>reverseOrder())))
                .stream().map(d -> obj("day", d)).collect(Collectors.toList())));
        route(Kind.FORM, "formBase/queryExerciseRecord", Forms::records);
        route(Kind.FORM, "formBase/addFormModelEssay", Forms::modelEssay);
        route(Kind.FORM, "formBase/deleteFormHwr", r -> {
            User u = Accounts.user(r);
            Unit unit = unit(r);
            HWRS.removeIf(h -> h.userId == u.id && h.wordId == 0 && h.range.unit == unit);
            return null;
        });
        route(Kind.FORM, "formBase/addFormDefVideo", Forms::video);
        route(Kind.FORM, "formBase/queryFormHwrList", Forms::drafts);
        route(Kind.FORM, "formBase/queryUserModelEssayCountList", Forms::templates);
        route(Kind.FORM, "formComment/addFormHwrComment", Forms::handIn);
        route(Kind.FORM, "formComment/queryFormHwrCommentList", Forms::homeworkList);
        route(Kind.FORM, "formComment/queryFormHwrCommentInfo", r -> {
            Comment c = comment(r, Accounts.user(r).id, true);
            return obj("form_page_info", pageJson(c.unit.page, r.base), "form_comment_info", commentJson(c, r.base),
                    "form_def_info", unitJson(c.unit, c.userId, r.base));
        });
        route(Kind.FORM, "formComment/userComment", r -> {
            Comment c = comment(r, Accounts.user(r).id, false);
            if (!"3".equals(c.status)) {
                throw new Fail("1014", "老师还没有批阅");
            }
            c.scoreFraction = r.num("score_fraction");
            c.status = "4";
            return null;
        });
        route(Kind.FORM, "formComment/teacherComment", Forms::mark);
    }

    /** Drops everything a deleted user wrote. */
    static void forget(int userId) {
        HWRS.removeIf(h -> h.userId == userId);
        COMMENTS.removeIf(c -> c.userId == userId || c.teacherId == userId);
        MODELS.values().removeIf(m -> m.userId == userId);
        LAST.remove(userId);
    }

    private static String now() {
        return LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss"));
    }

    private static List<Hwr> mine(User u) {
        return HWRS.stream().filter(h -> h.userId == u.id).collect(Collectors.toList());
    }

    private static Page page(Req r) {
        // An empty form_base_page_id makes the lookup go by form_sonp instead.
        Page page = r.str("form_base_page_id").isEmpty() ? Seed.pageBySonp(r.str("form_sonp"))
                : Seed.PAGES.get(r.num("form_base_page_id"));
        if (page == null) {
            throw new Fail("1008", "未找到该页码，请使用最新版的书法字帖");
        }
        return page;
    }

    private static Unit unit(Req r) {
        Unit unit = Seed.UNITS.get(r.num("form_def_id"));
        if (unit == null) {
            throw new Fail("1008", "未找到该书写单元");
        }
        return unit;
    }

    private static Range range(Req r) {
        Range range = Seed.RANGES.get(r.num("form_range_id"));
        if (range == null) {
            throw new Fail("1008", "未找到该书写区域");
        }
        return range;
    }

    private static Seed.Word practiceWord(Req r) {
        Seed.Word w = Seed.WORDS.get(r.num("sectionID"));
        if (w == null || w.strokes.isEmpty()) {
            throw new Fail("1009", "该字暂未开放练习");
        }
        return w;
    }

    private static Hwr bookHwr(int userId, Range range) {
        return HWRS.stream().filter(h -> h.userId == userId && h.wordId == 0 && h.range == range).findFirst().orElse(null);
    }

    private static List<List<float[]>> model(Hwr h) {
        Model m = MODELS.get(h.range.id);
        Seed.Word w = h.wordId > 0 ? Seed.WORDS.get(h.wordId) : h.range.unit.word;
        // A range's model essay comes before the seed word's strokes. With neither, the attempt is
        // scored against an empty model.
        return m != null ? m.strokes : w != null ? w.strokes : List.of();
    }

    private static void checkLimit(User u, String code, String msg) {
        // Counts today's attempts, not strokes: with dailyLimit 10, the call fails once ten
        // attempts dated today exist.
        if (mine(u).stream().filter(h -> h.day.equals(LocalDate.now().toString())).count() >= u.dailyLimit) {
            throw new Fail(code, msg + "（每天" + u.dailyLimit + "字），明天再来练习吧");
        }
    }

    private static Object roles(Req r) {
        User u = Accounts.user(r);
        Page page = Seed.pageBySonp(r.str("form_sonp"));
        if (page != null && !page.book.open && !u.books.contains(page.book.id)) {
            throw new Fail("400", "《" + page.book.name + "》暂未开通，请联系老师开通使用权限");
        }
        return null;
    }

    private static Object pageInfo(Req r) {
        User u = Accounts.user(r);
        Page page = page(r);
        checkLimit(u, "1052", "今日练习已达上限");
        JSONArray units = new JSONArray();
        page.units.forEach(unit -> units.add(unitJson(unit, u.id, r.base)));
        return obj("form_base_info", bookJson(page.book, r.base), "form_page_info", pageJson(page, r.base), "form_def_list", units);
    }

    private static String image(Page page, String base) {
        return base + "img/page/" + page.id + ".png";
    }

    private static JSONObject bookJson(Seed.Book book, String base) {
        User essayist = book.essayist != null ? Accounts.byPhone(book.essayist)
                : MODELS.entrySet().stream().filter(e -> Seed.RANGES.get(e.getKey()).unit.page.book == book)
                .map(e -> Accounts.USERS.get(e.getValue().userId())).findFirst().orElse(null);
        return obj("form_base_id", book.id, "form_name", book.name, "form_pdf_img_path", image(book.pages.get(0), base),
                "form_num", book.pages.size(), "model_essay_user_id", essayist != null ? essayist.id : 0,
                "model_essay_user_name", essayist != null ? essayist.name : "", "model_essay_user_photo_url", Accounts.photo(essayist));
    }

    private static JSONObject pageJson(Page page, String base) {
        return obj("form_base_page_id", page.id, "page_number", page.number, "page_width", Seed.paper("page_width"),
                "page_height", Seed.paper("page_height"), "form_pdf_img_path", image(page, base),
                "form_width", Seed.paper("form_width"), "form_height", Seed.paper("form_height"));
    }

    private static JSONObject unitJson(Unit unit, int userId, String base) {
        String[] video = VIDEOS.getOrDefault(unit.id, new String[]{"", ""});
        JSONArray ranges = new JSONArray();
        for (Range g : unit.ranges) {
            Hwr h = bookHwr(userId, g);
            Scorer.Result s = h != null && h.result != null ? h.result : new Scorer.Result();
            ranges.add(obj("form_range_id", g.id, "form_def_id", unit.id, "form_base_page_id", unit.page.id,
                    "range_type", g.type, "num", g.num, "unit_x0", g.x0, "unit_y0", g.y0, "unit_x1", g.x1, "unit_y1", g.y1,
                    "coordinate", h != null ? JSON.toJSONString(h.strokes) : "", "level", s.level,
                    "count_fraction", s.count, "min_fraction", s.min, "min_fraction_number", s.minNum, "star", s.star));
        }
        return obj("form_def_id", unit.id, "form_base_page_id", unit.page.id, "unit_nick", unit.nick,
                "unit_x0", unit.x0, "unit_y0", unit.y0, "unit_x1", unit.x1, "unit_y1", unit.y1,
                "introduce", video[0], "coures", video[1], "form_range_list", ranges);
    }

    /** The one-word page, the word's unit on it and this user's attempts at the word. */
    private static Object oneWord(Req r) {
        User u = Accounts.user(r);
        Seed.Word w = practiceWord(r);
        Page page = Seed.PAGES.values().stream().filter(p -> p.book.type == 3).findFirst().orElseThrow();
        Unit unit = page.units.get(0);
        JSONArray records = new JSONArray();
        for (Hwr h : HWRS) {
            if (h.userId == u.id && h.wordId == w.id) {
                records.add(obj("hwrID", h.id, "FORM_RANGE_ID", h.range.id, "UNIT_X0", h.range.x0, "UNIT_Y0", h.range.y0,
                        "UNIT_X1", h.range.x1, "UNIT_Y1", h.range.y1, "COUNT_FRACTION", h.result != null ? h.result.count : -1,
                        "STAR", h.result != null ? h.result.star : 0, "COORDINATE", JSON.toJSONString(h.strokes)));
            }
        }
        JSONObject formInfo = obj(
                "form_base_info", obj("ID", page.book.id, "BOOK_TYPE", page.book.type, "FORM_NAME", page.book.name,
                        "FORM_NUM", page.book.pages.size(), "FORM_PDF_IMG_PATH", image(page, r.base)),
                "form_page_info", obj("id", page.id, "formBaseId", page.book.id, "pageNumber", page.number,
                        "codePageId", page.codePageId(), "pageWidth", Seed.paper("page_width"),
                        "pageHeight", Seed.paper("page_height"), "formWidth", Seed.paper("form_width"),
                        "formHeight", Seed.paper("form_height"), "formPdfImgPath", image(page, r.base)),
                "form_def_list", List.of(obj("form_def_info", obj("id", unit.id, "formBaseId", page.book.id,
                        "formBasePageId", page.id, "unitNick", w.word, "unitX0", unit.x0, "unitY0", unit.y0,
                        "unitX1", unit.x1, "unitY1", unit.y1))));
        return obj("sonp", page.sonp, "wordID", w.id, "formInfo", formInfo, "recordList", records);
    }

    /** One uploaded stroke: kept in the writing range its first dot falls in, else dropped. */
    private static Object upload(Req r) {
        User u = Accounts.user(r);
        checkLimit(u, "1044", "今日书写已达上限");
        Page page = Seed.pageBySonp(r.str("form_sonp"));
        List<String> dots = r.str("coordinate").isEmpty() ? List.of() : JSON.parseArray(r.str("coordinate"), String.class);
        if (page == null || dots.isEmpty()) {
            return obj("return_msg", "笔迹不在书写区域，已忽略");
        }
        String[] first = dots.get(0).split(",");
        Range range = page.writingRange(Float.parseFloat(first[0]), Float.parseFloat(first[1]));
        if (range == null) {
            return obj("return_msg", "笔迹不在书写区域，已忽略");
        }
        int wordId = page.book.type == 3 ? r.num("wordid") : 0;
        long now = System.currentTimeMillis();
        // In a book (wordId 0), every stroke in a range joins that range's single attempt.
        Hwr h = wordId == 0 ? bookHwr(u.id, range) : LAST.get(u.id);
        // A late stroke of an attempt already scored still joins it for a few seconds.
        if (wordId > 0 && (h == null || !HWRS.contains(h) || h.wordId != wordId || h.range != range
                || now - h.last > (h.claimed ? 5_000 : 60_000))) {
            // A one-word stroke starts a new attempt unless the last one is still listed, has the
            // same word and range, and got a stroke within 60 s (5 s once scored). For example, a
            // stroke 3 s after scoring joins the attempt, and one 6 s after starts another.
            h = null;
        }
        if (h == null) {
            h = new Hwr();
            h.id = nextHwr++;
            h.userId = u.id;
            h.wordId = wordId;
            h.range = range;
            h.day = LocalDate.now().toString();
            h.time = now();
            HWRS.add(h);
        }
        if (wordId > 0) {
            LAST.put(u.id, h);
        }
        h.strokes.add(dots);
        h.last = now;
        StubServer.LOCK.notifyAll();
        return null;
    }

    /**
     * Scores one attempt: the one named by hwrid; else on a one-word page the newest attempt at
     * the word in that range not yet scored (waiting up to 2 s for its strokes to arrive), else
     * the newest one; else the range's book writing.
     */
    private static Object score3(Req r) throws InterruptedException {
        User u = Accounts.user(r);
        Range range = range(r);
        int wordId = r.num("wordid");
        Hwr h = null;
        if (r.num("hwrid") > 0) {
            h = HWRS.stream().filter(x -> x.id == r.num("hwrid") && x.userId == u.id).findFirst()
                    .orElseThrow(() -> new Fail("1010", "该书写记录不存在"));
        } else if (wordId > 0 && range.unit.page.book.type == 3) {
            long until = System.currentTimeMillis() + 2_000;
            // left is recomputed from the fixed deadline after each wait, so wake-ups for other
            // uploads never stretch the 2 s. wait releases LOCK, so upload can run meanwhile.
            for (long left = 2_000; h == null && left > 0; left = until - System.currentTimeMillis()) {
                h = newest(u, wordId, range, false);
                if (h == null) {
                    StubServer.LOCK.wait(left);
                }
            }
            if (h == null) {
                // When no unscored attempt appears in time, the newest attempt is scored again.
                h = newest(u, wordId, range, true);
            }
        } else {
            h = bookHwr(u.id, range);
        }
        if (h == null) {
            throw new Fail("1007", "这个格子还没有书写哦");
        }
        h.claimed = true;
        Scorer.Result s = h.result = Scorer.score(h.strokes, h.range, model(h), r.num("level"));
        return obj("form_range_info", obj("form_range_id", h.range.id, "level", s.level, "count_fraction", s.count,
                        "min_fraction", s.min, "min_fraction_number", s.minNum, "error_info", s.error,
                        "coordinate", JSON.toJSONString(Scorer.shift(h.strokes, h.range.x0, h.range.y0)),
                        "model_coordinate", JSON.toJSONString(Scorer.modelPoints(model(h), h.range))),
                "star", s.star, "hwrID", h.id, "base_coordinate", JSON.toJSONString(h.strokes),
                "bs_msg", s.bs, "bh_msg", s.bh, "zx_msg", s.zx, "zm_msg", s.zm);
    }

    private static Hwr newest(User u, int wordId, Range range, boolean claimedToo) {
        Hwr found = null;
        for (Hwr h : HWRS) {
            // HWRS is kept in upload order and the loop keeps the last match, so this returns the
            // newest attempt.
            if (h.userId == u.id && h.wordId == wordId && h.range == range && (claimedToo || !h.claimed)) {
                found = h;
            }
        }
        return found;
    }

    /** Scores again, at the new level, every written range of the range's unit. */
    private static Object score2(Req r) {
        User u = Accounts.user(r);
        JSONArray list = new JSONArray();
        for (Range g : range(r).unit.ranges) {
            Hwr h = bookHwr(u.id, g);
            if (h != null) {
                Scorer.Result s = h.result = Scorer.score(h.strokes, g, model(h), r.num("level"));
                list.add(obj("form_range_id", g.id, "level", s.level, "count_fraction", s.count, "min_fraction", s.min,
                        "min_fraction_number", s.minNum, "error_info", s.error));
            }
        }
        return obj("form_range_info_list", list);
    }

    /** The words (one-word pages) or units (books) practised on a day, with their counts. */
    private static Object records(Req r) {
        User u = Accounts.user(r);
        Map<Integer, JSONObject> rows = new LinkedHashMap<>();
        for (Hwr h : mine(u)) {
            Unit unit = h.range.unit;
            if (!h.day.equals(r.str("day")) || unit.page.book.type != r.num("bookType")) {
                continue;
            }
            Seed.Word w = h.wordId > 0 ? Seed.WORDS.get(h.wordId) : unit.word;
            JSONObject row = rows.computeIfAbsent(h.wordId > 0 ? h.wordId : unit.id, k -> obj(
                    "word", w != null ? w.word : unit.nick, "count", 0, "form_def_id", unit.id,
                    "form_base_page_id", unit.page.id, "code_page_id", unit.page.codePageId(),
                    "courseID", w != null ? Seed.courseOf(w.id) : "", "sectionID", w != null ? String.valueOf(w.id) : ""));
            row.put("count", row.getIntValue("count") + 1);
        }
        return obj("list", new ArrayList<>(rows.values()));
    }

    private static Object modelEssay(Req r) {
        User u = Accounts.user(r);
        Range range = range(r);
        // reduce keeps the last match, which is the newest attempt in the range, whether one-word
        // or book.
        Hwr h = HWRS.stream().filter(x -> x.userId == u.id && x.range == range).reduce((a, b) -> b).orElse(null);
        if (h == null) {
            throw new Fail("1007", "该区域还没有书写，无法设为范字");
        }
        MODELS.put(range.id, new Model(u.id, Scorer.normalize(h.strokes, range)));
        return obj("return_msg", "已设为范字");
    }

    private static Object video(Req r) {
        Accounts.user(r);
        Unit unit = unit(r);
        String[] video = VIDEOS.computeIfAbsent(unit.id, k -> new String[]{"", ""});
        String[] fields = {"introduce_file", "coures_file"};
        boolean any = false;
        for (int i = 0; i < 2; i++) {
            if (r.files.containsKey(fields[i])) {
                video[i] = Content.store("video/" + unit.id + "-" + fields[i] + "-" + r.fileNames.get(fields[i]), r.files.get(fields[i]), r.base);
                any = true;
            }
        }
        if (!any) {
            throw new Fail("1011", "请选择视频文件");
        }
        return obj("introduce", video[0], "coures", video[1]);
    }

    private static JSONObject paged(String key, List<JSONObject> all, Req r) {
        // limit defaults to 10 and page to 1. For example, with 23 rows, limit 10 and page 3, the
        // answer holds rows 20 to 22 and page_count is 3. A page past the end gives an empty list.
        int limit = r.num("limit") > 0 ? r.num("limit") : 10, page = Math.max(1, r.num("page"));
        int from = Math.min(all.size(), (page - 1) * limit);
        return obj(key, all.subList(from, Math.min(all.size(), from + limit)), "page_info",
                obj("page", page, "limit", limit, "count", all.size(), "page_count", (all.size() + limit - 1) / limit));
    }

    /** Units written in a book and not yet handed in, newest first. */
    private static Object drafts(Req r) {
        User u = Accounts.user(r);
        Map<Unit, Hwr> newest = new LinkedHashMap<>();
        for (Hwr h : mine(u)) {
            if (h.wordId == 0 && COMMENTS.stream().noneMatch(c -> c.userId == u.id && c.unit == h.range.unit)) {
                newest.merge(h.range.unit, h, (a, b) -> a.last >= b.last ? a : b);
            }
        }
        List<JSONObject> rows = newest.values().stream().sorted(Comparator.comparingLong((Hwr h) -> h.last).reversed()).map(h -> {
            Unit unit = h.range.unit;
            return obj("form_def_id", unit.id, "unit_nick", unit.nick, "create_time", h.time, "unit_x0", unit.x0,
                    "unit_y0", unit.y0, "unit_x1", unit.x1, "unit_y1", unit.y1, "form_base_page_id", unit.page.id,
                    "form_base_id", unit.page.book.id, "code_page_id", unit.page.codePageId(),
                    "isShow", 1, "form_pdf_img_path", image(unit.page, r.base));
        }).collect(Collectors.toList());
        return paged("form_def_list", rows, r);
    }

    /** The books, with how many of their writing ranges have a model essay. */
    private static Object templates(Req r) {
        Accounts.user(r);
        List<JSONObject> rows = new ArrayList<>();
        for (Seed.Book book : Seed.BOOKS.values()) {
            if (!book.name.contains(r.str("form_name"))) {
                continue;
            }
            List<Range> writing = Seed.RANGES.values().stream().filter(g -> g.type == 2 && g.unit.page.book == book)
                    .collect(Collectors.toList());
            long withModel = writing.stream().filter(g -> MODELS.containsKey(g.id)).count();
            rows.add(obj("form_base_id", book.id, "form_name", book.name, "form_pdf_img_path", image(book.pages.get(0), r.base),
                    "form_status", "1", "model_count", writing.size(), "model_not_null_count", withModel,
                    "model_is_null_count", writing.size() - withModel));
        }
        return paged("form_info_list", rows, r);
    }

    private static Object handIn(Req r) {
        User u = Accounts.user(r);
        Unit unit = unit(r);
        if (Accounts.USERS.get(u.teacherId) == null) {
            throw new Fail("1012", "请先选择老师");
        }
        if (HWRS.stream().noneMatch(h -> h.userId == u.id && h.wordId == 0 && h.range.unit == unit)) {
            throw new Fail("1007", "该单元还没有书写");
        }
        // Only homework still waiting for the teacher (status 2) blocks this. Once it is marked,
        // the unit can be handed in again.
        if (COMMENTS.stream().anyMatch(c -> c.userId == u.id && c.unit == unit && "2".equals(c.status))) {
            throw new Fail("1013", "作业已提交，请等待老师批阅");
        }
        Comment c = new Comment();
        c.id = nextComment++;
        c.userId = u.id;
        c.teacherId = u.teacherId;
        c.unit = unit;
        c.time = now();
        COMMENTS.add(c);
        return obj("return_msg", "作业已提交");
    }

    /** type 1: homework the user handed in; type 2: homework handed to the user as teacher. */
    private static Object homeworkList(Req r) {
        User u = Accounts.user(r);
        List<JSONObject> rows = COMMENTS.stream()
                .filter(c -> (r.num("type") == 2 ? c.teacherId : c.userId) == u.id)
                .filter(c -> r.str("status").isEmpty() || r.str("status").equals(c.status))
                .map(c -> {
                    JSONObject o = commentJson(c, r.base);
                    o.putAll(pageJson(c.unit.page, r.base));
                    o.putAll(obj("form_base_id", c.unit.page.book.id, "form_name", c.unit.page.book.name, "form_def_id", c.unit.id,
                            "unit_nick", c.unit.nick, "unit_x0", c.unit.x0, "unit_y0", c.unit.y0, "unit_x1", c.unit.x1, "unit_y1", c.unit.y1));
                    return o;
                }).collect(Collectors.toList());
        return paged("form_comment_list", rows, r);
    }

    private static Comment comment(Req r, int userId, boolean teacherToo) {
        // With teacherToo, the homework's teacher can read it as well as the student.
        return COMMENTS.stream().filter(c -> c.id == r.num("comment_id") && (c.userId == userId || teacherToo && c.teacherId == userId))
                .findFirst().orElseThrow(() -> new Fail("1010", "作业不存在"));
    }

    private static JSONObject commentJson(Comment c, String base) {
        User student = Accounts.USERS.get(c.userId), teacher = Accounts.USERS.get(c.teacherId);
        return obj("comment_id", c.id, "create_time", c.time, "status", c.status, "comment_fraction", c.fraction,
                "comment_content", c.content, "comment_audio", c.audio, "comment_audio_second", c.audioSecond,
                "score_fraction", c.scoreFraction, "user_name", student != null ? student.name : "",
                "user_phone", student != null ? student.phone : "", "photo_url", Accounts.photo(student),
                "teacher_user_name", teacher != null ? teacher.name : "", "teacher_user_phone", teacher != null ? teacher.phone : "",
                "teacher_photo_url", Accounts.photo(teacher));
    }

    /** The teacher's marking: score, words and a recorded voice comment. */
    private static Object mark(Req r) {
        User u = Accounts.user(r);
        Comment c = COMMENTS.stream().filter(x -> x.id == r.num("comment_id") && x.teacherId == u.id).findFirst()
                .orElseThrow(() -> new Fail("1010", "作业不存在"));
        if (r.files.containsKey("comment_audio")) {
            c.audio = Content.store("audio/comment-" + c.id + "-" + r.fileNames.get("comment_audio"), r.files.get("comment_audio"), r.base);
            c.audioSecond = r.num("comment_audio_second");
        }
        c.fraction = r.num("comment_fraction");
        c.content = r.str("comment_content");
        c.status = "3";
        return null;
    }
}
