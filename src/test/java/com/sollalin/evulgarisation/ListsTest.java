/*
 * Robolectric tests that reach the exploitation screens through dashboard tiles. The first adds an
 * exploitation, which is refused until a locality is chosen and then leads to the form for its
 * first farmer. The second checks each list row's head farmer, farmer count and sync status, and
 * where a tap leads. fromTile, row and text are shared with FarmerListTest and PickersTest. setUp
 * logs in, empties "offices" and stores the regions fixture as a JSON string before any screen
 * opens.
 */
package com.sollalin.evulgarisation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.sollalin.evulgarisation.Utilities.Database;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Exploitation, ExploitationList, FarmerList and FarmerMain, from the dashboard's tiles. */
@RunWith(RobolectricTestRunner.class)
public class ListsTest {

    @Before
    public void setUp() throws Exception {
        TestUtil.logIn();
        TestUtil.prefs().setPref("offices", "{}");
        TestUtil.prefs().setPref("regions", DatabaseTest.data("regions").toString());
    }

    /** Taps a dashboard tile and opens the screen it starts. */
    static <T extends Activity> T fromTile(int tile, Class<T> screen) {
        // The tile starts its screen for result; building that screen from the same intent passes
        // on every extra the dashboard set.
        MainActivity main = MainActivityTest.open();
        TestUtil.tapRipple(main.findViewById(tile));
        Intent intent = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        T activity = Robolectric.buildActivity(screen, intent).setup().get();
        TestUtil.idleMain(100);
        return activity;
    }

    static View row(Activity list, int position) {
        RecyclerView rv = list.findViewById(R.id.rvList);
        // A RecyclerView built under Robolectric has no layout yet, so it is measured and laid out
        // at a fixed 1080 by 1920 size. Without this the layout manager holds no children.
        // findViewByPosition returns null for any position not laid out, such as one past the end
        // or in a collapsed group.
        rv.measure(0, 0);
        rv.layout(0, 0, 1080, 1920);
        return rv.getLayoutManager().findViewByPosition(position);
    }

    static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void addsAnExploitationThenOpensTheFormForItsFirstFarmer() {
        Exploitation form = fromTile(R.id.rlAddExploi, Exploitation.class);
        // A type is chosen but no locality, so the first save must be refused.
        FarmerFormTest.select(form, R.id.spType, 1);
        form.findViewById(R.id.btSave).performClick();
        assertEquals(form.getString(R.string.locality_error), ShadowToast.getTextOfLatestToast());
        Database db = DatabaseTest.open();
        // The refused save stores nothing: the count stays 0.
        assertEquals(0, db.getTotalExploitations());
        db.close();

        FarmerFormTest.select(form, R.id.spLocality, 4);
        form.findViewById(R.id.btSave).performClick();
        // A saved exploitation leads straight to the Farmer form in "new" mode, with the new
        // exploitation's id. It also sets RESULT_OK for the dashboard that started it.
        Intent next = shadowOf(form).getNextStartedActivity();
        assertEquals(Farmer.class.getName(), next.getComponent().getClassName());
        assertEquals("new", next.getStringExtra("from"));
        assertEquals(Activity.RESULT_OK, shadowOf(form).getResultCode());
        // The exploitation is stored as JSON in the "jsonString" column; parsing it with Gson
        // checks the fields the form derived. Spinner position 1 gives type "Familiale", and
        // locality position 4 gives id 3526005 with its locality and region names.
        com.sollalin.evulgarisation.GettersAndSetters.Exploitation stored = new com.google.gson.Gson().fromJson(
                FarmerListTest.column(DatabaseTest.open().getExploitationDetails(next.getLongExtra("id", 0)), "jsonString"),
                com.sollalin.evulgarisation.GettersAndSetters.Exploitation.class);
        assertEquals("Familiale", stored.getType());
        assertEquals(3526005, stored.getLocality());
        assertEquals("Niono Coloni", stored.getLocalityName());
        assertEquals("Ségou", stored.getRegionName());
    }

    @Test
    public void listShowsEachExploitationsHeadAndFarmerCountAndOpensItsFarmers() throws Exception {
        Database db = DatabaseTest.open();
        long exp = DatabaseTest.newExploitation(db, "Doe", "Chef d'exploitation");
        // A bare exploitation is saved after the first one, so its id is larger and it is listed
        // first, with an empty name and a count of 0.
        long empty = db.saveExploitation(new com.sollalin.evulgarisation.GettersAndSetters.Exploitation());
        db.close();
        ExploitationList list = fromTile(R.id.rlExpoitationList, ExploitationList.class);
        assertEquals("", text(row(list, 0), R.id.tvName));
        assertEquals("0", text(row(list, 0), R.id.tvCounter));
        View first = row(list, 1);
        assertEquals("Doe Jane", text(first, R.id.tvName));
        assertEquals("1", text(first, R.id.tvCounter));
        assertEquals(list.getString(R.string.unsynced), text(first, R.id.tvStatus));
        // Tapping a row opens FarmerList for that exploitation's id.
        first.performClick();
        Intent next = shadowOf(list).getNextStartedActivity();
        assertEquals(FarmerList.class.getName(), next.getComponent().getClassName());
        assertEquals(exp, next.getLongExtra("id", 0));
        assertTrue(empty > exp);
    }
}
