/*
 * Exercises one-word practice of 十 on the grid page. open() goes through WordPreviewV2Activity's
 * start button to ReviewV2OneActivity with the pen connected, and shi() writes into grid boxes
 * given in page millimetres. Each written box adds an entry to Api.recordBeanList and is drawn
 * live in its rv_compare cell. The box gets its star rating once writing moves on to the next box.
 * Tapping a cell opens a CompareV2Dialog with the score, remarks and a spoken review. Other tests
 * check that level and ink thickness change scoring and drawing, that clearing empties the records
 * locally and on the server, the daily-limit notice, and the cap on writes per word.
 */
package com.nordeza.aishufa;

import static com.nordeza.aishufa.MainTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.nordeza.aishufa.database.DbManager;
import com.nordeza.aishufa.request.ReqPage1Word;
import com.nordeza.aishufa.request.ReqStrokeUpload;
import com.nordeza.aishufa.requestNet.Api;
import com.nordeza.aishufa.v2.activity.ReviewV2OneActivity;
import com.nordeza.aishufa.v2.activity.WordPreviewV2Activity;
import com.nordeza.aishufa.v2.popup.CompareV2Dialog;
import com.nordeza.aishufa.word.App;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import per.wsj.library.AndRatingBar;
import stubserver.PracticeTestSupport;

