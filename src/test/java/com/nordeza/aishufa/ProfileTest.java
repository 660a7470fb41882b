/*
 * Tests the profile page and the screens it opens, each against a freshly signed-up account. open
 * waits until the page shows the UID fetched from the server. Tests then click rows and fill
 * popups, and compare what the views show with what profile() reads back from the server. Screens
 * the page starts are not followed automatically. A test takes the queued intent from the shadow
 * activity, builds the next activity from it, and inspects its ShadowWebView for loaded URLs,
 * headers, link handling and evaluated scripts.
 */
package com.nordeza.aishufa;

import static com.nordeza.aishufa.ProfileTestSupport.await;
import static com.nordeza.aishufa.ProfileTestSupport.click;
import static com.nordeza.aishufa.ProfileTestSupport.popup;
import static com.nordeza.aishufa.ProfileTestSupport.profile;
import static com.nordeza.aishufa.ProfileTestSupport.text;
import static com.nordeza.aishufa.ProfileTestSupport.toast;
import static com.nordeza.aishufa.ProfileTestSupport.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;

import androidx.core.content.FileProvider;

import com.nordeza.aishufa.requestNet.Api;
import com.nordeza.aishufa.ui.activities.WebInfoActivity;
import com.nordeza.aishufa.ui.activities.WebPlayActivity;
import com.nordeza.aishufa.utils.SPUtils;
import com.nordeza.aishufa.v2.activity.CompleteV2Activity;
import com.nordeza.aishufa.v2.activity.InformationV2Activity;
import com.nordeza.aishufa.word.App;
import com.nordeza.aishufa.word.activities.LoginActivity;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWebView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.Map;

/** The profile page (InformationV2Activity) and the screens it opens: about, pay page, completing a profile. */
public class ProfileTest extends AppTest {
    /**
     * A fresh number per test, from newPhone; the expected names and masked number are cut from
     * it.
     */
    private String phone;
    /**
     * Reads the token and user id that signUp stored; the expected UID, headers and pay URL are
     * built from them.
     */
    private SPUtils sp;

    @Before
    public void loggedIn() {
        // FileProvider keeps the roots it found for the whole JVM; each test has a sd card of its own
        ((Map<?, ?>) ReflectionHelpers.getStaticField(FileProvider.class, "sCache")).clear();
        phone = ProfileTestSupport.newPhone();
        ProfileTestSupport.signUp(phone, "abc123");
        sp = SPUtils.getInstance(App.getInstance());
    }

    /**
     * The UID text gains its "UID:" prefix only once the user-info reply has arrived, so every
     * test that reads the page goes through this wait.
     */
    private InformationV2Activity open() {
        InformationV2Activity a = Robolectric.buildActivity(InformationV2Activity.class).setup().get();
        await(() -> text(a.getWindow().getDecorView(), R.id.text_uid).startsWith("UID:"));
        return a;
    }

    @Test
    public void showsTheProfile() {
        View v = open().getWindow().getDecorView();
        assertEquals("UID:" + sp.getUserId(), text(v, R.id.text_uid));
        // The default name is the last four digits; for 13910000001, phone.substring(7) is "0001".
        assertEquals("用户" + phone.substring(7), text(v, R.id.text_user));
        assertEquals("用户" + phone.substring(7), text(v, R.id.text_name));
        assertEquals(phone.substring(0, 3) + "****" + phone.substring(7), text(v, R.id.text_phone));
    }

    @Test
    public void renamesOnlyWithANameOfTwoToTenChars() {
        View v = open().getWindow().getDecorView();
        click(v, R.id.name);
        View p = popup();
        // An empty name gets no request; the popup stays open and the same view can be retyped.
        type(p, R.id.edit_name, "");
        click(p, R.id.text_success);
        assertNotNull("an empty name keeps the dialog open", popup());
        type(p, R.id.edit_name, "王小明");
        click(p, R.id.text_success);
        assertNull(popup());
        // The rename is sent to the server, so the view updates only after the reply; the await
        // covers that delay.
        await(() -> "王小明".equals(text(v, R.id.text_name)));
        assertEquals("王小明", text(v, R.id.text_user));
        // Read back from the server, so this proves the name was stored and not only shown.
        assertEquals("王小明", profile().getReal_name());
    }

