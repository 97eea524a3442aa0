/*
 * Drives a form that records or edits one farmer attached to an exploitation. It reads the
 * exploitation's JSON and, in update mode, the farmer's stored JSON and image paths from the local
 * Database. Spinner callbacks and text fields copy the user's choices into string fields, while
 * child activities return commodity and equipment lists as JSON and the camera or gallery returns
 * photo paths, all through onActivityResult keyed by request code. When Play services are
 * available, a fused-location client keeps the latest fix in gpsLoc until the GPS button copies it
 * into the saved coordinate. On Next, getData gathers the fields, validateData checks them in a
 * fixed order, and the farmer is inserted or updated before a success dialog finishes the
 * activity.
 */
package com.sollalin.evulgarisation;

import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.provider.Settings;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.andexert.library.RippleView;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.sollalin.evulgarisation.GettersAndSetters.Commodity;
import com.sollalin.evulgarisation.GettersAndSetters.Equipment;
import com.sollalin.evulgarisation.Utilities.Database;
import com.sollalin.evulgarisation.Utilities.UserFunctions;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Pattern;
import java.util.stream.Collectors;
import java.util.stream.Stream;

public class Farmer extends AppCompatActivity implements View.OnClickListener, GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener, com.google.android.gms.location.LocationListener
{

    //request codes
    private final static int YOUR_SELECT_PICTURE_REQUEST_CODE = 1;
    /**
     * Request codes let onActivityResult tell the returns apart: 1 is a picture from the chooser,
     * 2 the normal commodity list, 3 the equipment list and 4 the display-in-zone commodity list.
     */
    private static final int COMODITIESREQUEST = 2;
    private static final int EQUIPMENTREQUEST = 3;
    private static final int COMODITIESREQUESTDISPLAY = 4;

    /**
     * Matches the whole string only: the digits 223 followed by exactly eight more digits. For
     * example "22312345678" passes, while "2231234567" (seven digits after the prefix) and
     * "22312345678x" fail.
     */
    private static final Pattern sPattern2	= Pattern.compile("^223\\d{8}$");


    //Google api client
    private GoogleApiClient mGoogleApiClient;
    /**
     * Passed to the Play services error dialog shown by checkPlayServices when the problem is one
     * the user can resolve.
     */
    private static final int PLAY_SERVICES_RESOLUTION_REQUEST = 1000;
    /**
     * Built once by createLocationRequest in onCreate, before any client exists, so it is ready
     * when onConnected requests updates.
     */
    private LocationRequest mLocationRequest;
    //linear
    LinearLayout llFarmerPosition;
    LinearLayout llOrganisationalDetails;
    //spinner
    Spinner spOrganisationType;
    Spinner spStatusInOrganisation;
    Spinner spFarmerposition;
    Spinner spMaritalStatus;
    Spinner spLevelOfEducation;
    Spinner spOrgMembership;
    Spinner spIdType;
    Spinner spSupplyMode;
    //ripples:
    RippleView rpGPS;
    RippleView rpIdPhoto;
    RippleView rpNext;
    RippleView rpCancel;
    RippleView rpFeMale;
    RippleView rpMale;
    RippleView rpEquipment;
    RippleView rpComoditites;
    RippleView rpComodititesDisplay;
    RippleView rpMyOval;
    //imageview:
    ImageView ivIdPhoto;
    //other views:
    EditText etSurname;
    EditText etOtherName;
    EditText etAge;
    EditText etPhoneNum;
    EditText etOrganisationName;
    EditText etIdNumber;
    TextView tvComTitle;
    TextView tvGps;
    RelativeLayout llMale;
    RelativeLayout llFeMale;
    RelativeLayout rloverContainer;
    RelativeLayout rlGps;
    RelativeLayout rlNext;
    RelativeLayout rlIdPhoto;
    RelativeLayout rlCancel;
    RelativeLayout rlEquipment;
    RelativeLayout rlComoditites;
    RelativeLayout rlComodititesDisplay;
    RelativeLayout rlMyOval;
    ImageView ivProfile;
    TextView tvIdPhotoTitle;
    TextView tvProfile;
    TextView tvEquipmentTitle;
    TextView tvGender;
    TextView tvComodities;
    TextView tvComoditiesDisplay;
    TextView tvEquipment;
    /**
     * Absolute file paths of the chosen profile and ID photos. Empty until a picture returns or
     * populateScreen loads the stored paths.
     */
    String profilePath = "";
    String idPath = "";
    /**
     * Holds the text of R.string.male or R.string.female, set by the gender buttons or loaded in
     * populateScreen. It stays empty until one of those runs, which validateData rejects.
     */
    String gender = "";
    /**
     * Result of checkPlayServices; only when it is true is a GoogleApiClient built, so
     * mGoogleApiClient stays null otherwise.
     */
    private boolean mRequestingLocationUpdates = false;
    //uri path
    Uri selectedImageUri;
    LocationManager lm;//GPS
    //helpers:
    UserFunctions func;

    /**
     * Latest fix as "latitude,longitude", written by onLocationChanged. It stays empty until the
     * first fix arrives, which the GPS button treats as an error.
     */
    String gpsLoc = "";
    //local variable
    String surname="";
    String otherName="";
    String age="";
    String farmerPosition = "";
    String maritalStatus = "";
    String phoneNum="";
    String education = "";
    String idType = "";
    String idNumber = "";
    /**
     * Coordinate that is saved. It changes only when the GPS button copies gpsLoc or
     * populateScreen loads the stored value.
     */
    String cordinate="";
    String orgType = "";
    String orgName = "";
    String orgSTatus = "";
    String supplyMode = "";
    String orgMembership = "";
    /**
     * Farmer JSON read in populateScreen for an update; empty otherwise. The save step starts from
     * this JSON so stored fields that the form does not set are kept.
     */
    String data = "";
    /**
     * Mode passed by the caller: "update" loads an existing farmer, while "new" and "new1" require
     * both photos and call insertFarmer instead of updateFarmer.
     */
    String from = "";
    /**
     * Paths as loaded, compared with profilePath and idPath on save to decide whether each image
     * changed.
     */
    String oldProfileUrl = "";
    String oldIdUrl = "";

    /**
     * Resource arrays backing the spinners. In each listener below index 0 is treated as "nothing
     * chosen" and stored as an empty string.
     */
    String[] famrmerPositionArray;
    String[] orgStatusArray;
    String[] orgTypeArray;
    String[] idTypeArray;
    String[] educationArray;
    String[] supplyModeArray;

    String[] maritalArray;
    String[] orgMembershipArray;


    //array list

    List<String>orgNameList;
    //Model Classes:

    List<Commodity> comoditieList;
    /**
     * Filled in populateScreen with commodities whose getDisplayInZone() is 0, and replaced by the
     * list returned under request code 2.
     */
    List<Commodity> comoditieListNormal; // not diplay in zones

    /**
     * Filled with commodities whose getDisplayInZone() is 1, and replaced by the list returned
     * under request code 4. getData concatenates the two lists into comoditieList before
     * validation and saving.
     */
    List<Commodity> comoditieListDisplayInZone; // diplay in zones
    List<Equipment> equipmentList;
    //Determine if you can populate spinner: needed for more than one populate
    Boolean active = true;
    /**
     * One-shot guard for the membership spinner: when false, the next membership selection
     * callback skips processOrganisationType and sets it back to true. This stops a programmatic
     * setSelection from reprocessing a state already handled.
     */
    Boolean canProcess = true;
    /**
     * 1 routes a returned picture to the profile photo; any other value (2 is set by the ID photo
     * button) routes it to the ID photo.
     */
    int imageType;

