/*
 * Robolectric tests of the Farmer entry screen, driven the way an agent would drive it. The
 * activity is started with an exploitation id, a mode and a farmer row id. Photo frames and the
 * commodity and equipment pickers are answered with shadow activity results, fields are typed,
 * spinners set, a location fix pushed, and save tapped. Results are checked by reading the saved
 * row back through Database and decoding its jsonString with Gson, or against toasts and field
 * errors, or against the activity's result and finishing state.
 */
package com.sollalin.evulgarisation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.location.Location;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.google.gson.Gson;
import com.sollalin.evulgarisation.Utilities.Database;

import java.io.File;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class FarmerFormTest {
    /**
     * Picker answers for the saved extra: JSON lists already marked selected, one commodity of
     * farm size 2 and one equipment of id 21.
     */
    static final String COMMODITIES = "[{\"comodityid\": 1, \"name\": \"Mil\", \"category\": \"Céréales\", \"comodityfarmsize\": \"2\", \"selected\": true, \"displayInZone\": 0}]";
    static final String EQUIPMENT = "[{\"comodityid\": 21, \"name\": \"Charrue\", \"category\": \"Traction\", \"comodityfarmsize\": \"1\", \"selected\": true}]";

    @Before
    public void setUp() {
        TestUtil.logIn();
    }

    static Farmer open(long exploitation, String from, long farmer) {
        // id is the local exploitation row, from is the mode ("new", "new1" or "update" here), and
        // serverID is the farmer row to edit, 0 when creating.
        Intent intent = new Intent(TestUtil.context(), Farmer.class).putExtra("id", exploitation).putExtra("from", from).putExtra("serverID", farmer);
        Farmer form = Robolectric.buildActivity(Farmer.class, intent).setup().get();
        // Lets the work the activity posts while starting run before the test reads its views.
        TestUtil.idleMain(100);
        return form;
    }

    static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    static void select(Activity activity, int id, int position) {
        ((Spinner) activity.findViewById(id)).setSelection(position);
        // Idling after the selection lets the spinner's listener run, since it is posted to the
        // main looper.
        TestUtil.idleMain(100);
    }

    /** Taps a photo frame and answers the chooser with a picked file, as the gallery would. */
    static Intent pickPhoto(Farmer form, int frame, File file) {
        TestUtil.tapRipple(form.findViewById(frame));
        Intent chooser = shadowOf(form).getNextStartedActivityForResult().intent;
        // The picked photo comes back as a file: URI, so the stored path is the file's own path,
        // as the imageurl asserts expect.
        shadowOf(form).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
        return chooser;
    }

    /** Sends what the picker started from a frame answers: extras of a result, as the picker would. */
    static Intent answer(Farmer form, int frame, Intent result) {
        TestUtil.tapRipple(form.findViewById(frame));
        Intent request = shadowOf(form).getNextStartedActivityForResult().intent;
        // The result is handed over unchanged, so null stands for a picker that answers with no
        // intent.
        shadowOf(form).receiveResult(request, Activity.RESULT_OK, result);
        return request;
    }

    static void fix(Farmer form, double latitude, double longitude) {
        Location location = new Location("fused");
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        // The fix is given first, then the GPS frame is tapped to take it; it is stored as
        // "latitude,longitude", here "12.65,-8.0".
        form.onLocationChanged(location);
        TestUtil.tapRipple(form.findViewById(R.id.rlGps));
    }

    /** Fills every field of a new farmer but the commodities and equipment; gives the profile photo's chooser. */
    static Intent fill(Farmer form) throws Exception {
        pickPhoto(form, R.id.rlIdPhoto, MainActivityTest.photo("idcard.jpg"));
        Intent chooser = pickPhoto(form, R.id.rlMyOval, MainActivityTest.photo("profile.jpg"));
        type(form, R.id.etSurname, "Doe");
        type(form, R.id.etOtherName, "Jane");
        TestUtil.tapRipple(form.findViewById(R.id.llFeMale));
        type(form, R.id.etAge, "41");
        // Spinner positions as the asserts read them back: farmer position 1 is Chef
        // d'exploitation, marital status 2 is Marié(e), education 2 is Primaire, membership 2 is
        // Encadré par un office, and ID type 3 is Carte NINA.
        select(form, R.id.spFarmerposition, 1);
        select(form, R.id.spMaritalStatus, 2);
        // The eight digits typed here are stored with 223 in front, as 22376123456, while seven
        // digits are refused.
        type(form, R.id.etPhoneNum, "76123456");
        select(form, R.id.spLevelOfEducation, 2);
        select(form, R.id.spOrgMembership, 2);
        select(form, R.id.spIdType, 3);
        type(form, R.id.etIdNumber, "NINA-42");
        fix(form, 12.65, -8.0);
        return chooser;
    }

    static void chooseCommodityAndEquipment(Farmer form) {
        // comm is the text shown on the frame, and saved is the JSON list of chosen entries.
        answer(form, R.id.rlComoditites, new Intent().putExtra("comm", "Mil").putExtra("saved", COMMODITIES));
        answer(form, R.id.rlEquipment, new Intent().putExtra("comm", "Charrue").putExtra("saved", EQUIPMENT));
    }

    static void save(Farmer form) {
        TestUtil.tapRipple(form.findViewById(R.id.rlNext));
    }

    static com.sollalin.evulgarisation.GettersAndSetters.Farmer stored(long id) {
        Database db = DatabaseTest.open();
        Cursor c = db.getFarmerDetails(id);
        // Gives null when the row does not exist, as after a refused save.
        com.sollalin.evulgarisation.GettersAndSetters.Farmer farmer = c.moveToFirst()
                ? new Gson().fromJson(c.getString(c.getColumnIndex("jsonString")), com.sollalin.evulgarisation.GettersAndSetters.Farmer.class) : null;
        c.close();
        db.close();
        return farmer;
    }

    static long exploitation() {
        Database db = DatabaseTest.open();
        // An exploitation with no fields set is enough to attach a farmer to.
        long id = db.saveExploitation(new com.sollalin.evulgarisation.GettersAndSetters.Exploitation());
        db.close();
        return id;
    }

    @Test
    public void createsTheFarmerAsTyped() throws Exception {
        long exp = exploitation();
        Farmer form = open(exp, "new1", 0);
        answer(form, R.id.rlMyOval, null); // a camera that answers with no intent changes nothing
        Intent chooser = fill(form);
        // The profile frame opens a chooser whose main choice is a gallery pick from external
        // images, with further initial intents offered beside it.
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent gallery = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_PICK, gallery.getAction());
        assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, gallery.getData());
        assertTrue(chooser.hasExtra(Intent.EXTRA_INITIAL_INTENTS));
        assertEquals("the picked profile photo shows", View.VISIBLE, form.findViewById(R.id.ivProfile).getVisibility());
        assertEquals(View.GONE, form.findViewById(R.id.rloverContainer).getVisibility());
        chooseCommodityAndEquipment(form);
        assertEquals("Mil", ((TextView) form.findViewById(R.id.tvComodities)).getText().toString());
        save(form);
        // The success dialog is the latest one shown, and its text is read through the library's
        // own view id.
        SweetAlertDialog done = (SweetAlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(form.getString(R.string.farmer_success), ((TextView) done.findViewById(cn.pedant.SweetAlert.R.id.content_text)).getText().toString());

        // Row 1 is the first farmer on a fresh database.
        com.sollalin.evulgarisation.GettersAndSetters.Farmer farmer = stored(1);
        assertEquals("Doe", farmer.getSurname());
        assertEquals("Jane", farmer.getOthernames());
        assertEquals(form.getString(R.string.female), farmer.getGender());
        assertEquals("41", farmer.getAge());
        assertEquals("22376123456", farmer.getPhoneNo());
        assertEquals("Chef d'exploitation", farmer.getFarmerPosition());
        assertEquals("Marié(e)", farmer.getMaritalstatus());
        assertEquals("Primaire", farmer.getEducationlevel());
        assertEquals("Encadré par un office", farmer.getOrganisationMembership());
        assertEquals("membership 2 sets supply mode 2", "Office", farmer.getSupplyMode());
        assertEquals("Carte NINA", farmer.getIdType());
        assertEquals("NINA-42", farmer.getIdNumber());
        assertEquals("12.65,-8.0", farmer.getGpsCoordinate());
        // 7 is the agent id the test expects from the logged-in state set before each test.
        assertEquals(7, farmer.getAgentid());
        assertEquals(new File(com.sollalin.evulgarisation.Utilities.UserFunctions.getFolder(), "profile.jpg").getPath(), farmer.getImageurl());
        assertEquals(new File(com.sollalin.evulgarisation.Utilities.UserFunctions.getFolder(), "idcard.jpg").getPath(), farmer.getIdcardImageUrl());
        assertEquals("2", farmer.getCommodities().get(0).getComodityfarmsize());
        assertEquals(21, farmer.getEquipments().get(0).getComodityid());

        // Confirming the dialog sets RESULT_OK and finishes the form.
        done.findViewById(cn.pedant.SweetAlert.R.id.confirm_button).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(form).getResultCode());
        assertTrue(form.isFinishing());
    }

    @Test
    public void missingOrWrongFieldsAreRefusedWithTheirMessage() throws Exception {
        Farmer form = open(exploitation(), "new", 0);
        fill(form);
        chooseCommodityAndEquipment(form);
        // A single space counts as empty, and the message shows both as a toast and as the field's
        // error.
        type(form, R.id.etSurname, " ");
        save(form);
        assertEquals(form.getString(R.string.surname_error), ShadowToast.getTextOfLatestToast());
        assertEquals(form.getString(R.string.surname_error), ((EditText) form.findViewById(R.id.etSurname)).getError().toString());
        type(form, R.id.etSurname, "Doe");
        // Seven digits fail the phone check, so the save is refused before anything is stored.
        type(form, R.id.etPhoneNum, "7612345");
        save(form);
        assertEquals(form.getString(R.string.phone_error), ShadowToast.getTextOfLatestToast());
        assertNull(stored(1));
    }

    @Test
    public void editingKeepsWhatTheFormDoesNotShowAndResendsOnlyAReplacedPhoto() throws Exception {
        // Builds an exploitation whose farmer is row 1, then fills every field the form edits. It
        // then marks the row synced with server id 55 and both photos sent, so the test can see
        // what an edit changes.
        long exp = MainActivityTest.exploitationWithFarmer();
        Database db = DatabaseTest.open();
        com.sollalin.evulgarisation.GettersAndSetters.Farmer farmer = stored(1);
        farmer.setId(55);
        farmer.setGender("Femme");
        farmer.setAge("41");
        farmer.setPhoneNo("22376123456");
        farmer.setMaritalstatus("Marié(e)");
        farmer.setEducationlevel("Primaire");
        farmer.setOrganisationMembership("Aucune");
        farmer.setSupplyMode("Individuel");
        farmer.setIdType("Passeport");
        farmer.setIdNumber("P-1");
        farmer.setGpsCoordinate("12.6,-8.0");
        farmer.setCommodities(new Gson().fromJson(COMMODITIES, new com.google.gson.reflect.TypeToken<java.util.List<com.sollalin.evulgarisation.GettersAndSetters.Commodity>>() {}.getType()));
        farmer.setImageurl(new File(com.sollalin.evulgarisation.Utilities.UserFunctions.getFolder(), "profile.jpg").getPath());
        farmer.setIdcardImageUrl(new File(com.sollalin.evulgarisation.Utilities.UserFunctions.getFolder(), "idcard.jpg").getPath());
        db.updateFarmer(farmer, exp, 1, false, false, false);
        // Server id 55 for local row 1 marks the farmer synced.
        db.bulkUpdateFarmer(new org.json.JSONArray("[{\"id\": \"55\", \"localid\": \"1\"}]"));
        db.updateFarmerImageStatus(Database.IMAGESTATUS, 1);
        db.updateFarmerImageStatus(Database.IDSTATUS, 1);
        db.close();

        Farmer form = open(exp, "update", 1);
        assertEquals("Doe", ((EditText) form.findViewById(R.id.etSurname)).getText().toString());
        // The stored 22376123456 is shown without its 223 prefix.
        assertEquals("76123456", ((EditText) form.findViewById(R.id.etPhoneNum)).getText().toString());
        // The farmer position row is hidden when editing.
        assertEquals(View.GONE, form.findViewById(R.id.llFarmerPosition).getVisibility());
        type(form, R.id.etAge, "42");
        // Only the profile photo is replaced; the ID-card photo stays as it was.
        pickPhoto(form, R.id.rlMyOval, MainActivityTest.photo("new_profile.jpg"));
        save(form);

        com.sollalin.evulgarisation.GettersAndSetters.Farmer edited = stored(1);
        assertEquals("42", edited.getAge());
        // The server id, the ID type and the supply mode, which the test did not touch in the
        // form, are kept.
        assertEquals(55, edited.getId());
        assertEquals("Passeport", edited.getIdType());
        assertEquals("Individuel", edited.getSupplyMode());
        assertEquals("no organisation status was stored", "", edited.getOrgStatus());
        assertTrue(edited.getImageurl().endsWith("new_profile.jpg"));
        // Of the statuses read back, index 1 falls to 0 for the replaced profile photo, index 2
        // stays 1 for the untouched ID-card photo, and index 0 is 0 after the edit.
        assertEquals("the replaced photo waits, the other stays sent", 0, MainActivityTest.statuses()[1]);
        assertEquals(1, MainActivityTest.statuses()[2]);
        assertEquals(0, MainActivityTest.statuses()[0]);
        // After saving an edit, the activity is not yet finishing.
        assertFalse(form.isFinishing());
    }
}
