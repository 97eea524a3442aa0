/*
 * Lists the farmers that query() returns, by default those of the exploitation given by the id
 * extra. load() turns each cursor row into a display row plus a parallel pair of ids. The add
 * button starts the Farmer form with the exploitation id and from "new1". A FARMERS broadcast
 * whose type is "edit" and whose from equals this list's tag starts the form with from "update"
 * for the row given by pos. Every FARMERREQUEST result reloads the list. FarmerMain reuses all of
 * this by setting from before calling onCreate and overriding query().
 */
package com.sollalin.evulgarisation;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.sollalin.evulgarisation.GettersAndSetters.GettersAndSetter;
import com.sollalin.evulgarisation.Utilities.Database;

import java.util.ArrayList;
import java.util.List;

/**
 * The farmers of one exploitation (extra id). A row's edit opens the Farmer form on that farmer;
 * the add button opens it for a new farmer of the exploitation. FarmerMain shows all farmers with
 * the same rows.
 */
public class FarmerList extends AppCompatActivity {
    /**
     * The request code for both add and edit; onActivityResult reloads on it whatever the result
     * code.
     */
    static final int FARMERREQUEST = 1;
    /**
     * A farmer's badge colour is its row id mod 6, so id 7 gives index 1, "#E57373", and a farmer
     * keeps the same colour across reloads.
     */
    static final String[] COLORS = {"#8086A6", "#E57373", "#4DB6AC", "#FFB74D", "#7986CB", "#A1887F"};
    /** Tag of this list in the rows' edit broadcast. */
    String from = "farmerList";
    /**
     * Taken from the id extra, or 0 when that extra is absent.
     */
    long exploitationID;
    /**
     * Filled together in load(), so index i of rows and of ids describes the same farmer.
     */
    List<GettersAndSetter> rows = new ArrayList<>();
    /** {farmer row id, exploitation row id} of each row. */
    List<long[]> ids = new ArrayList<>();
    RecyclerView rvList;
    Button btAdd;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.list);
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        getSupportActionBar().setTitle(R.string.farmers);
        exploitationID = getIntent().getLongExtra("id", 0);
        btAdd = (Button) findViewById(R.id.btSave);
        btAdd.setText(R.string.add);
        btAdd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(FarmerList.this, Farmer.class);
                intent.putExtra("id", exploitationID);
                intent.putExtra("from", "new1");
                startActivityForResult(intent, FARMERREQUEST);
            }
        });
        rvList = (RecyclerView) findViewById(R.id.rvList);
        rvList.setLayoutManager(new LinearLayoutManager(this));
        rvList.setAdapter(new RecyclerView.Adapter<com.sollalin.evulgarisation.ViewHoilders.Farmer>() {
            @Override
            public com.sollalin.evulgarisation.ViewHoilders.Farmer onCreateViewHolder(ViewGroup parent, int viewType) {
                return com.sollalin.evulgarisation.ViewHoilders.Farmer.newInstance(LayoutInflater.from(parent.getContext()).inflate(R.layout.farmer_row, parent, false));
            }

            @Override
            public void onBindViewHolder(com.sollalin.evulgarisation.ViewHoilders.Farmer holder, int position) {
                holder.setItemText(rows.get(position), FarmerList.this, position);
            }

            @Override
            public int getItemCount() {
                return rows.size();
            }
        });
        // Runs after the adapter is set, because load() ends by notifying rvList's adapter.
        load();
    }

    /** The cursors whose farmers this list shows. */
    Cursor[] query(Database db) {
        // Subclasses replace this array. load() reads the cursors in array order, so the rows
        // follow that order.
        return new Cursor[]{db.getFarmersExpID(exploitationID)};
    }

    void load() {
        // Cleared first so that a reload does not duplicate rows or shift the id pairs.
        rows.clear();
        ids.clear();
        Database db = new Database(this);
        try {
            db.open();
            for (Cursor cursor : query(db)) {
                while (cursor.moveToNext()) {
                    long id = cursor.getLong(cursor.getColumnIndex("id"));
                    String profile = cursor.getString(cursor.getColumnIndex("profileUrl"));
                    GettersAndSetter row = new GettersAndSetter();
                    row.setJsonString(cursor.getString(cursor.getColumnIndex("jsonString")));
                    row.setProfileImage(profile == null ? "" : profile);
                    // Row id 12 gives 12 % 6 = 0, so the colour is "#8086A6".
                    row.setColor(COLORS[(int) (id % COLORS.length)]);
                    row.setFrom(from);
                    rows.add(row);
                    // The exploitation id is read from the row rather than from exploitationID, so
                    // a query spanning several exploitations opens each farmer under its own.
                    ids.add(new long[]{id, cursor.getLong(cursor.getColumnIndex("exploitationid"))});
                }
                cursor.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            db.close();
        }
        rvList.getAdapter().notifyDataSetChanged();
    }

    private final BroadcastReceiver farmersReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The tag check stops an edit aimed at another list's rows from acting here.
            if ("edit".equals(intent.getStringExtra("type")) && from.equals(intent.getStringExtra("from"))) {
                // A missing pos extra selects row 0.
                long[] row = ids.get(intent.getIntExtra("pos", 0));
                Intent edit = new Intent(FarmerList.this, Farmer.class);
                edit.putExtra("id", row[1]);
                edit.putExtra("from", "update");
                // serverID receives row[0], the value of the farmer row's "id" column.
                edit.putExtra("serverID", row[0]);
                startActivityForResult(edit, FARMERREQUEST);
            }
        }
    };

    @Override
    protected void onResume() {
        super.onResume();
        // Registered only while the screen is in the foreground, so a hidden list ignores edit
        // broadcasts.
        registerReceiver(farmersReceiver, new IntentFilter("com.sollalin.evulgarisation.FARMERS"));
    }

    @Override
    protected void onPause() {
        unregisterReceiver(farmersReceiver);
        super.onPause();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == FARMERREQUEST) {
            load();
        }
    }
}
