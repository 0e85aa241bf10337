/*
 * Inflates the first favourites screen, sets the root layout's width through Utils.setWidth with a
 * factor of 0.8, and shows an info text built from an HTML-formatted string resource. The picture
 * is loaded with Glide, whose request follows this fragment's lifecycle.
 */
package com.allator.ui.fragments;

import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.bumptech.glide.Glide;
import com.allator.R;
import com.allator.ui.utils.Utils;

public class FavoriteFragmentFirst extends Fragment {
    private View view;

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_fav_first, container, false);
        TextView textViewInfo = (TextView) view.findViewById(R.id.textViewInfo);
        Utils.setWidth(getActivity(), (ViewGroup) view.findViewById(R.id.rootLayout), 0.8f);

        // Html.fromHtml turns the resource's markup into styled text before it is shown.
        textViewInfo.setText(Html.fromHtml(getString(R.string.begin_fav_title)));
        ImageView imageViewFav = (ImageView) view.findViewById(R.id.imageViewFav);

        Glide.with(this)
                .load(R.drawable.fav_pic)
                .into(imageViewFav);

        return view;
    }
}
