/*
 * Runs the ID-card flow started from the web page against the StandIns server. The page asks for
 * certification and a picture is handed to the step-one screen. Recognition fills the card fields,
 * and the success screen binds the card number to the stored umid. setUp grants camera and storage
 * permissions and waits for an access token before each test. pick() and next() split the flow so
 * tests can stop after recognition or go on to the bind. The card data the recognizer should find
 * is text written into the picture file.
 */
package com.beldano.umgrit;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.TextView;

import com.beldano.umgrit.activitys.MainActivity;
import com.beldano.umgrit.activitys.face.IdentityStepOneActivity;
import com.beldano.umgrit.activitys.face.IdentitySuccessActivity;
import com.beldano.umgrit.config.TokenConfig;
import com.beldano.umgrit.utils.WebPrefUtils;
import com.beldano.umgrit.web.WebInterfaceHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.file.Files;

import stubs.host.StandIns;

@RunWith(RobolectricTestRunner.class)
public class IdentityTest {
    MainActivity main;

    @Before
    public void setUp() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        main = TestApp.startMain();
        // Setup fails if no access token has been set within ten seconds of starting MainActivity.
        assertTrue(StandIns.await(() -> !TokenConfig.accessToken.isEmpty(), 10000));
    }

    static void page(String json) {
        new WebInterfaceHelper.WebInter().event(json);
        // The condition never holds, so this call serves only as a pause of up to 100 ms for the
        // event's work to run.
        StandIns.await(() -> false, 100);
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** The page's certification, then the chooser answers with a picture whose bytes carry the text (none: no file). */
    IdentityStepOneActivity pick(String card) throws Exception {
        page("{\"type\":\"certification\",\"avatar\":\"\"}");
        Intent i;
        // Skips any other activities MainActivity started until the intent for the step-one screen
        // turns up.
        do i = shadowOf(main).getNextStartedActivity();
        while (!i.getComponent().getClassName().equals(IdentityStepOneActivity.class.getName()));
        IdentityStepOneActivity step = Robolectric.buildActivity(IdentityStepOneActivity.class, i).setup().get();
        step.findViewById(R.id.tv_select_local_pic).performClick();
        byte[] t = card.getBytes("UTF-8");
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        // Builds a minimal JPEG: start marker, then a comment segment whose two-byte length counts
        // itself plus the text, the text, and the end marker. Only the low length byte is set, so
        // the text must be at most 253 bytes. The first test's card text is 37 UTF-8 bytes, giving
        // 39.
        jpeg.write(new byte[]{-1, -40, -1, -2, 0, (byte) (t.length + 2)});
        jpeg.write(t);
        jpeg.write(new byte[]{-1, -39});
        File f = File.createTempFile("card", ".jpg");
        // Empty text means the chosen file does not exist, so the returned URI names a missing
        // file.
        if (card.isEmpty()) f.delete();
        else Files.write(f.toPath(), jpeg.toByteArray());
        // Answers the chooser that the step screen launched with RESULT_OK and the file's URI, as
        // a gallery pick would.
        shadowOf(step).receiveResult(shadowOf(step).getNextStartedActivityForResult().intent,
                Activity.RESULT_OK, new Intent().setData(Uri.fromFile(f)));
        return step;
    }

    /** Waits for 下一步 and presses it: IdentitySuccessActivity starts and waits for the bind. */
    ActivityController<IdentitySuccessActivity> next(IdentityStepOneActivity step) {
        assertTrue(StandIns.await(() -> text(step, R.id.btn_step_one).equals("下一步"), 10000));
        step.findViewById(R.id.btn_step_one).performClick();
        // Pressing 下一步 must finish the step screen and start IdentitySuccessActivity, which is
        // built here from that started intent.
        assertTrue(step.isFinishing());
        ActivityController<IdentitySuccessActivity> c = Robolectric.buildActivity(IdentitySuccessActivity.class,
                shadowOf(step).getNextStartedActivity()).setup();
        // Waits for the success screen to show any text at all; callers assert what it says.
        StandIns.await(() -> text(c.get(), R.id.tv_identity_success).length() > 0, 10000);
        return c;
    }

    @Test
    public void pickedCardRegistersFaceAndBindsUmid() throws Exception {
        StandIns.get().addUser("13900000061", "pw", "100061", "TOKEN_100061");
        WebPrefUtils.setString("umid", "100061");
        WebPrefUtils.setString("token", "TOKEN_100061");
        IdentityStepOneActivity step = pick("name=张三;number=110101199003071234");
        PrintStream out = System.out;
        ByteArrayOutputStream log = new ByteArrayOutputStream();
        // Captures everything printed while next() runs, and restores stdout in finally even if
        // next() fails. The check below can then prove the card number never reached the console.
        System.setOut(new PrintStream(log, true));
        ActivityController<IdentitySuccessActivity> c;
        try {
            c = next(step);
        } finally {
            System.setOut(out);
        }
        assertFalse(log.toString().contains("110101199003071234"));
        assertEquals("张三", text(step, R.id.tv_idcard_name));
        assertEquals("110101199003071234", text(c.get(), R.id.tv_identity_suc_number));
        assertEquals(c.get().getString(R.string.identity_finished), text(c.get(), R.id.tv_identity_success));
        // The server state must hold a face user keyed umgrit/<number> and map the umid to that
        // number. Spaces are dropped so JSON formatting does not affect the match.
        String state = StandIns.get().state();
        assertTrue(state.contains("umgrit/110101199003071234"));
        assertTrue(state.replace(" ", "").contains("\"100061\":\"110101199003071234\""));
        // Destroying the success screen makes the shared web view load javascript:init().
        c.destroy();
        assertEquals("javascript:init()", shadowOf(WebInterfaceHelper.mWebView).getLastLoadedUrl());
    }

    @Test
    public void unreadPictureAsksAgain() throws Exception {
        // Text without name= and number= fields is not recognized. A failure toast appears, and
        // the button keeps 拍摄 so the user can try again.
        IdentityStepOneActivity step = pick("no card here");
        assertTrue(StandIns.await(() -> "身份证识别失败".equals(ShadowToast.getTextOfLatestToast()), 10000));
        assertEquals("拍摄", text(step, R.id.btn_step_one));
    }

    @Test
    public void missingPictureOrCameraFailsAndHidesOverlay() throws Exception {
        IdentityStepOneActivity step = pick("");
        assertTrue(StandIns.await(() -> "身份证识别失败".equals(ShadowToast.getTextOfLatestToast()), 10000));
        View overlay = step.findViewById(R.id.rl_progress);
        assertEquals(View.GONE, overlay.getVisibility());
        // The toast is cleared so the second wait sees only a toast from pressing the button
        // again. That press must fail the same way and leave the overlay hidden.
        ShadowToast.reset();
        step.findViewById(R.id.btn_step_one).performClick();
        assertTrue(StandIns.await(() -> "身份证识别失败".equals(ShadowToast.getTextOfLatestToast()), 10000));
        assertEquals(View.GONE, overlay.getVisibility());
    }

    @Test
    public void unknownUmidFailsBind() throws Exception {
        // No StandIns user has this umid, so the bind fails. The screen shows the failure text
        // followed by the not-found reason.
        WebPrefUtils.setString("umid", "999061");
        IdentitySuccessActivity a = next(pick("name=李四;number=110101199001011115")).get();
        assertEquals(a.getString(R.string.identity_failed) + a.getString(R.string.umid_not_found),
                text(a, R.id.tv_identity_success));
    }

    @Test
    public void unbindRemovesFaceUser() throws Exception {
        IdentityStepOneActivity step = pick("name=王五;number=110101199002021116");
        assertTrue(StandIns.await(() -> text(step, R.id.btn_step_one).equals("下一步"), 10000));
        assertTrue(StandIns.get().state().contains("umgrit/110101199002021116"));
        // The page unbinds by card number alone, and this must remove the face user that
        // recognition created.
        page("{\"type\":\"unbindIDcard\",\"idCard\":\"110101199002021116\"}");
        assertTrue(StandIns.await(() -> !StandIns.get().state().contains("umgrit/110101199002021116"), 10000));
    }
}