/** One-word practice with the pen (ReviewV2OneActivity), word 十 on the one-word grid page. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PracticeOneWordTest extends PracticeTestSupport {
    /**
     * The page code is in s_o_b_p form, giving book 4 and page 248.
     */
    private static final String PAGE = "1_1_4_248";

    /** A point of grid box n (0..167) in the box's 0..100 units, in page millimetres. */
    private static float[] at(int box, float u, float v) {
        // Twelve boxes make a row, at a 14 mm pitch from (21, 40) mm. Box 13 is column 1, row 1,
        // so its corner is at (35, 54), and at(13, 50, 50) gives (39.7, 58.7).
        return new float[]{21 + box % 12 * 14 + u * 0.094f, 40 + box / 12 * 14 + v * 0.094f};
    }

    /** 十 in box n, shifted by d box units from the model; waits until it is uploaded. */
    private static void shi(int box, float d) {
        // The horizontal stroke is written first, then the vertical one, both moved by d units.
        // With d = 8 they shift 0.752 mm.
        stroke(PAGE, at(box, 15 + d, 45 + d), at(box, 85 + d, 45 + d));
        stroke(PAGE, at(box, 50 + d, 12 + d), at(box, 50 + d, 88 + d));
        waitFor(() -> DbManager.getInstance().getStrokes().isEmpty());
    }

    /** Starts practice from the word's preview, as the textbook lists do, and waits for the page. */
    private ReviewV2OneActivity open() {
        connectPen();
        Bundle extras = new Bundle();
        extras.putInt("type", 3);
        extras.putString("word", "十");
        extras.putString("courseId", "1");
        // Section 104 matches the wordid 104 that records are uploaded and queried under later in
        // this class.
        extras.putString("sectionId", "104");
        WordPreviewV2Activity preview = start(WordPreviewV2Activity.class, new Intent().putExtras(extras));
        preview.findViewById(R.id.text_start).performClick();
        // peek leaves the intent queued, so getNextStartedActivity on the next line still returns
        // it.
        waitFor(() -> shadowOf(preview).peekNextStartedActivity() != null);
        ReviewV2OneActivity a = start(ReviewV2OneActivity.class, shadowOf(preview).getNextStartedActivity());
        // A visible clear button is taken as the sign that the page has loaded.
        waitFor(() -> a.findViewById(R.id.clear).getVisibility() == View.VISIBLE);
        return a;
    }

    private static View cell(ReviewV2OneActivity a, int pos) {
        // findViewByPosition returns null for a position that is not laid out, so callers only use
        // cells already on screen.
        return ((RecyclerView) a.findViewById(R.id.rv_compare)).getLayoutManager().findViewByPosition(pos);
    }

    private static Bitmap picture(View v) {
        Bitmap b = Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888);
        v.draw(new Canvas(b));
        return b;
    }

    /** Taps a written box (at a user's pace: the grid ignores taps 800 ms apart) for its review. */
    private static CompareV2Dialog review(ReviewV2OneActivity a, int pos) throws InterruptedException {
        // The current dialog is kept so the wait below needs a newer one, even when a
        // CompareV2Dialog is already showing.
        Dialog before = ShadowDialog.getLatestDialog();
        Thread.sleep(800);
        cell(a, pos).performClick();
        waitFor(() -> ShadowDialog.getLatestDialog() != before && ShadowDialog.getLatestDialog() instanceof CompareV2Dialog);
        return (CompareV2Dialog) ShadowDialog.getLatestDialog();
    }

    private static String text(Dialog d, int id) {
        return ((TextView) d.findViewById(id)).getText().toString();
    }

    private static int score(Dialog d) {
        // The trailing 分 is stripped before parsing, so "95分" gives 95.
        return Integer.parseInt(text(d, R.id.score).replace("分", ""));
    }

    private static void popupClick(int id) {
        // Idling first lets the popup opened by the preceding click be shown and registered as the
        // latest one.
        ShadowLooper.idleMainLooper();
        shadowOf(App.getInstance()).getLatestPopupWindow().getContentView().findViewById(id).performClick();
    }

    @Test
    public void writtenBoxesDrawLiveAreScoredOnMovingOnAndOpenTheirSpokenReview() throws Exception {
        List<DataSource> played = new ArrayList<>();
        // Every data source given to any MediaPlayer is recorded and reported as 1000 ms long with
        // no preparation delay, so the spoken review can be matched later.
        ShadowMediaPlayer.setMediaInfoProvider(source -> {
            played.add(source);
            return new ShadowMediaPlayer.MediaInfo(1000, 0);
        });
        login();
        ReviewV2OneActivity a = open();
        View box0 = cell(a, 0).findViewById(R.id.compare_v2);
        Bitmap blank = picture(box0);
        shi(0, 0);
        // The box is drawn while it is being written, before any score arrives.
        assertFalse(picture(box0).sameAs(blank));
        // One written box gives exactly one record.
        assertEquals(1, Api.recordBeanList.size());
        shi(1, 8);
        // Box 0 is scored only after writing moves on to box 1.
        waitFor(() -> Api.recordBeanList.get(0).getSTAR() > 0);
        shi(2, 0);
        waitFor(() -> Api.recordBeanList.get(1).getSTAR() > 0);
        int star0 = Api.recordBeanList.get(0).getSTAR();
        assertEquals(star0, ((AndRatingBar) cell(a, 0).findViewById(R.id.and_ratin)).getRating(), 0);
        // Box 1 was shifted by 8 units, so its stars must differ from the stars of box 0.
        assertNotEquals(star0, Api.recordBeanList.get(1).getSTAR());

        CompareV2Dialog d = review(a, 0);
        assertTrue(score(d) >= 90);
        assertEquals("笔画数量正确，字面整洁", text(d, R.id.amount));
        assertEquals(star0, ((AndRatingBar) d.findViewById(R.id.and_ratin)).getRating(), 0);
        // The review's speech file must be among the sources handed to a MediaPlayer.
        waitFor(() -> played.contains(DataSource.toDataSource(a, Uri.parse(lastSpeech()))));
        // The shifted box must score below the box that matches the model.
        assertTrue(score(review(a, 1)) < score(d));
    }

    @Test
    public void levelInkThicknessAndClearingTheWord() throws Exception {
        login();
        ReviewV2OneActivity a = open();
        shi(0, 8);
        shi(1, 0);
        waitFor(() -> Api.recordBeanList.get(0).getSTAR() > 0);
        // Box 0 is scored at the starting level, and the score is kept for comparison after
        // switching to level 3.
        int beginner = score(review(a, 0));
        a.findViewById(R.id.level).performClick();
        popupClick(R.id.own_text_level_3);
        waitFor(() -> "大师级".equals(((TextView) a.findViewById(R.id.level_text)).getText().toString()));
        // The same writing must score lower at the stricter level.
        assertTrue(score(review(a, 0)) < beginner);

        ShadowDialog.getLatestDialog().dismiss();
        Bitmap thin = picture(cell(a, 0));
        a.findViewById(R.id.plus).performClick();
        popupClick(R.id.text_cu);
        // 200 ms of looper time lets the cell redraw at the new thickness.
        ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS);
        assertEquals("笔迹:粗", ((TextView) a.findViewById(R.id.text_cuxi)).getText().toString());
        // Choosing thick ink sets App's thickness to 4.
        assertEquals(4, App.getInstance().getThickness());
        assertFalse(picture(cell(a, 0)).sameAs(thin));

        a.findViewById(R.id.clear).performClick();
        // Clearing the word asks for confirmation in a popup.
        popupClick(R.id.text_success);
        waitFor(() -> Api.recordBeanList.isEmpty());
        // The server's list for course 1, section 104 must also be empty, so clearing removed the
        // records there too.
        assertTrue(new ReqPage1Word(new ReqPage1Word.Params("1", "104", App.getInstance().getLoginUser().user_id), null, null)
                .requestAsync().getRecordList().isEmpty());
    }

    @Test
    public void dailyLimitShowsTheStudyNotice() {
        login();
        open();
        dailyLimit(0);
        // With the daily limit set to 0, a stroke on a sync page brings up a popup, and confirming
        // it leads to the limit notice.
        stroke("1_1_1_1", new float[]{40, 45}, new float[]{42, 45});
        waitFor(() -> shadowOf(App.getInstance()).getLatestPopupWindow() != null);
        popupClick(R.id.text_success);
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString().startsWith("今日练习已达上限"));
    }

    @Test
    public void aWordTakesAtMost167Writes() {
        login();
        for (int i = 0; i < 167; i++) {
            float[] p = at(i, 50, 50);
            // 167 writes of word 104 are stored directly, one dot at the centre of each of boxes 0
            // to 166, before the screen opens.
            new ReqStrokeUpload(new ReqStrokeUpload.Params(App.getInstance().getLoginUser().user_id, 1, 1, 4, 248, 0, 0, "",
                    List.of(p[0] + "," + p[1] + ",300"), 104)).requestAsync();
        }
        open();
        // Neither the empty box 167 nor the written box 0 takes a new write.
        shi(167, 0);
        shi(0, 0);
        assertTrue(toasted("当前文字书写次数超过可写次数，请换一个字练习吧~"));
        // The list still holds only the 167 writes stored beforehand.
        assertEquals(167, Api.recordBeanList.size());
    }
}
