/*
 * Drives the older main menu and the teacher and password screens under Robolectric against the
 * server that the request classes reach. Each test signs users in through LegacyTestSupport, seeds
 * data with requestAsync calls, then taps views and follows the intents they start. The next
 * helper takes each started intent off the queue and builds the activity it names, so each menu
 * tap needs exactly one next call, in the same order. Results arrive on other threads, so checks
 * on lists, toasts and the saved user go through waitFor. The logged-in user held by App is shared
 * state that the tests switch between student and teacher.
 */
package com.nordeza.aishufa;

import static com.nordeza.aishufa.LegacyTestSupport.click;
import static com.nordeza.aishufa.LegacyTestSupport.freshPhone;
import static com.nordeza.aishufa.LegacyTestSupport.login;
import static com.nordeza.aishufa.LegacyTestSupport.waitFor;
import static com.nordeza.aishufa.LegacyTestSupport.write;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.nordeza.aishufa.request.ReqDraftList;
import com.nordeza.aishufa.request.ReqHomeworkList;
import com.nordeza.aishufa.request.ReqHomeworkSet;
import com.nordeza.aishufa.request.ReqTeacherSet;
import com.nordeza.aishufa.request.ReqUserLogin;
import com.nordeza.aishufa.ui.fragments.NotesPageFragment;
import com.nordeza.aishufa.word.App;
import com.nordeza.aishufa.word.activities.DraftListActivity;
import com.nordeza.aishufa.word.activities.GradeListActivity;
import com.nordeza.aishufa.word.activities.HomeworkInfoActivity;
import com.nordeza.aishufa.word.activities.LoginActivity;
import com.nordeza.aishufa.word.activities.MainActivity;
import com.nordeza.aishufa.word.activities.MarkListActivity;
import com.nordeza.aishufa.word.activities.PasswordActivity;
import com.nordeza.aishufa.word.activities.TeacherActivity;
import com.nordeza.aishufa.word.activities.TemplateListActivity;
import com.nordeza.aishufa.word.activities.UserActivity;
import com.nordeza.aishufa.word.fragments.HomeworkListFragment;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

/** word.activities.MainActivity's menu, and the teacher and password screens it leads to. */
public class LegacyMainTest extends AppTest {

