/*
 * Covers the way into the app: the first-start consent dialog, the update offer driven by the
 * server's version record, password login behind the agreement checkbox, registration by SMS code,
 * password reset, and the partner deep link. Each test gets a new Application, with the SPUtils
 * singleton cleared so preferences do not leak between tests. Tests mark consent by putting
 * is_one_install, lower the installed versionName to provoke an update, and poke StubServer state.
 * Outcomes are checked through toasts, started intents, stored preferences and the server's
 * answers.
 */
package com.nordeza.aishufa;

import static com.nordeza.aishufa.StartTestSupport.freshPhone;
import static com.nordeza.aishufa.StartTestSupport.newAccount;
import static com.nordeza.aishufa.StartTestSupport.nextStarted;
import static com.nordeza.aishufa.StartTestSupport.tap;
import static com.nordeza.aishufa.StartTestSupport.toast;
import static com.nordeza.aishufa.StartTestSupport.type;
import static com.nordeza.aishufa.StartTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Robolectric.buildActivity;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.TextView;

import com.nordeza.aishufa.dialog.UpdateVersionDialog;
import com.nordeza.aishufa.pojo.LoginInfoBean;
import com.nordeza.aishufa.request.ReqUserLogin;
import com.nordeza.aishufa.request.ReqUserRegister;
import com.nordeza.aishufa.requestNet.Api;
import com.nordeza.aishufa.requestNet.MainVM;
import com.nordeza.aishufa.ui.activities.WebInfoActivity;
import com.nordeza.aishufa.ui.view.PrivacyDialog;
import com.nordeza.aishufa.utils.SPUtils;
import com.nordeza.aishufa.v2.LoginByDeviceActivity;
import com.nordeza.aishufa.v2.MainV2Activity;
import com.nordeza.aishufa.v2.popup.UpdatePwdPopup;
import com.nordeza.aishufa.word.App;
import com.nordeza.aishufa.word.activities.HelloActivity;
import com.nordeza.aishufa.word.activities.LoginActivity;
import com.nordeza.aishufa.word.activities.RegisterActivity;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import stubserver.StubServer;

public class StartTest extends AppTest {
    private Application app;

    @Before
    public void freshSettings() {
        // SPUtils keeps the first Application's preferences; each test has a new Application
        ReflectionHelpers.setStaticField(SPUtils.class, "instance", null);
        // Read after the reset, so the first sp() call binds SPUtils to this test's Application.
        app = RuntimeEnvironment.getApplication();
    }

    private SPUtils sp() {
        return SPUtils.getInstance(app);
    }

    /**
     * Compares only the target class name; actions and extras are checked separately where they
     * matter.
     */
    private static void assertOpens(Class<? extends Activity> expected, Intent intent) {
        assertEquals(expected.getName(), intent.getComponent().getClassName());
    }

    @Test
    public void firstStartAsksForConsentOnce() throws Exception {
        HelloActivity hello = buildActivity(HelloActivity.class).setup().get();
        Dialog privacy = ShadowDialog.getLatestDialog();
        assertTrue(privacy instanceof PrivacyDialog && privacy.isShowing());
        // Cancelling finishes the start screen and stores no consent, so the next start asks
        // again.
        privacy.findViewById(R.id.own_privacy_cancel).performClick();
        assertTrue(hello.isFinishing());
        assertFalse(sp().contains("is_one_install"));

        hello = buildActivity(HelloActivity.class).setup().get();
        privacy = ShadowDialog.getLatestDialog();
        TextView terms = privacy.findViewById(R.id.own_privacy_content);
        // The terms text carries two clickable spans: the first opens AGREEMENT_URL, the second
        // PRIVACY_URL.
        ClickableSpan[] links = ((Spanned) terms.getText()).getSpans(0, terms.length(), ClickableSpan.class);
        links[0].onClick(terms);
        Intent web = shadowOf(hello).getNextStartedActivity();
        assertOpens(WebInfoActivity.class, web);
        assertEquals(Api.AGREEMENT_URL, web.getStringExtra("url"));
        // before consent there is no WeChat API: a page asking for WeChat pay gets nothing
        buildActivity(WebInfoActivity.class, web).setup().get().startPay("{\"payType\":\"Weixin\",\"payParams\":{}}");
        links[1].onClick(terms);
        assertEquals(Api.PRIVACY_URL, shadowOf(hello).getNextStartedActivity().getStringExtra("url"));

        // Confirming closes the dialog, stores is_one_install and continues to login.
        privacy.findViewById(R.id.own_privacy_confirm).performClick();
        assertFalse(privacy.isShowing());
        assertTrue(sp().contains("is_one_install"));
        assertOpens(LoginActivity.class, nextStarted(hello));

        hello = buildActivity(HelloActivity.class).setup().get();
        // The latest dialog is still the one from the previous start, so no new consent dialog was
        // shown.
        assertSame(privacy, ShadowDialog.getLatestDialog());
        assertOpens(LoginActivity.class, nextStarted(hello));
    }

