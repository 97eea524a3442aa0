/*
 * Lets the user pick a farmer's commodities, or equipment when the cat extra is exactly
 * "equipment", from lists grouped by category. onCreate reads the category names from a string
 * array resource and queries the database once per category to build Commodity items. It marks as
 * checked, with their sizes, the items whose server ids appear in the JSON data extra, and shows
 * the groups in an expandable list. Each row's checkbox and size field write straight into its
 * Commodity object in groups. save() walks those same objects, rejects a checked item with a blank
 * size, and returns the names and the JSON.
 */
package com.sollalin.evulgarisation;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.sollalin.evulgarisation.GettersAndSetters.Commodity;
import com.sollalin.evulgarisation.GettersAndSetters.Equipment;
import com.sollalin.evulgarisation.Utilities.Database;
import com.sollalin.evulgarisation.Utilities.UserFunctions;
import com.sollalin.evulgarisation.ViewHoilders.GenreViewHolder;
import com.thoughtbot.expandablerecyclerview.ExpandableRecyclerViewAdapter;
import com.thoughtbot.expandablerecyclerview.models.ExpandableGroup;
import com.thoughtbot.expandablerecyclerview.viewholders.ChildViewHolder;

import java.util.ArrayList;
import java.util.List;

/**
 * Picks a farmer's commodities (extra cat = commodities) or equipment (cat = equipment) by
 * category, each with its size in hectares or its count. Items of the extra data come checked.
 * Returns comm, the checked names joined by ",", and saved, the checked items as JSON.
 */