    /** Starts the activity the given one asked for, checking it is of that class. */
    private static <T extends Activity> T next(Activity from, Class<T> type) {
        // getNextStartedActivity removes the intent from the queue, so two calls after one tap
        // would see different intents. When nothing was started the intent is null and the test
        // fails on getComponent.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        // Building with the same intent hands its extras to the new activity; setup runs it
        // through create, start and resume.
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /**
     * Returns the R.id.list view of the first attached fragment of the given class. requireView
     * throws if that fragment has no view yet. If no fragment matches, the AssertionError names
     * the class.
     */
    private static RecyclerView list(FragmentActivity activity, Class<? extends Fragment> type) {
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) {
                return f.requireView().findViewById(R.id.list);
            }
        }
        throw new AssertionError("no " + type.getSimpleName());
    }

    @Test
    public void mainMenuListsTemplatesHomeworkDraftsMarksAndEditsTheUser() throws Exception {
        // login makes each new user the one App holds, so after these two lines the student is
        // signed in and the menu below runs as the student.
        ReqUserLogin.UserBean teacher = login(freshPhone());
        ReqUserLogin.UserBean student = login(freshPhone());
        // Two units of book 1 are written, which gives two drafts: one is handed in below and the
        // other stays a draft.
        write(student, 1, 0);
        write(student, 1, 1);
        new ReqTeacherSet(new ReqTeacherSet.Params(student.user_id, teacher.user_id)).requestAsync();
        // The first draft's unit is the one handed in. The grade list then expects one homework
        // row and one draft row, and the draft list expects one row.
        int unit = new ReqDraftList(new ReqDraftList.Params(student.user_id, 1, 20)).requestAsync().form_def_list.get(0).form_def_id;
        assertEquals("success", new ReqHomeworkSet(new ReqHomeworkSet.Params(student.user_id, unit)).requestAsync().return_code);

        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The menu shows the signed-in student's phone as soon as setup returns, with no wait.
        assertEquals(student.user_phone, ((TextView) main.findViewById(R.id.phone)).getText().toString());

        // model essays: every book, on one page
        main.findViewById(R.id.template).performClick();
        TemplateListActivity templates = next(main, TemplateListActivity.class);
        RecyclerView books = templates.findViewById(R.id.list);
        // The template list loads asynchronously, so the test waits until all four rows are in the
        // adapter.
        waitFor(() -> books.getAdapter().getItemCount() == 4);

        // homework and drafts: the unit handed in, and the one still a draft
        main.findViewById(R.id.homework).performClick();
        GradeListActivity grades = next(main, GradeListActivity.class);
        // Both fragments of the grade screen load separately; the wait ends only when each holds
        // its single row.
        waitFor(() -> list(grades, HomeworkListFragment.class).getAdapter().getItemCount() == 1
                && list(grades, NotesPageFragment.class).getAdapter().getItemCount() == 1);
        click(list(grades, HomeworkListFragment.class), 0);
        // The row tap is checked by its intent alone: the class it starts and the HomeworkBean in
        // its "item" extra, whose form_def_id must be the handed-in unit.
        Intent info = shadowOf(grades).getNextStartedActivity();
        assertEquals(HomeworkInfoActivity.class.getName(), info.getComponent().getClassName());
        assertEquals(unit, ((ReqHomeworkList.HomeworkBean) info.getSerializableExtra("item")).form_def_id);

        main.findViewById(R.id.draft).performClick();
        DraftListActivity drafts = next(main, DraftListActivity.class);
        waitFor(() -> list(drafts, NotesPageFragment.class).getAdapter().getItemCount() == 1);

        // the user's name and photo
        main.findViewById(R.id.user_content).performClick();
        UserActivity user = next(main, UserActivity.class);
        ((EditText) user.findViewById(R.id.name)).setText("小明");
        user.findViewById(R.id.confirm).performClick();
        // The name counts as saved only once App's login user carries it, which shows that confirm
        // wrote the result back into App.
        waitFor(() -> "小明".equals(App.getInstance().getLoginUser().user_name));
        user.findViewById(R.id.avatar).performClick();
        // The avatar tap starts an activity for a result; that request intent is needed so
        // receiveResult can answer it.
        Intent pick = shadowOf(user).getNextStartedActivityForResult().intent;
        File photo = new File(user.getCacheDir(), "me.png");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            out.write(new byte[]{(byte) 0x89, 'P', 'N', 'G'});
        }
        // The picker's answer is simulated with a file Uri, and the upload counts as done when
        // photo_url ends with the file's name.
        shadowOf(user).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        waitFor(() -> App.getInstance().getLoginUser().photo_url.endsWith("me.png"));

        // the teacher's marking list holds the student's homework
        App.getInstance().setUser(teacher);
        // App now holds the teacher, so the marking list built by this tap loads the teacher's
        // queue, which holds the student's homework linked by ReqTeacherSet above.
        main.findViewById(R.id.mark).performClick();
        MarkListActivity marks = next(main, MarkListActivity.class);
        waitFor(() -> list(marks, HomeworkListFragment.class).getAdapter().getItemCount() == 1);
    }

    @Test
    public void teacherIsFoundByPhoneAndPicked() {
        ReqUserLogin.UserBean teacher = login(freshPhone());
        // A second login leaves a fresh user signed in, so the teacher found below is someone
        // other than the searcher.
        login(freshPhone());
        TeacherActivity screen = Robolectric.buildActivity(TeacherActivity.class).setup().get();
        EditText phone = screen.findViewById(R.id.phone);
        RecyclerView found = screen.findViewById(R.id.list);

        // freshPhone numbers all start with 139805, so this number belongs to no user made here
        // and the search must come back empty. The test waits for the progress dialog to close
        // before counting rows.
        phone.setText("13900000999");
        phone.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
        assertEquals(0, found.getAdapter().getItemCount());

        phone.setText(teacher.user_phone);
        phone.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        waitFor(() -> found.getAdapter().getItemCount() == 1);
        click(found, 0);
        // Picking a row ends the screen; the choice is checked in App's login user, both id and
        // name.
        waitFor(screen::isFinishing);
        assertEquals(teacher.user_id, App.getInstance().getLoginUser().teacher_id);
        assertEquals(teacher.user_name, App.getInstance().getLoginUser().teacher_name);
    }

    @Test
    public void passwordChangeNeedsTheOldPassword() {
        login(freshPhone());
        PasswordActivity screen = Robolectric.buildActivity(PasswordActivity.class).setup().get();
        EditText old = screen.findViewById(R.id.password1);
        ((EditText) screen.findViewById(R.id.password2)).setText("abcdef");
        ((EditText) screen.findViewById(R.id.password3)).setText("abcdef");

        // A wrong old password must leave the user signed in: the test waits for the screen's
        // wrong-password toast and then checks that the token is still set.
        old.setText("999999");
        screen.findViewById(R.id.confirm).performClick();
        waitFor(() -> "原密码错误".equals(ShadowToast.getTextOfLatestToast()));
        assertNotNull(App.getInstance().getLoginUser().token);

        old.setText(LegacyTestSupport.PASSWORD);
        screen.findViewById(R.id.confirm).performClick();
        // The change is done once an activity is started; peek leaves the intent queued so the
        // next line can read its class.
        waitFor(() -> shadowOf(screen).peekNextStartedActivity() != null);
        assertEquals(LoginActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
        assertTrue(App.getInstance().getLoginUser().token == null);
        // signIn fails the test if the server refuses, so this proves the new password took effect
        // on the server and not only on screen.
        LegacyTestSupport.signIn(App.getInstance().getLoginUser().user_phone, "abcdef");
    }
}