    @Test
    public void newerVersionIsOfferedAsTheServerRecordSays() throws Exception {
        // Any value under is_one_install counts as consent already given.
        sp().put("is_one_install", "00:00:00:00:00:00");
        // Lowering the installed version to 0.9.0 makes the server's 1.0.0 record the newer one.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionName = "0.9.0";
        HelloActivity hello = buildActivity(HelloActivity.class).setup().get();
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof UpdateVersionDialog);
        Dialog offer = ShadowDialog.getLatestDialog();
        assertTrue(((TextView) offer.findViewById(R.id.own_update_title)).getText().toString().contains("1.0.0"));
        // Skipping the offer lets the start go on to login.
        offer.findViewById(R.id.own_update_next).performClick();
        assertOpens(LoginActivity.class, nextStarted(hello));

        // 立即更新: the package downloads, then goes to the installer once the host allows installs from the app
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        HelloActivity updating = buildActivity(HelloActivity.class).setup().get();
        // A new offer appears for the new start; the wait tells it apart from the skipped one.
        waitFor(() -> ShadowDialog.getLatestDialog() != offer);
        Dialog update = ShadowDialog.getLatestDialog();
        update.findViewById(R.id.own_update_button).performClick();
        // After the download the app asks to allow installs from unknown sources, because the
        // package manager does not yet allow it.
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        assertEquals(app.getString(R.string.need_open_unknown_source_permission),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, nextStarted(updating).getAction());
        // The download has reached 100% even though installing was refused.
        assertTrue(((TextView) update.findViewById(R.id.own_update_progress_text)).getText().toString().endsWith("100%"));
        // With installs allowed, the same button starts the installer intent instead of asking
        // again.
        shadowOf(app.getPackageManager()).setCanRequestPackageInstalls(true);
        update.findViewById(R.id.own_update_button).performClick();
        Intent install = nextStarted(updating);
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        // The package is handed over through the app's FileProvider authority, not as a file URI.
        assertEquals("com.nordeza.aishufa.fileProvider", install.getData().getAuthority());

