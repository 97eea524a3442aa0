/*
 * Shows the header row of an expandable group: the constructor finds the title and image views,
 * and setGenreTitle fills them from the group.
 */
package com.sollalin.evulgarisation.ViewHoilders;

import android.graphics.Color;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.amulyakhare.textdrawable.TextDrawable;
import com.sollalin.evulgarisation.R;
import com.thoughtbot.expandablerecyclerview.models.ExpandableGroup;
import com.thoughtbot.expandablerecyclerview.viewholders.GroupViewHolder;

/**
 * View holder for a genre
 */
public class GenreViewHolder extends GroupViewHolder {

    private TextView genreTitle;
    private ImageView ivImage;

    public GenreViewHolder(View itemView)
    {
        super(itemView);
        genreTitle =  (TextView) itemView.findViewById(R.id.tvTitle);
        ivImage = (ImageView) itemView.findViewById(R.id.ivImage);
    }

    public void setGenreTitle(ExpandableGroup genre)
    {
        genreTitle.setText(genre.getTitle());
        // The badge is the title's first two characters, upper-cased, on a fixed color, so maize
        // gives MA. A title shorter than two characters makes substring throw.
        TextDrawable drawable = TextDrawable.builder().buildRound(genre.getTitle().substring(0,2).toUpperCase(), Color.parseColor("#8086A6"));
        ivImage.setImageDrawable(drawable);
    }

}
