/*
 * Checks the account-and-security screens: changing the password, moving the account to a new
 * phone number, and deleting the account. Before each test a fresh number is signed up and logged
 * in. Each test then opens a screen with that number in an intent extra, fills its popup or views,
 * and uses the SMS code StubServer recorded for the number. Results are judged by toasts, by
 * whether the popup still shows, by the next started activity, and by fresh logIn calls. A change
 * counts only when the server accepts the new credentials and refuses the old ones.
 */
package com.nordeza.aishufa;

import static com.nordeza.aishufa.ProfileTestSupport.await;
import static com.nordeza.aishufa.ProfileTestSupport.click;
import static com.nordeza.aishufa.ProfileTestSupport.logIn;
import static com.nordeza.aishufa.ProfileTestSupport.popup;
import static com.nordeza.aishufa.ProfileTestSupport.text;
import static com.nordeza.aishufa.ProfileTestSupport.toast;
import static com.nordeza.aishufa.ProfileTestSupport.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.nordeza.aishufa.ui.activities.WebInfoActivity;
import com.nordeza.aishufa.v2.activity.AccountDeleteActivity;
import com.nordeza.aishufa.v2.activity.AccountV2Activity;
import com.nordeza.aishufa.word.App;
import com.nordeza.aishufa.word.activities.LoginActivity;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

import stubserver.StubServer;

/** Account and security (AccountV2Activity): password, phone number, deleting the account. */
public class ProfileAccountTest extends AppTest {
    /**
     * The sign-up password; the closing checks log in with it and expect refusal once it should no
     * longer work.
     */
    private static final String PWD = "abc123";
    /**
     * Set anew before every test by newPhone, so no two tests share an account on the server.
     */
    private String phone;

    /**
     * Leaves every test with a registered, logged-in user, so the screens load that user's data.
     */
    @Before
    public void loggedIn() {
        phone = ProfileTestSupport.newPhone();
        ProfileTestSupport.signUp(phone, PWD);
    }

    /**
     * The extra key depends on the screen ("oldPhone" or "MOBILE") and always carries this test's
     * number; setup() runs create, start and resume so the views can be clicked at once.
     */
    private <T extends Activity> T open(Class<T> screen, String extra) {
        Intent start = new Intent(App.getInstance(), screen).putExtra(extra, phone);
        return Robolectric.buildActivity(screen, start).setup().get();
    }

    /** The code last sent to the number, once it has been sent. */
    private static String code(String mobile) {
        // smsCode stays null until the code request has been handled, so the wait comes first;
        // await fails the test if no code appears within its rounds.
        await(() -> StubServer.smsCode(mobile) != null);
        return StubServer.smsCode(mobile);
    }

    /**
     * Always differs from the real code: "000000", or "111111" when the real code happens to be
     * "000000".
     */
    private static String wrong(String code) {
        return code.equals("000000") ? "111111" : "000000";
    }

    @Test
    public void changesThePasswordBySmsCodeAndRefusesAWrongCode() {
        click(open(AccountV2Activity.class, "oldPhone").getWindow().getDecorView(), R.id.update_pwd);
        View p = popup();
        click(p, R.id.get_code);
        String code = code(phone);
        type(p, R.id.password1, "xyz789");
        // The wrong code goes into the same popup first, so only the code field needs retyping
        // after the refusal.
        type(p, R.id.code, wrong(code));
        click(p, R.id.text_success);
        await(() -> App.getInstance().getString(R.string.request_error).equals(toast()));
        // A refused code leaves the popup showing; it closes only after the accepted request
        // checked below.
        assertNotNull(popup());
        type(p, R.id.code, code);
        click(p, R.id.text_success);
        await(() -> "修改成功".equals(toast()));
        assertNull(popup());
        assertFalse(logIn(phone, PWD));
        assertTrue(logIn(phone, "xyz789"));
    }

    @Test
    public void rebindsThePhoneAfterCheckingTheOldOne() {
        Activity a = open(AccountV2Activity.class, "oldPhone");
        click(a.getWindow().getDecorView(), R.id.phone);
        View p = popup();
        click(p, R.id.get_code);
        String code = code(phone);
        type(p, R.id.code, wrong(code));
        // next first checks the code for the old number; the new-number field stays hidden until
        // that check passes.
        click(p, R.id.next);
        await(() -> "验证码错误".equals(toast()));
        assertEquals(View.GONE, p.findViewById(R.id.edit_phone).getVisibility());
        type(p, R.id.code, code);
        click(p, R.id.next);
        await(() -> p.findViewById(R.id.edit_phone).getVisibility() == View.VISIBLE);

        String newPhone = ProfileTestSupport.newPhone();
        type(p, R.id.edit_phone, newPhone);
        // The same get_code button now sends to the number typed in edit_phone, which is why the
        // code is read for newPhone.
        click(p, R.id.get_code);
        type(p, R.id.code, code(newPhone));
        click(p, R.id.text_success);
        // peekNextStartedActivity leaves the intent queued for getNextStartedActivity on the
        // following line to take.
        await(() -> shadowOf(a).peekNextStartedActivity() != null);
        assertEquals(WebInfoActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        assertFalse(logIn(phone, PWD));
        assertTrue(logIn(newPhone, PWD));
    }

    @Test
    public void deletesTheWholeAccountAfterTheCountdown() {
        Activity a = open(AccountDeleteActivity.class, "MOBILE");
        View v = a.getWindow().getDecorView();
        // Masks digits 3 to 6; for 13910000001 the middle reads "139****0001".
        assertEquals("将" + phone.substring(0, 3) + "****" + phone.substring(7) + "所绑定的账号注销", text(v, R.id.tv_phone_number));
        click(v, R.id.bt_next_1);
        // Without a chosen mode no request is made, so the toast is there at once and needs no
        // await.
        assertEquals("请选择注销方式", toast());
        click(v, R.id.cons_all);
        click(v, R.id.bt_next_1);
        assertEquals(View.VISIBLE, v.findViewById(R.id.ll_next).getVisibility());
        click(v, R.id.bt_code);
        type(v, R.id.et_code, code(phone));
        click(v, R.id.bt_next);

        Dialog confirm = ShadowDialog.getLatestDialog();
        TextView delete = confirm.findViewById(R.id.tv_delete);
        // The countdown starts at 10, but a tick may already have passed when it is read, so 9 is
        // accepted too.
        assertTrue(delete.getText().toString().matches("注销\\((10|9)\\)"));
        assertFalse(delete.isClickable());
        // Advances the main looper's clock by ten seconds, which runs the whole countdown without
        // real waiting.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        assertEquals("确认注销", delete.getText().toString());
        assertTrue(delete.isClickable());
        delete.performClick();
        await(() -> shadowOf(a).peekNextStartedActivity() != null);
        assertEquals(LoginActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        assertNull(App.getInstance().getLoginUser());
        assertFalse(logIn(phone, PWD));
    }
}
