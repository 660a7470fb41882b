/*
 * Browses the v2 course screens as a logged-in user and checks what each tap starts. The sync,
 * stroke-and-radical and one-word lists open WordPreviewV2Activity with a type and ids. A lesson
 * opens its chapter report in WebInfoActivity, and a course opens VideoListPlayActivity. Without a
 * connected pen, a word tap shows a popup and starts no activity. The screens are driven with the
 * helpers this class inherits from MainTestSupport. open waits until the lesson list has rows, and
 * cell and word reach into a lesson row's nested word list.
 */
package com.nordeza.aishufa;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.graphics.Color;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.nordeza.aishufa.pojo.CourseDetailsBean;
import com.nordeza.aishufa.ui.activities.WebInfoActivity;
import com.nordeza.aishufa.ui.view.MyJzvdStd;
import com.nordeza.aishufa.v2.activity.CourseV2Activity;
import com.nordeza.aishufa.v2.activity.OneWordActivity;
import com.nordeza.aishufa.v2.activity.StrokeRadicalActivity;
import com.nordeza.aishufa.v2.activity.SyncCalligraphyActivity;
import com.nordeza.aishufa.v2.activity.VideoListPlayActivity;
import com.nordeza.aishufa.v2.activity.WordPreviewV2Activity;
import com.nordeza.aishufa.v2.adapter.OneWordContentAdapter;
import com.nordeza.aishufa.word.App;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/**
 * Extends MainTestSupport so login, connectPen, start, started, waitFor, latestPopup and toast can
 * be called directly.
 */
public class CourseBrowseTest extends MainTestSupport {

    /**
     * Starts the screen and waits until the lesson list has at least one laid-out row, because the
     * rows arrive only after the server answers.
     */
    private static <T extends Activity> T open(Class<T> c) {
        T a = start(c, new Intent(RuntimeEnvironment.getApplication(), c));
        RecyclerView lessons = a.findViewById(R.id.recycler_textbook_content);
        waitFor(() -> lessons.getChildCount() > 0);
        return a;
    }

    /** The word cell at index pos of the lesson row at index lesson. */
    private static View cell(Activity a, int lesson, int pos) {
        RecyclerView lessons = a.findViewById(R.id.recycler_textbook_content);
        // getChildAt counts laid-out children, not adapter positions, so lesson and pos reach only
        // rows currently on screen; beyond those it yields null.
        return ((RecyclerView) lessons.getChildAt(lesson).findViewById(R.id.recycler_item_text)).getChildAt(pos);
    }

    private static TextView word(Activity a, int lesson, int pos) {
        return cell(a, lesson, pos).findViewById(R.id.textbook_single_word);
    }

    @Test
    public void syncListsTextbooksLessonsAndOpensChapterReport() {
        login();
        SyncCalligraphyActivity a = open(SyncCalligraphyActivity.class);
        RecyclerView books = a.findViewById(R.id.recycler_textbook);
        assertEquals("部编版一年级上册", ((TextView) books.getChildAt(0).findViewById(R.id.textbook_name)).getText().toString());
        // The first textbook, selected by default, has three lessons.
        assertEquals(3, ((RecyclerView) a.findViewById(R.id.recycler_textbook_content)).getAdapter().getItemCount());
        // 天 has no model strokes on the server (isUsed "0"): greyed; 人 is used: black
        assertEquals("天", word(a, 0, 0).getText().toString());
        // The grey used for a word without model strokes is compared by value, #C8C8C8.
        assertEquals(Color.parseColor("#C8C8C8"), word(a, 0, 0).getCurrentTextColor());
        assertEquals(Color.BLACK, word(a, 0, 2).getCurrentTextColor());

        RecyclerView lessons = a.findViewById(R.id.recycler_textbook_content);
        lessons.getChildAt(1).findViewById(R.id.text_chapter_report).performClick();
        // started returns the intent the activity launched, so the tap's target and extras can be
        // read.
        Intent report = started(a);
        assertEquals(WebInfoActivity.class.getName(), report.getComponent().getClassName());
        assertEquals("章节报告", report.getStringExtra("title"));
        // The report URL carries the logged-in user's id with course 1 and lesson 12, the ids of
        // lesson row 1.
        assertTrue(report.getStringExtra("url").contains("userId=" + App.getInstance().getLoginUser().user_id + "&courseid=1&lessonid=12"));
    }

    @Test
    public void previewWithoutPenAsksToConnect() {
        login();
        // Makes sure no pen counts as connected, so the tap below prompts instead of opening the
        // preview.
        App.getInstance().deviceDisconnect();
        SyncCalligraphyActivity a = open(SyncCalligraphyActivity.class);
        cell(a, 0, 2).performClick();
        // The popup shown is the connect prompt, identified by its text_start_connect view, and no
        // activity was started.
        waitFor(() -> latestPopup() != null && latestPopup().isShowing());
        assertNotNull(latestPopup().getContentView().findViewById(R.id.text_start_connect));
        assertNull(shadowOf(a).getNextStartedActivity());

        // strokes and radicals go straight to the pen search (Bluetooth on)
        BluetoothAdapter.getDefaultAdapter().enable();
        // With Bluetooth on, the stroke screen shows the popup holding text_daojishi instead of
        // the connect prompt.
        StrokeRadicalActivity s = open(StrokeRadicalActivity.class);
        cell(s, 0, 0).performClick();
        waitFor(() -> latestPopup().isShowing() && latestPopup().getContentView().findViewById(R.id.text_daojishi) != null);
        assertNull(shadowOf(s).getNextStartedActivity());
    }

