// The app's start on its host here (Robolectric stands in for the phone): starts the stand-in servers, points
// the settings at them and runs the app from its launcher, printing what a user would see at each step.
// Run: mvn -q test -Dtest=AppStart   (optionally -Drelease=1.6.0 to publish a newer release first)
package stubs.host;

import android.app.Dialog;
import android.widget.TextView;

import com.beldano.umgrit.R;
import com.beldano.umgrit.activitys.MainActivity;
import com.beldano.umgrit.ui.view.ScrollWebView;
import com.elvaza.im.app.ElvaZa;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AppStart {

    @Test
    public void start() {
        StandIns servers = StandIns.get();
        servers.pointApp();
        say("stand-in servers at " + servers.base());
        String release = System.getProperty("release");
        if (release != null) {
            servers.publishRelease(release, "2026-12-13", "a newer release", servers.base() + "/download/app.apk");
            say("backend publishes version " + release);
        }

        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        say("MainActivity started");
        Dialog privacy = ShadowDialog.getLatestDialog();
        if (privacy != null && privacy.isShowing()) {
            say("dialog: " + text(privacy, R.id.tv_title) + " [" + text(privacy, R.id.tv_cancle) + "] [" + text(privacy, R.id.tv_agree) + "]");
            privacy.findViewById(R.id.tv_agree).performClick();
            say("tapped " + text(privacy, R.id.tv_agree));
        }

        ScrollWebView home = main.findViewById(R.id.home_webView);
        StandIns.await(() -> shadowOf(home).getLastLoadedUrl() != null && ElvaZa.getIsServerOpen(), 10000);
        say("home WebView loaded " + shadowOf(home).getLastLoadedUrl());
        say("IM server open: " + ElvaZa.getIsServerOpen());

        Dialog latest = ShadowDialog.getLatestDialog();
        StandIns.await(() -> ShadowDialog.getLatestDialog() != latest, 3000);
        Dialog update = ShadowDialog.getLatestDialog();
        if (update != null && update != privacy && update.isShowing()) {
            say("dialog: " + text(update, R.id.tv_title) + " / " + text(update, R.id.tv_content).replace('\n', ' ')
                    + " [" + text(update, R.id.tv_agree) + "] [" + text(update, R.id.tv_cancle) + "]");
        } else {
            say("no update offered");
        }
    }

    private static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    private static void say(String line) {
        System.out.println("[start] " + line);
    }
}
