/*
 * Stores and retrieves the app's local SQLite data: reference lists of commodities, equipment and
 * farmer organisations, plus exploitations and their farmers recorded on the device. A caller
 * constructs Database, calls open() to get a writable handle through the inner SQLiteOpenHelper,
 * which creates or upgrades the five tables, then uses the query and write methods, and calls
 * close() when done. Reference data and server records arrive as JSON arrays, are parsed with Gson
 * and written in one transaction, with errors handled row by row. A status column of 0 marks rows
 * created or edited locally and waiting for upload, and 1 marks rows the server knows. The bulk
 * update methods set rows to 1 from server responses, and logOut() reports whether anything is
 * still pending.
 */
package com.sollalin.evulgarisation.Utilities;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteStatement;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.sollalin.evulgarisation.GettersAndSetters.Commodity;
import com.sollalin.evulgarisation.GettersAndSetters.Equipment;
import com.sollalin.evulgarisation.GettersAndSetters.Exploitation;
import com.sollalin.evulgarisation.GettersAndSetters.Farmer;
import com.sollalin.evulgarisation.GettersAndSetters.Organisation;
import com.sollalin.evulgarisation.GettersAndSetters.Region;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Every method after open() works on the single handle ourDatabase. Methods that return a Cursor
 * leave closing it to the caller, while the count and lookup methods close their own.
 */
public class Database {
	
	
	 /**
	  * Table names that every query reaches only through these constants. Changing a value changes
	  * the table name for new installs only, since onUpgrade never renames a table.
	  */
	 public static final String TABLE_COMODITIES = "exploitation_table";
     public static final String TABLE_EQUIPMENT = "equipment_table";
	 public static final String TABLE_ORGANISATION = "farmers_organisation";
	 public static final String TABLE_EXPLOITATION = "commodities_table";
	 public static final String TABLE_FARMERS = "farmers_table";
	 private static final String DATABASE_NAME = "e_extension";
	 /**
	  * Raising this value makes SQLiteOpenHelper call onUpgrade with the stored version as
	  * oldVersion on existing installs. Fresh installs go straight to onCreate at this version.
	  */
	 private static final int DATABASE_VERSION = 3;
	 
	 /**
	  * Column names shared across tables. ID and SERVERID appear in all five tables, and STATUS
	  * and JSONSTRING in both the exploitation and farmer tables, so one constant names a column
	  * in each of them.
	  */
	 public static final String TYPE = "occurenceType";
	 public static final String TITLE = "occurence_title";
	 public static final String SERVERID = "serverId";
	 public static final String ORGANISATIONTYPE = "organisationtype";
	 public static final String COMMUNEID = "communeID";
	 public static final String STATUS = "status";
	 public static final String JSONSTRING = "jsonString";
	 public static final String EXPLOITATIONID = "exploitationid";
	 public static final String IDSTATUS = "idStatus";
	 public static final String IMAGESTATUS = "imageStatus";
	 public static final String IDURL = "idURl";
	 public static final String PROFILEURL = "profileUrl";
	 public static final String ORGANISATIONNAME = "organisationName";
	 public static final String SURNAME = "surname";
	 public static final String OTHERNAMES = "othernames";
	 public static final String ID = "id";
	 public static final String EXPLOITATIONNAME = "exploitationname";
	 public static final String EXPLOITATIONCODE = "exploitationcode";
	 public static final String FARMERPOSITION = "farmerPosition";
     public static final String EXPLOITATIONTYPE = "type";
     public static final String EXPLOITATIONSERVERID = "exploitationidserverID";
     public static final String DISPLAYINZONE = "displayInZone";


    /**
     * Used to build the helper in open() and the UserFunctions instances in the bulk methods.
     */
    private final Context mContext;
	 
	 /**
	  * Null until open() runs. Every query method dereferences it, so calling any of them before
	  * open() throws a NullPointerException.
	  */
	 private SQLiteDatabase ourDatabase;
	 private DbHandler ourHandler;
	 
	 public Database(Context c) {
		 mContext = c;
	 }
	 
	 /**
	  * Creates a new helper on each call and asks it for a writable handle, which runs onCreate or
	  * onUpgrade the first time the file is opened at a new version. It returns this so calls can
	  * be chained, e.g. new Database(ctx).open().
	  */
	 public Database open() throws SQLException{
	  ourHandler = new DbHandler(mContext, DATABASE_NAME, null, DATABASE_VERSION);
	  ourDatabase = ourHandler.getWritableDatabase();
	  return this;
	 }
	 
	 /**
	  * Closes only the database handle. A later open() builds a fresh helper and handle.
	  */
	 public void close() throws SQLException{
	  ourDatabase.close();
	 }
	         
	 	         
	     	         
	  
	  /**
	   * Owns schema creation and migration. Android calls its callbacks from getWritableDatabase()
	   * inside open().
	   */
	  private class DbHandler extends SQLiteOpenHelper {

	   public DbHandler(Context context, String name,
	     SQLiteDatabase.CursorFactory factory, int version) {
	    // The factory argument is ignored and null is passed, so the default cursor factory is
	    // used.
	    super(context, name, null, version);
	   }

