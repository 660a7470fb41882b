/*
 * Covers pen practice in the sync book. Strokes fed on a book page open ReviewV2Activity, draw ink
 * into its review view, and score each writing box when the pen taps the compare area beneath it.
 * Writing is placed in page millimetres computed from the unit's layout by box, ren and
 * tapCompare, so the tests rely on the unit sitting at the position documented below. The second
 * test walks the book rules: a restricted book sets App.isJMG and blocks page lookups until the
 * main screen's backMain is clicked, and a book the server does not know raises an alert. Ink is
 * measured by rendering the view to a bitmap and counting pixels that are not transparent.
 */
package com.nordeza.aishufa;

import static com.nordeza.aishufa.MainTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.widget.TextView;

import com.dalrilor.bpen.service.BluetoothLEService;
import com.nordeza.aishufa.database.DbManager;
import com.nordeza.aishufa.v2.MainV2Activity;
import com.nordeza.aishufa.v2.activity.ReviewV2Activity;
import com.nordeza.aishufa.v2.popup.CompareV2Dialog;
import com.nordeza.aishufa.widget.ReviewOneView;
import com.nordeza.aishufa.word.App;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import stubserver.PracticeTestSupport;

/** Practice in a sync or stroke book: the pen's page opens ReviewV2Activity; book roles. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PracticeBookTest extends PracticeTestSupport {
    /** Page 1 of the sync book; its first unit is 人 at (20, 40) mm. */
    private static final String SYNC = "1_1_1_1";

    /** A point of the unit's writing box n (1..4) in the box's 0..100 units, in page millimetres. */
    private static float[] box(int n, float u, float v) {
        // Boxes start at x = 20 + 14n mm and span 100 × 0.094 = 9.4 mm. For example, box(1, 52,
        // 12) gives (34 + 4.888, 40 + 1.128) = (38.888, 41.128).
        return new float[]{20 + 14 * n + u * 0.094f, 40 + v * 0.094f};
    }

    private static void ren(String page, int n, float d) {
        // Two strokes of 人 are written: the left sweep passes through three points and the right
        // stroke through two, with every point moved d units down and right. With d = 8 they move
        // 0.752 mm, so the writing departs from the model.
        stroke(page, box(n, 52 + d, 12 + d), box(n, 45 + d, 45 + d), box(n, 18 + d, 85 + d));
        stroke(page, box(n, 47 + d, 45 + d), box(n, 85 + d, 85 + d));
    }

    /** A tap of the pen on the unit's compare area n, under writing box n. */
    private static void tapCompare(int n) {
        // A 0.2 mm stroke at y = 53 mm, below the box's bottom edge at 49.4 mm and 4 mm in from
        // its left edge. For n = 1 it runs from x = 38 to 38.2.
        stroke(SYNC, new float[]{20 + 14 * n + 4, 53}, new float[]{20 + 14 * n + 4.2f, 53});
    }

    private static Intent nextStarted() {
        // Read from the application's shadow, because no activity that the test holds starts the
        // review.
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    private ReviewV2Activity openedReview() {
        Intent[] next = new Intent[1];
        waitFor(() -> (next[0] = nextStarted()) != null);
        assertEquals(ReviewV2Activity.class.getName(), next[0].getComponent().getClassName());
        // Robolectric only records the intent, so the test builds the review activity from it
        // itself.
        return start(ReviewV2Activity.class, next[0]);
    }

    static int ink(ReviewV2Activity a) {
        android.view.View v = a.findViewById(R.id.review);
        // Drawn once the view's worker for the last pen-down or page has placed the unit.
        waitFor(() -> {
            // mFindThread is read by reflection. Null means no worker was started, and a dead
            // thread means the worker has finished placing the unit.
            Thread t = ReflectionHelpers.getField(v, "mFindThread");
            return t == null || !t.isAlive();
        });
        // The view must already be laid out, because a zero width or height makes createBitmap
        // throw.
        Bitmap b = Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888);
        v.draw(new Canvas(b));
        int n = 0;
        for (int x = 0; x < b.getWidth(); x += 2) {
            for (int y = 0; y < b.getHeight(); y += 2) {
                // ">>> 24" takes the alpha byte. Only every second column and row is sampled, so a
                // 200×100 view checks 100×50 = 5000 pixels, and the count is only good for
                // comparison.
                n += b.getPixel(x, y) >>> 24 > 0 ? 1 : 0;
            }
        }
        return n;
    }

    private static String score(Dialog d) {
        return ((TextView) d.findViewById(R.id.score)).getText().toString();
    }

    @Test
    public void writingOnABookPageOpensItDrawsAndScoresEachRange() {
        login();
        connectPen();
        ren(SYNC, 1, 0);
        ReviewV2Activity a = openedReview();
        TextView title = a.findViewById(R.id.word);
        // The title is set once the unit is found, so the test waits until it names 人.
        waitFor(() -> title.getText().toString().startsWith("人"));
        int before = ink(a);
        ren(SYNC, 2, 8);
        // The second 人 goes into box 2 of the page already open, so more pixels must be inked than
        // before.
        assertTrue(ink(a) > before);
        // An empty local stroke list is taken to mean every stroke has been sent, and only then
        // are scores asked for.
        waitFor(() -> DbManager.getInstance().getStrokes().isEmpty());

        tapCompare(1);
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof CompareV2Dialog);
        Dialog first = ShadowDialog.getLatestDialog();
        String good = score(first);
        tapCompare(2);
        // The test waits for a dialog other than the first one, so the score read below belongs to
        // box 2.
        waitFor(() -> ShadowDialog.getLatestDialog() != first && ShadowDialog.getLatestDialog() instanceof CompareV2Dialog);
        // Box 2 was written with an 8-unit shift, so its score must differ from the score of box
        // 1.
        assertNotEquals(good, score(ShadowDialog.getLatestDialog()));
        // The title now carries the average score as a positive integer with no leading zero.
        assertTrue(title.getText().toString().matches("人（平均分：[1-9]\\d*）"));

        // clearing the unit erases its strokes from the view
        ReviewOneView v = a.findViewById(R.id.review);
        v.clearDrawUnit(v.getDrawUnit());
        // Clearing redraws on mDrawThread, and counting before that thread ends could still see
        // the old strokes.
        waitFor(() -> !((Thread) ReflectionHelpers.getField(v, "mDrawThread")).isAlive());
        assertEquals(0, ink(a));
    }

    @Test
    public void restrictedBookStopsPageLookupsUntilBackMainAndAnUnknownBookIsReported() throws Exception {
        login();
        connectPen();
        ren("1_1_3_1", 1, 0);
        // Writing on page 1_1_3_1 sets App.isJMG and shows the notice toast for the restricted
        // book.
        waitFor(() -> App.isJMG);
        assertTrue(toasted("《校本写字练习册》暂未开通，请联系老师开通使用权限"));
        ren(SYNC, 1, 0);
        // Real time passes here, not just looper time, so a background lookup would have had 1.5 s
        // to start a review, and none must have.
        Thread.sleep(1500);
        ShadowLooper.idleMainLooper();
        assertNull(nextStarted());

        // The main screen, its BluetoothLEService bound as on a device.
        Application app = RuntimeEnvironment.getApplication();
        Intent bind = new Intent(app, BluetoothLEService.class);
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(bind, bind.getComponent(),
                Robolectric.setupService(BluetoothLEService.class).onBind(bind));
        MainV2Activity main = start(MainV2Activity.class, new Intent(app, MainV2Activity.class));
        // backMain clears App.isJMG, after which writing on page 1_1_2_1 opens a review again.
        main.findViewById(R.id.backMain).performClick();
        ren("1_1_2_1", 1, 0);
        openedReview();

        ren("1_1_9_9", 1, 0);
        // A page of an unknown book raises an alert dialog instead of opening a review.
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        assertEquals("请使用最新版的书法字帖哦~", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
    }
}
