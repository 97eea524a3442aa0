/*
 * Robolectric tests for the pickers that the Farmer form starts for result. CommodityList is used
 * for both commodities and equipment, and OfficeCommodityList handles commodities listed by office
 * and zone. The tests follow each result into the form's text and the stored farmer. Each picker
 * is built from the intent the form started, is used, and then answer returns its result intent to
 * the form as Android would deliver it. setUp fills the offices preference and the commodity and
 * equipment tables from fixtures before any form opens.
 */
package com.sollalin.evulgarisation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.sollalin.evulgarisation.GettersAndSetters.Commodity;
import com.sollalin.evulgarisation.GettersAndSetters.Equipment;
import com.sollalin.evulgarisation.Utilities.Database;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** CommodityList and OfficeCommodityList, opened from the Farmer form and answering it. */
@RunWith(RobolectricTestRunner.class)
public class PickersTest {

    @Before
    public void setUp() throws Exception {
        TestUtil.logIn();
        // The fixture is stored as JSONObject.toString output, the same form MainActivityTest
        // expects after a real download.
        TestUtil.prefs().setPref("offices", new org.json.JSONObject(new String(java.nio.file.Files.readAllBytes(
                new java.io.File("stubs/server/data/offices.json").toPath()), "UTF-8")).toString());
        Database db = DatabaseTest.open();
        db.insertBulkCommodities(DatabaseTest.data("commodities"));
        db.insertBulkEquipment(DatabaseTest.data("equipments"));
        db.close();
    }

    /** Opens the picker that a frame of the form starts. */
    static <T extends Activity> T picker(Farmer form, int frame, Class<T> screen) {
        TestUtil.tapRipple(form.findViewById(frame));
        Intent intent = shadowOf(form).getNextStartedActivityForResult().intent;
        // Building from the form's own intent gives the picker the choices the form passes on,
        // which is how the second test sees its earlier pick checked again.
        T activity = Robolectric.buildActivity(screen, intent).setup().get();
        TestUtil.idleMain(100);
        return activity;
    }

    /** Hands the picker's result back to the form. */
    static void answer(Farmer form, Activity picker) {
        // A picker that refuses to finish, such as one with a checked item but no size, fails here
        // first.
        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
        // The picker's own intent stands as the request, and its result intent carries the choices
        // back.
        shadowOf(form).receiveResult(picker.getIntent(), Activity.RESULT_OK, shadowOf(picker).getResultIntent());
    }

    /** The row showing an item or a group's title, as laid out now. */
    static View row(Activity list, String text) {
        // There is no upper bound: when no laid-out row matches, row becomes null and the next
        // findViewById throws, which fails the test.
        for (int i = 0; ; i++) {
            View row = ListsTest.row(list, i);
            // Group rows carry tvTitle; item rows show their name on the cbItem CheckBox, which as
            // a TextView also fits the cast below.
            View title = row.findViewById(R.id.tvTitle) != null ? row.findViewById(R.id.tvTitle) : row.findViewById(R.id.cbItem);
            if (((TextView) title).getText().toString().equals(text)) {
                return row;
            }
        }
    }

    static void check(Activity list, String name, String size) {
        // An empty size may be passed, which the second test uses to trigger the size check.
        View item = row(list, name);
        ((CheckBox) item.findViewById(R.id.cbItem)).setChecked(true);
        ((EditText) item.findViewById(R.id.etSize)).setText(size);
    }

    static void expand(Activity list, String category) {
        // Clicking a group's row toggles it: the first click expands it and the second collapses
        // it.
        row(list, category).performClick();
    }

