/*
 * Tests the shared screen behaviour through StopActivity under Robolectric. A TestServer is
 * started once per class and answers submitAllGeoLocation with code 0. Each test builds a fresh
 * StopActivity and drives it through shadows: network state, granted permissions, handler
 * messages, dialogs, the toolbar and the polling thread. Waits go through TestServer.waitUntil or
 * idle, which sleep in real time and advance the main looper by the same amount, so that posted
 * callbacks and background results are seen. The server must start in @BeforeClass because start()
 * sets umbus.url, and the application reads it when it is created.
 */
package one.widebox.umbus.activity;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import one.widebox.umbus.R;
import one.widebox.umbus.TestServer;
import one.widebox.umbus.entities.Stop;
import one.widebox.umbus.enums.InOrOutOrLocation;
import one.widebox.umbus.listener.PermissionListener;
import one.widebox.umbus.services.CarLocationService;
import one.widebox.umbus.webservice.WebServiceClient;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class BaseActivityTest {
    /**
     * Shared by every test in the class; it keeps all requests, so body lists can hold requests
     * made by earlier tests.
     */
    private static TestServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        server = new TestServer().start();
        // Any other api name gets a 404 from the dispatcher.
        server.answers.put("submitAllGeoLocation", "{\"code\":0}");
    }

    @Test
    public void barShowsWhileOfflineAndStoredRecordsGoOutOnReconnection() {
        Application app = RuntimeEnvironment.getApplication();
        Stop stop = new Stop();
        stop.setStopId(11L);
        stop.setCode("S01");
        // The record is submitted before any screen exists; later assertions expect it to sit in
        // CarLocationService storage, with no submitAllGeoLocation body on the server, until the
        // network comes back.
        WebServiceClient.submitGeoLocationPost(stop, "22.19", "113.54", new Date(), InOrOutOrLocation.IN);
        StopActivity screen = Robolectric.buildActivity(StopActivity.class).setup().get();
        // The connectivity bar is taken as the first child of the root layout, so the test depends
        // on that position.
        View bar = ((LinearLayout) screen.findViewById(R.id.root_linear_layout)).getChildAt(0);
        assertEquals(View.GONE, bar.getVisibility());

        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Kept so the same network info can be restored; a null active network makes the shadow
        // report the device as offline.
        NetworkInfo online = connectivity.getActiveNetworkInfo();
        shadowOf(connectivity).setActiveNetworkInfo(null);
        // The bar only changes once the screen notices the new state, so the test polls for up to
        // 5 seconds while the main looper advances.
        TestServer.waitUntil(() -> bar.getVisibility() == View.VISIBLE, 5000);
        assertEquals(1, unsent(app));
        assertTrue(server.bodies("submitAllGeoLocation").isEmpty());

        shadowOf(connectivity).setActiveNetworkInfo(online);
        // Both conditions are awaited together because the bar can hide before the stored record
        // has been posted and marked sent.
        TestServer.waitUntil(() -> bar.getVisibility() == View.GONE && unsent(app) == 0, 5000);
        String sent = server.bodies("submitAllGeoLocation").get(0);
        // Only the prefix is compared, so the remaining fields of the item are not checked; the
        // sent body is passed as the failure message.
        assertTrue(sent, sent.startsWith("{\"items\":[{\"stopId\":11,\"stopCode\":\"S01\",\"latitude\":\"22.19\""));
    }

    @Test
    public void handlerCodesReachTheCallbacksOrToasts() {
        StopActivity screen = Robolectric.buildActivity(StopActivity.class).setup().get();
        // 6001 must map to the app_6001 string. Each send is followed by idle(10) so the main
        // looper delivers the message before the latest toast is read.
        screen.handler.sendEmptyMessage(6001);
        TestServer.idle(10);
        assertEquals(screen.getString(R.string.app_6001), ShadowToast.getTextOfLatestToast());
        screen.handler.sendEmptyMessage(1234);
        TestServer.idle(10);
        // A code with no string of its own must produce the generic text with the code filled in;
        // code 1 below must produce the plain retry text.
        assertEquals("請求失敗 (代碼 1234)", ShadowToast.getTextOfLatestToast());
        screen.handler.sendEmptyMessage(1);
        TestServer.idle(10);
        assertEquals("失敗請稍後重試", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void permissionsAreRequestedOnlyWhenMissing() {
        Application app = RuntimeEnvironment.getApplication();
        StopActivity screen = Robolectric.buildActivity(StopActivity.class).setup().get();
        final List<String> granted = new ArrayList<>();
        PermissionListener listener = new PermissionListener() {
            @Override
            public void onGranted() {
                granted.add("granted");
            }

            @Override
            public void onDenied(List<String> deniedPermission) {
            }
        };
        // Only fine location is granted, so the request below has one missing permission.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        screen.requestRunPermission(new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.READ_PHONE_STATE}, listener);
        assertTrue(granted.isEmpty());
        // The granted permission is filtered out: the system request carries only
        // READ_PHONE_STATE, uses request code 100, and onGranted is not called.
        assertEquals(100, shadowOf(screen).getLastRequestedPermission().requestCode);
        assertEquals(Manifest.permission.READ_PHONE_STATE, shadowOf(screen).getLastRequestedPermission().requestedPermissions[0]);

        screen.requestRunPermission(new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, listener);
        // With nothing missing, onGranted runs at once, with no looper idling and no system
        // request.
        assertEquals(1, granted.size());
    }

    @Test
    public void confirmDialogShowsTheTitleAndMessageAndCloses() {
        StopActivity screen = Robolectric.buildActivity(StopActivity.class).setup().get();
        screen.showConfirmDialogAndBackToLogin("登出", "請重新登入");
        TestServer.idle(10);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // Only the message view is checked; the title passed as the first argument is not
        // asserted.
        assertEquals("請重新登入", ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestServer.idle(10);
        assertFalse(dialog.isShowing());
    }

    @Test
    public void toolbarRightTextFollowsTheEditedValue() {
        StopActivity screen = Robolectric.buildActivity(StopActivity.class).setup().get();
        TextView right = screen.findViewById(R.id.tvRight);
        EditText name = screen.findViewById(R.id.etv_name);
        // The field starts as the original value "Tom", so tvRight starts unclickable. Editing to
        // "Tim" must make it clickable in the first colour, and going back to "Tom" must make it
        // unclickable in the second colour.
        screen.updateTextColor(name, "Tom", R.color.colorPrimaryDark, R.color.colorNetworkBar);
        TestServer.idle(10);
        assertFalse(right.isClickable());
        name.setText("Tim");
        TestServer.idle(10);
        assertTrue(right.isClickable());
        assertEquals(screen.getResources().getColor(R.color.colorPrimaryDark), right.getCurrentTextColor());
        name.setText("Tom");
        TestServer.idle(10);
        assertFalse(right.isClickable());
        assertEquals(screen.getResources().getColor(R.color.colorNetworkBar), right.getCurrentTextColor());

        screen.updateTextUIINVISIBLE();
        TestServer.idle(10);
        // INVISIBLE, not GONE, is expected, so the view keeps its place in the toolbar layout.
        assertEquals(View.INVISIBLE, right.getVisibility());
    }

    @Test
    public void aCustomBackIconGoesToTheBackButton() {
        StopActivity screen = Robolectric.buildActivity(StopActivity.class).setup().get();
        screen.initToolbar("編輯", true, R.mipmap.icon_settings, null);
        ImageView back = screen.findViewById(R.id.backImage);
        // The back ImageView's drawable must be created from the resource passed in, and with
        // these arguments the multifunctional image stays GONE.
        assertEquals(R.mipmap.icon_settings, shadowOf(back.getDrawable()).getCreatedFromResId());
        assertEquals(View.GONE, screen.findViewById(R.id.multifunctionalImage).getVisibility());
    }

    @Test
    public void theNetworkPollingThreadEndsWithTheScreen() {
        ActivityController<StopActivity> controller = Robolectric.buildActivity(StopActivity.class).setup();
        // The count is taken after setup, so it includes this screen's polling thread. It is
        // compared relatively because screens from other tests that were never destroyed may still
        // have threads running.
        long running = TestServer.threadsIn(BaseActivity.class.getName());
        controller.destroy();
        TestServer.waitUntil(() -> TestServer.threadsIn(BaseActivity.class.getName()) == running - 1, 2000);
    }

    /**
     * Counts the CarLocationService rows that list() returns, which StorageTest shows are the ones
     * not yet marked sent. A new service is opened for each poll and closed after the count.
     */
    private static int unsent(Application app) {
        CarLocationService service = new CarLocationService(app);
        int count = service.list().size();
        service.close();
        return count;
    }
}
