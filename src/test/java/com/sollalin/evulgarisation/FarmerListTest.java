/*
 * Robolectric tests for the farmer lists. The first saves a first farmer through the Farmer form
 * and confirms its dialog, which leads into the list for that one exploitation. It then checks the
 * row, the add button's intent and an edit round trip. The second opens the all-farmers list from
 * a dashboard tile and checks that editing a row targets that row's exploitation and farmer.
 * ListsTest calls column, and answerAll fills the fields that the stored test farmers lack.
 */
package com.sollalin.evulgarisation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.view.View;
import android.widget.ImageView;

import com.amulyakhare.textdrawable.TextDrawable;
import com.sollalin.evulgarisation.Utilities.Database;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class FarmerListTest {

    @Before
    public void setUp() {
        TestUtil.logIn();
        // Stores an empty JSON object under "offices" before any screen is built; no server is
        // started in these tests.
        TestUtil.prefs().setPref("offices", "{}");
    }

    static String column(Cursor c, String name) {
        // Reads only the first row and closes the cursor before returning, so the caller must not
        // use that cursor afterwards.
        c.moveToFirst();
        String value = c.getString(c.getColumnIndex(name));
        c.close();
        return value;
    }

    /** Taps a row's edit control and opens the Farmer form that its list starts. */
    static Farmer edit(FarmerList list, int position) {
        // FarmerMain is also passed here (second test), so it must extend FarmerList; the row's
        // edit control starts the form for result, which is why the intent comes from
        // getNextStartedActivityForResult.
        TestUtil.tapRipple(ListsTest.row(list, position).findViewById(R.id.rlFarmerEdit));
        Intent intent = shadowOf(list).getNextStartedActivityForResult().intent;
        assertEquals("update", intent.getStringExtra("from"));
        // Building the form from the very intent the list started gives it the same "from" and
        // "id" extras as in the app.
        Farmer form = Robolectric.buildActivity(Farmer.class, intent).setup().get();
        TestUtil.idleMain(100);
        return form;
    }

    @Test
    public void firstFarmerSavedOpensItsListWhereItCanBeEdited() throws Exception {
        long exp = FarmerFormTest.exploitation();
        Farmer form = FarmerFormTest.open(exp, "new", 0);
        FarmerFormTest.fill(form);
        FarmerFormTest.chooseCommodityAndEquipment(form);
        FarmerFormTest.save(form);
        // Confirming the save dialog is what starts FarmerList, carrying the exploitation id as
        // the "id" extra.
        ShadowDialog.getLatestDialog().findViewById(cn.pedant.SweetAlert.R.id.confirm_button).performClick();
        Intent next = shadowOf(form).getNextStartedActivity();
        assertEquals(FarmerList.class.getName(), next.getComponent().getClassName());
        assertEquals(exp, next.getLongExtra("id", 0));

        FarmerList list = Robolectric.buildActivity(FarmerList.class, next).setup().get();
        // a photo file that is gone: the initials badge shows
        new java.io.File(FarmerFormTest.stored(1).getImageurl()).delete();
        // Reloading after the file is deleted rebinds the row, so the missing photo falls back to
        // a TextDrawable badge instead of an image.
        list.load();
        View row = ListsTest.row(list, 0);
        // The name reads surname then other names, and the region view holds the farmer's position
        // in the exploitation.
        assertEquals("Doe Jane", ListsTest.text(row, R.id.tvFarmerListName));
        assertEquals("Chef d'exploitation", ListsTest.text(row, R.id.tvFarmerListRegion));
        assertEquals(list.getString(R.string.female), ListsTest.text(row, R.id.tvFarmerListGender));
        assertEquals(View.VISIBLE, row.findViewById(R.id.ivFarmerlistImage).getVisibility());
        assertTrue(((ImageView) row.findViewById(R.id.ivFarmerlistImage)).getDrawable() instanceof TextDrawable);

        // On this list btSave acts as an add button: it starts the form with "new1", unlike the
        // "new" used for an exploitation's first farmer.
        list.findViewById(R.id.btSave).performClick();
        Intent add = shadowOf(list).getNextStartedActivityForResult().intent;
        assertEquals("new1", add.getStringExtra("from"));
        assertEquals(exp, add.getLongExtra("id", 0));

        Farmer edit = edit(list, 0);
        FarmerFormTest.type(edit, R.id.etOtherName, "Janet");
        FarmerFormTest.save(edit);
        // The change is stored as soon as save runs, before the dialog is confirmed.
        assertEquals("Janet", FarmerFormTest.stored(1).getOthernames());
        ShadowDialog.getLatestDialog().findViewById(cn.pedant.SweetAlert.R.id.confirm_button).performClick();
        // Handing RESULT_OK back with the form's own request intent is what makes the list refresh
        // row 0 to the new name.
        shadowOf(list).receiveResult(edit.getIntent(), Activity.RESULT_OK, new Intent());
        assertEquals("Doe Janet", ListsTest.text(ListsTest.row(list, 0), R.id.tvFarmerListName));
    }

    @Test
    public void allFarmersListEditsTheRightRow() throws Exception {
        // Both exploitations start with one head farmer each, so farmer 1 belongs to first and
        // farmer 2 to second.
        long first = MainActivityTest.exploitationWithFarmer(); // Doe, with photo files
        Database db = DatabaseTest.open();
        long second = DatabaseTest.newExploitation(db, "Roe", "Chef d'exploitation");
        db.close();
        FarmerMain list = ListsTest.fromTile(R.id.rlFarmers, FarmerMain.class);
        // Across all exploitations there is no single exploitation to add to, so the add button is
        // hidden.
        assertEquals(View.GONE, list.findViewById(R.id.btSave).getVisibility());
        // Rows run newest first: the later exploitation's farmer is row 0.
        assertEquals("Roe Jane", ListsTest.text(ListsTest.row(list, 0), R.id.tvFarmerListName));
        assertEquals("Doe Jane", ListsTest.text(ListsTest.row(list, 1), R.id.tvFarmerListName));
        assertEquals(View.VISIBLE, ListsTest.row(list, 1).findViewById(R.id.ivFarmerlistImage2).getVisibility());

        Farmer form = edit(list, 0);
        // Row 0 must open the form for the second exploitation, not the first.
        assertEquals(second, form.getIntent().getLongExtra("id", 0));
        FarmerFormTest.type(form, R.id.etSurname, "Roe-Diallo");
        FarmerFormTest.fix(form, 1, 2);
        answerAll(form);
        FarmerFormTest.save(form);
        // Only farmer 2 changes; farmer 1 keeping its surname shows the edit reached the row that
        // was tapped.
        assertEquals("Roe-Diallo", FarmerFormTest.stored(2).getSurname());
        assertEquals("Doe", FarmerFormTest.stored(1).getSurname());
        assertTrue(first < second);
    }

    /** The stored test farmers lack the fields that the form requires: fill them. */
    static void answerAll(Farmer form) {
        TestUtil.tapRipple(form.findViewById(R.id.llMale));
        FarmerFormTest.type(form, R.id.etAge, "30");
        FarmerFormTest.select(form, R.id.spMaritalStatus, 1);
        FarmerFormTest.select(form, R.id.spLevelOfEducation, 1);
        FarmerFormTest.select(form, R.id.spOrgMembership, 3);
        FarmerFormTest.select(form, R.id.spSupplyMode, 3);
        FarmerFormTest.select(form, R.id.spIdType, 1);
        FarmerFormTest.type(form, R.id.etIdNumber, "A1");
        FarmerFormTest.chooseCommodityAndEquipment(form);
    }
}
