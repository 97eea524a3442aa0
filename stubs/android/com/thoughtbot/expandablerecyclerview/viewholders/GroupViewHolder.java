/*
 * Stand-in for the expandable recycler view library, which the package registries do not serve:
 * a group's row; a tap on it asks its adapter to expand or collapse the group.
 */
package com.thoughtbot.expandablerecyclerview.viewholders;

import android.support.v7.widget.RecyclerView;
import android.view.View;

public class GroupViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
    private View.OnClickListener toggleListener;

    public GroupViewHolder(View itemView) {
        super(itemView);
        itemView.setOnClickListener(this);
    }

    public void setToggleListener(View.OnClickListener listener) {
        toggleListener = listener;
    }

    @Override
    public void onClick(View v) {
        if (toggleListener != null) {
            toggleListener.onClick(v);
        }
    }
}