	   @Override
	   public void onCreate(SQLiteDatabase db) {

	    // Commodity reference table. TITLE is UNIQUE, so the INSERT OR REPLACE in
	    // insertBulkCommodities deletes an existing row with the same title and inserts the new
	    // one instead of adding a duplicate. SERVERID may repeat.
	    db.execSQL("CREATE TABLE "+ TABLE_COMODITIES +" ( " + ID + 
	      " INTEGER PRIMARY KEY AUTOINCREMENT, "
          + DISPLAYINZONE + " INTEGER  NULL, " + TYPE
	      + " TEXT" + " NOT NULL, " + TITLE + " TEXT"
	      + " NOT NULL UNIQUE, " + SERVERID
	      + " TEXT NOT " + " NULL);");

	    // Equipment reference table with the same shape as the commodity table but without
	    // DISPLAYINZONE. TITLE again decides which row INSERT OR REPLACE replaces.
	    db.execSQL("CREATE TABLE "+ TABLE_EQUIPMENT +" ( " + ID + 
	      " INTEGER PRIMARY KEY AUTOINCREMENT, "
	      + TYPE + " TEXT NOT NULL, "
	      + TITLE + " TEXT NOT NULL UNIQUE, "
	      + SERVERID + " TEXT NOT  NULL);");
	    
	    // Here SERVERID is the UNIQUE column, so a reloaded organisation with the same server id
	    // replaces its earlier row.
	    db.execSQL("CREATE TABLE "+ TABLE_ORGANISATION +" ( " + ID + 
	    		      " INTEGER PRIMARY KEY AUTOINCREMENT, "
	    		      + ORGANISATIONNAME + " TEXT NOT NULL, "
	    		      + ORGANISATIONTYPE + " TEXT NOT NULL, "
	    		      + SERVERID + " TEXT NOT NULL UNIQUE, "
	    		      + COMMUNEID + " TEXT NOT  NULL);");
	    	    
	    // Exploitations. SERVERID, code, name and type are nullable so a row saved on the device
	    // can exist before the server supplies them. The whole object is kept as JSON in
	    // JSONSTRING, and STATUS tracks whether it has been uploaded.
	    db.execSQL("CREATE TABLE "+ TABLE_EXPLOITATION +" ( " + ID + 
	    			      " INTEGER PRIMARY KEY AUTOINCREMENT, "
	    		            +SERVERID
    +" TEXT NULL, "
	    			      + EXPLOITATIONCODE + " TEXT  NULL, "
	    			      + EXPLOITATIONNAME + " TEXT  NULL, "
	    			      + EXPLOITATIONTYPE + " TEXT  NULL, "
	    			      + STATUS + " INTEGER NOT NULL, "
	    			      + JSONSTRING + " TEXT NOT  NULL);");
	    	    
	    // Farmers link to an exploitation twice: EXPLOITATIONID holds the local row id that every
	    // join here uses, and EXPLOITATIONSERVERID holds the server's id. IDSTATUS and IMAGESTATUS
	    // track uploads of the IDURL and PROFILEURL images separately from STATUS, which tracks
	    // the record itself.
	    db.execSQL("CREATE TABLE "+ TABLE_FARMERS +" ( " + ID + 
	    					      " INTEGER PRIMARY KEY AUTOINCREMENT, "
	    					       +SERVERID
    +" TEXT NULL, "
	                      + EXPLOITATIONID + " INTEGER  NULL, " +EXPLOITATIONSERVERID + " TEXT  NULL, " +FARMERPOSITION
                          + " TEXT" + "  NULL, "
	    					       + SURNAME + " TEXT NOT NULL, "
	    					       + OTHERNAMES + " TEXT NOT NULL, "
	    					       + IDURL + " TEXT  NULL, "
	    					       + PROFILEURL + " TEXT  NULL, "
	    					       + IDSTATUS + " INTEGER NOT NULL, "
	    					       + IMAGESTATUS + " INTEGER NOT NULL, "
	    					       + STATUS + " INTEGER NOT NULL, "
	    					       + JSONSTRING + " TEXT NOT  NULL);");
	   }
	   

