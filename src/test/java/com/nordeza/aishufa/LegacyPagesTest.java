/*
 * Exercises the homework detail screen through a homework's life and the pen-position test screen.
 * A teacher and a student are created and linked, the student's draft is handed in, and
 * HomeworkInfoActivity is opened once per role through open, which also makes bindService reach a
 * RecordService instance. Marking is driven partly by the screen, through the permission and
 * screen-capture steps, and partly by sending ReqTeacherMark directly. After that, the student's
 * listen-and-grade dialog is checked against both users' homework lists.
 */
package com.nordeza.aishufa;

import static com.nordeza.aishufa.LegacyTestSupport.freshPhone;
import static com.nordeza.aishufa.LegacyTestSupport.login;
import static com.nordeza.aishufa.LegacyTestSupport.waitFor;
import static com.nordeza.aishufa.LegacyTestSupport.write;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.projection.MediaProjectionManager;
import android.view.View;
import android.widget.RatingBar;
import android.widget.TextView;

import com.nordeza.aishufa.record.RecordService;
import com.nordeza.aishufa.request.ReqDraftList;
import com.nordeza.aishufa.request.ReqHomeworkList;
import com.nordeza.aishufa.request.ReqHomeworkSet;
import com.nordeza.aishufa.request.ReqTeacherMark;
import com.nordeza.aishufa.request.ReqTeacherSet;
import com.nordeza.aishufa.request.ReqUserLogin;
import com.nordeza.aishufa.utils.Events;
import com.nordeza.aishufa.v2.activity.KaixinTestActivity;
import com.nordeza.aishufa.word.App;
import com.nordeza.aishufa.word.activities.HomeworkInfoActivity;

import org.greenrobot.eventbus.EventBus;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;

/** HomeworkInfoActivity and KaixinTestActivity. */
public class LegacyPagesTest extends AppTest {

    private static ReqHomeworkList.HomeworkBean homework(ReqUserLogin.UserBean user, int type) {
        // The first row of page 1, 20 to a page, of the user's homework list of the given type.
        // The tests read the teacher's queue with type 2 and the student's with type 1.
        return new ReqHomeworkList(new ReqHomeworkList.Params(user.user_id, type, null, 1, 20)).requestAsync().form_comment_list.get(0);
    }