public class CommodityList extends AppCompatActivity {
    /**
     * Shows the blank-size message from save().
     */
    UserFunctions func;
    /**
     * Chooses the category array, the query, the size field's hint and the output type; a missing
     * or different cat extra gives commodities mode.
     */
    boolean equipment;
    /**
     * One group per category, in resource order. The Commodity objects here are the ones the rows
     * edit, so save() reads the current screen state from this list.
     */
    List<ExpandableGroup<Commodity>> groups = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.list);
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        func = new UserFunctions(CommodityList.this);
        equipment = "equipment".equals(getIntent().getStringExtra("cat"));
        getSupportActionBar().setTitle(equipment ? R.string.equipment : R.string.commodities);

        // Entries are matched to database items by comodityid alone; their other fields are
        // ignored.
        List<Commodity> chosen = new GsonBuilder().create().fromJson(getIntent().getStringExtra("data"), new TypeToken<List<Commodity>>() {}.getType());
        Database db = new Database(CommodityList.this);
        try {
            db.open();
            for (String category : getResources().getStringArray(equipment ? R.array.equipmentCategories : R.array.commodityCategories)) {
                List<Commodity> items = new ArrayList<>();
                Cursor cursor = equipment ? db.getEquipments(category) : db.getCommodities(category, 0);
                while (cursor.moveToNext()) {
                    Commodity item = new Commodity();
                    item.setComodityid(cursor.getInt(cursor.getColumnIndex(Database.SERVERID)));
                    item.setName(cursor.getString(cursor.getColumnIndex(Database.TITLE)));
                    item.setCategory(category);
                    // Every chosen entry is checked against the item. If an id appears twice, the
                    // later entry's size wins: entries (5,"2") and (5,"3") leave item 5 checked
                    // with size "3".
                    for (Commodity c : chosen) {
                        if (c.getComodityid() == item.getComodityid()) {
                            item.setSelected(true);
                            item.setComodityfarmsize(c.getComodityfarmsize());
                        }
                    }
                    items.add(item);
                }
                cursor.close();
                // A category whose cursor is empty still gets an empty group.
                groups.add(new ExpandableGroup<Commodity>(category, items));
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            db.close();
        }

        RecyclerView rvList = (RecyclerView) findViewById(R.id.rvList);
        rvList.setLayoutManager(new LinearLayoutManager(this));
        rvList.setAdapter(new ExpandableRecyclerViewAdapter<GenreViewHolder, ItemViewHolder>(groups) {
            @Override
            public GenreViewHolder onCreateGroupViewHolder(ViewGroup parent, int viewType) {
                return new GenreViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.genre_row, parent, false));
            }

            @Override
            public ItemViewHolder onCreateChildViewHolder(ViewGroup parent, int viewType) {
                return new ItemViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.commodity_row, parent, false));
            }

            @Override
            public void onBindGroupViewHolder(GenreViewHolder holder, int flatPosition, ExpandableGroup group) {
                holder.setGenreTitle(group);
            }

            @Override
            public void onBindChildViewHolder(ItemViewHolder holder, int flatPosition, ExpandableGroup group, int childIndex) {
                holder.bind((Commodity) group.getItems().get(childIndex));
            }
        });
        findViewById(R.id.btSave).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                save();
            }
        });
    }

    /**
     * Example: checked A with " 2 ", unchecked B, and checked C with "5" give comm "A,C" and saved
     * holding A and C with sizes "2" and "5".
     */
    private void save() {
        String comm = "";
        List<Object> saved = new ArrayList<>();
        for (ExpandableGroup<Commodity> group : groups) {
            for (Commodity item : group.getItems()) {
                // Unchecked items are skipped even if a size was typed for them.
                if (!item.isSelected()) {
                    continue;
                }
                // The first checked item with a null or blank size stops the save. Its name is
                // shown, no result is set and the screen stays open.
                if (item.getComodityfarmsize() == null || item.getComodityfarmsize().trim().contentEquals("")) {
                    func.showMessage(getString(R.string.size_error) + ": " + item.getName());
                    return;
                }
                comm += (comm.length() > 0 ? "," : "") + item.getName();
                // Equipment mode copies each item into a new Equipment. Its equipmentid and
                // equipmentcount are not set here, so they keep their defaults.
                if (equipment) {
                    Equipment eq = new Equipment();
                    eq.setComodityid(item.getComodityid());
                    eq.setName(item.getName());
                    eq.setCategory(item.getCategory());
                    eq.setComodityfarmsize(item.getComodityfarmsize().trim());
                    eq.setSelected(true);
                    saved.add(eq);
                } else {
                    // Commodities mode trims the size in place and returns the same object, so its
                    // other fields, such as category, are serialised too.
                    item.setComodityfarmsize(item.getComodityfarmsize().trim());
                    saved.add(item);
                }
            }
        }
        Intent intent = new Intent();
        intent.putExtra("comm", comm);
        intent.putExtra("saved", new Gson().toJson(saved));
        setResult(RESULT_OK, intent);
        finish();
    }

    /** An item's row: checked or not, and its size or count. */
    class ItemViewHolder extends ChildViewHolder {
        CheckBox cbItem;
        EditText etSize;
        /**
         * The commodity last passed to bind(); both listeners write into it.
         */
        Commodity item;

        /**
         * The listeners are installed once per holder. When a row is recycled, they act on
         * whichever commodity bind() most recently stored in item.
         */
        ItemViewHolder(View itemView) {
            super(itemView);
            cbItem = (CheckBox) itemView.findViewById(R.id.cbItem);
            etSize = (EditText) itemView.findViewById(R.id.etSize);
            etSize.setHint(equipment ? R.string.count : R.string.size);
            cbItem.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    item.setSelected(isChecked);
                }
            });
            etSize.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                }

                @Override
                public void afterTextChanged(Editable s) {
                    item.setComodityfarmsize(s.toString());
                }
            });
        }

        void bind(Commodity commodity) {
            // item must be set before setChecked and setText, because both fire the listeners. In
            // the other order, the new row's values would be written into the previously bound
            // commodity.
            item = commodity;
            cbItem.setText(commodity.getName());
            cbItem.setChecked(commodity.isSelected());
            // This fires afterTextChanged, which stores the shown text back into the same
            // commodity.
            etSize.setText(commodity.getComodityfarmsize());
        }
    }
}