    @Test
    public void commoditiesEquipmentAndDisplayInZoneCommoditiesReachTheFarmer() throws Exception {
        Farmer form = FarmerFormTest.open(FarmerFormTest.exploitation(), "new1", 0);
        FarmerFormTest.fill(form);

        CommodityList commodities = picker(form, R.id.rlComoditites, CommodityList.class);
        // Items are only laid out once their group is expanded, so each group is opened before
        // checking in it.
        expand(commodities, "Céréales");
        check(commodities, "Mil", "2");
        expand(commodities, "Légumes");
        check(commodities, "Oignon", "0.5");
        commodities.findViewById(R.id.btSave).performClick();
        answer(form, commodities);

        // Equipment opens the same CommodityList class from another frame and is stored in a
        // separate list on the farmer.
        CommodityList equipment = picker(form, R.id.rlEquipment, CommodityList.class);
        expand(equipment, "Traction");
        check(equipment, "Charrue", "1");
        equipment.findViewById(R.id.btSave).performClick();
        answer(form, equipment);

        OfficeCommodityList zone = picker(form, R.id.rlComodititesDisplay, OfficeCommodityList.class);
        FarmerFormTest.select(zone, R.id.spCommodity, 1);
        FarmerFormTest.select(zone, R.id.spOffice, 1);
        zone.findViewById(R.id.btAdd).performClick();
        // Adding without a zone is refused with a toast, and no row is added.
        assertEquals(zone.getString(R.string.zone_error), ShadowToast.getTextOfLatestToast());
        FarmerFormTest.select(zone, R.id.spZone, 2);
        FarmerFormTest.type(zone, R.id.etRegistrationNumber, "ON-77");
        FarmerFormTest.type(zone, R.id.etSize, "3");
        zone.findViewById(R.id.btAdd).performClick();
        // The added entry shows as registration number, a dash, then size in hectares.
        assertEquals("ON-77 - 3 hectares", ListsTest.text(ListsTest.row(zone, 0), R.id.tvRegNumberAndSize));
        zone.findViewById(R.id.btSave).performClick();
        answer(form, zone);

        // The form joins chosen names with commas and no space, and shows a zone commodity
        // followed by its office in parentheses.
        assertEquals("Mil,Oignon", ((TextView) form.findViewById(R.id.tvComodities)).getText().toString());
        assertEquals("Charrue", ((TextView) form.findViewById(R.id.tvEquipment)).getText().toString());
        assertEquals("Riz irrigué(Office du Niger)", ((TextView) form.findViewById(R.id.tvComoditiesDisplay)).getText().toString());
        FarmerFormTest.save(form);

        com.sollalin.evulgarisation.GettersAndSetters.Farmer farmer = FarmerFormTest.stored(1);
        // The three commodities keep the order they were picked: the two list items come first,
        // then the zone entry.
        assertEquals(3, farmer.getCommodities().size());
        Commodity millet = farmer.getCommodities().get(0);
        assertEquals(1, millet.getComodityid());
        // Sizes are stored as the typed strings, so "0.5" stays "0.5".
        assertEquals("2", millet.getComodityfarmsize());
        assertEquals("Céréales", millet.getCategory());
        assertEquals("0.5", farmer.getCommodities().get(1).getComodityfarmsize());
        Commodity rice = farmer.getCommodities().get(2);
        // The zone entry is flagged with displayInZone 1 and keeps its office, zone and
        // registration number. Commodity position 1 gives id 3 and zone position 2 gives "Macina".
        assertEquals(1, rice.getDisplayInZone());
        assertEquals(3, rice.getComodityid());
        assertEquals("Office du Niger", rice.getOffice());
        assertEquals("Macina", rice.getZone());
        assertEquals("ON-77", rice.getRegistrationNumber());
        assertEquals("3", rice.getComodityfarmsize());
        Equipment plough = farmer.getEquipments().get(0);
        assertEquals(21, plough.getComodityid());
        assertEquals("1", plough.getComodityfarmsize());
    }

    @Test
    public void aCheckedItemNeedsASizeAndAnEarlierChoiceComesChecked() {
        Farmer form = FarmerFormTest.open(FarmerFormTest.exploitation(), "new1", 0);
        CommodityList commodities = picker(form, R.id.rlComoditites, CommodityList.class);
        expand(commodities, "Légumes");
        check(commodities, "Tomate", "");
        commodities.findViewById(R.id.btSave).performClick();
        // The toast starts with the size error text, and the picker stays open.
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith(commodities.getString(R.string.size_error)));
        assertFalse(commodities.isFinishing());
        check(commodities, "Tomate", "1.5");
        commodities.findViewById(R.id.btSave).performClick();
        answer(form, commodities);

        // Reopening the picker shows the earlier choice checked with its size; other items in the
        // group stay unchecked.
        CommodityList again = picker(form, R.id.rlComoditites, CommodityList.class);
        expand(again, "Légumes");
        View tomato = row(again, "Tomate");
        assertTrue(((CheckBox) tomato.findViewById(R.id.cbItem)).isChecked());
        assertEquals("1.5", ((EditText) tomato.findViewById(R.id.etSize)).getText().toString());
        assertFalse(((CheckBox) row(again, "Oignon").findViewById(R.id.cbItem)).isChecked());
        expand(again, "Légumes");
        // After the second click the group is collapsed and no row is laid out at position 3.
        assertNull("collapsed", ListsTest.row(again, 3));
    }
}