    private static HomeworkInfoActivity open(ReqUserLogin.UserBean user, ReqHomeworkList.HomeworkBean item) {
        // The screen reads the signed-in user from App, so this decides whether it opens as
        // teacher or student.
        App.getInstance().setUser(user);
        Application app = RuntimeEnvironment.getApplication();
        // Robolectric binds nothing by default; this maps RecordService's component to the binder
        // of a real service set up here, so the screen's bind connects.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, RecordService.class),
                Robolectric.setupService(RecordService.class).onBind(null));
        return Robolectric.buildActivity(HomeworkInfoActivity.class, new Intent().putExtra("item", item)).setup().get();
    }

    @Test
    public void homeworkWaitsForTheTeacherThenTheStudentGradesTheComment() throws Exception {
        ReqUserLogin.UserBean teacher = login(freshPhone());
        ReqUserLogin.UserBean student = login(freshPhone());
        // Book 2, unit 0; the draft list then gives this unit's id to hand in.
        write(student, 2, 0);
        new ReqTeacherSet(new ReqTeacherSet.Params(student.user_id, teacher.user_id)).requestAsync();
        int unit = new ReqDraftList(new ReqDraftList.Params(student.user_id, 1, 20)).requestAsync().form_def_list.get(0).form_def_id;
        new ReqHomeworkSet(new ReqHomeworkSet.Params(student.user_id, unit)).requestAsync();

        // handed in: the teacher may mark it, the student only plays the writing back
        HomeworkInfoActivity marking = open(teacher, homework(teacher, 2));
        // Playback turns visible once the homework has loaded, so waiting on it comes before
        // checking the mark button.
        waitFor(() -> marking.findViewById(R.id.playback).getVisibility() == View.VISIBLE);
        assertEquals(View.VISIBLE, marking.findViewById(R.id.mark).getVisibility());
        // marking records the comment: the microphone is asked for, then the screen capture
        marking.findViewById(R.id.mark).performClick();
        // The mark tap first asks for the microphone and nothing else.
        assertEquals(Manifest.permission.RECORD_AUDIO, shadowOf(marking).getLastRequestedPermission().requestedPermissions[0]);
        shadowOf(marking).grantPermissions(Manifest.permission.RECORD_AUDIO);
        // Anything started before the grant is cleared, so the intent compared below is the one
        // the grant leads to.
        shadowOf(marking).clearNextStartedActivities();
        // Robolectric does not call back after a grant, so the test calls
        // onRequestPermissionsResult itself, with request code 100.
        marking.onRequestPermissionsResult(100, new String[]{Manifest.permission.RECORD_AUDIO}, new int[]{PackageManager.PERMISSION_GRANTED});
        // Only the component is compared, because a fresh capture intent from the same manager is
        // not equal as an object.
        assertEquals(marking.getSystemService(MediaProjectionManager.class).createScreenCaptureIntent().getComponent(),
                shadowOf(marking).getNextStartedActivityForResult().intent.getComponent());
        HomeworkInfoActivity waiting = open(student, homework(student, 1));
        waitFor(() -> waiting.findViewById(R.id.playback).getVisibility() == View.VISIBLE);
        // Before any mark the student can play back the writing but not listen to a comment.
        assertEquals(View.GONE, waiting.findViewById(R.id.listen).getVisibility());

        // marked (what MarkDialog sends with the recording): the student hears the comment and grades it
        File audio = new File(marking.getCacheDir(), "comment.mp4");
        try (FileOutputStream out = new FileOutputStream(audio)) {
            // The recording only has to be a file with content; 64 zero bytes are enough for the
            // request.
            out.write(new byte[64]);
        }
        // The comment id is read again from the teacher's queue; the score of 92 sent here is what
        // the grade dialog must show.
        new ReqTeacherMark(new ReqTeacherMark.Params(teacher.user_id, homework(teacher, 2).comment_id, 92, "写得工整", audio, 6)).requestAsync();
        HomeworkInfoActivity info = open(student, homework(student, 1));
        waitFor(() -> info.findViewById(R.id.listen).getVisibility() == View.VISIBLE);
        info.findViewById(R.id.listen).performClick();
        Dialog grade = ShadowDialog.getLatestDialog();
        assertTrue(((TextView) grade.findViewById(R.id.score)).getText().toString().contains("92"));
        ((RatingBar) grade.findViewById(R.id.grade)).setRating(4);
        grade.findViewById(R.id.confirm).performClick();
        // The dialog must close and the rating of 4 must reach the server, seen as status "4" in
        // the student's list and score_fraction 4 in the teacher's.
        waitFor(() -> !grade.isShowing() && "4".equals(homework(student, 1).status));
        assertEquals(4, homework(teacher, 2).score_fraction);
    }

    @Test
    public void kaixinTestLogsTheConvertedPosition() {
        Robolectric.buildActivity(KaixinTestActivity.class).setup();
        // The two points go through EventBus, and the main looper is run so the screen's handler
        // sees them before the log is read.
        EventBus.getDefault().post(new Events.PointBean(840, 0));
        EventBus.getDefault().post(new Events.PointBean(0, 2280));
        ShadowLooper.idleMainLooper();
        // Each expected line only has to appear somewhere under the tag; their order is not
        // checked.
        assertTrue(ShadowLog.getLogsForTag("xxxxxxxxxxxxxx>>>>").stream().anyMatch(l -> l.msg.equals("X坐标:518.0,Y坐标:1406.0")));
        assertTrue(ShadowLog.getLogsForTag("xxxxxxxxxxxxxx>>>>").stream().anyMatch(l -> l.msg.equals("X坐标:0.0,Y坐标:0.0")));
    }
}
