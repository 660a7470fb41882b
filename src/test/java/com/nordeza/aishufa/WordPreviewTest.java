/*
 * Robolectric tests of the word preview screen opened for a single word. One test checks that it
 * shows the server's pinyin, structure, pen state and video, and that its start button opens
 * ReviewV2OneActivity with the word's ids and sets statics in Api and App. The other checks that a
 * word the server refuses shows a toast and opens nothing. Each test first logs in a user and
 * connects the pen, because both tests check pen-related state.
 */
package com.nordeza.aishufa;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.nordeza.aishufa.requestNet.Api;
import com.nordeza.aishufa.ui.view.MyJzvdStd;
import com.nordeza.aishufa.v2.activity.ReviewV2OneActivity;
import com.nordeza.aishufa.v2.activity.WordPreviewV2Activity;
import com.nordeza.aishufa.word.App;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class WordPreviewTest extends MainTestSupport {

    /** The preview as OneWordActivity opens it. */
    private static WordPreviewV2Activity preview(String word, String sectionId) {
        // These are the extras OneWordActivity passes; type 3 is also the book type the first test
        // expects App to hold after practice starts.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), WordPreviewV2Activity.class)
                .putExtra("type", 3).putExtra("word", word).putExtra("courseId", "1").putExtra("sectionId", sectionId);
        WordPreviewV2Activity a = start(WordPreviewV2Activity.class, intent);
        // The screen fills its views only when the word data has arrived, so an empty structure
        // line means it has not loaded yet.
        waitFor(() -> !text(a, R.id.text_structure).isEmpty());
        return a;
    }

    @Test
    public void showsWordDataAndStartsOneWordPractice() {
        login();
        connectPen();
        // In the stub server's data, 二 in section 102 is open for practice, while 天 in 114 is not.
        WordPreviewV2Activity a = preview("二", "102");
        assertEquals("èr", text(a, R.id.text_pinyin));
        assertEquals("上下结构 笔画2画", text(a, R.id.text_structure));
        assertEquals("智能笔已连接", text(a, R.id.text_connect));
        MyJzvdStd video = a.findViewById(R.id.jzvd_video);
        // The player's source is the section's HD video, named after the section id 102.
        assertTrue(video.jzDataSource.getCurrentUrl().toString().endsWith("/files/video/word-102-hd.mp4"));

        a.findViewById(R.id.text_start).performClick();
        Intent i = started(a);
        assertEquals(ReviewV2OneActivity.class.getName(), i.getComponent().getClassName());
        // The code, page and unit ids come from the word data for section 102, not from the intent
        // that opened the preview.
        assertEquals(4, i.getIntExtra("code_id", 0));
        assertEquals(4001, i.getIntExtra("page_id", 0));
        assertEquals(40011, i.getIntExtra("unit_id", 0));
        assertEquals("二", i.getStringExtra("word"));
        assertEquals(102, i.getIntExtra("wordid", 0));
        // Starting practice also writes statics: Api.wordid takes the section id, and App takes
        // page 248 and book type 3.
        assertEquals(102, Api.wordid);
        assertEquals(248, App.getInstance().mPageID);
        assertEquals(3, App.getInstance().bookType);
        assertTrue(a.isFinishing());
    }

    @Test
    public void wordNotOpenForPracticeStaysWithServerMessage() {
        login();
        connectPen();
        WordPreviewV2Activity a = preview("天", "114");
        a.findViewById(R.id.text_start).performClick();
        // The server's refusal arrives as a toast, so the test waits for that text rather than
        // checking at once.
        waitFor(() -> "该字暂未开放练习".equals(toast()));
        assertNull(shadowOf(a).getNextStartedActivity());
    }
}