    @Test
    public void uploadsAnAvatarFromTheAlbum() throws Exception {
        shadowOf(App.getInstance()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        InformationV2Activity a = open();
        click(a.getWindow().getDecorView(), R.id.user_logo);
        // tv_two in the chooser dialog is the album option, as the ACTION_PICK check below
        // confirms.
        click(ShadowDialog.getLatestDialog().getWindow().getDecorView(), R.id.tv_two);
        Intent pick = shadowOf(a).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        // Feeds a content URI to the activity as the picked image; handling it queues the crop
        // request read next.
        shadowOf(a).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/external/images/media/7")));
        Intent crop = shadowOf(a).getNextStartedActivityForResult().intent;
        assertEquals("com.android.camera.action.CROP", crop.getAction());
        assertEquals(300, crop.getIntExtra("outputX", 0));
        // the cropper writes its square into temp_crop.jpg
        Bitmap square = Bitmap.createBitmap(300, 300, Bitmap.Config.ARGB_8888);
        // The file must exist before the crop result is delivered below, because the shown picture
        // is decoded from it.
        try (OutputStream out = new FileOutputStream(new File(Environment.getExternalStorageDirectory(), "temp_crop.jpg"))) {
            square.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        // The crop result carries no data intent; the activity works from the file written above.
        shadowOf(a).receiveResult(crop, Activity.RESULT_OK, null);
        // The upload and profile update happen off the main thread; the logo stays empty until the
        // server has the new address.
        await(() -> !profile().getLogo().isEmpty());
        assertTrue(profile().getLogo().startsWith(Api.APP_DOMAIN + "files/"));
        ImageView logo = a.findViewById(R.id.image_user_logo);
        // the picture shown is decoded from the crop file
        await(() -> logo.getDrawable() instanceof BitmapDrawable
                && shadowOf(((BitmapDrawable) logo.getDrawable()).getBitmap()).getDescription().contains("temp_crop.jpg"));
    }

    @Test
    public void clearsTheCache() throws Exception {
        // 300 × 1024 = 307200 bytes, which the page reports as "300KB".
        try (OutputStream out = new FileOutputStream(new File(App.getInstance().getCacheDir(), "junk.bin"))) {
            out.write(new byte[300 * 1024]);
        }
        View v = open().getWindow().getDecorView();
        assertEquals("300KB", text(v, R.id.text_cache));
        click(v, R.id.clear_cache);
        click(popup(), R.id.text_success);
        // Clearing happens within the click, so the new size and the deleted file are checked
        // without waiting.
        assertEquals("0K", text(v, R.id.text_cache));
        assertFalse(new File(App.getInstance().getCacheDir(), "junk.bin").exists());
    }

    @Test
    public void logsOut() {
        InformationV2Activity a = open();
        click(a.getWindow().getDecorView(), R.id.logout);
        click(popup(), R.id.text_success);
        assertNull(App.getInstance().getLoginUser());
        // Logging out both clears the user and finishes the page before LoginActivity is queued.
        assertTrue(a.isFinishing());
        assertEquals(LoginActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aboutPageWithItsTabsAndCustomerServiceDials() {
        InformationV2Activity a = open();
        // The customer-service row only queues a dial intent with the number as a tel: URI; no
        // call is placed.
        click(a.getWindow().getDecorView(), R.id.kefu);
        Intent dial = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:4000000000", dial.getDataString());

        click(a.getWindow().getDecorView(), R.id.about);
        Intent about = shadowOf(a).getNextStartedActivity();
        // The about screen receives the user's number under the "oldPhone" key.
        assertEquals(phone, about.getStringExtra("oldPhone"));
        WebInfoActivity w = Robolectric.buildActivity(WebInfoActivity.class, about).setup().get();
        View v = w.getWindow().getDecorView();
        ShadowWebView web = shadowOf((WebView) w.findViewById(R.id.web_view));
        // rg_left holds the about and privacy tabs; each tab switches the title and reloads the
        // web view.
        assertEquals(View.VISIBLE, v.findViewById(R.id.rg_left).getVisibility());
        assertEquals("关于示例应用", text(v, R.id.tv_web_title));
        assertEquals("https://www.company.example/page/1", web.getLastLoadedUrl());
        // The page request carries the stored token as "App <token>" in the Authorization header.
        assertEquals("App " + sp.getAuth_token(), web.getLastAdditionalHttpHeaders().get("Authorization"));
        click(v, R.id.rb_yinsi);
        assertEquals("用户隐私政策", text(v, R.id.tv_web_title));
        assertEquals(Api.PRIVACY_URL, web.getLastLoadedUrl());
        click(v, R.id.rb_about);
        assertEquals("https://www.company.example/page/1", web.getLastLoadedUrl());
    }

    @Test
    public void payPageOrdersAnswerUnpaid() {
        InformationV2Activity a = open();
        click(a.getWindow().getDecorView(), R.id.pay_vip);
        Intent pay = shadowOf(a).getNextStartedActivity();
        assertEquals(Api.PAY_URL, pay.getStringExtra("url"));
        WebPlayActivity w = Robolectric.buildActivity(WebPlayActivity.class, pay).setup().get();
        ShadowWebView web = shadowOf((WebView) w.findViewById(R.id.web_view));
        // The pay page URL ends with the token, the user id and the URL-encoded PAY_URL as query
        // parameters, in that order.
        assertTrue(web.getLastLoadedUrl().endsWith("?token=" + sp.getAuth_token() + "&userId=" + sp.getUserId()
                + "&url=" + Uri.encode(Api.PAY_URL)));
        assertEquals("App " + sp.getAuth_token(), web.getLastAdditionalHttpHeaders().get("Authorization"));
        // links stay on the account and pay pages' hosts, the only ones that may call the pay bridge
        assertFalse(web.getWebViewClient().shouldOverrideUrlLoading(w.findViewById(R.id.web_view), Api.PAY_URL + "?order=1"));
        assertTrue(web.getWebViewClient().shouldOverrideUrlLoading(w.findViewById(R.id.web_view), "https://elsewhere.example/pay"));

        // Calls the bridge method directly with the JSON a page would pass; the first payType
        // evaluates no script back into the page.
        w.startPay("{\"payType\":\"Weixin\",\"onResult\":\"onPayResult\",\"onError\":\"onPayError\","
                + "\"payParams\":{\"appid\":\"\",\"partnerid\":\"\",\"prepayid\":\"wx1\",\"noncestr\":\"n\",\"timestamp\":\"1\",\"packageValue\":\"Sign=WXPay\",\"sign\":\"s\"}}");
        assertNull("no WeChat client answers", web.getLastEvaluatedJavascript());
        w.startPay("{\"payType\":\"Alipay\",\"onResult\":\"onPayResult\",\"onError\":\"onPayError\","
                + "\"payParams\":{\"orderInfo\":\"out_trade_no=1&total_amount=30&subject=VIP\"}}");
        // The second payType answers asynchronously through the onError callback named in the
        // JSON, hence the wait.
        await(() -> web.getLastEvaluatedJavascript() != null);
        assertTrue(web.getLastEvaluatedJavascript().startsWith("javascript:onPayError("));
    }

    @Test
    public void completingTheProfileChecksTheNameAndPicksAPicture() {
        // the album needs no camera
        shadowOf(App.getInstance()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // The start intent carries an empty logo and a one-character name, which the screen shows
        // but refuses to save.
        Intent start = new Intent(App.getInstance(), CompleteV2Activity.class).putExtra("logo", "").putExtra("name", "李");
        CompleteV2Activity a = Robolectric.buildActivity(CompleteV2Activity.class, start).setup().get();
        View v = a.getWindow().getDecorView();
        assertEquals("李", text(v, R.id.edit_name));
        click(v, R.id.zhuxiao);
        // One character gets a toast and no request; the three-character name below is saved.
        assertEquals("请输入真实的名字哦~", toast());
        type(v, R.id.edit_name, "李小龙");
        click(v, R.id.zhuxiao);
        await(() -> "李小龙".equals(profile().getReal_name()));

        click(v, R.id.image_user_logo);
        // iv_xiangce in the picture popup leads to an ACTION_PICK request.
        click(popup(), R.id.iv_xiangce);
        assertEquals(Intent.ACTION_PICK, shadowOf(a).getNextStartedActivityForResult().intent.getAction());
    }
}
