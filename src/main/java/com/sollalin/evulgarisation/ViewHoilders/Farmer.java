/*
 * Binds one farmer row of a RecyclerView list. newInstance looks up the row's child views once and
 * passes them to the constructor, which keeps them in final fields. setItemText is called on each
 * bind: it decodes the item's JSON into a farmer model and shows either a photo or an initials
 * badge. It then fills the text views and wires the edit tap so that it broadcasts the row's
 * position.
 */
package com.sollalin.evulgarisation.ViewHoilders;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.amulyakhare.textdrawable.TextDrawable;
import com.andexert.library.RippleView;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.sollalin.evulgarisation.GettersAndSetters.GettersAndSetter;
import com.sollalin.evulgarisation.R;
import com.sollalin.evulgarisation.Utilities.ImageSatffs;

import java.io.File;

public class Farmer extends RecyclerView.ViewHolder {

    private final TextView title;
    private final TextView hint;
    private final ImageView ivListCustomImage;
    private final ImageView ivFarmerlistImage2;
    private final TextView tvFarmerListLocation;
    private final RelativeLayout rlFarmerEdit;
    private final RippleView rpEdit;
    private final TextView tvFarmerListGender;
    private final TextView tvFarmerListRegion;
    private final RelativeLayout rlSettings;
    private final RippleView rpCordinate;

    public Farmer(View itemView,
                  TextView title,
                  TextView hint,
                  ImageView ivListCustomImage,
                  ImageView ivFarmerlistImage2,
                  TextView tvFarmerListLocation,
                  RelativeLayout rlFarmerEdit,
                  RippleView rpEdit,
                  TextView tvFarmerListRegion,
                  TextView tvFarmerListGender,
                  RelativeLayout rlSettings,
                  RippleView rpCordinate) {
        super(itemView);
        this.title = title;
        this.hint = hint;
        this.ivListCustomImage = ivListCustomImage;
        this.ivFarmerlistImage2 = ivFarmerlistImage2;
        this.tvFarmerListLocation = tvFarmerListLocation;
        this.rlFarmerEdit = rlFarmerEdit;
        this.rpEdit = rpEdit;
        this.tvFarmerListGender = tvFarmerListGender;
        this.tvFarmerListRegion = tvFarmerListRegion;
        this.rlSettings = rlSettings;
        this.rpCordinate = rpCordinate;
    }

    public static Farmer newInstance(View itemView) {
        TextView title = (TextView) itemView.findViewById(R.id.tvFarmerListName);
        // hint is looked up with the tvFarmerListRegion id, the same id used for
        // tvFarmerListRegion below, so both fields refer to one TextView.
        TextView hint = (TextView) itemView.findViewById(R.id.tvFarmerListRegion);
        ImageView ivListCustomImage = (ImageView) itemView.findViewById(R.id.ivFarmerlistImage);
        ImageView ivFarmerlistImage2 = (ImageView) itemView.findViewById(R.id.ivFarmerlistImage2);
        TextView tvFarmerListLocation = (TextView) itemView.findViewById(R.id.tvFarmerListLocation);
        TextView tvFarmerListGender = (TextView) itemView.findViewById(R.id.tvFarmerListGender);
        RelativeLayout rlFarmerEdit = (RelativeLayout) itemView.findViewById(R.id.rlFarmerEdit);
        RelativeLayout rlSettings = (RelativeLayout) itemView.findViewById(R.id.rlSettings);
        RippleView rpEdit = (RippleView) itemView.findViewById(R.id.rpEdit);
        RippleView rpCordinate = (RippleView) itemView.findViewById(R.id.rpCordinate);
        TextView tvFarmerListRegion = (TextView) itemView.findViewById(R.id.tvFarmerListRegion);
        return new Farmer(
                itemView,
                title,
                hint,
                ivListCustomImage,
                ivFarmerlistImage2,
                tvFarmerListLocation,
                rlFarmerEdit,
                rpEdit,
                tvFarmerListRegion,
                tvFarmerListGender,
                rlSettings,
                rpCordinate);
    }

    public void setItemText(final GettersAndSetter getterAndSetter, final Context context, final int position) {

        GsonBuilder gsonBuilder = new GsonBuilder();
        Gson gson = gsonBuilder.create();
        // The item carries the farmer as a JSON string, and Gson maps it onto the
        // GettersAndSetters Farmer model. That model is named in full because this holder class is
        // also called Farmer.
        com.sollalin.evulgarisation.GettersAndSetters.Farmer farmer = gson.fromJson(getterAndSetter.getJsonString(), com.sollalin.evulgarisation.GettersAndSetters.Farmer.class);
        File imgFile = new File(getterAndSetter.getProfileImage());

        // isFile is false when the path does not exist or names a directory, so only an existing
        // regular file switches the row to the photo view. The two image views are shown one at a
        // time.
        if (imgFile.isFile()) {
            ivFarmerlistImage2.setVisibility(View.VISIBLE);
            ivListCustomImage.setVisibility(View.GONE);
            int width = 100;
            int height = 100;
            // A new ImageSatffs with width and height of 100 is made on every bind and loads the
            // profile image path into ivFarmerlistImage2.
            ImageSatffs imageLoader = new ImageSatffs(width, height);
            imageLoader.loadBitmap(getterAndSetter.getProfileImage(), ivFarmerlistImage2, null);
        } else {

            // The initials are the upper-cased first character of surname and of othernames, so
            // surname mensah and othernames kofi give MK. An empty name makes charAt(0) throw
            // StringIndexOutOfBoundsException.
            String intial = String.valueOf(farmer.getSurname().charAt(0)).toUpperCase() +
                    String.valueOf(farmer.getOthernames().charAt(0)).toUpperCase();
            ivFarmerlistImage2.setVisibility(View.GONE);
            ivListCustomImage.setVisibility(View.VISIBLE);
            // getColor must hold a color string that Color.parseColor accepts, such as #8086A6;
            // anything else throws IllegalArgumentException.
            TextDrawable drawable = TextDrawable.builder().buildRound(intial, Color.parseColor(getterAndSetter.getColor()));
            ivListCustomImage.setImageDrawable(drawable);
        }

        title.setText(farmer.getSurname() + " " + farmer.getOthernames());
        hint.setText(farmer.getFarmerPosition());
        tvFarmerListGender.setText(farmer.getGender());
        tvFarmerListLocation.setText(farmer.getFarmerPosition());

        // Listeners are set again on each bind, replacing those from the row's previous item, so
        // the captured item and position belong to the current row.
        rlFarmerEdit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The tap itself sends nothing: it only registers a ripple-complete listener on
                // rpEdit, and the broadcast goes out when that ripple finishes.
                rpEdit.setOnRippleCompleteListener(new RippleView.OnRippleCompleteListener() {
                    @Override
                    public void onComplete(RippleView rippleView) {

                        // Receivers of this action get type edit, the item's from value and the
                        // position captured at bind time, which can differ from the current
                        // position if items move without a rebind.
                        Intent intent = new Intent("com.sollalin.evulgarisation.FARMERS");
                        intent.putExtra("type", "edit");
                        intent.putExtra("from", getterAndSetter.getFrom());
                        intent.putExtra("pos", position);
                        context.sendBroadcast(intent);
                    }
                });


            }
        });

        rlSettings.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                rpCordinate.setOnRippleCompleteListener(new RippleView.OnRippleCompleteListener() {
                    @Override
                    public void onComplete(RippleView rippleView) {

                    }
                });

            }
        });


    }

}
