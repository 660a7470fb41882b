/*
 * Drives the app's own helper classes through the code that calls them. It covers the DbManager
 * stroke table through the page-info request, the agreement checkbox kept across LoginActivity
 * starts, and the CompareV2View drawing. It also covers the DUtil downloader and the countdown on
 * the account-deletion confirmation. Native graphics mode lets the view test read real pixels back
 * from a Bitmap. The tests share the App's database and preferences, so they undo what they leave:
 * the kept stroke is deleted and the checkbox is unticked.
 */
package com.nordeza.aishufa;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.widget.ImageView;
import android.widget.TextView;

import com.nordeza.aishufa.database.DbManager;
import com.nordeza.aishufa.download.DUtil;
import com.nordeza.aishufa.download.callback.SimpleDownloadCallback;
import com.nordeza.aishufa.request.ReqPageInfo;
import com.nordeza.aishufa.requestNet.Api;
import com.nordeza.aishufa.v2.activity.AccountDeleteActivity;
import com.nordeza.aishufa.widget.CompareV2View;
import com.nordeza.aishufa.word.App;
import com.nordeza.aishufa.word.activities.LoginActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.TimeUnit;
import java.util.ArrayList;
import java.util.List;

/** The app's own helpers, through the screens and requests that use them. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CoreOwnClassesTest extends AppTest {

    @Test
    public void penStrokesWaitInTheDatabaseUntilTheirPageClaimsThem() {
        // A brand-new user, so the page request is made for an account without earlier work.
        int userId = CoreTestSupport.newUser().user_id;
        // page 1_1_1_1: the first writing box of its first unit spans x 34..43.4, y 40..49.4
        DbManager.getInstance().addStroke(1, 1, 1, 1, new ArrayList<>(List.of("36.0,42.0,500", "40.0,42.0,500")));
        // The stroke at 5,5 lies outside every writing box of the page, so the page request must
        // drop it.
        DbManager.getInstance().addStroke(1, 1, 1, 1, new ArrayList<>(List.of("5.0,5.0,500")));
        assertEquals(2, DbManager.getInstance().getStrokes(1, 1, 1, 1).size());

        // requestAsync blocks until the answer arrives. The strokes stored for page 1,1,1,1 are
        // matched against its boxes: the dots at x 36 and 40, y 42, fall inside x 34..43.4, y
        // 40..49.4, so they appear in form_range_list index 1 of the first form.
        ReqPageInfo.Data page = new ReqPageInfo(new ReqPageInfo.Params(userId, 1, 1, 1, 1)).requestAsync();
        ReqPageInfo.RangeInfo box = page.form_def_list.get(0).form_range_list.get(1);
        assertEquals(List.of(List.of("36.0,42.0,500", "40.0,42.0,500")), box.coordinate_list);
        // the stroke outside every box is dropped, the other one kept for upload
        assertEquals(List.of("36.0,42.0,500", "40.0,42.0,500"), DbManager.getInstance().getStrokes(1, 1, 1, 1).get(0).dots);
        assertEquals(1, DbManager.getInstance().getStrokes(1, 1, 1, 1).size());
        // Removes the kept stroke so the next use of this page starts with an empty table.
        DbManager.getInstance().delStroke(DbManager.getInstance().getStrokes(1, 1, 1, 1).get(0)._id);
    }

    @Test
    public void agreementTickedOnLoginIsKeptForTheNextStart() {
        LoginActivity first = Robolectric.buildActivity(LoginActivity.class).setup().get();
        first.findViewById(R.id.checkbox).performClick();
        // A second LoginActivity reads the saved choice, and the checked drawable's resource id
        // shows the tick survived the restart.
        ImageView box = Robolectric.buildActivity(LoginActivity.class).setup().get().findViewById(R.id.checkbox);
        assertEquals(R.drawable.register_checked, shadowOf(box.getDrawable()).getCreatedFromResId());
        box.performClick(); // untick: SPUtils outlives this test's App
    }

    @Test
    public void compareViewInksTheDotsItIsGiven() {
        // Api.wordMM is a static field, so this value stays set for later tests in the same JVM.
        Api.wordMM = 100;
        CompareV2View view = new CompareV2View(Robolectric.buildActivity(Activity.class).setup().get());
        // Measured and laid out to 100 by 100 so draw has a size to paint into.
        view.measure(0, 0);
        view.layout(0, 0, 100, 100);
        Bitmap shown = Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(shown));
        // Two dots at (10,20) and (90,20) at pressure 800. Ink at (50,20), halfway between them,
        // shows the dots are joined by a line. (50,60) lies off that line and stays transparent.
        view.drawStroke(0, 800, 10, 20);
        view.drawStroke(1, 800, 90, 20);
        view.draw(new Canvas(shown));
        assertEquals(Color.BLACK, shown.getPixel(50, 20));
        assertEquals(Color.TRANSPARENT, shown.getPixel(50, 60));
        view.clearStroke();
        // The bitmap still holds the earlier ink, so it is erased as well; clearing the view alone
        // would leave those pixels black.
        shown.eraseColor(Color.TRANSPARENT);
        view.draw(new Canvas(shown));
        assertEquals(Color.TRANSPARENT, shown.getPixel(50, 20));
        // its window gone and the view shown again, it inks again
        view.onWindowDetached();
        view.draw(new Canvas(shown));
        view.drawStroke(0, 800, 10, 20);
        view.drawStroke(1, 800, 90, 20);
        view.draw(new Canvas(shown));
        assertEquals(Color.BLACK, shown.getPixel(50, 20));
    }

    @Test
    public void dUtilDownloadsWithProgressAndLeavesNothingOnError() throws Exception {
        File dir = new File(App.getInstance().getCacheDir(), "apk");
        List<Float> progress = new ArrayList<>();
        // One-element arrays act as holders the anonymous callbacks can write to from the download
        // threads.
        File[] done = new File[1];
        long[] total = new long[1];
        // childTaskCount(1) fetches the file as a single part.
        DUtil.init(App.getInstance()).url(Api.APP_DOMAIN + "img/page/1001.png").path(dir.getPath()).name("page.png")
                .childTaskCount(1).build().start(new SimpleDownloadCallback() {
                    public void onStart(long currentSize, long totalSize, float p) {
                        total[0] = totalSize;
                    }

                    public void onProgress(long currentSize, long totalSize, float p) {
                        progress.add(p);
                    }

                    public void onFinish(File file) {
                        done[0] = file;
                    }
                });
        // Polls until onFinish has handed over the file; the callbacks come from other threads.
        MainTestSupport.waitFor(() -> done[0] != null);
        // The size reported at start must match the bytes on disk, and the last progress value
        // must reach 100.
        assertEquals(total[0], done[0].length());
        assertEquals(100f, progress.get(progress.size() - 1), 0f);
        // The first four bytes are compared with a fixed header, showing the image body was saved
        // rather than an error page.
        assertArrayEquals(new byte[]{(byte) 0x89, 'P', 'N', 'G'}, java.util.Arrays.copyOf(Files.readAllBytes(done[0].toPath()), 4));

        String[] error = new String[1];
        // A path the server does not have, so the download ends in onError.
        DUtil.init(App.getInstance()).url(Api.APP_DOMAIN + "files/missing.apk").path(dir.getPath()).name("missing.apk")
                .childTaskCount(1).build().start(new SimpleDownloadCallback() {
                    public void onStart(long currentSize, long totalSize, float p) {
                    }

                    public void onProgress(long currentSize, long totalSize, float p) {
                    }

                    public void onFinish(File file) {
                    }

                    public void onError(String e) {
                        error[0] = e;
                    }
                });
        MainTestSupport.waitFor(() -> error[0] != null);
        // The failed download must not leave a partial file under its name.
        assertFalse(new File(dir, "missing.apk").exists());
    }

    @Test
    public void deleteConfirmationCountsDownBeforeItCanBeTapped() {
        AccountDeleteActivity a = Robolectric.buildActivity(AccountDeleteActivity.class,
                new Intent().putExtra("MOBILE", "13800000000")).setup().get();
        // These three taps move through the deletion screens to the confirmation dialog.
        a.findViewById(R.id.cons_all).performClick();
        a.findViewById(R.id.bt_next_1).performClick();
        a.findViewById(R.id.bt_next).performClick();
        TextView delete = ShadowDialog.getLatestDialog().findViewById(R.id.tv_delete);
        // After 3.5 seconds of main-looper time the label still counts down. The pattern accepts 5
        // to 7 so the check does not hang on the exact moment the first tick fired.
        ShadowLooper.idleMainLooper(3500, TimeUnit.MILLISECONDS);
        assertTrue(delete.getText().toString(), delete.getText().toString().matches("注销\\([5-7]\\)"));
        assertFalse(delete.isClickable());
        // Seven more seconds end the countdown: the label changes and only then does the view
        // become clickable.
        ShadowLooper.idleMainLooper(7000, TimeUnit.MILLISECONDS);
        assertEquals("确认注销", delete.getText().toString());
        assertTrue(delete.isClickable());
    }
}
