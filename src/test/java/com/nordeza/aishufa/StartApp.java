/*
 * Walks the chain of screens the app opens on its own, starting from the launcher intent for
 * HelloActivity. Each activity is built from the intent its predecessor started. For up to 100
 * rounds of 50 ms it polls for new dialogs and for the next started activity. The screen is
 * printed and drawn once on the first round, and again whenever a new dialog appears. A
 * PrivacyDialog is confirmed so the chain can continue. The walk ends when a screen starts nothing
 * within its rounds.
 */
package com.nordeza.aishufa;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.nordeza.aishufa.ui.view.PrivacyDialog;
import com.nordeza.aishufa.word.activities.HelloActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.time.Duration;
import java.util.List;

/**
 * Starts the app (README, "Start the app"): the launcher against the stand-in server, then each
 * screen the app opens by itself. Prints the texts each screen shows and draws it, with its
 * dialog, to target/screens/<activity>.png. On a first start it agrees to the terms as a user
 * would, since the app goes no further without that.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartApp extends AppTest {

    @Test
    public void start() throws Exception {
        Intent next = new Intent(Intent.ACTION_MAIN).setClassName("com.nordeza.aishufa", HelloActivity.class.getName());
        while (next != null) {
            // Taken before the screen is built, so dialogs shown during setup count as new.
            int shown = ShadowDialog.getShownDialogs().size();
            Activity screen = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName())
                    .asSubclass(Activity.class), next).setup().get();
            shadowOf(getMainLooper()).idle();
            next = null;
            for (int i = 0; i < 100 && next == null; i++) {
                List<Dialog> dialogs = ShadowDialog.getShownDialogs();
                // Only a dialog beyond the count already drawn qualifies; otherwise dialog stays
                // null.
                Dialog dialog = dialogs.size() > shown ? dialogs.get(dialogs.size() - 1) : null;
                // Round 0 always draws the bare screen; later rounds redraw only for a new dialog.
                if (i == 0 || dialog != null) {
                    show(screen, dialog);
                    shown = dialogs.size();
                }
                if (dialog instanceof PrivacyDialog) {
                    System.out.println("-> 同意");
                    dialog.findViewById(R.id.own_privacy_confirm).performClick();
                }
                // Both clocks advance: idleFor runs posted timers, and the real sleep gives
                // request threads time to answer.
                shadowOf(getMainLooper()).idleFor(Duration.ofMillis(50));
                Thread.sleep(50);
                // Stays null while the screen starts nothing; after the 100th round a null ends
                // the outer loop.
                next = shadowOf(screen).getNextStartedActivity();
            }
        }
    }

    /** Prints the screen's texts and writes its picture. */
    private static void show(Activity screen, Dialog dialog) throws Exception {
        String name = screen.getClass().getSimpleName();
        System.out.println("== " + name);
        View decor = screen.getWindow().getDecorView();
        print(decor);
        // The decor has its laid-out size here; with NATIVE graphics mode the draw produces real
        // pixels.
        Bitmap picture = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(picture);
        decor.draw(canvas);
        if (dialog != null && dialog.isShowing()) {
            System.out.println("== " + name + " / " + dialog.getClass().getSimpleName());
            View window = dialog.getWindow().getDecorView();
            print(window);
            // Darkens the screen behind the dialog with black at alpha 0x99, 153 of 255.
            canvas.drawColor(0x99000000);
            // Centres the dialog; at w360dp xhdpi the decor is 720 px wide, so a 600 px dialog is
            // shifted 60 px right.
            canvas.translate((decor.getWidth() - window.getWidth()) / 2f, (decor.getHeight() - window.getHeight()) / 2f);
            window.draw(canvas);
        }
        // Relative to the working directory; a screen reached twice overwrites its earlier
        // picture.
        File file = new File("target/screens", name + ".png");
        file.getParentFile().mkdirs();
        try (OutputStream out = new FileOutputStream(file)) {
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("-> " + file);
    }

    private static void print(View view) {
        // A GONE or INVISIBLE view is skipped with its whole subtree.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            TextView text = (TextView) view;
            // An empty field prints its hint, so input boxes still show what they ask for.
            CharSequence shown = TextUtils.isEmpty(text.getText()) ? text.getHint() : text.getText();
            if (!TextUtils.isEmpty(shown)) {
                System.out.println("  " + shown);
            }
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
