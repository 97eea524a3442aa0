/*
 * Robolectric tests of the dashboard, run against a local RestServer that setUp starts before each
 * test and tearDown stops. They cover the counters and the drawer's reference-data downloads. They
 * also cover the error dialog and its retry, and a sync that sends exploitations, then farmers,
 * then photos. Logout is refused until data is synced, and a broadcast downloads farmer photos.
 * Network work finishes off the test thread, so tests poll a condition with TestUtil.waitFor
 * before asserting. statuses reads farmer 1's three sync flags and is polled until the photo flags
 * reach 1, the last step of a sync.
 */
package com.sollalin.evulgarisation;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.support.design.widget.NavigationView;
import android.view.Menu;
import android.view.View;
import android.widget.TextView;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.sollalin.evulgarisation.Utilities.Database;
import com.sollalin.evulgarisation.Utilities.UserFunctions;
import com.sollalin.evulgarisation.server.RestServer;

import java.io.File;
import java.io.FileOutputStream;
import java.net.URL;
import java.nio.file.Files;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /**
     * A fresh server for each test; one test stops it early to force a failed sync.
     */
    RestServer server;

    @Before
    public void setUp() throws Exception {
        server = TestUtil.startServer();
        TestUtil.logIn();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    static MainActivity open() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        TestUtil.idleMain();
        return main;
    }

    static String text(MainActivity main, int id) {
        return ((TextView) main.findViewById(id)).getText().toString();
    }

    static int shown(MainActivity main, int id) {
        return main.findViewById(id).getVisibility();
    }

    /** A stored exploitation with a head farmer whose two photo files exist. */
    static long exploitationWithFarmer() throws Exception {
        // Farmer id 1 is written directly below, so this helper expects an empty database where
        // the new head farmer gets id 1.
        Database db = DatabaseTest.open();
        long exp = DatabaseTest.newExploitation(db, "Doe", "Chef d'exploitation");
        // Both photos go to the app folder under fixed names, so later tests compare their bytes
        // with copies on the server or downloaded again.
        File profile = photo("profile.jpg");
        db.updateFileUrl(Database.PROFILEURL, 1, profile.getPath());
        db.updateFileUrl(Database.IDURL, 1, photo("idcard.jpg").getPath());
        db.close();
        return exp;
    }

    static File photo(String name) throws Exception {
        File file = new File(UserFunctions.getFolder(), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            // An 8 by 8 bitmap compressed to JPEG at quality 90; try-with-resources closes the
            // stream so the whole file is on disk before its path is used.
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return file;
    }

    static int[] statuses() {
        Database db = DatabaseTest.open();
        // Each call opens and closes its own database, so repeated polls inside waitFor read fresh
        // values. The array holds status, imageStatus and idStatus in that order.
        Cursor c = db.getFarmerDetails(1);
        c.moveToFirst();
        int[] out = {c.getInt(c.getColumnIndex("status")), c.getInt(c.getColumnIndex("imageStatus")), c.getInt(c.getColumnIndex("idStatus"))};
        c.close();
        db.close();
        return out;
    }

    @Test
    public void dashboardShowsTheAgentAndCountersOfTheDatabase() throws Exception {
        exploitationWithFarmer();
        Database db = DatabaseTest.open();
        long synced = DatabaseTest.newExploitation(db, "Roe", "President");
        // Giving the second exploitation a server id marks it synced, so one exploitation stays
        // unsynced. Both farmers still count as unsynced, since only the exploitation was updated.
        db.bulkUpdateExploitation(new JSONArray("[{\"id\": \"8\", \"localid\": \"" + synced + "\"}]"));
        db.close();
        MainActivity main = open();
        assertEquals("Awa Traoré", text(main, R.id.tvName));
        // Two exploitations and two farmers in total.
        assertEquals("2", text(main, R.id.tvExploitation));
        assertEquals("2", text(main, R.id.tvFarmers));
        assertEquals(View.VISIBLE, shown(main, R.id.rlUnsyncedExploitation));
        assertEquals("1", text(main, R.id.tvUnsyncedExploitation));
        assertEquals("2", text(main, R.id.tvUnsyncedFarmer));
    }

    @Test
    public void drawerDownloadsReferenceDataAndOfficesComeAtStart() throws Exception {
        UserFunctions prefs = TestUtil.prefs();
        // The "old/" prefix makes the startup offices request fail, which brings up the error
        // dialog.
        prefs.setPref("serverUrl", server.getBaseUrl() + "old/");
        MainActivity main = open();
        // the offices fail at start; the error dialog's retry fetches them
        TestUtil.waitFor(() -> ShadowDialog.getLatestDialog() instanceof SweetAlertDialog);
        // The URL is repaired before retry is clicked, so the retried request succeeds.
        prefs.setPref("serverUrl", server.getBaseUrl());
        ShadowDialog.getLatestDialog().findViewById(cn.pedant.SweetAlert.R.id.confirm_button).performClick();
        TestUtil.waitFor(() -> !prefs.getPref("offices", "").isEmpty());
        // Both sides go through JSONObject.toString, so the stored preference must equal the stub
        // file's content serialised the same way.
        assertEquals(new JSONObject(new String(Files.readAllBytes(new File("stubs/server/data/offices.json").toPath()), "UTF-8")).toString(),
                prefs.getPref("offices", ""));

        Menu menu = ((NavigationView) main.findViewById(R.id.nav_view)).getMenu();
        menu.performIdentifierAction(R.id.nav_updateCommo, 0);
        // Each drawer download puts its item count in parentheses at the end of the item's title:
        // 7 commodities, 5 districts, 3 organisations.
        TestUtil.waitFor(() -> menu.findItem(R.id.nav_updateCommo).getTitle().toString().endsWith("(7)"));
        menu.performIdentifierAction(R.id.nav_updateDistrict, 0);
        TestUtil.waitFor(() -> menu.findItem(R.id.nav_updateDistrict).getTitle().toString().endsWith("(5)"));
        assertEquals(3528007, new JSONArray(prefs.getPref("regions", "")).getJSONObject(0).getInt("id"));
        menu.performIdentifierAction(R.id.nav_updateOrg, 0);
        TestUtil.waitFor(() -> menu.findItem(R.id.nav_updateOrg).getTitle().toString().endsWith("(3)"));
        menu.performIdentifierAction(R.id.nav_updateEquip, 0);
        TestUtil.waitFor(() -> {
            Database db = DatabaseTest.open();
            // The equipment item's title is not checked; the count of 4 is read from the database
            // instead.
            int n = db.getToTalEquipment();
            db.close();
            return n == 4;
        });
    }

    @Test
    public void anAnswerWithStatusZeroShowsItsMessage() throws Exception {
        // Offices are already set here, so the dialog awaited below comes from the organisations
        // request. The server at "old/" answers it with status 0 and a message.
        TestUtil.prefs().setPref("offices", "{}");
        TestUtil.prefs().setPref("serverUrl", server.getBaseUrl() + "old/");
        MainActivity main = open();
        ((NavigationView) main.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.nav_updateOrg, 0);
        TestUtil.waitFor(() -> ShadowDialog.getLatestDialog() instanceof SweetAlertDialog);
        TextView content = ShadowDialog.getLatestDialog().findViewById(cn.pedant.SweetAlert.R.id.content_text);
        // The dialog shows the server's message text unchanged.
        assertEquals("unknown request old/organisations", content.getText().toString());
    }

    static void sync(MainActivity main) {
        TestUtil.tapRipple(main.findViewById(R.id.rlSync));
        // In the sync confirmation the negative button is the one that starts the sync.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
    }

    @Test
    public void syncSendsExploitationsThenFarmersThenTheirPhotos() throws Exception {
        long exp = exploitationWithFarmer();
        MainActivity main = open();
        sync(main);
        // The two photo flags are set last, so once both are 1 every step has run.
        TestUtil.waitFor(() -> statuses()[1] == 1 && statuses()[2] == 1);
        assertArrayEquals(new int[]{1, 1, 1}, statuses());
        assertEquals(View.GONE, shown(main, R.id.rlUnsyncedExploitation));
        assertEquals(View.GONE, shown(main, R.id.rlUnsyncedFarmer));
        assertEquals(main.getString(R.string.data_sync), ShadowToast.getTextOfLatestToast());

        Database db = DatabaseTest.open();
        // The server's exploitation id "1" now maps back to the local id, and the server-issued
        // code is stored.
        assertEquals(exp, db.getExploitationID("1"));
        Cursor c = db.getExploitationDetails(exp);
        c.moveToFirst();
        assertEquals("EXP-00001", c.getString(c.getColumnIndex("exploitationcode")));
        c.close();
        Cursor f = db.getFarmerDetails(1);
        f.moveToFirst();
        assertEquals("1", f.getString(f.getColumnIndex("serverId")));
        f.close();
        db.close();
        // The server keeps the profile photo as personal_1.jpg with the same bytes as the local
        // file.
        byte[] stored = readAll(new URL(server.getBaseUrl() + "farmer/image/personal_1.jpg"));
        assertArrayEquals(Files.readAllBytes(new File(UserFunctions.getFolder(), "profile.jpg").toPath()), stored);
    }

    static byte[] readAll(URL url) throws Exception {
        try (java.io.InputStream in = url.openStream()) {
            // InputStream.readAllBytes requires Java 9 or later.
            return in.readAllBytes();
        }
    }

    @Test
    public void syncWithTheServerDownOffersARetry() throws Exception {
        exploitationWithFarmer();
        TestUtil.prefs().setPref("offices", "{}");
        MainActivity main = open();
        // Stopping the server after the dashboard opens lets startup finish, so the sync is the
        // request that fails.
        server.stop();
        sync(main);
        TestUtil.waitFor(() -> ShadowDialog.getLatestDialog() instanceof SweetAlertDialog);
        SweetAlertDialog dialog = (SweetAlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(main.getString(R.string.retry), ((TextView) dialog.findViewById(cn.pedant.SweetAlert.R.id.confirm_button)).getText().toString());
        // After the failure the farmer's status flag is still 0.
        assertEquals("nothing synced", 0, statuses()[0]);
    }

    @Test
    public void logoutWaitsForTheSync() throws Exception {
        exploitationWithFarmer();
        MainActivity main = open();
        NavigationView nav = main.findViewById(R.id.nav_view);
        nav.getMenu().performIdentifierAction(R.id.nav_logout, 0);
        // With unsynced data, logout only shows a toast and leaves the user logged in.
        assertEquals(main.getString(R.string.data_to_sync), ShadowToast.getTextOfLatestToast());
        assertTrue(TestUtil.prefs().getPref("logedIn", false));

        sync(main);
        TestUtil.waitFor(() -> statuses()[1] == 1 && statuses()[2] == 1);
        // Once the sync has completed, logout goes through.
        logOut(main);
        assertFalse(TestUtil.prefs().getPref("logedIn", true));
        // Logging out starts Splash and finishes the dashboard.
        assertEquals(Splash.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        assertTrue(main.isFinishing());
    }

    /** Drawer's logout, then the dialog's logout button. */
    static void logOut(MainActivity main) {
        ((NavigationView) main.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.nav_logout, 0);
        // The positive button is the one that confirms logout.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        TestUtil.idleMain();
    }

    @Test
    public void downloadFetchesThePhotosOfDownloadedFarmers() throws Exception {
        TestUtil.prefs().setPref("offices", "{}");
        MainActivity main = open();
        // a synced farmer with its photos on the server, as the exploitation sync's answer makes them
        exploitationWithFarmer();
        // Syncing uploads the photos under the names the inserted farmer points to. This gives the
        // download real files to fetch.
        sync(main);
        TestUtil.waitFor(() -> statuses()[1] == 1 && statuses()[2] == 1);
        Database db = DatabaseTest.open();
        // The farmer arrives as server data with photo names only; one local farmer already
        // exists, so it becomes local farmer 2.
        db.insertBulkFarmer(new JSONArray("[{\"id\": 1, \"exploitationid\": 1, \"surname\": \"Doe\", \"othernames\": \"Jane\", \"farmerPosition\": \"Chef d'exploitation\","
                + "\"imageurl\": \"personal_1.jpg\", \"idcardImageUrl\": \"idcard_1.jpg\"}]"));
        db.close();

        // A broadcast with type "download" starts fetching the photos named by downloaded farmers.
        main.sendBroadcast(new Intent("com.sollalin.evulgarisation.broadcast").putExtra("type", "download"));
        File profile = new File(UserFunctions.getFolder(), "personal_1.jpg");
        File idCard = new File(UserFunctions.getFolder(), "idcard_1.jpg");
        TestUtil.waitFor(() -> {
            Database d = DatabaseTest.open();
            Cursor c = d.getFarmerDetails(2);
            c.moveToFirst();
            // Each photo is done once its column holds the full local path; the id card column is
            // spelled "idURl".
            boolean done = idCard.getPath().equals(c.getString(c.getColumnIndex("idURl")));
            boolean profileDone = profile.getPath().equals(c.getString(c.getColumnIndex("profileUrl")));
            c.close();
            d.close();
            return done && profileDone;
        });
        // The downloaded copies must match the files uploaded earlier, byte for byte.
        assertArrayEquals(Files.readAllBytes(new File(UserFunctions.getFolder(), "profile.jpg").toPath()), Files.readAllBytes(profile.toPath()));
        assertArrayEquals(Files.readAllBytes(new File(UserFunctions.getFolder(), "idcard.jpg").toPath()), Files.readAllBytes(idCard.toPath()));
    }
}
