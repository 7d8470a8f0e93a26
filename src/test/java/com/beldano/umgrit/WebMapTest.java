/*
 * Checks WebMapActivity as opened by web events. The event goes to WebInter, the main looper runs,
 * and the activity MainActivity started for a result is built from its Intent. The getMap kinds
 * feed a GPS fix, confirm, hand the activity's result back to MainActivity and decode the
 * javascript callback into JSON. getThisMap must centre the map and its first overlay on the given
 * point, while Geo fixes the geocoded address.
 */
package com.beldano.umgrit;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.location.*;
import android.os.Looper;
import android.view.View;
import com.baidu.mapapi.map.*;
import com.beldano.umgrit.activitys.*;
import com.beldano.umgrit.web.WebInterfaceHelper;
import java.util.*;
import java.util.regex.*;
import org.json.JSONObject;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.annotation.*;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = WebMapTest.Geo.class)
public class WebMapTest {
    /**
     * Shadow that reports a geocoder as present and answers every lookup with one Beijing address,
     * whatever the coordinates or count.
     */
    @Implements(Geocoder.class)
    public static class Geo {
        @Implementation protected static boolean isPresent() { return true; }
        @Implementation protected List<Address> getFromLocation(double la, double lo, int n) {
            Address a = new Address(Locale.CHINA);
            a.setLocality("北京市"); a.setSubLocality("东城区"); a.setThoroughfare("长安街"); a.setFeatureName("天安门");
            return List.of(a);
        }
    }

    MainActivity main;
    Intent req;

    @Before public void start() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        main = TestApp.startMain();
    }

    WebMapActivity open(String json) {
        new WebInterfaceHelper.WebInter().event(json);
        shadowOf(Looper.getMainLooper()).idle();
        // Kept so send can answer this request with the map's result; throws if nothing was
        // started for a result.
        req = shadowOf(main).getNextStartedActivityForResult().intent;
        return Robolectric.buildActivity(WebMapActivity.class, req).setup().get();
    }

    void send(String type, String fn) throws Exception {
        WebMapActivity map = open("{type:" + type + "}");
        Location l = new Location("gps");
        l.setLatitude(39.9); l.setLongitude(116.4); l.setAccuracy(8);
        // A fix at 39.9, 116.4 with 8 m accuracy; the expected coordinate string puts longitude
        // first.
        shadowOf(map.getSystemService(LocationManager.class)).simulateLocation(l);
        shadowOf(Looper.getMainLooper()).idle();
        map.findViewById(R.id.tv_title_right).performClick();
        shadowOf(main).receiveResult(req, shadowOf(map).getResultCode(), shadowOf(map).getResultIntent());
        Matcher m = Pattern.compile("javascript:" + fn + "\\('(.*)'\\)").matcher(shadowOf(WebInterfaceHelper.mWebView).getLastLoadedUrl());
        assertTrue(m.matches());
        // Undoes backslash-u escapes before parsing. quoteReplacement keeps a decoded backslash or
        // dollar sign from being read as a group reference.
        JSONObject o = new JSONObject(Pattern.compile("\\\\u(....)").matcher(m.group(1))
                .replaceAll(r -> Matcher.quoteReplacement("" + (char) Integer.parseInt(r.group(1), 16))));
        assertEquals("116.4,39.9", o.getString("coordinate"));
        // The Geo address parts joined without separators: locality, sub-locality, thoroughfare,
        // feature.
        assertEquals("北京市东城区长安街天安门", o.getString("placeInfo"));
        assertEquals("android", o.getString("platform"));
    }

    void centred(String platform, String at, double lat, double lng) {
        WebMapActivity map = open("{type:getThisMap,platform:" + platform + ",content:'" + at + "'}");
        BaiduMap b = ((MapView) map.findViewById(R.id.bmapView)).getMap();
        assertEquals(lat, b.getMapStatus().target.latitude, 1e-6);
        assertEquals(lng, b.getMapStatus().target.longitude, 1e-6);
        assertEquals(lat, b.getOverlays().get(0).getPosition().latitude, 1e-6);
        // The confirm button must be hidden when only a place is shown.
        assertEquals(View.INVISIBLE, map.findViewById(R.id.tv_title_right).getVisibility());
    }

    @Test public void getMapSendsPlace() throws Exception { send("getMap", "reservePlace"); }

    @Test public void getGroupMapSendsGroupPlace() throws Exception { send("getGroupMap", "reserveGroupPlace"); }

    @Test public void thisMapAndroid() { centred("android", "116.404,39.915", 39.915, 116.404); }

    /**
     * For ios the same text must land at 39.92133699, 116.41036949. That is about 0.0063 degrees
     * north and east of the android case, which takes the values as given.
     */
    @Test public void thisMapIosConverted() { centred("ios", "116.404,39.915", 39.92133699, 116.41036949); }

    @Test public void backCloses() {
        WebMapActivity map = open("{type:getMap}");
        map.findViewById(R.id.tv_title_back).performClick();
        assertTrue(map.isFinishing());
    }
}