    @Test
    public void strokeRadicalAndOneWordOpenThePreview() {
        login();
        // With a pen connected, a word tap opens the preview directly.
        connectPen();
        StrokeRadicalActivity s = open(StrokeRadicalActivity.class);
        assertEquals("横", word(s, 0, 0).getText().toString());
        cell(s, 0, 0).performClick();
        Intent i = started(s);
        assertEquals(WordPreviewV2Activity.class.getName(), i.getComponent().getClassName());
        // Stroke-and-radical previews use type 2, one-word previews type 3; the ids travel as
        // strings.
        assertEquals(2, i.getIntExtra("type", 0));
        assertEquals("横", i.getStringExtra("word"));
        assertEquals("201", i.getStringExtra("sectionId"));

        OneWordActivity o = open(OneWordActivity.class);
        // Row 1 of the one-word list is the lesson whose first word is opened here.
        cell(o, 1, 0).performClick();
        i = started(o);
        assertEquals(3, i.getIntExtra("type", 0));
        assertEquals("一", i.getStringExtra("word"));
        assertEquals("1", i.getStringExtra("courseId"));
        assertEquals("101", i.getStringExtra("sectionId"));

        // the chapter list of OneWordContentAdapter shows each chapter's own words
        RecyclerView lessons = o.findViewById(R.id.recycler_textbook_content);
        // Swaps in a OneWordContentAdapter fed the activity's own lesson data, to check that this
        // adapter renders each chapter's words.
        OneWordContentAdapter chapters = new OneWordContentAdapter(o);
        chapters.setData(o.getTextBookContentAdapter().getData());
        lessons.setAdapter(chapters);
        // Waits for the list to rebind with the new adapter before reading row 1.
        waitFor(() -> lessons.getChildCount() > 1 && cell(o, 1, 0) != null);
        assertEquals("一", word(o, 1, 0).getText().toString());
    }

    @Test
    public void courseResourcesOpenTheirVideos() {
        login();
        // Started directly rather than through open, because this screen lists courses in
        // rv_course, not in the lesson list open waits on.
        CourseV2Activity a = start(CourseV2Activity.class, new Intent(RuntimeEnvironment.getApplication(), CourseV2Activity.class));
        RecyclerView courses = a.findViewById(R.id.rv_course);
        waitFor(() -> courses.getChildCount() > 0);
        assertEquals("一年级上册同步生字", ((TextView) courses.getChildAt(0).findViewById(R.id.tv_course_name)).getText().toString());
        courses.getChildAt(0).performClick();
        Intent i = started(a);
        assertEquals(VideoListPlayActivity.class.getName(), i.getComponent().getClassName());
        // The course details travel in the intent as a serialized bean, read back here to check
        // its ids and section names.
        CourseDetailsBean bean = (CourseDetailsBean) i.getSerializableExtra("bean");
        assertEquals(301, bean.getCourse().getId());
        assertEquals("天地人", bean.getLesson().get(0).getChild().get(0).getSection_name());

        // the first section is free and set up in the player; a members' section is refused
        VideoListPlayActivity v = start(VideoListPlayActivity.class, i);
        MyJzvdStd player = v.findViewById(R.id.jzvdStd);
        // The player's data source is set after the screen loads its first section, so the test
        // waits for it.
        waitFor(() -> player.jzDataSource != null);
        assertTrue(player.jzDataSource.getCurrentUrl().toString().endsWith("/files/video/course-301-30111.mp4"));
        RecyclerView sections = v.findViewById(R.id.rv_video);
        // Row 2 is a members-only section: tapping it only shows a toast.
        sections.getChildAt(2).findViewById(R.id.item_ll).performClick();
        waitFor(() -> "开通会员后即可观看".equals(toast()));
        // a row listener of the list's adapter hears the first tap on row 0
        int[] tapped = {-1};
        // Replaces the adapter's row listener; notifyDataSetChanged rebinds the rows so row 0's
        // holder exists when it is tapped below.
        v.getAdapter().setOnItemClickListener((row, pos) -> tapped[0] = pos);
        v.getAdapter().notifyDataSetChanged();
        waitFor(() -> sections.findViewHolderForAdapterPosition(0) != null);
        sections.findViewHolderForAdapterPosition(0).itemView.performClick();
        assertEquals(0, tapped[0]);

        // a course without lessons opens with an empty list
        bean.getLesson().clear();
        VideoListPlayActivity empty = start(VideoListPlayActivity.class, new Intent(i).putExtra("bean", bean));
        assertEquals(0, ((RecyclerView) empty.findViewById(R.id.rv_video)).getAdapter().getItemCount());
    }
}