        // Forces the update in the server record; finally restores 0 so later tests see an
        // optional offer.
        StubServer.appVersion().put("isForce", 1);
        try {
            HelloActivity forcedHello = buildActivity(HelloActivity.class).setup().get();
            waitFor(() -> ShadowDialog.getLatestDialog() != offer);
            Dialog forced = ShadowDialog.getLatestDialog();
            // A forced offer hides the skip button, cannot be cancelled and starts nothing.
            assertEquals(View.GONE, forced.findViewById(R.id.own_update_next).getVisibility());
            assertFalse(shadowOf(forced).isCancelable());
            assertNull(shadowOf(forcedHello).getNextStartedActivity());
        } finally {
            StubServer.appVersion().put("isForce", 0);
        }
    }

    @Test
    public void loginNeedsTheAgreementAndThePassword() throws Exception {
        LoginActivity login = buildActivity(LoginActivity.class).setup().get();
        type(login, R.id.account, "13800000000");
        type(login, R.id.pwd, "654321");
        tap(login, R.id.login);
        // Without the agreement checkbox the app only toasts; no request is made and no token is
        // stored.
        assertEquals("请您阅读并同意下方隐私政策再进行操作", toast());
        assertEquals("", sp().getAuth_token());

        tap(login, R.id.checkbox);
        tap(login, R.id.login);
        // The wrong password is refused by the server, so the toast arrives asynchronously.
        waitFor(() -> "密码错误".equals(toast()));
        type(login, R.id.pwd, "123456");
        tap(login, R.id.login);
        assertOpens(MainV2Activity.class, nextStarted(login));
        assertEquals("13800000000", App.getInstance().getLoginUser().user_phone);
        // Login must not keep the password under "password" in the config preferences.
        assertFalse("no password kept in plain text", app.getSharedPreferences("config", 0).contains("password"));

        // a saved user goes straight to the main screen
        sp().put("is_one_install", "00:00:00:00:00:00");
        // With consent and a logged-in user, the start screen goes straight to the main screen.
        assertOpens(MainV2Activity.class, nextStarted(buildActivity(HelloActivity.class).setup().get()));
    }

    /** Opens registration, fills it in for the phone and asks for the SMS code. */
    private static RegisterActivity registerAsking(String phone) throws InterruptedException {
        // The checkbox must be ticked first; the wait ends once StubServer has recorded a code for
        // the number.
        RegisterActivity register = buildActivity(RegisterActivity.class).setup().get();
        tap(register, R.id.checkbox);
        type(register, R.id.phone, phone);
        type(register, R.id.password1, "abc123");
        tap(register, R.id.get_code);
        waitFor(() -> StubServer.smsCode(phone) != null);
        return register;
    }

    @Test
    public void registerWithTheSmsCode() throws Exception {
        String phone = freshPhone();
        RegisterActivity register = registerAsking(phone);
        // get_code stays disabled after sending.
        assertFalse(register.findViewById(R.id.get_code).isEnabled());

        tap(register, R.id.confirm);
        // Confirming with no code only toasts register_tips3, without a request.
        assertEquals(app.getString(R.string.register_tips3), toast());
        String code = StubServer.smsCode(phone);
        type(register, R.id.code, code.equals("000000") ? "000001" : "000000");
        tap(register, R.id.confirm);
        waitFor(() -> "验证码错误".equals(toast()));
        type(register, R.id.code, code);
        tap(register, R.id.confirm);
        // A successful registration finishes the activity.
        waitFor(register::isFinishing);

        // The writing-service login for the number answers success, so registration created that
        // user too.
        ReqUserLogin.Data user = new ReqUserLogin(new ReqUserLogin.Params(phone, "", ""), null, null).requestAsync();
        assertEquals("success", user.return_code);
    }

    @Test
    public void registerShowsWhyTheWritingServiceRefused() throws Exception {
        String phone = freshPhone();
        // Registering the number with the writing service beforehand makes the app's own
        // registration collide there.
        new ReqUserRegister(new ReqUserRegister.Params("n", phone, "p", "", ""), null, null).requestAsync();
        RegisterActivity register = registerAsking(phone);
        type(register, R.id.code, StubServer.smsCode(phone));
        tap(register, R.id.confirm);
        waitFor(() -> "该用户已注册".equals(toast()));
        // After the refusal the screen stays open so the user can see the reason.
        assertFalse(register.isFinishing());
    }

    @Test
    public void leavingWhileTheUpdateDownloadsDoesNotCrash() throws Exception {
        sp().put("is_one_install", "00:00:00:00:00:00");
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionName = "0.9.0";
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ActivityController<HelloActivity> hello = buildActivity(HelloActivity.class).setup();
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof UpdateVersionDialog);
        ShadowDialog.getLatestDialog().findViewById(R.id.own_update_button).performClick();
        // The activity is destroyed mid-download; the test passes if nothing throws and the
        // download still stores app_path.
        hello.pause().stop().destroy();
        waitFor(() -> sp().contains("app_path"));
    }

    @Test
    public void forgottenPasswordIsResetBySmsCode() throws Exception {
        String phone = freshPhone();
        newAccount(phone, "abc123");
        LoginActivity login = buildActivity(LoginActivity.class).setup().get();
        type(login, R.id.account, phone);
        tap(login, R.id.forget);
        // The popup is reached through the activity's updatePwdPopup field, since its views live
        // outside the activity layout.
        UpdatePwdPopup popup = ReflectionHelpers.getField(login, "updatePwdPopup");
        popup.getGet_code().performClick();
        waitFor(() -> StubServer.smsCode(phone) != null);
        popup.getCode().setText(StubServer.smsCode(phone));
        popup.getPassword1().setText("xyz789");
        popup.getText_success().performClick();
        waitFor(() -> app.getString(R.string.udate_success).equals(toast()));

        tap(login, R.id.checkbox);
        type(login, R.id.pwd, "xyz789");
        tap(login, R.id.login);
        assertOpens(MainV2Activity.class, nextStarted(login));
    }

    @Test
    public void partnerDeepLinkRegistersAndLogsIn() throws Exception {
        String phone = freshPhone();
        newAccount(phone, "abc123");
        // A real session for the account, whose token makes the genuine link below valid.
        LoginInfoBean session = (LoginInfoBean) ProfileTestSupport.call(cb -> MainVM.INSTANCE.login(phone, "abc123", cb));
        String userId = session.getUser_id();
        String userLink = "aishufa://login?device_id=D01&partner_id=P01&mac=C8:8A:00:00:21:01&name=Pen&userId=" + userId;
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse(userLink + "&userToken=" + session.getAuth_token() + "&userCode=cd"));
        try {
            // A link with no query parameters must set up without throwing; nothing else is
            // checked.
            buildActivity(LoginByDeviceActivity.class, new Intent(Intent.ACTION_VIEW, Uri.parse("aishufa://login"))).setup();
            // a token that is not the named user's session logs no one in
            LoginByDeviceActivity forged = buildActivity(LoginByDeviceActivity.class,
                    new Intent(Intent.ACTION_VIEW, Uri.parse(userLink + "&userToken=tk&userCode=cd"))).setup().get();
            // The forged token is rejected with this toast and nothing is started.
            waitFor(() -> "登录已失效，请重新登录".equals(toast()));
            assertNull(shadowOf(forged).getNextStartedActivity());
            LoginByDeviceActivity partner = buildActivity(LoginByDeviceActivity.class, link).setup().get();
            assertOpens(MainV2Activity.class, nextStarted(partner));
            // After the partner login, the logged-in user's user_phone holds the userId from the
            // link.
            assertEquals(userId, App.getInstance().getLoginUser().user_phone);
            // partner_id from the link becomes Api.qudao.
            assertEquals("P01", Api.qudao);
        } finally {
            // Static Api fields outlive the test, so they are reset here whatever the outcome.
            Api.isXiaozhuangyuan = false;
            Api.mac = Api.qudao = "";
        }
    }
}
