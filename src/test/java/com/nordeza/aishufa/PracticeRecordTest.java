/*
 * Checks the calligraphy record screen. After one 人 in the sync book and one 一 on the one-word
 * page are uploaded, CalligraphyRecordActivity lists today's date and the words of the selected
 * category. Tapping a word starts the matching review screen, with page, unit and word extras.
 * Reopened from that intent, ReviewV2Activity makes the word's page the app's current page, so
 * dots fed straight to PenCommAgent are drawn. With nothing uploaded, the lists give way to the
 * empty view.
 */
package com.nordeza.aishufa;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.nordeza.aishufa.request.ReqUserLogin;
import com.nordeza.aishufa.v2.activity.CalligraphyRecordActivity;
import com.nordeza.aishufa.v2.activity.ReviewV2Activity;
import com.nordeza.aishufa.v2.activity.ReviewV2OneActivity;
import com.nordeza.aishufa.word.App;
import com.tqltech.tqlpencomm.PenCommAgent;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.time.LocalDate;
import java.util.List;

@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PracticeRecordTest extends MainTestSupport {

    private static CalligraphyRecordActivity record() {
        return start(CalligraphyRecordActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), CalligraphyRecordActivity.class).putExtra("formType", 1));
    }

    private static String cellText(RecyclerView list, int pos, int id) {
        // getChildAt indexes the attached views, so pos must be on screen.
        return ((TextView) list.getChildAt(pos).findViewById(id)).getText().toString();
    }

    @Test
    public void showsDaysAndWordsByCategoryAndReopensThem() {
        ReqUserLogin.UserBean user = login();
        upload(user.user_id, new int[]{1, 1, 1, 1}, 0, "36,42,100", "39,45,100");   // 人 in the sync book
        upload(user.user_id, new int[]{1, 1, 4, 248}, 101, "23,42,100", "28,42,100"); // 一 on the one-word page
        CalligraphyRecordActivity a = record();
        RecyclerView days = a.findViewById(R.id.recycler_time);
        RecyclerView words = a.findViewById(R.id.recycler_record);
        // Only 人 is listed at first, while the one-word 一 appears under another category.
        waitFor(() -> words.getChildCount() == 1);
        // Day cells show the date in LocalDate's yyyy-MM-dd form.
        assertEquals(LocalDate.now().toString(), cellText(days, 0, R.id.textbook_name));
        // a tap on a day while the days are being redrawn is dropped
        days.getAdapter().notifyDataSetChanged();
        days.getChildAt(0).performClick();
        assertEquals("人", cellText(words, 0, R.id.textbook_single_word));
        words.getChildAt(0).performClick();
        Intent i = started(a);
        assertEquals(ReviewV2Activity.class.getName(), i.getComponent().getClassName());
        // The expected value is 1 << 16 | 1 << 8 | 1 = 65536 + 256 + 1 = 65793.
        assertEquals(1 << 16 | 1 << 8 | 1, i.getIntExtra("code_id", 0));
        assertEquals(1001, i.getIntExtra("page_id", 0));
        assertEquals(10011, i.getIntExtra("unit_id", 0));
        assertEquals("人", i.getStringExtra("word"));
        // Re-opened, the word's page is the app's page, so the next stroke on it is drawn at once.
        connectPen();
        ReviewV2Activity review = start(ReviewV2Activity.class, i);
        waitFor(() -> App.getInstance().getPageInfo() != null);
        // Once page info is set, owner, book and page read 1, 1, 1, as in 1_1_1_1.
        assertEquals(List.of(1, 1, 1), List.of(App.getInstance().getOwnerID(), App.getInstance().getBookID(), App.getInstance().getPageID()));
        int before = PracticeBookTest.ink(review);
        // Dots are fed straight into PenCommAgent, and a single idle of the looper must be enough
        // for them to be drawn.
        PenCommAgent.GetInstance(App.getInstance()).feedDots(PenTest.stroke("1_1_1_1", 38, 45));
        ShadowLooper.idleMainLooper();
        assertTrue(PracticeBookTest.ink(review) > before);

        ((RecyclerView) a.findViewById(R.id.recycler_top)).getChildAt(2).performClick();
        waitFor(() -> words.getChildCount() == 1 && "一".equals(cellText(words, 0, R.id.textbook_single_word)));
        words.getChildAt(0).performClick();
        i = started(a);
        assertEquals(ReviewV2OneActivity.class.getName(), i.getComponent().getClassName());
        // From the one-word category the word goes to ReviewV2OneActivity, carrying the wordid 101
        // it was uploaded with.
        assertEquals(4001, i.getIntExtra("page_id", 0));
        assertEquals(101, i.getIntExtra("wordid", 0));
        assertEquals("一", i.getStringExtra("word"));
    }

    @Test
    public void withoutWritingShowsTheEmptyView() {
        login();
        CalligraphyRecordActivity a = record();
        waitFor(() -> a.findViewById(R.id.recycler_time).getVisibility() == View.GONE);
        assertEquals(View.VISIBLE, a.findViewById(R.id.linear_empty).getVisibility());
    }
}
