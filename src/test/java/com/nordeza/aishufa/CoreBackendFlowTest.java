/*
 * Runs against the stub server from AppTest. It registers a fresh phone through MainVM using the
 * code the stub sent, logs in, then registers and logs in again through ReqUserRegister and
 * ReqUserLogin to get an integer user id. It takes the first course, finds the word "一", and
 * resolves the word's page from the four parts of sonp. From that page it keeps the boxes of
 * range_type 2. A level stroke in the first box must score higher than an upright one in the
 * second.
 */
package com.nordeza.aishufa;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.nordeza.aishufa.CoreTestSupport.Got;
import com.nordeza.aishufa.pojo.LoginInfoBean;
import com.nordeza.aishufa.pojo.SendSmsCodeBean;
import com.nordeza.aishufa.request.ReqPage1Word;
import com.nordeza.aishufa.request.ReqPageInfo;
import com.nordeza.aishufa.request.ReqStrokeScore1;
import com.nordeza.aishufa.request.ReqStrokeUpload;
import com.nordeza.aishufa.request.ReqUserLogin;
import com.nordeza.aishufa.request.ReqUserRegister;
import com.nordeza.aishufa.requestNet.MainVM;
import com.nordeza.aishufa.v2.bean.SyncCourseBean;
import com.nordeza.aishufa.v2.bean.SyncCourseDetailBean;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import stubserver.StubServer;

/** Register, log in, fetch a word, write it twice and get each writing scored, as the app's requests do. */
public class CoreBackendFlowTest extends AppTest {

    @Test
    public void writingIsScoredByWhatWasWritten() {
        String phone = CoreTestSupport.freshPhone();
        Got<SendSmsCodeBean> sent = new Got<>();
        MainVM.INSTANCE.sendRegCode(phone, sent);
        // Registering needs the code that this send produced, so the flow waits here.
        sent.await();
        Got<Map<String, String>> registered = new Got<>();
        MainVM.INSTANCE.register(Map.of("type", "1", "mobile", phone, "code", StubServer.smsCode(phone),
                "pwd", "secret1", "sign", ""), registered);
        registered.await();
        assertNull(registered.error);
        Got<LoginInfoBean> login = new Got<>();
        MainVM.INSTANCE.login(phone, "secret1", login);
        // The uid from MainVM's login goes into the older requests below.
        String uid = login.await().getUser_id();
        assertEquals("success", new ReqUserRegister(new ReqUserRegister.Params("n", phone, "p", "YOUR_AI_PASSWORD", uid),
                null, null).requestAsync().return_code);
        // This integer id, not uid, is what the page, upload and score requests take.
        int userId = new ReqUserLogin(new ReqUserLogin.Params(phone, "YOUR_AI_PASSWORD", uid), null, null)
                .requestAsync().user_info.user_id;

        Got<SyncCourseBean> books = new Got<>();
        MainVM.INSTANCE.getAiPencilCourse(0, books);
        // The first course returned for getAiPencilCourse(0).
        String courseId = books.await().getData().get(0).getId();
        Got<SyncCourseDetailBean> lessons = new Got<>();
        MainVM.INSTANCE.requestCourseDetail(courseId, lessons);
        // The second lesson's first section, which must be "一".
        SyncCourseDetailBean.LessonsBean.SectionBean word = lessons.await().getLessons().get(1).getSection().get(0);
        assertEquals("一", word.getName());
        ReqPage1Word.Data oneWord = new ReqPage1Word(new ReqPage1Word.Params(courseId, word.getId(), userId)).requestAsync();
        // The four parts become four integers, passed in the same order to ReqPageInfo and
        // ReqStrokeUpload. "1_2_3_4" gives 1, 2, 3, 4.
        String[] sonp = oneWord.sonp.split("_");
        ReqPageInfo.Data page = new ReqPageInfo(new ReqPageInfo.Params(userId, Integer.parseInt(sonp[0]),
                Integer.parseInt(sonp[1]), Integer.parseInt(sonp[2]), Integer.parseInt(sonp[3]))).requestAsync();
        List<ReqPageInfo.RangeInfo> boxes = new ArrayList<>();
        for (ReqPageInfo.RangeInfo r : page.form_def_list.get(0).form_range_list) {
            // Only boxes of type 2 are kept. The test needs at least two of them.
            if (r.range_type == 2) {
                boxes.add(r);
            }
        }

        // "一" is one level stroke: written level in the first box, upright in the second
        int good = score(userId, sonp, oneWord.getWordID(), boxes.get(0), 0.15f, 0.5f, 0.85f, 0.5f);
        int bad = score(userId, sonp, oneWord.getWordID(), boxes.get(1), 0.5f, 0.15f, 0.5f, 0.85f);
        assertTrue(good + " vs " + bad, good > bad);
    }

    /** Uploads one straight stroke across the box (fractions of its size) and returns its score. */
    private static int score(int userId, String[] sonp, int wordId, ReqPageInfo.RangeInfo box,
                             float fx0, float fy0, float fx1, float fy1) {
        List<String> dots = new ArrayList<>();
        for (int i = 0; i <= 10; i++) {
            // Eleven evenly spaced points from the start fraction to the end fraction. For a box
            // from x 100 to 300 with fx from 0.15 to 0.85, x goes from 130 to 270 in steps of 14.
            float x = box.unit_x0 + (fx0 + (fx1 - fx0) * i / 10) * (box.unit_x1 - box.unit_x0);
            float y = box.unit_y0 + (fy0 + (fy1 - fy0) * i / 10) * (box.unit_y1 - box.unit_y0);
            // Locale.US keeps the decimal point. Under a locale with a decimal comma, 130.00 would
            // print as "130,00" and break the comma-separated fields.
            dots.add(String.format(Locale.US, "%.2f,%.2f,500", x, y));
        }
        assertEquals("success", new ReqStrokeUpload(new ReqStrokeUpload.Params(userId, Integer.parseInt(sonp[0]),
                Integer.parseInt(sonp[1]), Integer.parseInt(sonp[2]), Integer.parseInt(sonp[3]), 0, 0, "", dots, wordId))
                .requestAsync().return_code);
        // Scored by the box's form_range_id and the word id, so each box gets its own score.
        ReqStrokeScore1.Data data = new ReqStrokeScore1(new ReqStrokeScore1.Params(1, userId, box.form_range_id, wordId))
                .requestAsync();
        assertEquals("success", data.return_code);
        return data.form_range_info.count_fraction;
    }
}