	   @Override
	   public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // The migration is chosen only by the stored version. From 1 it creates the equipment
        // table and adds DISPLAYINZONE to the commodity table; from 2 it only adds the column; any
        // other oldVersion does nothing. Rows already present get a null DISPLAYINZONE, which the
        // "= display" filter in getCommodities never matches.
        if(oldVersion == 1){
	    db.execSQL("CREATE TABLE "+ TABLE_EQUIPMENT +" ( " + ID +
	      " INTEGER PRIMARY KEY AUTOINCREMENT, "
	      + TYPE + " TEXT NOT NULL, "
	      + TITLE + " TEXT NOT NULL UNIQUE, "
	      + SERVERID + " TEXT NOT  NULL);");
            db.execSQL("ALTER TABLE "+TABLE_COMODITIES+" ADD " + DISPLAYINZONE + " INTEGER NULL");
        }else if(oldVersion == 2){
            System.out.println("--------------------------------::::::::: query executed");
            db.execSQL("ALTER TABLE "+TABLE_COMODITIES+" ADD " + DISPLAYINZONE + " INTEGER NULL");
            System.out.println("--------------------------------::::::::: query Completed");
        }
	   }
	  }
	  
	  /**
	   * Counts rows by opening a cursor over every row and reading its size rather than by
	   * COUNT(*). The cursor is closed before the count is returned.
	   */
	  public int getToTalCommodities() throws SQLException
	     { 
	       String sql =  "SELECT * FROM "+TABLE_COMODITIES;
	       Cursor c = ourDatabase.rawQuery(sql, null );
	       int vl = c.getCount();
	       c.close();
	       return vl;
	     }

	     public int getToTalEquipment() throws SQLException
	     {
	       String sql =  "SELECT * FROM "+TABLE_EQUIPMENT;
	       Cursor c = ourDatabase.rawQuery(sql, null );
	       int vl = c.getCount();
	       c.close();
	       return vl;
	     }

   /**
    * Equipment arrives in the same JSON shape as commodities, so it is parsed as a Commodity list:
    * category goes to TYPE, name to TITLE and id to SERVERID.
    */
   public  void insertBulkEquipment(JSONArray jsonArray) throws SQLException
   {
        try{
            Gson gson = new GsonBuilder().create();
            Type listType = new TypeToken<List<Commodity>>() {}.getType();
            List<Commodity> lst= (List<Commodity>) gson.fromJson(jsonArray.toString(), listType);

            String sql = "INSERT OR REPLACE INTO "+TABLE_EQUIPMENT+"("+TYPE+", "+TITLE+", "+SERVERID+") VALUES (?,?,?);";
            SQLiteStatement statement = ourDatabase.compileStatement(sql);
            // One transaction around all rows commits the batch once. Each row's own try/catch
            // lets a failing row be skipped while the rest are still committed, for example a null
            // category, which bindString rejects.
            ourDatabase.beginTransaction();
            for(Commodity comm:lst)
            {
                try {
                    statement.clearBindings();
                    statement.bindString(1, comm.getCategory());
                    statement.bindString(2, comm.getName());
                    // Appending "" turns the id into text for the TEXT column whatever its Java
                    // type.
                    statement.bindString(3, comm.getId() + "");
                    statement.execute();

                }catch (Exception er)
                {er.printStackTrace();}
            }
            ourDatabase.setTransactionSuccessful();
            ourDatabase.endTransaction();


        }catch (Exception es)
        {
            es.printStackTrace();
        }


   }

   public  void insertBulkCommodities(JSONArray jsonArray) throws SQLException
   {
        try{
            Gson gson = new GsonBuilder().create();
            Type listType = new TypeToken<List<Commodity>>() {}.getType();
            List<Commodity> lst= (List<Commodity>) gson.fromJson(jsonArray.toString(), listType);

            String sql = "INSERT OR REPLACE INTO "+TABLE_COMODITIES+"("+TYPE+", "+TITLE+", "+SERVERID+", "+DISPLAYINZONE+") VALUES (?,?,?,?);";
            SQLiteStatement statement = ourDatabase.compileStatement(sql);
            ourDatabase.beginTransaction();
            for(Commodity comm:lst)
            {
                try {
                    System.out.println("-------------- display: "+ comm.getDisplayInZone()+ "---: "
                    + comm.getName() + "----" + comm.getCategory());
                    statement.clearBindings();
                    statement.bindString(1, comm.getCategory());
                    statement.bindString(2, comm.getName());
                    statement.bindString(3, comm.getId() + "");
                    // The display flag is bound as text, e.g. 1 becomes "1". The column's INTEGER
                    // affinity stores it as the integer 1, which is what getCommodities compares
                    // against.
                    statement.bindString(4, comm.getDisplayInZone() + "");
                    statement.execute();

                }catch (Exception er)
                {er.printStackTrace();}
            }
            ourDatabase.setTransactionSuccessful();
            ourDatabase.endTransaction();


        }catch (Exception es)
        {
            es.printStackTrace();
        }


   }

	     public int getToTalOrganisation() throws SQLException
	     { 
	       String sql =  "SELECT * FROM "+TABLE_ORGANISATION;
	       Cursor c = ourDatabase.rawQuery(sql, null );
	       int vl = c.getCount();
	       c.close();
	       return vl;
	     }
	     
	     public void insertBulkOrganisation(JSONArray jsonArray) throws SQLException
	     {
	    	try{
				Gson gson = new GsonBuilder().create();
				Type listType = new TypeToken<List<Organisation>>() {}.getType();
				List<Organisation> lst= (List<Organisation>) gson.fromJson(jsonArray.toString(), listType);

	    	    String sql = "INSERT OR REPLACE INTO "+TABLE_ORGANISATION+"("
	        			      +ORGANISATIONNAME+", "
	        			      +COMMUNEID+", "
	        			      +ORGANISATIONTYPE+", "
	        			      +SERVERID
	    			+") VALUES (?,?,?,?);";
	            SQLiteStatement statement = ourDatabase.compileStatement(sql);
	            ourDatabase.beginTransaction();
				for(Organisation org:lst)
				{
					try {
						statement.clearBindings();
						// Concatenating "" turns a null name or type into the text null instead of
						// making bindString throw. The commune id has no such guard, so a null
						// commune id makes that organisation row be skipped.
						statement.bindString(1, org.getOrganisationname()+"");
						statement.bindString(2, org.getCommunityid());
						statement.bindString(3, org.getOrganisationtype()+"");
						statement.bindString(4, org.getId()+"");
						statement.execute();

					}catch (Exception er)
					{er.printStackTrace();}
				}
				ourDatabase.setTransactionSuccessful();
				ourDatabase.endTransaction();


	    	}catch (Exception es)
			{
				es.printStackTrace();
			}
	    	 
	     }
	     
	     /**
	      * Both filters use LIKE with the arguments as given, so without % or _ they act as
	      * case-insensitive equality on ASCII text. The caller must close the returned cursor.
	      */
	     public Cursor getOrganisations(String communeID, String organisationType) throws SQLException
	     {
	    	 String[] columns = new String[] { ID, SERVERID, ORGANISATIONNAME, COMMUNEID, ORGANISATIONTYPE };
	    	 Cursor c = ourDatabase.query(TABLE_ORGANISATION, columns, COMMUNEID + " LIKE ?" + " and " + ORGANISATIONTYPE + " like ?", new String[] { communeID, organisationType }, null, null, null);
		     return c;
	     }
	     
	     public Cursor getCommodities(String category, int display) throws SQLException
	     {
	    	 String[] columns = new String[] { ID, SERVERID, TITLE, DISPLAYINZONE };
	    	 // display is concatenated into the SQL as a number while category is bound. Rows with
	    	 // a null DISPLAYINZONE never match.
	    	 Cursor c = ourDatabase.query(TABLE_COMODITIES, columns, TYPE + " LIKE ?" + " AND " + DISPLAYINZONE + " = " + display, new String[] { category }, null, null, null);
		     return c;
	     }

         /** Get comodity name by serverID **/
        public String getCommoditiesByServerID(String serverID) {
            // Returns the TITLE of the first row whose SERVERID matches, or the empty string when
            // none does. insertBulkFarmer uses it to fill in commodity names.
            String out = "", sql = "SELECT * FROM " + TABLE_COMODITIES + " WHERE " + SERVERID + " = ?";
            Cursor c = ourDatabase.rawQuery(sql, new String[] { serverID }, null);

            if(c.getCount() > 0){
                c.moveToFirst();
                out = c.getString(c.getColumnIndex(TITLE));
            }

            c.close();
            return out;
        }

        public Cursor getEquipments(String category) throws SQLException
	     {
	    	 String[] columns = new String[] { ID, SERVERID, TITLE };
	    	 // Uses the same LIKE rule on category as getCommodities, but with no display filter.
	    	 Cursor c = ourDatabase.query(TABLE_EQUIPMENT, columns, TYPE + " LIKE ?", new String[] { category }, null, null, null);
		     return c;
	     }

        /**
         * Equipment counterpart of getCommoditiesByServerID, used by insertBulkFarmer to name each
         * equipment entry. It returns the empty string when the id is unknown.
         */
        public String getEquipmentByServerID(String serverID) {
            String out = "", sql = "SELECT * FROM " + TABLE_EQUIPMENT + " WHERE " + SERVERID + " = ?";
            Cursor c = ourDatabase.rawQuery(sql, new String[] { serverID }, null);

            if(c.getCount() > 0){
                c.moveToFirst();
                out = c.getString(c.getColumnIndex(TITLE));
            }

            c.close();
            return out;
        }

        /**
         * Maps a server id to the local exploitation row id. A result of 0 means not found, since
         * AUTOINCREMENT ids start at 1.
         */
        public int getExploitationID(String serverID) throws SQLException
        {
            int out = 0;
            String sql = "SELECT * FROM "+ TABLE_EXPLOITATION+" WHERE " + SERVERID + "=?";

            Cursor c = ourDatabase.rawQuery(sql, new String[] { serverID });

            if(c.getCount() > 0){
                c.moveToFirst();
                out = c.getInt(c.getColumnIndex("id"));
            }

            c.close();

            return out;
        }

	     /**
	      * COUNT(*) always yields exactly one row, so the getCount check only guards the read. An
	      * empty table gives 0.
	      */
	     public int getTotalExploitations() throws SQLException
	     {
	    	 int total = 0;
	    	 String sql1 =  "select count(*) as " + "totals" + " from "+TABLE_EXPLOITATION;
	         Cursor c = ourDatabase.rawQuery(sql1, null);
	         if(c.getCount() > 0){
	        	 c.moveToFirst();
	        	 total = c.getInt(c.getColumnIndex("totals"));
	         }

             c.close();
	         return total;
	     }
	     
	     /**
	      * Counts exploitations still at status 0, meaning saved or edited locally and not yet
	      * confirmed by the server.
	      */
	     public int getTotalUnsyncedExploitations() throws SQLException
	     {
	    	 int total = 0;
	    	 String sql1 =  "select count(*) as " + "totals" + " from "+TABLE_EXPLOITATION + " where " + STATUS + " = 0";
	         Cursor c = ourDatabase.rawQuery(sql1, null);
	         if(c.getCount() > 0){
	        	 c.moveToFirst();
	        	 total = c.getInt(c.getColumnIndex("totals"));
	         }
             c.close();
	         return total;
	     }
	     
	     public Cursor getExploitationDetails(long id) throws SQLException
	     {
	    	 // The id is concatenated into the SQL as a number. The caller must close the returned
	    	 // cursor.
	    	 String sql = "select * from " + TABLE_EXPLOITATION +" where " + ID + " = " + id;
	         Cursor c = ourDatabase.rawQuery(sql, null);
	         return c;
	     }
	     
	     public Cursor getExploitationByStatus(int status) throws SQLException
	     {
	    	 // Adds two derived columns to each exploitation. counter is the number of farmers
	    	 // whose EXPLOITATIONID equals this row's local id. name is the surname and other
	    	 // names, joined by a space, of a farmer whose position equals one of the two bound
	    	 // values. If several farmers match, SQLite's scalar subquery yields the first; if
	    	 // none match, name is null. Newest rows come first.
	    	 String sql = "select ee." + "*, (select count(*) from " + TABLE_FARMERS + " where " + EXPLOITATIONID + "= ee." + ID + ") as counter, (select "+ SURNAME + " || ' '|| " + OTHERNAMES + " from " + TABLE_FARMERS + " where " + EXPLOITATIONID + "= ee." + ID + " and (" + FARMERPOSITION + " = ? OR " + FARMERPOSITION + " = ?)) as name " + " from " + TABLE_EXPLOITATION + " ee WHERE ee." + STATUS + " = " + status + " ORDER BY ee." + ID + " DESC";
	    	 String[] param = new String[2];
	    	 param[0] = "Chef d'exploitation";
	    	 param[1] = "President";
	    	 Cursor c = ourDatabase.rawQuery(sql, param);
	         return c;
	     }
	     
	     /**
	      * Saves a new exploitation at status 0 with an empty SERVERID, which keeps its farmers
	      * out of getUnsyncedFarmer until bulkUpdateExploitation stores the server id. It returns
	      * the new row id, or -1 if SQLiteDatabase.insert fails.
	      */
	     public long saveExploitation(Exploitation exploitation) throws SQLException
	     {
	    	 Gson gson = new GsonBuilder().create();
	    	 ContentValues cv = new ContentValues();
	    	 cv.put(EXPLOITATIONTYPE, exploitation.getType());
	    	 cv.put(STATUS, 0);
	    	 cv.put(SERVERID, "");
	    	 cv.put(JSONSTRING, gson.toJson(exploitation));	   
	    	 cv.put(EXPLOITATIONNAME, exploitation.getExploitationname());
	         return ourDatabase.insert(TABLE_EXPLOITATION, null, cv);
	     }
	     
	     public Cursor getUnsyncedEploitations(){
	    	 Cursor out;
	    	 // Returns at most 50 status-0 exploitations per call, so uploads go in batches. A row
	    	 // leaves this set only when bulkUpdateExploitation sets its status to 1.
	    	 String sql = "select * from " + TABLE_EXPLOITATION +" where " + STATUS + " = 0 LIMIT 50";
	    	 out = ourDatabase.rawQuery(sql, null);
	    	 return out;
	     }
	     
	     public void bulkUpdateExploitation(JSONArray json) throws  SQLException {
	    	 try{
	    		 // Sets status 1 and copies the server's id, code and name into the row whose
	    		 // local id the server echoes back as localid.
	    		 String sql = "UPDATE " + TABLE_EXPLOITATION + " SET "
	    				        +STATUS+"=1, "
	                            +SERVERID+"=?, "
	    				 		+EXPLOITATIONCODE+"=?, "
	    				 		+EXPLOITATIONNAME+"=?   "
	    				 		+"WHERE "+ID+"=?";
	    		 SQLiteStatement state = ourDatabase.compileStatement(sql);
	    		 JSONObject jobj;
	    		 UserFunctions uf = new UserFunctions(mContext);
	    		 
	    		 ourDatabase.beginTransaction();
	    		 
	    		 // Each response object carries the server "id" and the "localid" of the row sent.
	    		 // An id of "0" leaves the row at status 0, so it is sent again in the next batch.
	    		 // An entry without an id is skipped and logged, and the rest of the batch commits.
	    		 for(int i = 0; i < json.length(); i++){
	    			 try {
	    			 jobj = json.getJSONObject(i);
	    			 String id = jobj.getString("id");
	    			 System.out.println("*********************// id:   " + id);
	    			 if(!id.contentEquals("0")){
	    				 state.clearBindings();	  
	    				 state.bindString(1, uf.getJsonString(jobj, "id"));
	    				 state.bindString(2, uf.getJsonString(jobj, "exploitationcode"));
	    				 state.bindString(3, uf.getJsonString(jobj, "exploitationname"));
	    				 state.bindString(4,  uf.getJsonString(jobj, "localid"));
                         state.execute();
	    			 }	    			 
	    			 }catch (Exception er)
	    			 {er.printStackTrace();}
	    		 }
	    		 
	    		 ourDatabase.setTransactionSuccessful();
	    		 ourDatabase.endTransaction();
	    		 
	    		 
	    	 }catch(Exception e){
	    		 e.printStackTrace();
	    	 }
	     }
	     
	    /**
	     * Overwrites type and JSON and resets status to 0 so the row is sent again. SERVERID and
	     * the name column are kept; the name is replaced from the server response on the next bulk
	     * update.
	     */
	    public void updateExploitation(Exploitation exploitation, long id) throws SQLException{
	    	Gson gson = new GsonBuilder().create();
	    	ContentValues cv = new ContentValues();
	    	cv.put(EXPLOITATIONTYPE, exploitation.getType());
	    	cv.put(STATUS, 0);
	    	cv.put(JSONSTRING, gson.toJson(exploitation));
	    	ourDatabase.update(TABLE_EXPLOITATION, cv, ID + " = " + id, null);
	    }

	    /**
	     * Stores exploitations downloaded from the server at status 1, so they are never queued
	     * for upload. No unique column except the id is involved, and the id is not bound, so
	     * every execute inserts a new row: loading the same array twice stores each exploitation
	     * twice.
	     */
	    public void insertBulExploitation(JSONArray jsonArray) throws  SQLException{
	    	try{
				Gson gson = new GsonBuilder().create();
				Type listType = new TypeToken<List<Exploitation>>() {}.getType();
				List<Exploitation> lst= (List<Exploitation>) gson.fromJson(jsonArray.toString(), listType);


				String sql = "INSERT OR REPLACE INTO "+TABLE_EXPLOITATION+"("+SERVERID+", "+EXPLOITATIONCODE+", "+EXPLOITATIONTYPE+", "+STATUS+", "+JSONSTRING+", "+EXPLOITATIONNAME+") VALUES (?,?,?,?,?,?);";
				SQLiteStatement statement = ourDatabase.compileStatement(sql);
				ourDatabase.beginTransaction();
				UserFunctions uf = new UserFunctions(mContext);
				List<Region> regions = gson.fromJson(uf.getPref("regions", ""), new TypeToken<List<Region>>() {}.getType());

				for(Exploitation exp:lst)
				{
					try {
						System.out.println("--------------------------------------: "+gson.toJson(exp));
						// The location names are blanked before the object is serialised into
						// JSONSTRING, so the stored JSON keeps none of them.
						exp.setRegionName("");
						exp.setDistrictName("");
						exp.setCommuneName("");
						exp.setLocalityName("");

						statement.clearBindings();
						statement.bindString(1, exp.getId() + "");
						// A null code or type becomes empty text because bindString rejects null.
						// The name instead goes through concatenation, so a null name is stored as
						// the text null.
						statement.bindString(2, exp.getExploitationcode()==null?"":exp.getExploitationcode());
						statement.bindString(3, exp.getType()==null?"":exp.getType());
						statement.bindString(4, "1");
						statement.bindString(5, gson.toJson(exp));
						statement.bindString(6, exp.getExploitationname() + "");
						statement.execute();

					}catch (Exception er)
					{er.printStackTrace();}
				}
				ourDatabase.setTransactionSuccessful();
				ourDatabase.endTransaction();


			}catch (Exception es)
			{
				es.printStackTrace();
			}
	    }
	     
	     public Cursor getSavedServerUrl(){
	    	 // Farmers whose two image flags, IMAGESTATUS and IDSTATUS, are both 1. The caller
	    	 // closes the cursor.
	    	 return ourDatabase.rawQuery("SELECT * FROM " + TABLE_FARMERS + " WHERE " + IMAGESTATUS + " = 1 AND " + IDSTATUS + " = 1", null);
	     }
	     
	     /**
	      * Inserts a farmer at status 0 with both image flags at 0, so the record and each image
	      * are uploaded later. exploitationID is the local exploitation row id. The optional
	      * rename below runs whatever the insert's outcome.
	      */
	     public void insertFarmer(Farmer farmer, long exploitationID, boolean updateExploitationName) throws SQLException
	     {
	    	Gson gson = new GsonBuilder().create();
	    	ContentValues cv = new ContentValues();
	    	cv.put(EXPLOITATIONID, exploitationID + "");
	    	cv.put(SURNAME, farmer.getSurname());
	    	cv.put(OTHERNAMES, farmer.getOthernames());
	    	cv.put(IDURL, farmer.getIdcardImageUrl());
	    	cv.put(PROFILEURL, farmer.getImageurl());
	    	cv.put(FARMERPOSITION, farmer.getFarmerPosition());
	    	cv.put(IDSTATUS, "0");
	    	cv.put(IMAGESTATUS, "0");
	    	cv.put(STATUS, "0");
	    	cv.put(JSONSTRING, gson.toJson(farmer));
	    	ourDatabase.insert(TABLE_FARMERS, null, cv);
	    	
	    	//use the farmer's other names as the exploitation name
	    	if(updateExploitationName){
	    		ContentValues cv1 = new ContentValues();
		    	cv1.put(EXPLOITATIONNAME, farmer.getOthernames());
		    	ourDatabase.update(TABLE_EXPLOITATION, cv1, ID + "=" + exploitationID, null);
	    	}
	     }

	    /**
	     * Puts every exploitation and farmer back to status 0 and both image flags to 0. This
	     * makes the whole local data set eligible for upload again, and logOut() then returns
	     * false whenever any exploitation exists.
	     */
	    public void testUpdate(){
	    	ContentValues cv = new ContentValues();
	    	cv.put(STATUS, 0);
	    	ourDatabase.update(TABLE_EXPLOITATION, cv, null, null);

	    	ContentValues cv1 = new ContentValues();
	    	cv1.put(IDSTATUS, "0");
	    	cv1.put(IMAGESTATUS, "0");
	    	cv1.put(STATUS, "0");
	    	ourDatabase.update(TABLE_FARMERS, cv1, null, null);
	    }
	    
	    /**
	     * localFarmerFK is the local exploitation id; it is written to EXPLOITATIONID and used for
	     * the optional rename, while localFarmerPK selects the farmer row. Status always returns
	     * to 0, but each image flag is reset only when its URL changed: with imageUrlChanged true
	     * and idurlChanged false, only the profile image is queued again.
	     */
	    public void updateFarmer(Farmer farmer, long localFarmerFK, long localFarmerPK, boolean imageUrlChanged, boolean idurlChanged, boolean updateExploitationName) throws SQLException{
	    	Gson gson = new GsonBuilder().create();
	    	ContentValues cv = new ContentValues();
	    	cv.put(EXPLOITATIONID, localFarmerFK + "");
	    	cv.put(SURNAME, farmer.getSurname());
	    	cv.put(OTHERNAMES, farmer.getOthernames());
	    	cv.put(IDURL, farmer.getIdcardImageUrl());
	    	cv.put(PROFILEURL, farmer.getImageurl());
	    	cv.put(FARMERPOSITION, farmer.getFarmerPosition());
	    	if(imageUrlChanged) cv.put(IMAGESTATUS, "0");
	    	if(idurlChanged) cv.put(IDSTATUS, "0");
	    	cv.put(STATUS, "0");
	    	cv.put(JSONSTRING, gson.toJson(farmer));
	    	ourDatabase.update(TABLE_FARMERS, cv, ID + " = " + localFarmerPK, null);
	    	
	    	//use the farmer's other names as the exploitation name
	    	if(updateExploitationName){
	    		ContentValues cv1 = new ContentValues();
		    	cv1.put(EXPLOITATIONNAME, farmer.getOthernames());
		    	ourDatabase.update(TABLE_EXPLOITATION, cv1, ID + "=" + localFarmerFK, null);
	    	}
	    }
	    
	    public Cursor getUnsyncedFarmerImages() throws SQLException {
	    	Cursor c;
	    	// Only farmers whose record is already at status 1 qualify. A row appears while either
	    	// of its image flags is still 0.
	    	String sql = "select * from " + TABLE_FARMERS + " where " + STATUS + " = 1 and (" + IMAGESTATUS + "= 0 OR " + IDSTATUS + " =  0)";
	    	c = ourDatabase.rawQuery(sql, null);
	    	return c;
	    }
	    
	    public Cursor getUnsyncedFarmer()
	    {
	    	// The LEFT JOIN with the exp.SERVERID != '' filter drops farmers whose exploitation is
	    	// missing, has a null server id, or still has the empty server id set by
	    	// saveExploitation. A farmer is therefore offered only after its exploitation has a
	    	// server id. That id is exposed as exploitationID, and at most 50 rows are returned.
	    	return ourDatabase.rawQuery("Select fam.*, exp." + SERVERID + " as exploitationID from " + TABLE_FARMERS + " fam LEFT JOIN " + TABLE_EXPLOITATION + " exp ON fam." + EXPLOITATIONID + " = exp." + ID + " where exp." + SERVERID + " != '' AND fam." + STATUS + " = 0 LIMIT 50", null);
	    }
	    
	    /**
	     * column is used verbatim as the column name. With IMAGESTATUS or IDSTATUS, writing 1
	     * marks that image uploaded, and the farmer leaves getUnsyncedFarmerImages once both flags
	     * are 1.
	     */
	    public void updateFarmerImageStatus(String column, long id) throws SQLException{
	    	ContentValues cv = new ContentValues();
	    	cv.put(column, 1);
	    	ourDatabase.update(TABLE_FARMERS, cv, ID + "=" + id, null);
	    }
	    
	    /**
	     * Farmer counterpart of bulkUpdateExploitation. Each response entry whose id is not "0"
	     * sets status 1 and SERVERID on the row matching localid. Entries with id "0" stay at
	     * status 0 and are sent again, and a malformed entry is skipped without stopping the
	     * batch.
	     */
	    public void bulkUpdateFarmer(JSONArray json) throws  SQLException {
	    	 try{
	    		 String sql = "UPDATE " + TABLE_FARMERS + " SET " 
	    				        +STATUS+"=1, "
	                            +SERVERID+"=?   "
	    				 		+"WHERE "+ID+"=?";
	    		 SQLiteStatement state = ourDatabase.compileStatement(sql);
	    		 JSONObject jobj;
	    		 UserFunctions uf = new UserFunctions(mContext);
	    		 
	    		 ourDatabase.beginTransaction();
	    		 
	    		 for(int i = 0; i < json.length(); i++){
	    			 try {
	    			 jobj = json.getJSONObject(i);
	    			 String id = jobj.getString("id");
	    			 System.out.println("*********************// id:   " + id);
	    			 if(!id.contentEquals("0")){

	    				 state.clearBindings();	  
	    				 state.bindString(1, uf.getJsonString(jobj, "id"));
	    				 state.bindString(2,  uf.getJsonString(jobj, "localid"));
                         state.execute();
	    			 }	    			 
	    			 }catch (Exception er)
	    			 {er.printStackTrace();}
	    		 }
	    		 
	    		 ourDatabase.setTransactionSuccessful();
	    		 ourDatabase.endTransaction();
	    		 
	    		 
	    	 }catch(Exception e){
	    		 e.printStackTrace();
	    	 }
	     }
	    
	    /**
	     * Performs the same lookup as getExploitationID but returns a long. A result of 0 means no
	     * local exploitation has that server id yet.
	     */
	    public long getExploitationIDByServerID(String serverID) {
	    	long out = 0;
	    	String sql = "SELECT * FROM " + TABLE_EXPLOITATION + " WHERE " + SERVERID + " = ?";
	    	
	    	Cursor c = ourDatabase.rawQuery(sql, new String[] {serverID}, null);
	    	
	    	if(c.getCount() > 0){
	    		c.moveToFirst();
	    		out = c.getLong(c.getColumnIndex(ID));
	    	}
	    	
	    	System.out.println("------------------------->>>>>>>> ExploitationID: " + out);
	    	
                        c.close();
	    	
	    	return out;
	    }
	     
	     //Query FARMERS TABLE
	    public Cursor getFarmerDetails(long id) throws SQLException
	     {
	    	 // Returns a single farmer by local row id and leaves the cursor open for the caller.
	    	 String sql = "select * from " + TABLE_FARMERS +" where " + ID + " = " + id;
	         Cursor c = ourDatabase.rawQuery(sql, null);
	         return c;
	     }
	    
	     
	     /**
	      * Stores farmers downloaded from the server. Each farmer's equipment and commodity lists
	      * are rebuilt with names from the local reference tables, and its local exploitation id
	      * is found from the exploitation's server id. Equipment, commodities and exploitations
	      * must therefore be loaded first; otherwise the names are empty and EXPLOITATIONID is 0.
	      */
	     public void insertBulkFarmer(JSONArray j) throws  SQLException{
	    	 try{
	    			Gson gson = new GsonBuilder().create();
	    			Type listType = new TypeToken<List<Farmer>>() {}.getType();
	    			List<Farmer> lst= (List<Farmer>) gson.fromJson(j.toString(), listType);
	    			String sql = "INSERT OR REPLACE INTO "+TABLE_FARMERS+"("
		        				+SERVERID+", "
	    			      		+EXPLOITATIONSERVERID+", "
	    					  	+SURNAME+", "
	    					  	+OTHERNAMES+", "
	    					  	+IDURL+", "
	    					  	+PROFILEURL+", "
	    					  	+IDSTATUS+", "
	    					  	+IMAGESTATUS+", "
	    					  	+STATUS+", "
	    					  	+FARMERPOSITION+", "
	    					  	+JSONSTRING+", "
                                +EXPLOITATIONID
	    			+") VALUES (?,?,?,?,?,?,?,?,?,?,?,?);";
	    			SQLiteStatement state = ourDatabase.compileStatement(sql);
	    			
	    			ourDatabase.beginTransaction();
	    				for(Farmer f:lst)
	    				{
	    					try {
	    						System.out.println("**************************************** farmer position: " + f.getFarmerPosition());
	    						state.clearBindings();
	    						
	    						try{
	    							// Each equipment entry is copied into a new object using the
	    							// commodity-style fields: the equipment id goes into
	    							// comodityid and the count, as text, into comodityfarmsize, so
	    							// a count of 3 becomes "3". Any exception, such as a null
	    							// list, is swallowed and the farmer keeps its original list.
	    							List<Equipment> elist = f.getEquipments();
	    							List<Equipment> listOfSelectedEquipments = new ArrayList<Equipment>();
	    							for(Equipment uc: elist){
	    								Equipment uce = new Equipment();
	    								uce.setComodityid(uc.getEquipmentid());
	    								uce.setComodityfarmsize(uc.getEquipmentcount() + "");
	    								uce.setName(getEquipmentByServerID(uc.getEquipmentid() + ""));
	    								uce.setSelected(true);
	    								uce.setSubsidyrequired(false);
	    								if(uc.getSubsidydirectorate() == null) uce.setSubsidydirectorate("");
	    								else uce.setSubsidydirectorate(uc.getSubsidydirectorate());
	    								listOfSelectedEquipments.add(uce);
	    							}
	    							f.setEquipments(listOfSelectedEquipments);
	    						}catch(Exception c){}
	    						
	    						
	    						try{
	    							// Commodity entries are changed in place rather than copied:
	    							// the name is replaced from the commodity table, a null
	    							// directorate becomes empty, and each entry is marked
	    							// selected. An exception again leaves the original list.
	    							List<Commodity> ulist = f.getCommodities();
	    							List<Commodity> listOfSelectedCommodities = new ArrayList<Commodity>();
	    							for(Commodity uc: ulist){
                                        System.out.println("******************** commodity: " + uc.getDisplayInZone() + "****" + uc.getName());
	    								uc.setName(getCommoditiesByServerID(uc.getComodityid() + ""));
	    								if(uc.getSubsidydirectorate() == null) uc.setSubsidydirectorate("");
	    								uc.setSelected(true);
	    								listOfSelectedCommodities.add(uc);
	    							}
	    							f.setCommodities(listOfSelectedCommodities);
	    						}catch(Exception c){}
	    						
	    						state.bindString(1, f.getId()+"");
	    						state.bindString(2, f.getExploitationid() + "");
	    						state.bindString(3, f.getSurname());
	    						state.bindString(4, f.getOthernames());
	    						// Image URLs are stored empty and all three status columns as 1,
	    						// so downloaded farmers are never queued for record or image
	    						// upload.
	    						state.bindString(5, "");
	    						state.bindString(6, "");
	    						state.bindString(7, "1");
	    						state.bindString(8, "1");
	    						state.bindString(9, "1");
	    						state.bindString(10, f.getFarmerPosition());
	    						state.bindString(11, gson.toJson(f));
                                // Looked up for each farmer on the same connection, and 0 is
                                // stored when no local exploitation has that server id.
                                state.bindString(12, getExploitationIDByServerID(f.getExploitationid() + "") + "");
	    						state.execute();
	    						
	    					}catch (Exception er)
	    					{er.printStackTrace();}
	    				}
	    				ourDatabase.setTransactionSuccessful();
	    				ourDatabase.endTransaction();
	    			
	    	    	}catch (Exception es){es.printStackTrace();}
	     }
	     
	     public Cursor getFarmersExpID(long id) throws SQLException
	     {
	    	 // Farmers of one exploitation, selected by its local id, newest first.
	    	 String sql = "select * from " + TABLE_FARMERS +" where " + EXPLOITATIONID + " = " + id + " order by " + ID + " DESC";
	         Cursor c = ourDatabase.rawQuery(sql, null);
	         return c;
	     }	    
	     
	     public int getTotalExpFarmer(long id) throws SQLException
	     {
	    	 // Counts the same rows as getFarmersExpID through the cursor size; the ORDER BY has
	    	 // no effect on the count.
	    	 String sql = "select * from " + TABLE_FARMERS +" where " + EXPLOITATIONID + " = " + id + " order by " + ID + " DESC";
	         Cursor cursor = ourDatabase.rawQuery(sql, null);
	         int c = cursor.getCount();
	         cursor.close();
	         return c;
	     }
	     
	     public Cursor getFarmersByStatus(int status) throws SQLException
	     {
	    	 // Farmers with the given status, newest first. The caller closes the cursor.
	    	 String sql = "select * from " + TABLE_FARMERS +" where " + STATUS + " = " + status + " order by " + ID + " DESC";
	         Cursor c = ourDatabase.rawQuery(sql, null);
	         return c;
	     }
	     
	     public int getTotalFarmers() throws SQLException
	     {
	    	 int total = 0;
	    	 String sql1 =  "select count(*) as " + "totals" + " from "+TABLE_FARMERS;
	         Cursor c = ourDatabase.rawQuery(sql1, null);
	         if(c.getCount() > 0){
	        	 c.moveToFirst();
	        	 total = c.getInt(c.getColumnIndex("totals"));
	         }
             c.close();
	         return total;
	     }
	     
	     public int getTotalUnsyncFarmers() throws SQLException
	     {
	    	 int total = 0;
	    	 // Counts farmer records still at status 0, including those whose exploitation has no
	    	 // server id yet.
	    	 String sql1 =  "select count(*) as " + "totals" + " from "+TABLE_FARMERS + " where " + STATUS + " = 0";
	         Cursor c = ourDatabase.rawQuery(sql1, null);
	         if(c.getCount() > 0){
	        	 c.moveToFirst();
	        	 total = c.getInt(c.getColumnIndex("totals"));
	         }
            c.close();
	         return total;
	     }
	     
	     public void updateFileUrl(String field, int id, String value) throws SQLException
	     {
	    	 // field is used verbatim as the column to set, so any farmer column can be written
	    	 // this way. The row is chosen by local id.
	    	 ContentValues cv = new ContentValues();
	    	 cv.put(field, value);
	    	 ourDatabase.update(TABLE_FARMERS, cv, ""+ID+" = " + id, null);
	     }

         public void updateFarmerExploitation(int exploitation, Farmer farmer) throws SQLException
    	 {
    		 // Looks up the local id of the farmer's exploitation from its server id and, if one
    		 // is found, writes it into EXPLOITATIONID of the farmer row whose local id is the
    		 // first argument. When the lookup returns 0, nothing changes.
    		 int ex = getExploitationID(farmer.getExploitationid() + "");
			 if(ex != 0){
				 ContentValues cv = new ContentValues();
				 cv.put(EXPLOITATIONID, ex);
				 ourDatabase.update(TABLE_FARMERS, cv, ""+ID+" = " + exploitation, null);
			 }
    	 }
	     
	     /**
	      * Returns true only when all three pending sets are empty: unsynced exploitations,
	      * unsynced farmers whose exploitation has a server id, and pending images of uploaded
	      * farmers. The checks stop at the first non-empty set. The 50-row limits don't affect the
	      * result, since only a count above 0 is tested.
	      */
	     public Boolean logOut(){
			 //Check for unsynced details
			 boolean out = true;
			 Cursor c = getUnsyncedEploitations();
			 int vl = c.getCount();
			 c.close();
			 if(vl > 0){
				 out = false;
			 }else{
				 c = getUnsyncedFarmer();
				 vl = c.getCount();
				 c.close();
				 if(vl > 0){
					 out = false;
				 }else{
                     c = getUnsyncedFarmerImages();
					 vl = c.getCount();
				 	 c.close();
					 if(vl > 0){
						 out = false;
					 }
				 }
			 }
			 
			 return out;
		}
	     
	         
}
