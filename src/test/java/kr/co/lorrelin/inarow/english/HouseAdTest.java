/*
 * Tests the house ads on the lite main screen and the ad library behind them. It covers ads
 * showing, clicks and requests reported to the server, "not today" closing, ads without an X
 * button, retry after a network alert, rotation, the full version and the archive of ad lists.
 * Views are found by walking the shown view tree. The ad image is recognised by its shape, a plain
 * ImageView holding a bitmap with a click listener, rather than by id. The request names the
 * server records in server.requests show what the app sent, and ads() rewrites the server's ad
 * list before a screen opens.
 */
package kr.co.lorrelin.inarow.english;

import static kr.co.lorrelin.inarow.english.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalbetro.jminfolib.JMInfoDownUtil;
import com.zalbetro.jminfolib.JMInfoRequest;
import com.zalbetro.jminfolib.JMInfoUtils;
import com.zalbetro.jminfolib.archive.JMInfoADArchive;
import com.zalbetro.jminfolib.beans.BeanJMInfoList;
import com.zalbetro.util.JMInfoADViewContainer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Proxy;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.Predicate;

import kr.co.lorrelin.inarow.english.data.Config;

@RunWith(RobolectricTestRunner.class)
public class HouseAdTest extends AppTestSupport {
    /**
     * Depth-first search in child order that returns the first shown view that matches. A view
     * that is not shown is skipped together with its whole subtree, since none of its children can
     * be shown either.
     */
    private static View find(View view, Predicate<View> match) {
        if (!view.isShown()) {
            return null;
        }
        if (match.test(view)) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), match);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static View adImage(Activity activity) {
        // getClass() == ImageView.class leaves out ImageView subclasses; the bitmap drawable and
        // the click listener single out the loaded, clickable ad image.
        return find(activity.getWindow().getDecorView(),
                v -> v.getClass() == ImageView.class && ((ImageView) v).getDrawable() instanceof BitmapDrawable && v.hasOnClickListeners());
    }

    /** Whether an ad shows within two seconds. */
    private static boolean shows(Activity activity) throws InterruptedException {
        // Twenty rounds with a 100 ms sleep each, so the answer is false after about two seconds
        // without an ad. Each round calls waitFor with a condition that already holds before it
        // looks.
        for (int i = 0; i < 20; i++) {
            waitFor(() -> true);
            if (adImage(activity) != null) {
                return true;
            }
            Thread.sleep(100);
        }
        return false;
    }

    private static View text(Activity activity, String text) {
        return find(activity.getWindow().getDecorView(), v -> v instanceof TextView && ((TextView) v).getText().toString().equals(text));
    }

    private static View clickableWithText(Activity activity, String text) {
        View view = text(activity, text);
        // Climbs from the text view to the nearest ancestor that has a click listener. The text
        // must be shown, and some ancestor must be clickable.
        while (!view.hasOnClickListeners()) {
            view = (View) view.getParent();
        }
        return view;
    }

    @Test
    public void liteMainScreenShowsTheAdAndNotTodayKeepsItAway() throws Exception {
        IntroActivity intro = AppTestSupport.startApp(true);
        intro.findViewById(R.id.intro_start).performClick();
        org.robolectric.android.controller.ActivityController<MainActivity> controller = MainScreenTest.nextController(intro, MainActivity.class);
        final MainActivity main = controller.get();
        waitFor(() -> adImage(main) != null);
        // An ad appearing does not prove that the request event reached the server, so that event
        // is waited for separately.
        waitFor(() -> server.requests.contains("jinfo_request"));

        adImage(main).performClick();
        waitFor(() -> server.requests.contains("jinfo_click"));

        // Each ad of the sequence closed with "not today" ticked.
        int closed = 0;
        // Loops until no ad appears within two seconds, closing whichever ad of the sequence is
        // showing.
        while (shows(main)) {
            View notTodayText = text(main, "오늘 그만 보기");
            // Ticks the "not today" option, which is the first Button inside the parent of the
            // "not today" text.
            find((View) notTodayText.getParent(), v -> v instanceof android.widget.Button).performClick();
            clickableWithText(main, "X").performClick();
            // Waits for the image to go before the next round, so the same ad is not counted
            // twice.
            waitFor(() -> adImage(main) == null);
            closed++;
        }
        assertTrue(closed > 0);

        controller.pause().stop().destroy();
        final MainActivity again = Robolectric.buildActivity(MainActivity.class).setup().get();
        // lastIndexOf > indexOf holds only once a new-day request is recorded after the click,
        // which is the new screen's own fetch, so the check below runs on fresh ad data.
        waitFor(() -> server.requests.lastIndexOf("jinfo_info_new_day") > server.requests.indexOf("jinfo_click"));
        assertFalse(shows(again));
    }

    /** The stand-in's ad list, with each "from", "to" pair of patterns replaced. */
    private static String ads(String... replacements) throws IOException {
        String list = new String(Files.readAllBytes(new File(System.getProperty("stubs.dir"), "ads.json").toPath()), StandardCharsets.UTF_8);
        // Arguments are taken in pairs, a regular expression and then its replacement, applied to
        // the whole file in order. For example, the pair in adsWithNoRandomWeightStillShow turns
        // every "INFO_RANDOMNUM": followed by digits into a weight of 0.
        for (int i = 0; i < replacements.length; i += 2) {
            list = list.replaceAll(replacements[i], replacements[i + 1]);
        }
        return list;
    }

    @Test
    public void adsTheServerGivesNoXButtonCloseThemselvesAndEachKeepsNotToday() throws Exception {
        // Every ad's X-button field is changed from "null" to "false".
        server.adList = ads("\"INFO_XBUTTON\": \"null\"", "\"INFO_XBUTTON\": \"false\"");
        final MainActivity main = MainScreenTest.openMain();
        for (int i = 0; i < 2; i++) {
            waitFor(() -> adImage(main) != null);
            final View ad = adImage(main);
            assertNull(text(main, "X"));
            assertNotNull(text(main, "오늘 그만 보기"));
            // The same image view staying means the ad has neither closed itself nor changed; each
            // of the two rounds waits until it does.
            waitFor(() -> adImage(main) != ad);
        }
    }

    @Test
    public void adsWithNoRandomWeightStillShow() throws Exception {
        server.adList = ads("\"INFO_RANDOMNUM\": \\d+", "\"INFO_RANDOMNUM\": 0");
        final MainActivity main = MainScreenTest.openMain();
        waitFor(() -> adImage(main) != null);
    }

    @Test
    public void anImageErrorWithNoBodyLetsTheNextImageDownload() throws Exception {
        MainActivity main = MainScreenTest.openMain();
        // Synchronized because the listener can be called on the download thread while the test
        // thread reads the list.
        final List<String> results = Collections.synchronizedList(new ArrayList<String>());
        final JMInfoDownUtil download = new JMInfoDownUtil(main);
        download.setJMInfoUtils(new JMInfoUtils(main));
        download.setDownloadImageListener(new JMInfoDownUtil.DownloadImageListener() {
            public void downloadReady() {
            }

            public void downloadError(String errorMsg) {
                results.add(errorMsg);
            }

            public void downloadComplete(String fileName) {
                results.add(fileName);
            }
        });
        // The server answers this address with 404, and the listener's error text carries that
        // status code.
        download.downloadImage("https://api.infoservice.example/images/missing.png");
        waitFor(() -> results.contains("errorcode = 404"));
        // a call made while the failed download still runs is dropped, so it is made again
        waitFor(() -> {
            download.downloadImage("https://api.infoservice.example/images/ad3.png");
            return results.contains("ad3.png");
        });
    }

    @Test
    public void twoRequestsInARowEachSendTheirOwnEvent() throws Exception {
        JMInfoRequest request = new JMInfoRequest(RuntimeEnvironment.getApplication());
        // each request's thread starts sending only once both requests are made
        final CountDownLatch bothMade = new CountDownLatch(1);
        // The proxy implements every listener method as a no-op that returns null; only
        // networkStart blocks, for up to five seconds, on the latch.
        request.setJmInfoListener((JMInfoRequest.JMInfoListener) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[]{JMInfoRequest.JMInfoListener.class}, (proxy, method, args) -> {
                    if (method.getName().equals("networkStart")) {
                        bothMade.await(5, TimeUnit.SECONDS);
                    }
                    return null;
                }));
        request.reqInfo(101);
        request.clickInfo(102);
        // Released only after both calls have returned, so the two request threads run at the same
        // time and each must still send its own event.
        bothMade.countDown();
        waitFor(() -> server.requests.contains("jinfo_request") && server.requests.contains("jinfo_click"));
    }

    @Test
    public void theNetworkAlertsRetryFetchesTheAdListAgain() throws Exception {
        ConnectivityManager cm = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class);
        // Kept so the mobile network can be restored after it is removed to simulate no
        // connection.
        NetworkInfo mobile = cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
        IntroActivity intro = AppTestSupport.startApp(true);
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, null);
        intro.findViewById(R.id.intro_start).performClick();
        final MainActivity main = MainScreenTest.next(intro, MainActivity.class);
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && "네트워크 연결이 원활하지 않습니다.".equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage())));
        // No ad list is fetched while the network is down.
        assertFalse(server.requests.contains("jinfo_info_new_day"));

        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, mobile);
        // The positive button is the retry; with the network back, it fetches the list and an ad
        // shows.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> adImage(main) != null);
        assertTrue(server.requests.contains("jinfo_info_new_day"));
    }

    @Test
    public void aRotationKeepsTheScreenAndResizesTheAd() throws Exception {
        IntroActivity intro = AppTestSupport.startApp(true);
        intro.findViewById(R.id.intro_start).performClick();
        ActivityController<MainActivity> controller = MainScreenTest.nextController(intro, MainActivity.class);
        final MainActivity main = controller.get();
        waitFor(() -> adImage(main) != null);
        // The ad image's parent box carries the width that is resized on rotation.
        View box = (View) adImage(main).getParent();
        int portrait = box.getLayoutParams().width;

        RuntimeEnvironment.setQualifiers("+land");
        controller.configurationChange();
        // Same instance, so the configuration change is handled without recreating the activity.
        assertTrue(controller.get() == main);
        assertTrue(box.getLayoutParams().width < portrait);
        RuntimeEnvironment.setQualifiers("+port");
        controller.configurationChange();
        assertEquals(portrait, box.getLayoutParams().width);
        // The two rotations cause no second fetch of the ad list.
        assertEquals(1, Collections.frequency(server.requests, "jinfo_info_new_day"));
    }

    @Test
    public void fullVersionMakesNoAdView() throws Exception {
        IntroActivity intro = AppTestSupport.startApp(true);
        // Set before the main screen starts, so that screen registers no ad view and fetches no
        // ads.
        Config.setVersion(intro, Config.Version.FULL);
        intro.findViewById(R.id.intro_start).performClick();
        MainActivity main = MainScreenTest.next(intro, MainActivity.class);
        assertFalse(JMInfoADViewContainer.getInstance().containsAdView(main));
        assertFalse(server.requests.contains("jinfo_info_new_day"));
    }

    @Test
    public void anErrorAnswerShowsNoAd() throws Exception {
        // The server answers the ad request with this error code instead of a list.
        server.adErrorCode = "9999";
        final MainActivity main = MainScreenTest.openMain();
        waitFor(() -> server.requests.contains("jinfo_info_new_day"));
        assertFalse(shows(main));
        // The ad view is still registered for the screen even though nothing shows in it.
        assertTrue(JMInfoADViewContainer.getInstance().containsAdView(main));
    }

    @Test
    public void archiveKeepsSectionListsAndSortsByPriority() {
        JMInfoADArchive archive = JMInfoADArchive.getInstance(RuntimeEnvironment.getApplication());
        archive.clearHashMap();
        // After clearHashMap, asking for section "7" still returns a list rather than null, so ads
        // can be added to it straight away.
        ArrayList<BeanJMInfoList> section = archive.getADInfo_section("7");
        assertNotNull(section);
        section.add(ad(2));
        section.add(ad(1));
        archive.getADInfo_section("8").add(ad(3));
        // The size counts ads over all sections: two in section 7 plus one in section 8.
        assertEquals(3, archive.getADInfoSize());

        // With true, section 7's order becomes priority 1 then priority 2, the reverse of the
        // order they were added in.
        archive.sort_prio(true);
        assertEquals(1, archive.getADInfo_section("7").get(0).getInfo_prioindex());

        archive.clearADListArchive();
        assertEquals(0, archive.getADInfoSize());
        // Clearing empties each section's list but keeps the list object, so a reference a caller
        // holds stays valid.
        assertTrue(archive.getADInfo_section("7") == section);
    }

    private static BeanJMInfoList ad(int priority) {
        // The priority fills several argument slots; the other arguments are fixed values.
        return new BeanJMInfoList(priority, "", "", 1, 0, "", "", priority, "", "true", priority, 1, priority, 10, 1, "", priority, 1, "null");
    }
}
