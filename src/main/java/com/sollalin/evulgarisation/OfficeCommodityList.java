/*
 * Edits a farmer's list of display-in-zone commodities, which starts from the JSON data extra or
 * empty when that extra is absent. The commodity spinner comes from a database query, with a
 * prompt at index 0. The office spinner comes from the keys of the "offices" preference, a JSON
 * object, and each office's array fills the zone spinner when that office is selected. The add
 * button validates the form, appends an entry and clears some fields; a row's remove button
 * deletes its entry. Save returns the whole list as JSON under data.
 */
package com.sollalin.evulgarisation;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;

import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.sollalin.evulgarisation.GettersAndSetters.Commodity;
import com.sollalin.evulgarisation.Utilities.Database;
import com.sollalin.evulgarisation.Utilities.UserFunctions;
import com.sollalin.evulgarisation.ViewHoilders.OfficeCommodityViewHolder;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * A farmer's display-in-zone commodities (extra data), each with its office, zone, registration
 * number and size. Entries are added with the form below the list and removed from their row.
 * Returns the list as data.
 */
public class OfficeCommodityList extends AppCompatActivity implements View.OnClickListener {
    UserFunctions func;
    List<Commodity> list;
    RecyclerView rvList;
    Spinner spCommodity, spOffice, spZone;
    EditText etRegistrationNumber, etSize;
    /** Display-in-zone commodities: server ids and names, after the prompt at index 0. */
    List<Integer> commodityIds = new ArrayList<>();
    /**
     * Kept the same length as commodityIds, so one spinner position indexes both lists.
     */
    List<String> commodityNames = new ArrayList<>();
    /**
     * Maps each office name to a JSON array of its zone names.
     */
    JSONObject offices;
    /**
     * The prompt, then the office keys, in the order the spinner shows them.
     */
    List<String> officeNames = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.office_commodity_list);
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        getSupportActionBar().setTitle(R.string.commodities_display);
        func = new UserFunctions(OfficeCommodityList.this);
        // Gson returns null for a null string, which is why the next check is needed.
        list = new GsonBuilder().create().fromJson(getIntent().getStringExtra("data"), new TypeToken<List<Commodity>>() {}.getType());
        if (list == null) {
            list = new ArrayList<>();
        }
        spCommodity = (Spinner) findViewById(R.id.spCommodity);
        spOffice = (Spinner) findViewById(R.id.spOffice);
        spZone = (Spinner) findViewById(R.id.spZone);
        etRegistrationNumber = (EditText) findViewById(R.id.etRegistrationNumber);
        etSize = (EditText) findViewById(R.id.etSize);
        findViewById(R.id.btAdd).setOnClickListener(this);
        findViewById(R.id.btSave).setOnClickListener(this);

        // The placeholder id 0 keeps the ids aligned with the spinner. If the query yields server
        // id 12 first, spinner position 1 maps to commodityIds.get(1) = 12.
        commodityIds.add(0);
        commodityNames.add(getString(R.string.commodity_error));
        Database db = new Database(OfficeCommodityList.this);
        try {
            db.open();
            Cursor cursor = db.getCommodities("%", 1);
            while (cursor.moveToNext()) {
                commodityIds.add(cursor.getInt(cursor.getColumnIndex(Database.SERVERID)));
                commodityNames.add(cursor.getString(cursor.getColumnIndex(Database.TITLE)));
            }
            cursor.close();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            db.close();
        }
        spCommodity.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_expandable_list_item_1, commodityNames));

        officeNames.add(getString(R.string.office_error));
        try {
            // A missing preference reads as "{}". Unparseable text also ends as an empty object,
            // leaving only the office prompt.
            offices = new JSONObject(func.getPref("offices", "{}"));
        } catch (Exception e) {
            offices = new JSONObject();
        }
        for (Iterator<String> keys = offices.keys(); keys.hasNext(); ) {
            officeNames.add(keys.next());
        }
        spOffice.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_expandable_list_item_1, officeNames));
        spOffice.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                List<String> zones = new ArrayList<>();
                zones.add(getString(R.string.zone_error));
                // The prompt, an unknown key, or a value that is not an array all leave the zones
                // as just the prompt. With {"A":["Z1","Z2"]}, selecting A gives
                // [prompt,"Z1","Z2"].
                JSONArray array = position == 0 ? null : offices.optJSONArray(officeNames.get(position));
                for (int i = 0; array != null && i < array.length(); i++) {
                    zones.add(array.optString(i));
                }
                // A new adapter resets the zone spinner to its prompt, so a zone must be chosen
                // again after every office change.
                spZone.setAdapter(new ArrayAdapter<String>(OfficeCommodityList.this, android.R.layout.simple_expandable_list_item_1, zones));
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        rvList = (RecyclerView) findViewById(R.id.rvList);
        rvList.setLayoutManager(new LinearLayoutManager(this));
        rvList.setAdapter(new RecyclerView.Adapter<OfficeCommodityViewHolder>() {
            @Override
            public OfficeCommodityViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                return OfficeCommodityViewHolder.newInstance(LayoutInflater.from(parent.getContext()).inflate(R.layout.office_commodity_row, parent, false));
            }

            @Override
            public void onBindViewHolder(final OfficeCommodityViewHolder holder, int position) {
                holder.setItemText(list.get(position), OfficeCommodityList.this, position);
                // The listener is set again on each bind. It reads the holder's position at click
                // time, so after earlier removals it still removes the entry that row shows.
                holder.itemView.findViewById(R.id.btRemove).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        list.remove(holder.getAdapterPosition());
                        notifyDataSetChanged();
                    }
                });
            }

            @Override
            public int getItemCount() {
                return list.size();
            }
        });
    }

    @Override
    public void onClick(View v) {
        // Save does no validation; it returns the current list, including the entries that came
        // from the extra.
        if (v.getId() == R.id.btSave) {
            Intent intent = new Intent();
            intent.putExtra("data", new GsonBuilder().create().toJson(list));
            setResult(RESULT_OK, intent);
            finish();
            return;
        }
        String registration = func.getText(etRegistrationNumber).trim();
        String size = func.getText(etSize).trim();
        // Checks run in this order and only the first failure is reported. A position of 0 or less
        // covers both the prompt and a spinner with nothing selected.
        if (spCommodity.getSelectedItemPosition() <= 0) {
            func.showSpinnerError(spCommodity, getString(R.string.commodity_error));
        } else if (spOffice.getSelectedItemPosition() <= 0) {
            func.showSpinnerError(spOffice, getString(R.string.office_error));
        } else if (spZone.getSelectedItemPosition() <= 0) {
            func.showSpinnerError(spZone, getString(R.string.zone_error));
        } else if (registration.contentEquals("")) {
            func.showMessage(getString(R.string.registration_error));
            etRegistrationNumber.setError(getString(R.string.registration_error));
        } else if (size.contentEquals("")) {
            func.showMessage(getString(R.string.size_error));
            etSize.setError(getString(R.string.size_error));
        } else {
            Commodity commodity = new Commodity();
            commodity.setDisplayInZone(1);
            commodity.setComodityid(commodityIds.get(spCommodity.getSelectedItemPosition()));
            commodity.setName(commodityNames.get(spCommodity.getSelectedItemPosition()));
            commodity.setOffice(officeNames.get(spOffice.getSelectedItemPosition()));
            // Read from the selected item because the zone list lives only inside the office
            // listener.
            commodity.setZone((String) spZone.getSelectedItem());
            commodity.setRegistrationNumber(registration);
            commodity.setComodityfarmsize(size);
            commodity.setSelected(true);
            list.add(commodity);
            rvList.getAdapter().notifyDataSetChanged();
            // Only the commodity, registration and size are reset; the office and zone stay
            // selected, so several commodities can be added for the same office and zone in a row.
            etRegistrationNumber.setText("");
            etSize.setText("");
            spCommodity.setSelection(0);
        }
    }
}