    //ExploitationObj
    com.sollalin.evulgarisation.GettersAndSetters.Exploitation expObj;
    //ids
    long exploitationID;
    /**
     * Server id of the farmer being edited, read from the "serverID" extra only in update mode and
     * used by populateScreen and updateFarmer.
     */
    long farmerID;
    //position in agriculture organisation
    int memberShipPosition = 0;
    /**
     * Wires every view, fills each spinner from its resource array and attaches listeners that
     * mirror the selection into a field. It loads the exploitation record named by the "id" extra,
     * starts location when Play services allow, and in "update" mode fills the form from storage.
     * The listeners must be attached before populateScreen runs, because populateScreen drives
     * them through setSelection.
     */
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.farmer);
        // Must run before buildGoogleApiClient, since onConnected can fire soon after connect and
        // needs mLocationRequest.
        createLocationRequest();
        initToobar();

        rpMyOval = (RippleView) findViewById(R.id.rpMyOval);
        rlNext = (RelativeLayout) findViewById(R.id.rlNext);
        rpFeMale = (RippleView) findViewById(R.id.rpFeMale);
        rpMale = (RippleView) findViewById(R.id.rpMale);
        spOrganisationType = (Spinner) findViewById(R.id.spOrganisationType);
        rlMyOval = (RelativeLayout) findViewById(R.id.rlMyOval);
        llMale = (RelativeLayout) findViewById(R.id.llMale);
        llFeMale = (RelativeLayout) findViewById(R.id.llFeMale);
        rloverContainer = (RelativeLayout) findViewById(R.id.rloverContainer);
        ivProfile = (ImageView) findViewById(R.id.ivProfile);
        ivIdPhoto = (ImageView) findViewById(R.id.ivIdPhoto);
        rpNext = (RippleView) findViewById(R.id.rpNext);
        rlGps = (RelativeLayout) findViewById(R.id.rlGps);
        rpGPS = (RippleView) findViewById(R.id.rpGPS);
        tvGps = (TextView) findViewById(R.id.tvGps);
        etOrganisationName = (EditText) findViewById(R.id.etOrganisationName);
        llFarmerPosition = (LinearLayout) findViewById(R.id.llFarmerPosition);
        etSurname = (EditText) findViewById(R.id.etSurname);
        rlIdPhoto = (RelativeLayout) findViewById(R.id.rlIdPhoto);
        rpCancel = (RippleView) findViewById(R.id.rpCancel);
        rpIdPhoto = (RippleView) findViewById(R.id.rpIdPhoto);
        llOrganisationalDetails = (LinearLayout) findViewById(R.id.llOrganisationalDetails);
        rpComoditites = (RippleView) findViewById(R.id.rpComoditites);
        rpComodititesDisplay = (RippleView) findViewById(R.id.rpComodititesDisplay);

        etOtherName = (EditText) findViewById(R.id.etOtherName);
        spFarmerposition = (Spinner) findViewById(R.id.spFarmerposition);
        spStatusInOrganisation = (Spinner) findViewById(R.id.spStatusInOrganisation);
        rlComoditites = (RelativeLayout) findViewById(R.id.rlComoditites);
        rlComodititesDisplay = (RelativeLayout) findViewById(R.id.rlComodititesDisplay);
        rlEquipment = (RelativeLayout) findViewById(R.id.rlEquipment);
        rpEquipment = (RippleView) findViewById(R.id.rpEquipment);
        spMaritalStatus = (Spinner) findViewById(R.id.spMaritalStatus);
        etAge = (EditText) findViewById(R.id.etAge);
        tvEquipment = (TextView) findViewById(R.id.tvEquipment);
        etPhoneNum = (EditText) findViewById(R.id.etPhoneNum);
        spLevelOfEducation = (Spinner) findViewById(R.id.spLevelOfEducation);
        spOrgMembership = (Spinner) findViewById(R.id.spOrgMembership);
        spIdType = (Spinner) findViewById(R.id.spIdType);
        spSupplyMode = (Spinner) findViewById(R.id.spSupplyMode);
        etIdNumber = (EditText) findViewById(R.id.etIdNumber);
        tvIdPhotoTitle = (TextView) findViewById(R.id.tvIdPhotoTitle);
        tvProfile = (TextView) findViewById(R.id.tvProfile);
        tvEquipmentTitle = (TextView) findViewById(R.id.tvEquipmentTitle);
        tvGender = (TextView) findViewById(R.id.tvGender);
        tvComodities = (TextView) findViewById(R.id.tvComodities);
        tvComoditiesDisplay = (TextView) findViewById(R.id.tvComoditiesDisplay);

        tvComTitle = (TextView) findViewById(R.id.tvComTitle);
        rlCancel = (RelativeLayout) findViewById(R.id.rlCancel);
        // Helper used for reading text fields, showing messages, and turning picture results into
        // file paths and displayed images.
        func = new UserFunctions(this);
        // Start with empty lists so a new farmer has something to merge and count even when no
        // child activity has returned.
        comoditieList = new ArrayList<>();
        comoditieListNormal = new ArrayList<>();
        comoditieListDisplayInZone = new ArrayList<>();
        equipmentList = new ArrayList<>();
        //add click listener:
        rlMyOval.setOnClickListener(this);
        llMale.setOnClickListener(this);
        llFeMale.setOnClickListener(this);
        rlGps.setOnClickListener(this);
        rlNext.setOnClickListener(this);
        rlIdPhoto.setOnClickListener(this);
        rlComoditites.setOnClickListener(this);
        rlComodititesDisplay.setOnClickListener(this);
        rlEquipment.setOnClickListener(this);
        rlCancel.setOnClickListener(this);



        //get exploitation id from caller
        exploitationID = this.getIntent().getExtras().getLong("id");
        // Reads the exploitation row as JSON into expObj. If the cursor has no row or parsing
        // fails, the exception is printed and expObj stays null while the form still opens.
        try
        {
            //get db:
            Database db = new Database(this);
            db.open();
            //get data:
            System.out.println("----------------------------------> ???  EXP ID: " +exploitationID);
            Cursor cursor = db.getExploitationDetails(exploitationID);
            cursor.moveToFirst();
            String payload = cursor.getString(cursor.getColumnIndex("jsonString"));
            Gson gson = new GsonBuilder().create();
            System.out.println("----------------------------------> ???; ");
            expObj = gson.fromJson(payload,com.sollalin.evulgarisation.GettersAndSetters.Exploitation.class);
            cursor.close();
            db.getTotalExpFarmer(exploitationID);
            db.close();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

        //Array string:
        famrmerPositionArray = getResources().getStringArray(R.array.organisationPosition);
        orgStatusArray = getResources().getStringArray(R.array.organisationStatus);

        //add adapter;
        ArrayAdapter<String> array_adapter = new ArrayAdapter<String>(Farmer.this,android.R.layout.simple_expandable_list_item_1,famrmerPositionArray);
        spFarmerposition.setAdapter(array_adapter);
        spFarmerposition.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
        {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id)
            {
                // Skipped once populateScreen has marked the farmer as a head, so the loaded head
                // position is kept even when the spinner reports another index.
                if(active == true)
                {
                    // Index 0 is the placeholder entry, so it clears the field and validateData
                    // later rejects it.
                    if(position == 0)
                    {
                        farmerPosition = "";
                    }
                    else
                    {
                        farmerPosition = famrmerPositionArray[position];
                    }
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent)
            {

            }
        });
        //adapter:
         array_adapter = new ArrayAdapter<String>(Farmer.this,android.R.layout.simple_expandable_list_item_1,orgStatusArray);
        spStatusInOrganisation.setAdapter(array_adapter);
        spStatusInOrganisation.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
        {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id)
            {
                // Same placeholder rule: index 0 stores an empty status, which validateData
                // rejects only when membership position is 1.
                if(position == 0)
                {
                    orgSTatus = "";
                }
                else
                {
                    orgSTatus = orgStatusArray[position];
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent)
            {

            }
        });
         maritalArray = getResources().getStringArray(R.array.maritalstatusArray);
        array_adapter = new ArrayAdapter<String>(Farmer.this,android.R.layout.simple_expandable_list_item_1,maritalArray);
        spMaritalStatus.setAdapter(array_adapter);
        spMaritalStatus.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
        {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id)
            {
                // Index 0 clears the marital status; any other index stores that array entry.
                if(position == 0)
                {
                    maritalStatus = "";
                }
                else
                {
                    maritalStatus = maritalArray[position];
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent)
            {

            }
        });

        educationArray = getResources().getStringArray(R.array.levelOfEducationArray);
        array_adapter = new ArrayAdapter<String>(Farmer.this,android.R.layout.simple_expandable_list_item_1,educationArray);
        spLevelOfEducation.setAdapter(array_adapter);
        spLevelOfEducation.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
        {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id)
            {
                // Index 0 clears the education level; any other index stores that array entry.
                if(position == 0)
                {
                    education = "";
                }
                else
                {
                    education = educationArray[position];
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent)
            {

            }
        });

        //organisation membership:
        orgMembershipArray = getResources().getStringArray(R.array.orgMembershipArray);

        array_adapter = new ArrayAdapter<String>(Farmer.this,android.R.layout.simple_expandable_list_item_1,orgMembershipArray);
        spOrgMembership.setAdapter(array_adapter);
        spOrgMembership.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
        {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id)
            {
                // Recorded before the guard so validateData can require organisation status, type
                // and name exactly when position 1 is chosen.
                memberShipPosition = position;
                if(position == 0)
                {
                    orgMembership = "";
                }
                else
                {
                    orgMembership = orgMembershipArray[position];
                }
                // A user pick finds canProcess true and reshapes the form. When populateScreen or
                // processOrganisationType has just set it false, this callback only consumes the
                // flag.
                if(canProcess == true)
                {
                    processOrganisationType(position);
                }

                // Re-arms the guard so the next selection, usually a user pick, is processed.
                canProcess = true;
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent)
            {

            }
        });

        //adapter id Type:
        idTypeArray = getResources().getStringArray(R.array.idTypeArray);
        // The ID type spinner follows the same pattern: index 0 clears idType, any other index
        // stores the chosen entry.
        array_adapter = new ArrayAdapter<String>(Farmer.this,android.R.layout.simple_expandable_list_item_1,idTypeArray);
        spIdType.setAdapter(array_adapter);
        spIdType.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
        {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id)
            {
                if(position == 0)
                {
                    idType = "";
                }
                else
                {
                    idType = idTypeArray[position];
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent)
            {

            }
        });

        //supply mode:
        supplyModeArray = getResources().getStringArray(R.array.supplymode);
        // The supply mode adapter set here is replaced by processOrganisationType whenever the
        // membership choice is processed.
        array_adapter = new ArrayAdapter<String>(Farmer.this,android.R.layout.simple_expandable_list_item_1,supplyModeArray);
        spSupplyMode.setAdapter(array_adapter);
        spSupplyMode.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
        {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id)
            {
                if(position == 0)
                {
                    supplyMode = "";
                }
                else
                {
                    supplyMode = supplyModeArray[position];
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent)
            {

            }
        });

        // Location updates are only set up when Play services report success; otherwise the GPS
        // button can only report that no fix exists.
        mRequestingLocationUpdates = checkPlayServices();
        if(mRequestingLocationUpdates == true)
        {
            System.out.println(">>>>>>>>>>>>>>>>>>>: -> check play worked ");
            buildGoogleApiClient();
        }
        else
        {
            System.out.println(">>>>>>>>>>>>>>>>>>>: -> check play failed ");
        }


        //org type:
        orgTypeArray = getResources().getStringArray(R.array.organisationType);
        // Organisation type is only required by validateData when membership position is 1.
        array_adapter = new ArrayAdapter<String>(Farmer.this,android.R.layout.simple_expandable_list_item_1,orgTypeArray);
        spOrganisationType.setAdapter(array_adapter);
        spOrganisationType.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
        {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id)
            {
                if(position == 0)
                {
                    orgType = "";
                }
                else
                {
                    orgType = orgTypeArray[position];
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent)
            {

            }
        });
        // The caller must send a "from" extra; "update" also needs "serverID" and triggers loading
        // of the stored farmer.
        from = this.getIntent().getStringExtra("from"); //get from exploitation list.
        if(from.contentEquals("update") )
        {
            farmerID = this.getIntent().getExtras().getLong("serverID");
            populateScreen();
        }



    }

    /**
     * Reshapes the form for a membership index and rebuilds the supply mode spinner with a fresh
     * adapter. Index 0 hides the organisation block and index 1 shows it, both leaving supply mode
     * editable and reselecting the current value. Index 2 hides the block, locks the spinner and
     * forces supply mode to array entry 2. Other indexes change nothing. Each branch sets
     * canProcess false so the pending membership callback does not run this again.
     */
    private void processOrganisationType(int position)
    {
        supplyModeArray = getResources().getStringArray(R.array.supplymode);
        ArrayAdapter<String> adp = new ArrayAdapter<String>(Farmer.this,android.R.layout.simple_expandable_list_item_1,supplyModeArray);
        //get supply mode:
        int newPos = new ArrayList<String>(Arrays.asList(supplyModeArray)).indexOf(supplyMode);
        // newPos is the current supplyMode's index in the array, or -1 when supplyMode is not in
        // it, for example while it is still empty.
        if(position== 0)
        {
            llOrganisationalDetails.setVisibility(View.GONE);
           spSupplyMode.setEnabled(true);
            spSupplyMode.setClickable(true);
            spSupplyMode.setAdapter(adp);
            // Lowered again so the membership listener's next callback is swallowed instead of
            // re-entering this method.
            canProcess = false;
            spSupplyMode.setSelection(newPos);
        }
        else if(position== 1)
        {
            llOrganisationalDetails.setVisibility(View.VISIBLE);
            spSupplyMode.setEnabled(true);
            spSupplyMode.setClickable(true);
            spSupplyMode.setAdapter(adp);
            canProcess = false;
            spSupplyMode.setSelection(newPos);
        }
        else if(position == 2)
        {
            llOrganisationalDetails.setVisibility(View.GONE);
            spSupplyMode.setEnabled(false);
            spSupplyMode.setClickable(false);
            spSupplyMode.setAdapter(adp);
            // The value is taken from the supply mode array at the same index as the membership
            // choice, 2, so the saved field and the spinner selection agree.
            supplyMode = supplyModeArray[position];
            canProcess = false;
            spSupplyMode.setSelection(2);
        }


    }

    /**
     * Loads the stored farmer JSON and image paths for farmerID and pushes every value into the
     * fields and views. Spinner positions are found with indexOf on their arrays, so a stored
     * value missing from an array gives -1. Any exception is printed and the form stays partly
     * filled.
     */
    private void populateScreen()
    {
        try
        {
            //lets get details:
            Database db = new Database(this);
            db.open();
            Cursor cur = db.getFarmerDetails(farmerID);
            cur.moveToFirst();
            // Kept in the data field so the Next handler can rebuild the same Farmer object and
            // only overwrite the fields the form edits.
            data = cur.getString(cur.getColumnIndex("jsonString"));

            System.out.println("----------------------------->> payload: " +data);
            oldIdUrl = cur.getString(cur.getColumnIndex("idURl"));
            oldProfileUrl = cur.getString(cur.getColumnIndex("profileUrl"));
            // Copying the loaded paths makes them equal to oldIdUrl and oldProfileUrl, so an
            // untouched photo is reported as unchanged to updateFarmer.
            idPath = oldIdUrl;
            profilePath = oldProfileUrl;
            //close
            cur.close();
            db.close();
            //set image:
            File profile = new File(oldProfileUrl);
            // The profile photo is shown only when the stored path names an existing file;
            // otherwise the placeholder overlay stays visible.
            if (profile.isFile() == true && profile.exists() == true)
            {
                rloverContainer.setVisibility(View.GONE);
                ivProfile.setVisibility(View.VISIBLE);
                func.setCapturedImage(profilePath, ivProfile);
            }
            else
            {
                if(from.contentEquals("new") || from.contentEquals("new1"))
                {
                    profilePath = "";
                }
            }
            //set image for id:
            File idImg = new File(oldIdUrl);
            // The ID photo is shown only when its stored path is an existing file.
            if(idImg.isFile() == true && idImg.exists() == true)
            {
                func.setCapturedImage(oldIdUrl, ivIdPhoto);
            }
            else
            {
                if(from.contentEquals("new") || from.contentEquals("new1"))
                {
                    oldIdUrl = "";
                }
            }

            // The JSON field names must match the Farmer model for Gson to fill it; missing fields
            // come back null, which the lines below replace with defaults.
            com.sollalin.evulgarisation.GettersAndSetters.Farmer farmer = new GsonBuilder().create().fromJson(data, com.sollalin.evulgarisation.GettersAndSetters.Farmer.class);
            //get data and set:
            comoditieList = farmer.getCommodities() == null ? new ArrayList<Commodity>() : farmer.getCommodities();
            // Null lists from older or partial JSON become empty lists, so the filters and the
            // text builders below never see null.
            equipmentList = farmer.getEquipments() == null ? new ArrayList<Equipment>() : farmer.getEquipments();

            // Splits the stored commodities by getDisplayInZone(): 0 goes to the normal list and 1
            // to the display-in-zone list. A commodity with any other value is in neither list, so
            // it is not part of comoditieList after the next getData.
            comoditieListNormal = comoditieList.stream().filter(x -> x.getDisplayInZone() == 0).collect(Collectors.toList());
            System.out.println("--------------------------------- size of comoditieListNormal " +comoditieListNormal.size());
            comoditieListDisplayInZone = comoditieList.stream().filter(x -> x.getDisplayInZone() == 1).collect(Collectors.toList());
            System.out.println("--------------------------------- size of comoditieListDisplayInZone " +comoditieListDisplayInZone.size());


            // Rebuilds the three summary texts from the lists just loaded.
            generateCommoText(); generateCommoDisplayText();
            generateEquipmentText();//generate string for textview.
            surname = farmer.getSurname();
            orgName = farmer.getOrgName();
            etSurname.setText(surname); etOrganisationName.setText(orgName);
            otherName = farmer.getOthernames();   etOtherName.setText(otherName);
            //set gender:
            gender = farmer.getGender() == null ? "" : farmer.getGender();

            // Compared case-insensitively against the resource strings, so a stored "Male" matches
            // a resource "MALE". A gender matching neither leaves both buttons with their layout
            // backgrounds.
            if(gender.toUpperCase().contentEquals(getResources().getString(R.string.male).toUpperCase()))
            {
                llMale.setBackgroundResource(R.drawable.myovalwhite);
                llFeMale.setBackgroundResource(R.drawable.myovalgray);
            }
            else if(gender.toUpperCase().contentEquals(getResources().getString(R.string.female).toUpperCase()))
            {
                llMale.setBackgroundResource(R.drawable.myovalgray);
                llFeMale.setBackgroundResource(R.drawable.myovalwhite);
            }
            //age:
            age = farmer.getAge() == null ? "" : farmer.getAge();
            etAge.setText(age);
            //id type:
            idType = farmer.getIdType() == null ? "" : farmer.getIdType();
            // Looks up the stored ID type in the spinner array to select the matching row.
            int po = new ArrayList<String>(Arrays.asList(idTypeArray)).indexOf(idType);
            spIdType.setSelection(po);

            //supply mode:
            supplyMode = farmer.getSupplyMode() == null ? "" : farmer.getSupplyMode();
            System.out.println("----------------------------->> supplyMode: " +supplyMode);
            // Selecting this row also makes the supply spinner's listener write the array entry
            // back into supplyMode.
            int position = new ArrayList<String>(Arrays.asList(supplyModeArray)).indexOf(supplyMode);
            System.out.println("----------------------------->> position: " +position);
            spSupplyMode.setSelection(position);



            //phone number:
            phoneNum = farmer.getPhoneNo();
            // Stored numbers carry the prefix that the save step adds, so it is removed for
            // editing. For example "22312345678" shows as "12345678", and saving adds "223" back
            // to give the same string.
            if(phoneNum.startsWith("223"))
            {
                phoneNum = phoneNum.substring(3,phoneNum.length()); //strip the 223 prefix
            }
            etPhoneNum.setText(phoneNum);
            //edu level:
            education = farmer.getEducationlevel() == null ? "" : farmer.getEducationlevel();
            int po2 = new ArrayList<String>(Arrays.asList(educationArray)).indexOf(education);
            spLevelOfEducation.setSelection(po2);
            //organisation membership:
            orgMembership = farmer.getOrganisationMembership() == null ? "" : farmer.getOrganisationMembership();
            int po4 = new ArrayList<String>(Arrays.asList(orgMembershipArray)).indexOf(orgMembership);
            System.out.println("----------------------------->> orgMembership: " +orgMembership);
            //to prevent from changing on select: multiple spinner calls
            canProcess = false;
            // canProcess was lowered first, so the callback this selection triggers only resets
            // the flag; processOrganisationType is called directly below instead.
            spOrgMembership.setSelection(po4);
            memberShipPosition = po4;
            // Runs only when the stored membership is in the array; a value not found there leaves
            // the organisation block and supply spinner as the layout set them.
            if(po4 >= 0)
            {
                canProcess = false;
                processOrganisationType(po4);
            }

            // A null stored value keeps whatever the field already holds instead of clearing it.
            farmerPosition = farmer.getFarmerPosition() == null ? farmerPosition : farmer.getFarmerPosition();
            orgSTatus = farmer.getOrgStatus() == null ? orgSTatus : farmer.getOrgStatus();
            // Case-insensitive match against the two head strings: the position row is hidden and
            // active is cleared so the spinner's listener no longer changes farmerPosition.
            if(farmerPosition.toUpperCase().contentEquals(getString(R.string.farmer_head).toUpperCase()) || farmerPosition.toUpperCase().contentEquals(getString(R.string.organisation_head).toUpperCase()))
            {
                llFarmerPosition.setVisibility(View.GONE);
                active = false;
            }
            // The spinner still gets the stored position's row even while the row is hidden.
            int po3 = new ArrayList<String>(Arrays.asList(famrmerPositionArray)).indexOf(farmerPosition);
            spFarmerposition.setSelection(po3);
            int po5 = new ArrayList<String>(Arrays.asList(orgStatusArray)).indexOf(orgSTatus);
            spStatusInOrganisation.setSelection(po5);
            maritalStatus = farmer.getMaritalstatus();
            // Looks up the stored marital status in its array to select the matching row.
            int po6 = new ArrayList<String>(Arrays.asList(maritalArray)).indexOf(maritalStatus);
            spMaritalStatus.setSelection(po6);

            //id number:
            idNumber = farmer.getIdNumber();
            etIdNumber.setText(idNumber);
            //coordinate

            cordinate = farmer.getGpsCoordinate();
            tvGps.setText(cordinate);
            orgType = farmer.getOrgType() == null ? "" : farmer.getOrgType();
            // The organisation type spinner is only moved when a type was stored; an empty type
            // keeps the placeholder row.
            if(orgType.contentEquals("") == false)
            {
                int po7 = new ArrayList<String>(Arrays.asList(orgTypeArray)).indexOf(orgType);
                spOrganisationType.setSelection(po7);
            }



        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }
    /**
     * Intervals are in milliseconds: updates are requested every 10 ms with the fastest accepted
     * rate 5 ms, at high accuracy, so gpsLoc is refreshed as often as the provider delivers fixes.
     */
    protected void createLocationRequest()
    {
        mLocationRequest = new LocationRequest();
        mLocationRequest.setInterval(10);
        mLocationRequest.setFastestInterval(5);
        mLocationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
    }

    /**
     * Registers this activity for connection callbacks and the location API, then starts an
     * asynchronous connect. Location updates begin in onConnected, not here.
     */
    protected synchronized void buildGoogleApiClient()
    {
        mGoogleApiClient = new GoogleApiClient.Builder(this).addConnectionCallbacks(this).addOnConnectionFailedListener(this).addApi(LocationServices.API).build();
        //connect
        if(!mGoogleApiClient.isConnected())
        {
            System.out.println(">>>>>>>>>>>>>>>>>>>: -> coming to connect ");
            mGoogleApiClient.connect();
        }
        else
        {
            System.out.println(">>>>>>>>>>>>>>>>>>>: -> already connected ");
        }
    }

    //request for location update:

    protected void startLocationUpdates()
    {
        // If the client is not connected yet, the request can throw; it is printed and dropped,
        // and onConnected asks again once the connection is made.
        try
        {
            LocationServices.FusedLocationApi.requestLocationUpdates(mGoogleApiClient, mLocationRequest, this);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

    }

    //location api listerners:

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult)
    {
        // Only logs; with no connection gpsLoc stays empty and the GPS button shows the GPS error.
        System.out.println(">>>>>>>>>>>>>>>>>>>: -> connection failed ");
    }

    @Override
    public void onConnected(@Nullable Bundle bundle)
    {
       //connected now lets get started:
        System.out.println(">>>>>>>>>>>>>>>>>>:   connected");
        // Updates are requested only after the connection exists, which is what
        // requestLocationUpdates needs.
        startLocationUpdates();
    }

    @Override
    public void onConnectionSuspended(int i)
    {
        System.out.println(">>>>>>>>>>>>>>>>>>>: -> connection suspended ");
        // Reconnects at once; onConnected will request updates again when the connection returns.
        mGoogleApiClient.connect();
    }

    @Override
    public void onLocationChanged(Location location)
    {
        // Formats the fix as latitude, a comma, then longitude with Java's default double text.
        // For example latitude 1.5 and longitude 2.25 give "1.5,2.25".
        gpsLoc = location.getLatitude() +"," +location.getLongitude();
    }

    //stop location updates:

    protected  void stopLocationUpdates()
    {
        System.out.println(">>>>>>>>>>>>>>>>>>>>>>>>>> coming to disconnect ");
        // Removing updates requires a connected client, so nothing is done when the connection has
        // already dropped.
        if (mGoogleApiClient.isConnected())
        {
            System.out.println(">>>>>>>>>>>>>>>>>>>>>>>>>> disconnected ");
            LocationServices.FusedLocationApi.removeLocationUpdates(
                    mGoogleApiClient, this);
        }
    }

    @Override
    protected void onPause()
    {
        // The client is null when Play services failed the check, so both lifecycle steps are
        // skipped.
        if(mGoogleApiClient != null)
        {
            // Updates are removed before disconnecting, while the client can still talk to the
            // location service.
            stopLocationUpdates();
            mGoogleApiClient.disconnect();
        }
        super.onPause();
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        System.out.println(">>>>>>>>>>>>>>>>>>>>>>>>>> on resume called ");
        if(mGoogleApiClient != null)
        {
            System.out.println(">>>>>>>>>>>>>>>>>>>>>>>>>> mGoogleApiClient is not null ");
             // Reconnects after onPause's disconnect; the update request right after it may be
             // refused until onConnected repeats it.
             mGoogleApiClient.connect();
             startLocationUpdates();
        }
        else
        {
            System.out.println(">>>>>>>>>>>>>>>>>>>>>>>>>> mGoogleApiClient is null ");
        }
        //required by gps:
        lm = (LocationManager) getSystemService(Context.LOCATION_SERVICE);

        // Checks the GPS provider itself, not the fused client. When it is off, a dialog that
        // cannot be cancelled leaves only the settings choice or closing the form.
        if(!lm.isProviderEnabled(LocationManager.GPS_PROVIDER))
        {
            AlertDialog.Builder alert = new AlertDialog.Builder(this);
            AlertDialog alertDialog = alert.create();
            alertDialog.setTitle("GPS HANDICAPÉS");
            alertDialog.setCancelable(false);
            alertDialog.setMessage(getResources().getString(R.string.gps_off_message));
            alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, "Oui", new DialogInterface.OnClickListener(){
                @Override
                public void onClick(DialogInterface dialog, int which)
                {
                    // Opens the system location settings; this activity resumes afterwards and
                    // repeats the check.
                    startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
                }
            });

            alertDialog.setButton(AlertDialog.BUTTON_NEGATIVE, "Non", new DialogInterface.OnClickListener()
            {
                @Override
                public void onClick(DialogInterface dialog, int which)
                {
                    // Declining GPS closes the form.
                    Farmer.this.supportFinishAfterTransition();
                }
            });

            alertDialog.show();
        }
    }

    //check if google services is updated
    private boolean checkPlayServices()
    {
        // Returns true only on SUCCESS. A recoverable problem shows the platform's error dialog;
        // any other problem shows a toast and finishes the activity. Both failure paths return
        // false, so no location client is built.
        int resultCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(this);
        if (resultCode != ConnectionResult.SUCCESS)
        {
            if (GooglePlayServicesUtil.isUserRecoverableError(resultCode))
            {
                GooglePlayServicesUtil.getErrorDialog(resultCode, this, PLAY_SERVICES_RESOLUTION_REQUEST).show();
            }
            else
            {
                Toast.makeText(getApplicationContext(), "This device is not supported.", Toast.LENGTH_LONG).show();
                finish();
            }
            return false;
        }
        return true;
    }


    //onclick:
    @Override
    public void onClick(View v)
    {
        // Each branch only registers a completion listener on the matching RippleView; the actual
        // work runs in that listener's onComplete. A later click replaces the listener with a new
        // one.
        switch (v.getId())
        {
            case R.id.llFeMale:
                rpFeMale.setOnRippleCompleteListener(new RippleView.OnRippleCompleteListener() {
                    @Override
                    public void onComplete(RippleView rippleView) {
                        // Stores the female resource string and swaps the oval backgrounds so the
                        // chosen gender shows white.
                        gender = getResources().getString(R.string.female);
                        llMale.setBackgroundResource(R.drawable.myovalgray);
                        llFeMale.setBackgroundResource(R.drawable.myovalwhite);
                    }
                });
                break;
            case R.id.llMale:
                rpMale.setOnRippleCompleteListener(new RippleView.OnRippleCompleteListener() {
                    @Override
                    public void onComplete(RippleView rippleView)
                    {
                            gender = getResources().getString(R.string.male);
                        llMale.setBackgroundResource(R.drawable.myovalwhite);
                        llFeMale.setBackgroundResource(R.drawable.myovalgray);
                    }
                });
                break;
            case R.id.rlCancel:
                rpCancel.setOnRippleCompleteListener(new RippleView.OnRippleCompleteListener() {
                    @Override
                    public void onComplete(RippleView rippleView) {
                        // Goes through the same confirmation dialog as the back button.
                        goBack();
                    }
                });
                break;
            case R.id.rlComoditites:
                rpComoditites.setOnRippleCompleteListener(new RippleView.OnRippleCompleteListener() {
                    @Override
                    public void onComplete(RippleView rippleView)
                    {
                        // Sends only the normal commodities as JSON with category "commodities";
                        // the list comes back under request code 2.
                        Intent intent = new Intent(Farmer.this, CommodityList.class);
                        String json = new GsonBuilder().create().toJson(comoditieListNormal);
                        intent.putExtra("data",json);
                        intent.putExtra("cat","commodities");
                        startActivityForResult(intent,COMODITIESREQUEST);
                    }
                });
                break;
            case R.id.rlComodititesDisplay:
                rpComodititesDisplay.setOnRippleCompleteListener(new RippleView.OnRippleCompleteListener() {
                    @Override
                    public void onComplete(RippleView rippleView)
                    {
                        // Sends only the display-in-zone commodities; the edited list comes back
                        // under request code 4 in a "data" extra.
                        Intent intent = new Intent(Farmer.this, OfficeCommodityList.class);
                        String json = new GsonBuilder().create().toJson(comoditieListDisplayInZone);
                        intent.putExtra("data",json);
                        startActivityForResult(intent,COMODITIESREQUESTDISPLAY);
                    }
                });
                break;
            case R.id.rlEquipment:
                rpEquipment.setOnRippleCompleteListener(new RippleView.OnRippleCompleteListener() {
                    @Override
                    public void onComplete(RippleView rippleView) {
                        // The equipment editor reuses CommodityList with category "equipment"; the
                        // result returns under request code 3.
                        Intent intent = new Intent(Farmer.this, CommodityList.class);
                        String json = new GsonBuilder().create().toJson(equipmentList);
                        intent.putExtra("data",json);
                        intent.putExtra("cat","equipment");
                        startActivityForResult(intent,EQUIPMENTREQUEST);
                    }
                });
                break;
            case R.id.rlGps:
                rpGPS.setOnRippleCompleteListener(new RippleView.OnRippleCompleteListener() {
                    @Override
                    public void onComplete(RippleView rippleView) {
                        // An empty gpsLoc means no fix has arrived since the client connected, so
                        // the coordinate is left unchanged and an error is shown.
                        if(gpsLoc.contentEquals(""))
                        {
                            func.showMessage(getResources().getString(R.string.gps_error));
                        }
                        else
                        {
                            cordinate = gpsLoc;
                            tvGps.setText(gpsLoc);
                        }
                    }
                });
                break;
            case R.id.rlIdPhoto:
                rpIdPhoto.setOnRippleCompleteListener(new RippleView.OnRippleCompleteListener() {
                    @Override
                    public void onComplete(RippleView rippleView) {
                        // Marks the next picture result for the ID photo before the chooser opens.
                        imageType = 2;
                        openImageIntent();
                    }
                });
                break;
            case R.id.rlMyOval:
                rpMyOval.setOnRippleCompleteListener(new RippleView.OnRippleCompleteListener() {
                    @Override
                    public void onComplete(RippleView rippleView) {
                        System.out.println("------------------------ bulshit");
                        // Marks the next picture result for the profile photo.
                        imageType = 1;
                        openImageIntent();
                    }
                });
                break;
            case R.id.rlNext:
                rpNext.setOnRippleCompleteListener(new RippleView.OnRippleCompleteListener() {
                    @Override
                    public void onComplete(RippleView rippleView)
                    {
                     // getData must run first: it refreshes the text fields and merges the
                     // commodity lists that validateData checks.
                     getData();
                      if(validateData() == true)
                      {
                           Gson gson = new GsonBuilder().create();
                          com.sollalin.evulgarisation.GettersAndSetters.Farmer farmer;
                          // In update mode the stored JSON is the starting point, so properties
                          // the form does not edit survive the save; a new farmer starts from an
                          // empty model.
                          if(data.contentEquals("") == false)
                          {
                              farmer = gson.fromJson(data, com.sollalin.evulgarisation.GettersAndSetters.Farmer.class);
                          }
                          else
                          {
                              farmer = new com.sollalin.evulgarisation.GettersAndSetters.Farmer();
                          }
                          farmer.setSurname(surname);
                          farmer.setOthernames(otherName);
                          farmer.setGender(gender);
                          // The field holds the number without the prefix, which is added back
                          // here, matching the string that isValid2 accepted.
                          farmer.setPhoneNo("223" +phoneNum);
                          farmer.setGpsCoordinate(cordinate);
                          farmer.setIdType(idType);
                          farmer.setSupplyMode(supplyMode);
                          farmer.setIdNumber(idNumber);
                          farmer.setFarmerPosition(farmerPosition);
                          farmer.setOrgStatus(orgSTatus);
                          farmer.setImageurl(profilePath);
                          farmer.setAge(age);
                          farmer.setEducationlevel(education);
                          farmer.setOrganisationMembership(orgMembership);
                          farmer.setIdcardImageUrl(idPath);
                          farmer.setMaritalstatus(maritalStatus);
                          // comoditieList was rebuilt in getData from both commodity lists, normal
                          // entries first.
                          farmer.setCommodities(comoditieList); farmer.setEquipments(equipmentList);
                          farmer.setOrgName(orgName);
                          farmer.setOrgType(orgType);
                          // Integer.parseInt throws NumberFormatException when the stored userID,
                          // or the empty default, is not a number.
                          farmer.setAgentid(Integer.parseInt(func.getPref("userID","")));
                          farmer.setAgentid(Integer.parseInt(func.getPref("userID","")));
                          String msg = "";
                          //save to the db:
                          try
                          {
                           Database db = new Database(Farmer.this);
                           db.open();
                           // "new" and "new1" insert a new row under the exploitation; every other
                           // mode updates farmerID. Both pass the opposite of active as the last
                           // argument.
                           if (from.contentEquals("new") || from.contentEquals("new1"))
                           {
                               db.insertFarmer(farmer, exploitationID,active == true ? false : true);
                               msg = getResources().getString(R.string.farmer_success);
                           }
                           else
                           {

                               // A photo counts as changed when its current path differs from the
                               // one loaded. For example, loading "/a.jpg" and then picking
                               // "/b.jpg" gives true, while keeping the loaded photo gives false.
                               Boolean idUrlChanged = oldIdUrl.contentEquals(idPath) == false ? true : false;
                               Boolean profUrlChanged = oldProfileUrl.contentEquals(profilePath) == false ? true : false;
                               db.updateFarmer(farmer,exploitationID, farmerID,profUrlChanged,idUrlChanged, active == true ? false : true);
                               msg = getResources().getString(R.string.farmer_update);
                           }
                           db.close();
                           // Shown only after the database call returns; an exception skips the
                           // dialog and leaves the form open.
                           showSuccessDialog(msg);
                          }
                          catch (Exception e)
                          {
                              e.printStackTrace();
                          }
                      }
                           }
                           });
                break;

        }
    }

    //success:
    private void showSuccessDialog(String msg)
    {
        // Success dialog that cannot be cancelled. Confirming opens FarmerList for the
        // exploitation when the mode is "new", then returns RESULT_OK carrying the data field and
        // finishes. The data field holds the JSON read in populateScreen, or an empty string when
        // nothing was loaded.
        SweetAlertDialog sweetAlertDialog =  new SweetAlertDialog(Farmer.this, SweetAlertDialog.SUCCESS_TYPE)
                .setTitleText(getResources().getString(R.string.succes))
                .setContentText(msg)
                .setConfirmText(getResources().getString(R.string.ok))
                .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener()
                {
                    @Override
                    public void onClick(SweetAlertDialog sDialog)
                    {
                        sDialog.dismiss();
                        //Nav to list if new is selected
                        if(from.contentEquals("new"))
                        {
                            Intent intent = new Intent(Farmer.this,FarmerList.class);
                            intent.putExtra("id",exploitationID);
                            startActivity(intent);
                        }
                        Bundle bb = new Bundle();
                        bb.putString("data",data);
                        Intent iii = new Intent();
                        iii.putExtras(bb);
                        setResult(RESULT_OK,iii);
                        finish();
                    }
                });
        sweetAlertDialog.setCancelable(false);
        sweetAlertDialog.show();
    }

    //grab data
    private void getData()
    {
        // Copies trimmed text from each edit field, so input made only of spaces becomes empty and
        // fails validation.
        surname = func.getText(etSurname).trim();
        otherName = func.getText(etOtherName).trim();
        age = func.getText(etAge).trim();
        phoneNum = func.getText(etPhoneNum).trim();
        idNumber = func.getText(etIdNumber).trim();
        orgName = func.getText(etOrganisationName).trim();
        //aggregate list:

        List<Commodity> oooList = Stream.of(comoditieListNormal,comoditieListDisplayInZone).flatMap(List ::stream).collect(Collectors.toList());
         // Concatenates the normal list and then the display-in-zone list. For example two normal
         // items and one zone item give three entries in that order.
         comoditieList = oooList;
        System.out.println("-----------------------------------:  added List here" +comoditieList.size());
    }
    //Validate string data:

    private boolean validateData()
    {
        // Checks run in a fixed order and stop at the first failure, which shows a message, marks
        // the view with an error and focuses it. Both photos are required only in "new" and "new1"
        // modes. Organisation status, type and name are required only when membership position is
        // 1.
        if(profilePath.contentEquals("") && (from.contentEquals("new") || from.contentEquals("new1")))
        {
            func.showMessage(getResources().getString(R.string.profile_error));
            tvProfile.setError(getResources().getString(R.string.profile_error));
            tvProfile.requestFocus();
            return false;
        }
        if(surname.contentEquals(""))
        {
            func.showMessage(getResources().getString(R.string.surname_error));
            etSurname.setError(getResources().getString(R.string.surname_error));
            etSurname.requestFocus();
            return false;
        }
        if(otherName.contentEquals(""))
        {
            func.showMessage(getResources().getString(R.string.othername_error));
            etOtherName.setError(getResources().getString(R.string.othername_error));
            etOtherName.requestFocus();
            return false;
        }
        if(gender.contentEquals(""))
        {
            func.showMessage(getResources().getString(R.string.gender_error));
            tvGender.setError(getResources().getString(R.string.gender_error));
            tvGender.requestFocus();
            return false;
        }

        if(age.contentEquals(""))
        {
            func.showMessage(getResources().getString(R.string.age_error));
            etAge.setError(getResources().getString(R.string.age_error));
            etAge.requestFocus();
            return false;
        }

        if(farmerPosition.contentEquals(""))
        {
            func.showMessage(getResources().getString(R.string.farmer_position_error));
            // Spinner errors are shown on the selected row's view, which is cast to TextView
            // because the adapters use a text-only layout.
            TextView errorText = (TextView)spFarmerposition.getSelectedView();
            errorText.setError(getResources().getString(R.string.farmer_position_error));
            errorText.requestFocus();
            return false;
        }
        if(orgSTatus.contentEquals("") && memberShipPosition ==1)
        {
            func.showMessage(getResources().getString(R.string.org_status_error));
            TextView errorText = (TextView)spStatusInOrganisation.getSelectedView();
            errorText.setError(getResources().getString(R.string.org_status_error));
            errorText.requestFocus();
            return false;
        }
        if(maritalStatus.contentEquals(""))
        {
            func.showMessage(getResources().getString(R.string.marital_error));
            TextView errorText = (TextView)spMaritalStatus.getSelectedView();
            errorText.setError(getResources().getString(R.string.marital_error));
            errorText.requestFocus();
            return false;
        }
        // The stored number is the prefix plus the entered digits, so the field must hold exactly
        // eight digits. For example "12345678" passes and "1234567" fails.
        if(isValid2("223" +phoneNum) == false)
        {
            func.showMessage(getResources().getString(R.string.phone_error));
            etPhoneNum.setError(getResources().getString(R.string.phone_error));
            etPhoneNum.requestFocus();
            return false;
        }
        if(education.contentEquals(""))
        {
            func.showMessage(getResources().getString(R.string.education_error));
            TextView errorText = (TextView)spLevelOfEducation.getSelectedView();
            errorText.setError(getResources().getString(R.string.education_error));
            errorText.requestFocus();
            return false;
        }
        if(orgMembership.contentEquals(""))
        {
            func.showMessage(getResources().getString(R.string.organisational_membership_error));
            TextView errorText = (TextView)spOrgMembership.getSelectedView();
            errorText.setError(getResources().getString(R.string.organisational_membership_error));
            errorText.requestFocus();
            return false;
        }
        if(orgType.contentEquals("") && memberShipPosition ==1)
        {
            func.showMessage(getResources().getString(R.string.org_type_error));
            TextView errorText = (TextView)spOrganisationType.getSelectedView();
            errorText.setError(getResources().getString(R.string.org_type_error));
            errorText.requestFocus();
            return false;
        }
        // This check marks the field and focuses it without calling showMessage.
        if(orgName.contentEquals("")  && memberShipPosition ==1)
        {
            etOrganisationName.setError(getResources().getString(R.string.org_name_error));
            etOrganisationName.requestFocus();
            return false;
        }
        if(supplyMode.contentEquals(""))
        {
            func.showMessage(getResources().getString(R.string.supply_mode_error));
            TextView errorText = (TextView)spSupplyMode.getSelectedView();
            errorText.setError(getResources().getString(R.string.supply_mode_error));
            errorText.requestFocus();
            return false;
        }
        if(idType.contentEquals(""))
        {
            func.showMessage(getResources().getString(R.string.id_type_error));
            TextView errorText = (TextView)spIdType.getSelectedView();
            errorText.setError(getResources().getString(R.string.id_type_error));
            errorText.requestFocus();
            return false;
        }

        if(idNumber.contentEquals(""))
        {
            func.showMessage(getResources().getString(R.string.id_number_error));
            etIdNumber.setError(getResources().getString(R.string.id_number_error));
            etIdNumber.requestFocus();
            return false;
        }
        // On update, an ID photo already in storage is enough, so an empty path is tolerated.
        if(idPath.contentEquals("") && (from.contentEquals("new") || from.contentEquals("new1")))
        {
            func.showMessage(getResources().getString(R.string.id_image_error));
            tvIdPhotoTitle.setError(getResources().getString(R.string.id_image_error));
            tvIdPhotoTitle.requestFocus();
            return false;
        }
        if(cordinate.contentEquals(""))
        {
            func.showMessage(getResources().getString(R.string.gps_error));
            tvGps.setError(getResources().getString(R.string.gps_error));
            tvGps.requestFocus();
            return false;
        }
        // Counts the merged list from getData, so one commodity in either category satisfies this
        // check.
        if(comoditieList.size() <= 0)
        {
            func.showMessage(getResources().getString(R.string.commodity_error));
            tvComTitle.setError(getResources().getString(R.string.commodity_error));
            tvComTitle.requestFocus();
            return false;
        }
        // At least one equipment entry is required in every mode.
        if(equipmentList.size() <= 0)
        {
            func.showMessage(getResources().getString(R.string.equipment_error));
            tvEquipmentTitle.setError(getResources().getString(R.string.equipment_error));
            tvEquipmentTitle.requestFocus();
            return false;
        }
        return true;
    }
    //take picture onclick:

    private void openImageIntent()
    {
        // Camera apps able to capture an image.
        final List<Intent> cameraIntents = new ArrayList<>();
        // Builds one camera intent per app that handles image capture, each pinned to that app's
        // activity so it appears as its own entry in the chooser.
        final Intent captureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        final PackageManager packageManager = getPackageManager();
        final List<ResolveInfo> listCam = packageManager.queryIntentActivities(captureIntent, 0);
        for (ResolveInfo res : listCam)
        {
            final String packageName = res.activityInfo.packageName;
            final Intent intent = new Intent(captureIntent);
            intent.setComponent(new ComponentName(res.activityInfo.packageName, res.activityInfo.name));
            intent.setPackage(packageName);
            cameraIntents.add(intent);
        }
        // Filesystem.
        final Intent galleryIntent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);

        // Chooser of filesystem options.
        final Intent chooserIntent = Intent.createChooser(galleryIntent, "Select Source");
        // The gallery pick is the chooser's main intent and the camera intents are added as extra
        // entries.
        chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, cameraIntents.toArray(new Intent[0]));

        // The chooser offers the gallery and the camera apps, and its result arrives under request
        // code 1.
        startActivityForResult(chooserIntent, YOUR_SELECT_PICTURE_REQUEST_CODE);
    }

    //initialize toolbar:
    private void initToobar()
    {
        // The toolbar becomes the action bar and shows the up arrow, which onOptionsItemSelected
        // routes to goBack.
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    /**
     * Routes each successful result by request code: pictures fill profilePath or idPath and their
     * ImageView, and list editors replace the matching list and its summary text. Results under
     * any other request code are ignored.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data1)
    {
        super.onActivityResult(requestCode, resultCode, data1);
        // Cancelled or failed results, and results with no intent, leave every field as it was.
        if (resultCode == RESULT_OK && data1 != null)
        {
            if (requestCode == YOUR_SELECT_PICTURE_REQUEST_CODE)
            {
                // A result without a content Uri is treated as a camera capture. With a Uri, it
                // counts as a camera capture only when the action is ACTION_IMAGE_CAPTURE, and a
                // null action counts as a gallery pick.
                boolean isCamera = false;
                if (data1 == null )
                {
                    System.out.println("--------------------------------- data equals null");
                    isCamera = true;
                }
                else if(data1.getData() == null)
                {
                    System.out.println("--------------------------------- getData is null here");
                    isCamera = true;
                }
                else
                {
                    final String action = data1.getAction();
                    System.out.println("--------------------------------- action: " +action);
                    if (action == null)
                    {
                        isCamera = false;
                    }
                    else
                    {
                        isCamera = action.contentEquals(android.provider.MediaStore.ACTION_IMAGE_CAPTURE);
                    }
                }
                if (isCamera)
                {
                    // A camera capture returns a Bitmap under "data"; the helper turns it into a
                    // Uri and then a file path, so both photo kinds are stored as paths.
                    Bitmap bit = (Bitmap) data1.getExtras().get("data");
                    selectedImageUri = func.getImageUri(getApplicationContext(), bit);
                    // CALL THIS METHOD TO GET THE ACTUAL PATH
                    String imagePath = func.getRealPathFromURI(selectedImageUri);
                    ImageView iv;
                    // imageType picks the target: 1 hides the placeholder and fills the profile
                    // photo, any other value fills the ID photo.
                    if (imageType == 1)
                    {
                        rloverContainer.setVisibility(View.GONE);
                        ivProfile.setVisibility(View.VISIBLE);
                        profilePath = imagePath;
                        iv = ivProfile;

                    } else
                    {
                        idPath = imagePath;
                        iv = ivIdPhoto;
                    }
                    func.setCapturedImage(imagePath, iv);

                }
                else
                {
                    System.out.println("-----------------------------------  wooooow " + profilePath);
                    // A gallery pick already carries a content Uri, which is resolved to a file
                    // path the same way.
                    selectedImageUri = data1.getData();
                    // CALL THIS METHOD TO GET THE ACTUAL PATH
                    String imagePath = func.getRealPathFromURI(selectedImageUri);
                    ImageView iv;
                    if (imageType == 1)
                    {
                        rloverContainer.setVisibility(View.GONE);
                        ivProfile.setVisibility(View.VISIBLE);
                        profilePath = imagePath;
                        iv = ivProfile;
                    } else
                    {
                        idPath = imagePath;
                        iv = ivIdPhoto;
                    }
                     func.setCapturedImage(imagePath, iv);
                }
            }
            else if(requestCode  == COMODITIESREQUEST)
            {
                // The commodity editor returns its summary text under "comm" and the list as JSON
                // under "saved"; only the normal list is replaced.
                Bundle bb = data1.getExtras();
                String comm = bb.getString("comm");
                tvComodities.setText(comm);
                String jInsert = bb.getString("saved");
                comoditieListNormal = new GsonBuilder().create().fromJson(jInsert, new TypeToken<List<Commodity>>(){}.getType());
            }
            else if(requestCode == COMODITIESREQUESTDISPLAY)
            {
                Bundle bb = data1.getExtras();
                // This local name hides the data field, so the farmer JSON stays untouched while
                // the zone list is replaced and its text rebuilt.
                String data = bb.getString("data");
                comoditieListDisplayInZone = new GsonBuilder().create().fromJson(data, new TypeToken<List<Commodity>>(){}.getType());
                generateCommoDisplayText();
            }

            else if(requestCode == EQUIPMENTREQUEST)
            {
                // Equipment returns the same two extras as the commodity editor, and the whole
                // equipment list is replaced.
                Bundle bb = data1.getExtras();
                String comm = bb.getString("comm");
                tvEquipment.setText(comm);
                String jInsert = bb.getString("saved");
                equipmentList = new GsonBuilder().create().fromJson(jInsert, new TypeToken<List<Equipment>>(){}.getType());

            }
        }

    }
    //this methods generate comid text:
    private void generateCommoText()
    {
        // Joins the normal commodity names with commas and no spaces. For example names A and B
        // give "A,B", and an empty list gives an empty text.
        String comText = "";
        for(Commodity com : comoditieListNormal)
        {
            if(comText.length() > 0)
            {
                comText += ",";
            }
            comText += com.getName();
        }
        tvComodities.setText(comText);
    }

    private void generateCommoDisplayText()
    {
        // Each entry is the name followed by its office in brackets. For example name A with
        // office X and name B with office Y give "A(X),B(Y)".
        String comText = "";
        for(Commodity com : comoditieListDisplayInZone)
        {
            if(comText.length() > 0)
            {
                comText += ",";
            }
            comText += com.getName() +"(" +com.getOffice() +")";
        }
        tvComoditiesDisplay.setText(comText);
    }

    private void generateEquipmentText()
    {
        // Joins equipment names with commas, and an empty list gives an empty text.
        String comText = "";
        for(Equipment com : equipmentList)
        {
            if(comText.length() > 0)
            {
                comText += ",";
            }
            comText += com.getName();
        }
        tvEquipment.setText(comText);
    }
    /**
     * True only when the whole sequence matches sPattern2, so any extra character before or after
     * fails.
     */
    private boolean isValid2(CharSequence str)
    {
        return sPattern2.matcher(str).matches();
    }
    /**
     * Back does not leave directly; it asks for confirmation first.
     */
    @Override
    public void onBackPressed()
    {
        goBack();
    }

    //go back:
    private void goBack()
    {
        // The negative button only dismisses the dialog and keeps the form. The positive button
        // finishes the activity without saving anything entered.
        AlertDialog alertDialog = new AlertDialog.Builder(this).create();
        alertDialog.setMessage(getString(R.string.exit_mess));
        alertDialog.setButton(AlertDialog.BUTTON_NEGATIVE, getString(R.string.no), new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int which)
            {
            }
        });
        alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, getString(R.string.yes), new DialogInterface.OnClickListener()
        {
            public void onClick(DialogInterface dialog, int which)
            {
                Farmer.this.finish();

            }
        });
        alertDialog.show();
    }    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        // The up arrow follows the same confirmation path as the back button; the superclass
        // result is still returned for every item.
        int id = item.getItemId();
        if(id == android.R.id.home)
        {
            onBackPressed();

        }
        return super.onOptionsItemSelected(item);
    }
}
