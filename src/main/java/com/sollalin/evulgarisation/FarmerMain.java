package com.sollalin.evulgarisation;

import android.database.Cursor;
import android.os.Bundle;
import android.view.View;

import com.sollalin.evulgarisation.Utilities.Database;

/**
 * Every farmer, unsynced first, in FarmerList's rows; a row's edit opens the Farmer form on it.
 */
public class FarmerMain extends FarmerList {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        from = "farmerMain";
        super.onCreate(savedInstanceState);
        btAdd.setVisibility(View.GONE);
    }

    @Override
    Cursor[] query(Database db) {
        return new Cursor[]{db.getFarmersByStatus(0), db.getFarmersByStatus(1)};
    }
}
