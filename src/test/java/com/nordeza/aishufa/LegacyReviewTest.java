/*
 * Opens ReviewActivity on a freshly written draft and checks what a tap on a writing box, the
 * homework and clear buttons, and a new intent do. Users here are made with the writing service
 * alone, through user. review writes book 3's first unit, opens its first draft and waits for the
 * title, so later taps hit a loaded page. What a box tap leads to depends on who is signed in: the
 * demo account gets a confirm dialog, anyone else a CompareDialog.
 */
package com.nordeza.aishufa;

import static com.nordeza.aishufa.LegacyTestSupport.freshPhone;
import static com.nordeza.aishufa.LegacyTestSupport.waitFor;
import static com.nordeza.aishufa.LegacyTestSupport.write;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.nordeza.aishufa.dialog.CompareDialog;
import com.nordeza.aishufa.request.ReqDraftList;
import com.nordeza.aishufa.request.ReqPageInfo;
import com.nordeza.aishufa.request.ReqStrokeScore1;
import com.nordeza.aishufa.request.ReqTeacherSet;
import com.nordeza.aishufa.request.ReqUserLogin;
import com.nordeza.aishufa.request.ReqUserRegister;
import com.nordeza.aishufa.utils.SONPUtil;
import com.nordeza.aishufa.utils.StrokeDrawer;
import com.nordeza.aishufa.widget.ReviewView;
import com.nordeza.aishufa.word.App;
import com.nordeza.aishufa.word.activities.ReviewActivity;

import androidx.test.platform.app.InstrumentationRegistry;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** ReviewActivity, opened on a draft: model essay, homework, clearing. */
public class LegacyReviewTest extends AppTest {

    private static ReqUserLogin.UserBean user(String phone) {
        // The display name uses the phone from index 7 on; for an 11-digit number that is its last
        // four digits. No passport uid is passed, unlike LegacyTestSupport.login.
        new ReqUserRegister(new ReqUserRegister.Params("用户" + phone.substring(7), phone, "132456", "YOUR_AI_PASSWORD", ""), null, null).requestAsync();
        return new ReqUserLogin(new ReqUserLogin.Params(phone, "YOUR_AI_PASSWORD", ""), null, null).requestAsync().user_info;
    }

