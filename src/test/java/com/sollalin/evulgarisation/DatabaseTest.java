/*
 * Robolectric tests of the local SQLite store behind Database. They check that upgrading a
 * hand-built version 1 or 2 file ends with the same columns as a fresh install, and that reference
 * lists are replaced by their unique keys. They also check that locally entered exploitations and
 * farmers move through sync states in the order the server answers them. Each test opens Database
 * on the shared e_extension file, works through its public calls, and reads results back as
 * counts, as cursors or as the Gson-decoded jsonString column.
 */
package com.sollalin.evulgarisation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.google.gson.Gson;
import com.sollalin.evulgarisation.GettersAndSetters.Equipment;
import com.sollalin.evulgarisation.GettersAndSetters.Farmer;
import com.sollalin.evulgarisation.Utilities.Database;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DatabaseTest {

    static JSONArray data(String name) throws Exception {
        // Fixture arrays come from stubs/server/data relative to the working directory and are
        // read as UTF-8, so accented names keep their letters.
        return new JSONArray(new String(Files.readAllBytes(new File("stubs/server/data/" + name + ".json").toPath()), "UTF-8"));
    }

    static Database open() {
        return new Database(TestUtil.context()).open();
    }

    static List<String> schema() {
        // The file is opened directly and read-only, outside Database, so the listing sees exactly
        // what the file holds.
        SQLiteDatabase sql = SQLiteDatabase.openDatabase(TestUtil.context().getDatabasePath("e_extension").getPath(), null, SQLiteDatabase.OPEN_READONLY);
        List<String> out = new ArrayList<>();
        // Internal sqlite tables and android_metadata are left out, so only the app's own tables
        // are compared.
        Cursor c = sql.rawQuery("SELECT name, sql FROM sqlite_master WHERE type = 'table' AND name NOT LIKE 'sqlite%' AND name != 'android_metadata' ORDER BY name", null);
        while (c.moveToNext()) {
            Cursor columns = sql.rawQuery("PRAGMA table_info(" + c.getString(0) + ")", null);
            while (columns.moveToNext()) {
                // Each column becomes one line of table, name, type and not-null flag, e.g.
                // exploitation_table.displayInZone INTEGER 0 for a nullable column.
                out.add(c.getString(0) + "." + columns.getString(1) + " " + columns.getString(2) + " " + columns.getInt(3));
            }
            columns.close();
        }
        c.close();
        sql.close();
        Collections.sort(out); // ALTER TABLE adds its column last
        return out;
    }

    /** Writes the tables of an old version, with one commodity row, then lets Database upgrade it. */
    static List<String> upgradedFrom(int version) {
        Context context = TestUtil.context();
        File file = context.getDatabasePath("e_extension");
        file.getParentFile().mkdirs();
        SQLiteDatabase old = SQLiteDatabase.openOrCreateDatabase(file, null);
        // Old tables are written by hand, and only version 2 gets equipment_table, so a version 1
        // upgrade has to create it.
        old.execSQL("CREATE TABLE exploitation_table ( id INTEGER PRIMARY KEY AUTOINCREMENT, occurenceType TEXT NOT NULL, occurence_title TEXT NOT NULL UNIQUE, serverId TEXT NOT  NULL);");
        if (version == 2) {
            old.execSQL("CREATE TABLE equipment_table ( id INTEGER PRIMARY KEY AUTOINCREMENT, occurenceType TEXT NOT NULL, occurence_title TEXT NOT NULL UNIQUE, serverId TEXT NOT  NULL);");
        }
        old.execSQL("CREATE TABLE farmers_organisation ( id INTEGER PRIMARY KEY AUTOINCREMENT, organisationName TEXT NOT NULL, organisationtype TEXT NOT NULL, serverId TEXT NOT NULL UNIQUE, communeID TEXT NOT  NULL);");
        old.execSQL("CREATE TABLE commodities_table ( id INTEGER PRIMARY KEY AUTOINCREMENT, serverId TEXT NULL, exploitationcode TEXT  NULL, exploitationname TEXT  NULL, type TEXT  NULL, status INTEGER NOT NULL, jsonString TEXT NOT  NULL);");
        old.execSQL("CREATE TABLE farmers_table ( id INTEGER PRIMARY KEY AUTOINCREMENT, serverId TEXT NULL, exploitationid INTEGER  NULL, exploitationidserverID TEXT  NULL, farmerPosition TEXT  NULL, surname TEXT NOT NULL, othernames TEXT NOT NULL, idURl TEXT  NULL, profileUrl TEXT  NULL, idStatus INTEGER NOT NULL, imageStatus INTEGER NOT NULL, status INTEGER NOT NULL, jsonString TEXT NOT  NULL);");
        // One exploitation_table row is added; the count of 1 asserted after opening shows that
        // the commodities total is read from that table and that the row survives the upgrade.
        old.execSQL("INSERT INTO exploitation_table (occurenceType, occurence_title, serverId) VALUES ('Céréales', 'Mil', '1')");
        // setVersion stores the number in the file's user_version, which open() is expected to
        // read to choose its upgrade steps.
        old.setVersion(version);
        old.close();
        Database db = open();
        assertEquals("the old rows stay", 1, db.getToTalCommodities());
        db.close();
        return schema();
    }

    @Test
    public void upgradesFromVersionsOneAndTwoEndWithTheCreatedSchema() {
        // A fresh install gives the reference column list that both upgrades must match.
        open().close();
        List<String> created = schema();
        assertTrue(created.contains("exploitation_table.displayInZone INTEGER 0"));
        assertTrue(created.contains("equipment_table.occurence_title TEXT 1"));
        // Deleting the file between runs is needed, because otherwise upgradedFrom would reopen
        // the current schema and its CREATE TABLE statements would fail on tables that already
        // exist.
        assertTrue(TestUtil.context().deleteDatabase("e_extension"));
        assertEquals(created, upgradedFrom(1));
        assertTrue(TestUtil.context().deleteDatabase("e_extension"));
        assertEquals(created, upgradedFrom(2));
    }

    @Test
    public void referenceDataReplacesRowsByTheirUniqueKeys() throws Exception {
        Database db = open();
        db.insertBulkCommodities(data("commodities"));
        db.insertBulkEquipment(data("equipments"));
        db.insertBulkOrganisation(data("organisations"));
        // The fixtures hold 7 commodities, 4 equipment rows and 3 organisations.
        assertEquals(7, db.getToTalCommodities());
        assertEquals(4, db.getToTalEquipment());
        assertEquals(3, db.getToTalOrganisation());

        // a commodity of the same name replaces the row; one without a name is skipped, the rest commits
        db.insertBulkCommodities(new JSONArray("[{\"id\": 31, \"name\": \"Mil\", \"category\": \"Céréales\", \"displayInZone\": 0},"
                + "{\"id\": 32, \"category\": \"Céréales\"}, {\"id\": 33, \"name\": \"Fonio\", \"category\": \"Céréales\", \"displayInZone\": 0}]"));
        // Trace: Mil with id 31 takes the place of the row with the same name, Fonio is new, and
        // the entry with no name is skipped, so the count is 7 - 1 + 2 = 8.
        assertEquals(8, db.getToTalCommodities());
        assertEquals("Mil", db.getCommoditiesByServerID("31"));
        // The old Mil's server id 1 no longer finds a row and gives an empty string rather than
        // null.
        assertEquals("", db.getCommoditiesByServerID("1"));
        db.insertBulkEquipment(new JSONArray("[{\"id\": 29, \"name\": \"Houe\", \"category\": \"Outils\"}]"));
        // The count staying at 4 means Houe shares its unique key with a fixture row and replaces
        // it.
        assertEquals(4, db.getToTalEquipment());
        assertEquals("Houe", db.getEquipmentByServerID("29"));
        db.insertBulkOrganisation(new JSONArray("[{\"id\": 11, \"organisationname\": \"Benkadi\", \"organisationtype\": \"Coopérative\", \"communityid\": \"Kati\"}]"));
        // Likewise the organisation with id 11 replaces a fixture row, keeping the count at 3.
        assertEquals(3, db.getToTalOrganisation());

        // category and display filters; organisations by commune and type, ignoring ASCII case
        assertEquals(3, count(db.getCommodities("Céréales", 0)));
        // '%' is expected to match every category, leaving the two rows whose display flag is 1.
        assertEquals(2, count(db.getCommodities("%", 1)));
        assertEquals(2, count(db.getEquipments("Outils")));
        Cursor org = db.getOrganisations("kati", "coopérative");
        assertTrue(org.moveToFirst());
        assertEquals("Benkadi", org.getString(org.getColumnIndex(Database.ORGANISATIONNAME)));
        org.close();
        db.close();
    }

    static int count(Cursor c) {
        int n = c.getCount();
        c.close();
        return n;
    }

    static int intOf(Cursor c, String column) {
        // Reads the first row only, then closes the cursor.
        c.moveToFirst();
        int v = c.getInt(c.getColumnIndex(column));
        c.close();
        return v;
    }

    /**
     * Saves an exploitation and one farmer with a single equipment entry of id 21, then returns
     * the exploitation's local id; the farmer row's local id is 1 on a fresh database.
     */
    static long newExploitation(Database db, String surname, String position) {
        com.sollalin.evulgarisation.GettersAndSetters.Exploitation exploitation = new com.sollalin.evulgarisation.GettersAndSetters.Exploitation();
        exploitation.setType("Familiale");
        exploitation.setLocality(3528007);
        long id = db.saveExploitation(exploitation);
        Farmer farmer = new Farmer();
        farmer.setSurname(surname);
        farmer.setOthernames("Jane");
        farmer.setFarmerPosition(position);
        farmer.setPhoneNo("22376123456");
        farmer.setImageurl("");
        farmer.setIdcardImageUrl("");
        Equipment plough = new Equipment();
        plough.setComodityid(21);
        plough.setComodityfarmsize("2");
        farmer.setEquipments(Collections.singletonList(plough));
        db.insertFarmer(farmer, id, true);
        return id;
    }

    @Test
    public void farmersSyncOnlyOnceTheirExploitationHasAServerId() throws Exception {
        Database db = open();
        long exp = newExploitation(db, "Doe", "Chef d'exploitation");
        assertEquals(1, count(db.getUnsyncedEploitations()));
        assertEquals("held back until the exploitation is synced", 0, count(db.getUnsyncedFarmer()));
        // logOut is refused while anything still waits to be sent.
        assertFalse(db.logOut());

        db.bulkUpdateExploitation(new JSONArray("[{\"id\": \"0\", \"localid\": \"" + exp + "\"}]"));
        assertEquals("id 0 stays unsynced", 1, db.getTotalUnsyncedExploitations());
        // The entry without an id is ignored; id 41 marks the exploitation synced, after which its
        // waiting farmer is released with exploitationID 41.
        db.bulkUpdateExploitation(new JSONArray("[{\"localid\": \"2\"}, {\"id\": \"41\", \"localid\": \"" + exp + "\", \"exploitationcode\": \"EXP-41\"}]"));
        assertEquals(0, db.getTotalUnsyncedExploitations());
        assertEquals(exp, db.getExploitationID("41"));
        Cursor unsynced = db.getUnsyncedFarmer();
        assertEquals(41, intOf(unsynced, "exploitationID"));
        assertFalse("a farmer waits", db.logOut());

        // Local farmer 1 gets server id 9, and the entry without an id changes nothing.
        db.bulkUpdateFarmer(new JSONArray("[{\"localid\": \"2\"}, {\"id\": \"9\", \"localid\": \"1\"}]"));
        assertEquals(0, db.getTotalUnsyncFarmers());
        assertEquals(1, count(db.getUnsyncedFarmerImages()));
        assertFalse("its photos wait", db.logOut());
        // Both the profile and the ID-card image status must reach 1 before logOut succeeds.
        db.updateFarmerImageStatus(Database.IMAGESTATUS, 1);
        assertFalse(db.logOut());
        // getSavedServerUrl gains a row only when logOut succeeds, as the next two asserts show.
        assertEquals(0, count(db.getSavedServerUrl()));
        db.updateFarmerImageStatus(Database.IDSTATUS, 1);
        assertTrue(db.logOut());
        assertEquals(1, count(db.getSavedServerUrl()));

        // testUpdate puts the exploitation and the farmer back to unsynced and empties the saved
        // server url rows.
        db.testUpdate();
        assertEquals(1, db.getTotalUnsyncedExploitations());
        assertEquals(1, db.getTotalUnsyncFarmers());
        assertEquals(0, count(db.getSavedServerUrl()));
        db.close();
    }

    @Test
    public void headFarmerNamesItsExploitation() {
        Database db = open();
        // President is expected to count as head and Employé not, so the second exploitation gets
        // no head.
        long exp = newExploitation(db, "Doe", "President");
        newExploitation(db, "Roe", "Employé");
        // Rows come newest first, so the first exploitation is the last row. Its name is the
        // head's surname and other names, exploitationname is the head's other names, and counter
        // is the number of farmers in it.
        Cursor c = db.getExploitationByStatus(0);
        assertEquals(2, c.getCount());
        c.moveToLast();
        assertEquals(exp, c.getLong(c.getColumnIndex("id")));
        assertEquals("Doe Jane", c.getString(c.getColumnIndex("name")));
        assertEquals("Jane", c.getString(c.getColumnIndex("exploitationname")));
        assertEquals(1, c.getInt(c.getColumnIndex("counter")));
        c.moveToFirst();
        assertTrue("no head", c.isNull(c.getColumnIndex("name")));
        c.close();
        db.close();
    }

    @Test
    public void downloadedExploitationsAndFarmersAreStoredAsSynced() throws Exception {
        Database db = open();
        db.insertBulkCommodities(data("commodities"));
        db.insertBulkEquipment(data("equipments"));
        // Downloaded rows are stored with status 1, and the test expects regionName to come back
        // empty from the stored jsonString.
        db.insertBulExploitation(new JSONArray("[{\"id\": 50, \"exploitationcode\": \"EXP-50\", \"type\": \"Familiale\", \"exploitationname\": \"Jane\", \"regionName\": \"Ségou\"}]"));
        long exp = db.getExploitationIDByServerID("50");
        assertTrue(exp > 0);
        Cursor e = db.getExploitationDetails(exp);
        e.moveToFirst();
        assertEquals(1, e.getInt(e.getColumnIndex("status")));
        assertEquals("", new Gson().fromJson(e.getString(e.getColumnIndex("jsonString")), com.sollalin.evulgarisation.GettersAndSetters.Exploitation.class).getRegionName());
        e.close();

        String farmers = "[{\"id\": 9, \"exploitationid\": 50, \"surname\": \"Doe\", \"othernames\": \"Jane\", \"farmerPosition\": \"Chef d'exploitation\","
                + "\"equipments\": [{\"equipmentid\": 21, \"equipmentcount\": 2}], \"commodities\": [{\"comodityid\": 1, \"comodityfarmsize\": \"2\"}]}]";
        // Downloaded equipmentid and equipmentcount are expected to land in the farmer's
        // comodityid and comodityfarmsize. Names are looked up from the reference tables, so
        // equipment 21 gives Charrue and commodity 1 gives Mil.
        db.insertBulkFarmer(new JSONArray(farmers));
        Cursor f = db.getFarmersExpID(exp);
        assertEquals(1, f.getCount());
        f.moveToFirst();
        // Downloaded farmers are stored with imageStatus 1 and do not count as unsynced.
        assertEquals(1, f.getInt(f.getColumnIndex("imageStatus")));
        Farmer farmer = new Gson().fromJson(f.getString(f.getColumnIndex("jsonString")), Farmer.class);
        f.close();
        assertEquals(21, farmer.getEquipments().get(0).getComodityid());
        assertEquals("2", farmer.getEquipments().get(0).getComodityfarmsize());
        assertEquals("Charrue", farmer.getEquipments().get(0).getName());
        assertEquals("Mil", farmer.getCommodities().get(0).getName());
        assertEquals(0, db.getTotalUnsyncFarmers());
        db.insertBulkFarmer(new JSONArray(farmers));
        assertEquals("no unique column: a second download adds rows", 2, db.getTotalExpFarmer(exp));

        // a farmer row whose exploitation link is lost is mapped back by the exploitation's server id
        db.updateFileUrl(Database.EXPLOITATIONID, 1, "0");
        // Farmer row 1's exploitationID column has just been set to "0", and
        // updateFarmerExploitation is expected to restore it from the farmer's exploitation server
        // id 50, so the exploitation still counts 2 farmers.
        db.updateFarmerExploitation(1, farmer);
        assertEquals(2, db.getTotalExpFarmer(exp));
        db.close();
    }
}
