/*
 * First tutorial page: inflates its layout and shows the first tutorial picture in the image view.
 */
package com.allator.ui.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.bumptech.glide.Glide;
import com.allator.R;

public class TutorialFirstFragment extends Fragment {

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_tutorial_1, container, false);
		ImageView imageView = (ImageView) view.findViewById(R.id.imageViewTut1);
		// Glide.with(this) ties the image load to this fragment's lifecycle, so the load stops
		// when the fragment is destroyed.
		Glide.with(this)
				.load(R.drawable.tutor1)
				.into(imageView);
		return view;
	}
}
