/*
 * These Robolectric tests cover the Splash login screen against a RestServer. setUp starts a fresh
 * server on a free port before each test and points the serverUrl preference at it, and tearDown
 * stops it. Each test either presets the login preferences with TestUtil.logIn or types
 * credentials and clicks login. It then checks which activity Splash starts, whether Splash
 * finishes, and what the preferences hold. Server answers arrive off the main thread, so tests
 * poll with TestUtil.waitFor, which keeps idling the main looper.
 */
package com.sollalin.evulgarisation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;

import com.sollalin.evulgarisation.Utilities.UserFunctions;
import com.sollalin.evulgarisation.server.RestServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SplashTest {
    RestServer server;

    @Before
    public void setUp() throws Exception {
        server = TestUtil.startServer();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Builds a fresh, set-up Splash for each call, fills both fields and clicks login, then
     * returns at once without waiting for any answer, so each caller waits for the outcome it
     * expects.
     */
    static Splash logIn(String username, String password) throws Exception {
        Splash splash = Robolectric.buildActivity(Splash.class).setup().get();
        ((EditText) splash.findViewById(R.id.etUsername)).setText(username);
        ((EditText) splash.findViewById(R.id.etPassword)).setText(password);
        splash.findViewById(R.id.btLogin).performClick();
        return splash;
    }

    @Test
    public void aLoggedInAgentLandsOnTheDashboard() {
        TestUtil.logIn();
        Splash splash = Robolectric.buildActivity(Splash.class).setup().get();
        // With logedIn already true, Splash starts MainActivity during setup itself, without any
        // request.
        assertEquals(MainActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
        assertTrue(splash.isFinishing());
    }

    @Test
    public void loginStoresTheAgentAndTheDashboardGreetsIt() throws Exception {
        Splash splash = logIn("awa", "niono2026");
        // The login answer comes back asynchronously, so this polls until Splash finishes.
        TestUtil.waitFor(splash::isFinishing);
        UserFunctions prefs = TestUtil.prefs();
        // The id and name come from the server's answer for these credentials and end up stored as
        // preferences.
        assertEquals("7", prefs.getPref("userID", ""));
        assertEquals("Awa Traoré", prefs.getPref("name", ""));
        assertTrue(prefs.getPref("logedIn", false));
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        // Opening MainActivity with the very intent Splash started checks that the dashboard gets
        // what Splash passed.
        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        assertEquals("Awa Traoré", MainActivityTest.text(main, R.id.tvName));
    }

    @Test
    public void refusedLoginsShowTheirMessageAndStay() throws Exception {
        Splash splash = logIn("awa", "");
        // This is checked right after the click with no waiting, so the empty-password error is
        // raised before any server answer.
        assertEquals(splash.getString(R.string.login_error), ShadowToast.getTextOfLatestToast());
        splash = logIn("awa", "wrong");
        // A wrong password reaches the server, and its refusal message only shows as a toast once
        // the answer arrives.
        TestUtil.waitFor(() -> "Identifiant ou mot de passe incorrect".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(splash.isFinishing());
        assertNull(shadowOf(splash).getNextStartedActivity());
        assertFalse(TestUtil.prefs().getPref("logedIn", false));
    }

    @Test
    public void afterLogoutTheStartShowsTheLogin() throws Exception {
        TestUtil.logIn();
        MainActivity main = MainActivityTest.open();
        MainActivityTest.logOut(main);
        // Logging out starts Splash; with logedIn cleared, Splash stays and shows its login
        // fields.
        Splash splash = Robolectric.buildActivity(Splash.class, shadowOf(main).getNextStartedActivity()).setup().get();
        assertFalse(splash.isFinishing());
        assertTrue(splash.findViewById(R.id.etUsername).isShown());
    }
}