    /** Confirms the dialog the last tap opened and waits for the toast it ends with. */
    private static void confirm(String toast) {
        // The dialog must both exist and be showing, since an earlier one can still be the latest.
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing());
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor(() -> toast.equals(ShadowToast.getTextOfLatestToast()));
    }

    /** Opens ReviewActivity on the user's first draft, as the draft list does, once the unit is shown. */
    private static ReviewActivity review(ReqUserLogin.UserBean me) {
        App.getInstance().setUser(me);
        write(me, 3, 0);
        // After one write the first draft is that unit, and its ids fill the same three extras the
        // draft list passes.
        ReqDraftList.DraftBean draft = new ReqDraftList(new ReqDraftList.Params(me.user_id, 1, 20)).requestAsync().form_def_list.get(0);
        ReviewActivity review = Robolectric.buildActivity(ReviewActivity.class, new Intent()
                .putExtra("code_id", draft.code_page_id).putExtra("page_id", draft.form_base_page_id)
                .putExtra("unit_id", draft.form_def_id)).setup().get();
        TextView title = review.findViewById(R.id.title);
        // The title starts with the unit's nick and a full-width bracket only after the page data
        // has loaded.
        waitFor(() -> title.getText().toString().startsWith(draft.unit_nick + "（"));
        return review;
    }

    /** A tap on the unit's first writing box. */
    private static void tapFirstBox(ReviewActivity review) {
        ReviewView page = review.findViewById(R.id.review);
        // The page is drawn once onto an off-screen bitmap first, so it has gone through a draw
        // before it gets the touches.
        page.draw(new Canvas(Bitmap.createBitmap(page.getWidth(), page.getHeight(), Bitmap.Config.ARGB_8888)));
        float x = page.getWidth() * 0.23f;
        // y sits 30% of the way down the band left between equal margins of getViewTop. For
        // example, height 1000 and view top 100 give 100 + 800 × 0.3 = 340.
        float y = page.getViewTop() + (page.getHeight() - 2 * page.getViewTop()) * 0.3f;
        page.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
        page.dispatchTouchEvent(MotionEvent.obtain(0, 50, MotionEvent.ACTION_UP, x, y, 0));
    }

    @Test
    public void theBooksEssayistSetsAModelHandsInAndClears() {
        // the demo account writes the school workbook's model essays
        ReqUserLogin.UserBean teacher = user(freshPhone());
        ReqUserLogin.UserBean me = user("13800000000");
        new ReqTeacherSet(new ReqTeacherSet.Params(me.user_id, teacher.user_id)).requestAsync();
        // The user is fetched again after ReqTeacherSet so the bean passed on carries the new
        // teacher link.
        me = user("13800000000");
        ReviewActivity review = review(me);
        // With this account and a teacher, the model and homework buttons are both shown.
        assertEquals(View.VISIBLE, review.findViewById(R.id.course).getVisibility());
        assertEquals(View.VISIBLE, review.findViewById(R.id.homework).getVisibility());

        tapFirstBox(review);
        confirm("已设为范字");

        review.findViewById(R.id.homework).performClick();
        confirm("作业已提交");

        review.findViewById(R.id.clear).performClick();
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog().isShowing());
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // me is reassigned above, so the lambda cannot capture it; the ids are copied into locals
        // first.
        int user = me.user_id;
        int page = App.getInstance().getPageInfo().form_page_info.form_base_page_id;
        // Clearing counts as done when the server's page info for that page has no coordinates
        // left in any range of the first unit.
        waitFor(() -> new ReqPageInfo(new ReqPageInfo.Params(user, page), null, null).requestAsync()
                .form_def_list.get(0).form_range_list.stream().allMatch(r -> r.coordinate_list.isEmpty()));
    }

    @Test
    public void anyoneElsesTapComparesWithTheModelAndNoTeacherMeansNoHandingIn() {
        // A fresh user with no teacher sees neither button, and its tap opens the comparison.
        ReviewActivity review = review(user(freshPhone()));
        assertEquals(View.GONE, review.findViewById(R.id.course).getVisibility());
        assertEquals(View.GONE, review.findViewById(R.id.homework).getVisibility());
        tapFirstBox(review);
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof CompareDialog);

        // a note whose first full stop comes before its AI part, red mark but no analysis heading
        CompareDialog shown = (CompareDialog) ShadowDialog.getLatestDialog();
        // The shown dialog's data and range are read by reflection, so a second dialog can be
        // built on edited data.
        ReqStrokeScore1.Data data = ReflectionHelpers.getField(shown, "data");
        data.form_range_info.error_info = "红色的一笔偏长。仍需练习，AI点评：重心偏左。";
        data.form_range_info.count_fraction = 60;
        CompareDialog again = new CompareDialog(review, ReflectionHelpers.getField(shown, "range"), data);
        again.show();
        // Only the text before the AI part is kept, closed with a full stop: from the note above,
        // everything from the comma before "AI点评" on is dropped.
        assertEquals("红色的一笔偏长。仍需练习。", ((TextView) again.findViewById(R.id.message)).getText().toString());
        // shown once more, it draws its comparison again
        View user = again.findViewById(R.id.compare_user);
        Canvas canvas = new Canvas(Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888));
        // The compare view is drawn only once it has been laid out, so the first draw has real
        // size.
        waitFor(() -> user.getWidth() > 0);
        user.draw(canvas);
        again.dismiss();
        again.show();
        user.draw(canvas);
        // After a dismiss and a second show, the draw must leave the write drawer created again.
        assertTrue(((StrokeDrawer) ReflectionHelpers.getField(user, "mWriteDrawer")).isCreate());
    }

    @Test
    public void aDraftOpenedOnTheRunningScreenIsKeptAsItsOwnPage() {
        ReqUserLogin.UserBean me = user(freshPhone());
        ReviewActivity review = review(me);
        // Unit 6 goes to page 1 + 6 / 6 = 2 at the first box's y of 44, so the new draft lies on a
        // second page.
        write(me, 3, 6);
        ReqDraftList.DraftBean other = new ReqDraftList(new ReqDraftList.Params(me.user_id, 1, 20)).requestAsync()
                .form_def_list.stream().filter(d -> SONPUtil.getPageID(d.code_page_id) == 2).findFirst().get();
        // The draft is delivered to the running activity through onNewIntent, not by starting a
        // new one.
        InstrumentationRegistry.getInstrumentation().callActivityOnNewIntent(review, new Intent()
                .putExtra("code_id", other.code_page_id).putExtra("page_id", other.form_base_page_id).putExtra("unit_id", other.form_def_id));
        waitFor(() -> App.getInstance().getPageInfo().form_page_info.form_base_page_id == other.form_base_page_id);
        // App switches to the new page's info and page number, not only the unit.
        assertEquals(2, App.getInstance().getPageID());
    }
}
