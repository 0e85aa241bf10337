/*
 * Lists places sorted by title, ignoring case, each with a logo preview and an optional favorite
 * star. With a null favorites set the star is hidden. When the set is given and the static auth
 * key is set, tapping the star opens a confirmation dialog. On OK the adapter updates the local
 * store through DaoUtils, the shared set, the star icon and the FavoritesLoader. The context must
 * be a BaseActivity for the dialog to be shown.
 */
package com.allator.ui.adapters;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.allator.R;
import com.allator.beans.Place;
import com.allator.beans.PlaceDetails;
import com.allator.beans.UserInfo;
import com.allator.dao.DaoUtils;
import com.allator.loaders.FavoritesLoader;
import com.allator.ui.activities.BaseActivity;
import com.allator.ui.dialogs.AppmallDialog;

import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;

public class PlacesAdapter extends ArrayAdapter<Place> {

    private List<Place> list;
    private Context context;
    /**
     * Holds place ids, and null disables the star. The set comes from the caller, so the add and
     * remove calls here change the caller's set too.
     */
    private HashSet<Integer> favorites;
    private FavoritesLoader favoritesLoader;

    public PlacesAdapter(Context context, int resource, List<Place> list, HashSet<Integer> favorites) {
        super(context, resource, list);
        this.list = list;
        this.context = context;
        this.favorites = favorites;

        // Sorts the caller's list in place before any row is drawn, so "apple" comes before
        // "Bravo". Every title must be non-null, or the comparison throws NullPointerException.
        Collections.sort(list, new Comparator<Place>() {
            @Override
            public int compare(Place p1, Place p2) {
                return p1.getTitle().compareToIgnoreCase(p2.getTitle());
            }
        });

        // Created once per adapter and shared by every favorite toggle.
        favoritesLoader = new FavoritesLoader(context);
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        LayoutInflater inflater;

        if (view == null) {
            inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            view = inflater.inflate(R.layout.list_item_place, null, false);
        }
        TextView title = (TextView) view.findViewById(R.id.textViewTitle);
        final ImageView imageViewFav = (ImageView) view.findViewById(R.id.imageViewFav);
        ImageView previewView = (ImageView) view.findViewById(R.id.imageViewPreview);
        final Place place = list.get(position);
        title.setText(place.getTitle());

        // A null logo clears the preview, so a reused row does not show the previous place's logo.
        if(place.getLogo() != null) {
            Glide.with(context)
                    .load(place.getLogo())
                    .into(previewView);
        } else {
            Glide.with(context).clear(previewView);
        }

        if (favorites == null) {
            imageViewFav.setVisibility(View.GONE);
        } else {
            final boolean fav = favorites.contains(place.getId());

            // Selected and plain icons both get the same accent tint.
            imageViewFav.setImageResource(favorites.contains(place.getId()) ?
                    R.drawable.fav_icon_selected :
                    R.drawable.fav_icon);

            imageViewFav.setColorFilter(fav ?
                context.getResources().getColor(R.color.accent) :
                context.getResources().getColor(R.color.accent));

            if (UserInfo.AUTH_KEY != null) {
                // The click listener is attached only when the static auth key is non-null.
                imageViewFav.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The place and the star view are captured for each bind, so a tap acts on
                        // the row as it was last bound.
                        favoriteAction(place, imageViewFav);
                    }
                });
            }
        }

        return view;
    }

    private void favoriteAction(final Place place, final ImageView imageViewFav) {
        final AppmallDialog dialog = new AppmallDialog();
        // The state is captured when the dialog opens, and OK applies the opposite of it.
        final boolean favExists = favorites.contains(place.getId());
        // The details object carries only the id, the title and the logo as its favorite logo, and
        // it is used only when adding.
        final PlaceDetails placeDetails = new PlaceDetails();
        placeDetails.setId(place.getId());
        placeDetails.setTitle(place.getTitle());
        placeDetails.setFavLogo(place.getLogo());

        Bundle args = new Bundle();
        args.putString("caption", this.context.getString(R.string.attention));
        // The removal message inserts the place title with String.format, while the adding message
        // is used as is.
        args.putString("description", favExists ?
            String.format(this.context.getString(R.string.confirm_remove_fav), place.getTitle()) :
            this.context.getString(R.string.confirm_add_fav));
        args.putString("okTitle", this.context.getString(R.string.ok));
        args.putString("cancelTitle", this.context.getString(R.string.cancel));
        dialog.setArguments(args);
        dialog.setOkListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Each branch updates the local store, then the in-memory set, then the icon, then
                // the loader.
                if (favExists) {
                    DaoUtils.removeFavorite(place.getId());
                    favorites.remove(place.getId());
                    imageViewFav.setImageResource(R.drawable.fav_icon);
                    imageViewFav.setColorFilter(context.getResources().getColor(R.color.accent));
                    favoritesLoader.removeUserFavorite(place.getId());
                } else {
                    DaoUtils.createFavorite(placeDetails);
                    favorites.add(place.getId());
                    imageViewFav.setImageResource(R.drawable.fav_icon_selected);
                    imageViewFav.setColorFilter(context.getResources().getColor(R.color.accent));
                    favoritesLoader.addUserFavorite(place.getId());
                }
                dialog.dismiss();
            }
        });
        // The cast requires the adapter's context to be a BaseActivity; any other context throws
        // ClassCastException.
        dialog.show(((BaseActivity) context).getSupportFragmentManager(), "dialog");
    }
}
