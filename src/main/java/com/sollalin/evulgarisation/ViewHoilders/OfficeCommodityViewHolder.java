/*
 * Binds one commodity row in a RecyclerView. newInstance finds the four text views and hands them
 * to the constructor. setItemText then writes the commodity's name, its office and zone, its
 * registration number with farm size, and the name's initials into them.
 */
package com.sollalin.evulgarisation.ViewHoilders;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.sollalin.evulgarisation.GettersAndSetters.Commodity;
import com.sollalin.evulgarisation.R;
import com.sollalin.evulgarisation.Utilities.UserFunctions;

public class OfficeCommodityViewHolder extends RecyclerView.ViewHolder {

    private final TextView tvCommodityName;
    private final TextView tvOfficeAndZone;
    private final TextView tvRegNumberAndSize;
    private final TextView tvNameInitials;

    public OfficeCommodityViewHolder(View itemView,
                                     TextView tvCommodityName,
                                     TextView tvOfficeAndZone,
                                     TextView tvRegNumberAndSize,
                                     TextView tvNameInitials) {
        super(itemView);
        this.tvCommodityName = tvCommodityName;
        this.tvOfficeAndZone = tvOfficeAndZone;
        this.tvRegNumberAndSize = tvRegNumberAndSize;
        this.tvNameInitials = tvNameInitials;
    }

    public static OfficeCommodityViewHolder newInstance(View itemView) {
        TextView tvCommodityName = (TextView) itemView.findViewById(R.id.tvCommodityName);
        TextView tvNameInitials = (TextView) itemView.findViewById(R.id.tvNameInitials);
        TextView tvOfficeAndZone = (TextView) itemView.findViewById(R.id.tvOfficeAndZone);
        TextView tvRegNumberAndSize = (TextView) itemView.findViewById(R.id.tvRegNumberAndSize);

        return new OfficeCommodityViewHolder(
                itemView,
                tvCommodityName,
                tvOfficeAndZone,
                tvRegNumberAndSize,
                tvNameInitials);
    }

    /**
     * context is used only to build UserFunctions for the initials; position is not read.
     */
    public void setItemText(Commodity commodity, Context context, int position) {
        try {
            UserFunctions userFunctions = new UserFunctions(context);

            String name = commodity.getName();
            tvCommodityName.setText(name);
            // Office and zone are joined with a spaced dash, for example North - Zone 3.
            tvOfficeAndZone.setText(commodity.getOffice() + " - " + commodity.getZone());
            // The size gets a hectares suffix, so registration AB12 with size 2.5 shows AB12 - 2.5
            // hectares.
            tvRegNumberAndSize.setText(commodity.getRegistrationNumber() + " - " + commodity.getComodityfarmsize() + " hectares");
            tvNameInitials.setText(userFunctions.getInitials(name));
        }catch (Exception ex){
            ex.printStackTrace();
        }
    }

}
