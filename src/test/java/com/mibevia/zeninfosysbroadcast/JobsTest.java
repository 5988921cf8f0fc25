/*
 * Robolectric tests that drive the app's screens against a local HTTPS server on port 443 serving
 * files from the folder named by the backend.data property. Before each test, resetBackend
 * restores broadcasts.json and banners.json, deletes devices.txt and waits for the port. Requests
 * run off the main thread, so tests poll with await, which also idles the main looper so results
 * and toasts get delivered. openBroadcasts sets the broadcasts, list and flipper fields that the
 * row and tapBanner helpers use.
 */
package com.mibevia.zeninfosysbroadcast;

import static android.Manifest.permission.READ_PHONE_STATE;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.google.firebase.iid.FirebaseInstanceId;
import com.mibevia.zeninfosysbroadcast.util.CustomHttpClient;
import com.mibevia.zeninfosysbroadcast.util.SPUser;

import java.io.IOException;
import java.net.Socket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class JobsTest {

    /**
     * If backend.data is unset, Paths.get receives null and throws, so the class fails to
     * initialise.
     */
    private static final Path DATA = Paths.get(System.getProperty("backend.data"));
    /**
     * LoginActivity reads this id from the shadow TelephonyManager and must send it in the login
     * form.
     */
    private static final String DEVICE_ID = "356938035643809";
    private static final String[] PHONE_STATE = {READ_PHONE_STATE};

    private final Context application = RuntimeEnvironment.getApplication();

    @Before
    public void resetBackend() throws Exception {
        // Tests overwrite these files, so each test starts from the same copies.
        for (String file : new String[] {"broadcasts.json", "banners.json"}) {
            Files.copy(Paths.get("stubs/backend/data", file), DATA.resolve(file), StandardCopyOption.REPLACE_EXISTING);
        }
        // Each registration appends a line to devices.txt, so deleting it keeps the login test's
        // exact-content check valid.
        Files.deleteIfExists(DATA.resolve("devices.txt"));
        // A plain socket connect only proves the server is listening; no TLS handshake is made.
        await(() -> {
            try (Socket socket = new Socket("localhost", 443)) {
                return true;
            } catch (IOException e) {
                return false;
            }
        });
    }

    private static void await(BooleanSupplier done) throws InterruptedException {
        // Polls at most 200 times, 50 ms apart, which is about 10 seconds; each poll idles the
        // main looper so posted work such as onPostExecute runs.
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // A condition that is still false after the last poll fails the test here.
        assertTrue(done.getAsBoolean());
    }

    private String screenAfterSplash() {
        ActivityController<SplashActivity> controller = Robolectric.buildActivity(SplashActivity.class).setup();
        SplashActivity splash = controller.get();
        // Idling 2 s, pausing and resuming, then idling 3 s more checks that an interrupted splash
        // still finishes; the null check below rules out a second started screen.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        controller.pause().resume();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertTrue(splash.isFinishing());
        String screen = shadowOf(splash).getNextStartedActivity().getComponent().getClassName();
        assertNull(shadowOf(splash).getNextStartedActivity());
        return screen;
    }

    @Test
    public void launchOpensLoginWhenNoMemberIsSavedElseTheBroadcasts() {
        assertEquals(LoginActivity.class.getName(), screenAfterSplash());
        // its_number is the key that login saves after success (see the login test), so setting it
        // here imitates a logged-in member.
        SPUser.setString(application, "its_number", "member@example.com");
        assertEquals(BroadcastActivity.class.getName(), screenAfterSplash());
    }

    private void grantPhoneState() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(PHONE_STATE);
        // Fixes the value that TelephonyManager.getDeviceId returns, which LoginActivity stores
        // under device_id once the permission is granted.
        shadowOf((TelephonyManager) application.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId(DEVICE_ID);
    }

    @Test
    public void loginScreenShowsTheFooterAndAsksForThePhoneStateUntilGrantedOrDeniedForGood() {
        ShadowPackageManager packageManager = shadowOf(application.getPackageManager());
        // With the rationale wanted, the login screen first shows an explanation dialog whose
        // positive button requests the permission.
        packageManager.setShouldShowRequestPermissionRationale(READ_PHONE_STATE, true);
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // The footer contains the current year, so the expected text is built at run time.
        assertEquals("Copyrights " + Calendar.getInstance().get(Calendar.YEAR) + ". Acme Info & PartnerDirectory Powered by www.devstudio.example",
                ((TextView) login.findViewById(R.id.tv_footer)).getText().toString());
        AlertDialog rationale = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Please allow this permission to continue.", shadowOf(rationale).getMessage());
        rationale.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(READ_PHONE_STATE, shadowOf(login).getLastRequestedPermission().requestedPermissions[0]);

        // With the rationale now off, a denial ends in a toast pointing to the settings.
        packageManager.setShouldShowRequestPermissionRationale(READ_PHONE_STATE, false);
        login.onRequestPermissionsResult(10, PHONE_STATE, new int[] {PackageManager.PERMISSION_DENIED});
        assertEquals("Go to settings and enable permissions", ShadowToast.getTextOfLatestToast());

        grantPhoneState();
        login.onRequestPermissionsResult(10, PHONE_STATE, new int[] {PackageManager.PERMISSION_GRANTED});
        assertEquals(DEVICE_ID, SPUser.getString(login, "device_id"));
    }

    private void logIn(LoginActivity login, String email, String mobile) {
        ((EditText) login.findViewById(R.id.et_email)).setText(email);
        ((EditText) login.findViewById(R.id.et_mobile)).setText(mobile);
        login.findViewById(R.id.iv_login).performClick();
    }

    @Test
    public void logInNeedsBothFieldsThenRegistersTheDeviceAndOpensTheBroadcasts() throws Exception {
        grantPhoneState();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // Empty fields are caught on the device, each with its own toast, before any request is
        // made.
        logIn(login, "", "9876543210");
        assertEquals("Please enter email", ShadowToast.getTextOfLatestToast());
        logIn(login, "member@example.com", "");
        assertEquals("Please enter Mobile Number", ShadowToast.getTextOfLatestToast());
        // A blank email is not empty, so it reaches the server; the server answers status false,
        // its message becomes the toast, and no screen opens.
        logIn(login, " ", "9876543210");
        await(() -> "email and mobile_number are required".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(shadowOf(login).getNextStartedActivity());

        logIn(login, "member@example.com", "9876543210");
        // The progress dialog must show while the request runs and be gone once the next screen
        // starts.
        Dialog progress = ShadowDialog.getLatestDialog();
        assertTrue(progress.isShowing());
        await(() -> shadowOf(login).peekNextStartedActivity() != null);
        assertFalse(progress.isShowing());
        assertEquals(BroadcastActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
        assertEquals("member@example.com", SPUser.getString(login, "its_number"));
        // The server stores the raw request body plus a newline, so this checks field order,
        // encoding ('@' as %40) and the device id and token sent.
        assertEquals("email=member%40example.com&mobile_number=9876543210&device_id=" + DEVICE_ID + "&fcm_token="
                + FirebaseInstanceId.getInstance().getToken() + "&device_type=android\n", Files.readString(DATA.resolve("devices.txt")));
    }

    private BroadcastActivity broadcasts;
    private ListView list;
    private ViewFlipper flipper;

    private void openBroadcasts() throws InterruptedException {
        broadcasts = Robolectric.buildActivity(BroadcastActivity.class).setup().get();
        list = broadcasts.findViewById(R.id.lv_broadcast);
        flipper = broadcasts.findViewById(R.id.view_flipper);
        // The list and the banners load by separate requests; the starting banners.json holds two
        // banners, one flipper child each.
        await(() -> list.getAdapter() != null && flipper.getChildCount() == 2);
    }

    private String row(int position, int field) {
        // Builds a fresh row through the adapter (convertView null) and reads one of its
        // TextViews.
        return ((TextView) list.getAdapter().getView(position, null, list).findViewById(field)).getText().toString();
    }

    private void tapBanner(int position) {
        // Each flipper child is a banner view; tapping its image opens the banner's link unless
        // that link is empty or "null".
        flipper.getChildAt(position).findViewById(R.id.im_banner_image).performClick();
    }

    @Test
    public void broadcastListShowsTheBroadcastsInOrder() throws Exception {
        openBroadcasts();
        assertEquals(2, list.getAdapter().getCount());
        assertEquals("Welcome", row(0, R.id.tv_title));
        assertEquals("Broadcasts from the organisation appear here.", row(0, R.id.tv_message));
        assertEquals("2026-12-01", row(0, R.id.tv_date));
        assertEquals("Office closed", row(1, R.id.tv_title));
    }

    @Test
    public void bannersFlipAndOpenTheirLinks() throws Exception {
        openBroadcasts();
        assertTrue(flipper.isFlipping());
        assertEquals(5000, flipper.getFlipInterval());
        tapBanner(0);
        Intent view = shadowOf(broadcasts).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("https://partner-directory.example", view.getDataString());
        tapBanner(1); // its link is "null"
        assertNull(shadowOf(broadcasts).getNextStartedActivity());
    }

    @Test
    public void refreshShowsTheNewBroadcastsAndBannersOrStatusFalse() throws Exception {
        openBroadcasts();
        // Only a title is given, so message and date are missing, and the row must still render.
        Files.writeString(DATA.resolve("broadcasts.json"), "[{\"title\": \"Holiday\"}]");
        Files.writeString(DATA.resolve("banners.json"), "[{\"id\": 3, \"link\": \"\", \"image_url\": \"\"}]");
        broadcasts.findViewById(R.id.iv_refresh).performClick();
        // Refresh replaces the list and the banners rather than adding to them, so both counts
        // drop from 2 to 1.
        await(() -> list.getAdapter().getCount() == 1 && flipper.getChildCount() == 1);
        assertEquals("Holiday", row(0, R.id.tv_title));
        tapBanner(0); // its link is empty
        assertNull(shadowOf(broadcasts).getNextStartedActivity());

        // An empty banner array makes the server answer status false, which the screen shows as a
        // toast.
        Files.writeString(DATA.resolve("banners.json"), "[]");
        broadcasts.findViewById(R.id.iv_refresh).performClick();
        await(() -> "status false".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void aFailedRequestShowsItsMessageAndCallsNoOnSuccess() throws Exception {
        openBroadcasts();
        List<String> answers = new ArrayList<>();
        // The first URL's path is unknown to the server and gives 404; the second fails to connect
        // and raises an IOException.
        String[][] failures = {{"https://acme-info.devstudio.example/missing.php", "Server error 404"}, {"https://localhost:1/", "Network error"}};
        for (String[] failure : failures) {
            // onFailure is null, so each failure must become a toast; answers collects any
            // onSuccess result and must stay empty.
            new CustomHttpClient(broadcasts).executeHttp(failure[0], new ArrayList<>(), new ProgressDialog(broadcasts), answers::add, null,
                    CustomHttpClient.Method.POST);
            await(() -> failure[1].equals(ShadowToast.getTextOfLatestToast()));
        }
        assertTrue(answers.isEmpty());
    }

    @Test
    public void shareSendsTheStoreLink() throws Exception {
        openBroadcasts();
        broadcasts.findViewById(R.id.iv_share).performClick();
        Intent share = shadowOf(broadcasts).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("Hey check out my app at: https://play.google.com/store/apps/details?id=com.mibevia.zeninfosysbroadcast",
                share.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void websiteButtonsShowTheirLinksInTheWebView() throws Exception {
        openBroadcasts();
        int[] buttons = {R.id.iv_home_website, R.id.iv_home_click};
        String[] links = {"http://acme-info.example/", "https://partner-directory.example"};
        for (int i = 0; i < buttons.length; i++) {
            broadcasts.findViewById(buttons[i]).performClick();
            // The page is built from the very intent the button started, so its link extra is what
            // gets loaded.
            WebViewActivity page = Robolectric.buildActivity(WebViewActivity.class, shadowOf(broadcasts).getNextStartedActivity()).setup().get();
            assertEquals(links[i], shadowOf((WebView) page.findViewById(R.id.web_view)).getLastLoadedUrl());
        }
    }
}
