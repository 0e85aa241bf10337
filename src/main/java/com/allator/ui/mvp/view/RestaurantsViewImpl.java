/*
 * Reuses the places screen for restaurants by overriding its two setup steps. The fragment is
 * limited to category id 1, the one the base screen leaves out. The category button only shows a
 * fixed "all restaurants" label. setView, popup handling and dismissal still come from
 * PlacesViewImpl.
 */
package com.allator.ui.mvp.view;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.allator.R;
import com.allator.beans.PlaceCategory;
import com.allator.ui.activities.BaseActivity;
import com.allator.ui.fragments.PlaceCategoryFragment;
import com.allator.ui.mvp.RestaurantsView;

public class RestaurantsViewImpl extends PlacesViewImpl implements RestaurantsView {

    public RestaurantsViewImpl(BaseActivity context) {
        super(context);
    }

    @Override
    protected void initFragment() {
        Bundle bundle = new Bundle();
        fragment = new PlaceCategoryFragment();
        // Uses the include key instead of the base class's exclude key with the same id, so this
        // screen lists only that category.
        bundle.putInt("includedCategoryId", 1);
        fragment.setArguments(bundle);
    }

    @Override
    protected void initToolBar() {
        // No categories are read, so categoryList and adapter stay unset, and the selection is
        // fixed to this one local entry.
        allCatCategory = new PlaceCategory(context.getString(R.string.all_restaurants));
        selectedCategory = allCatCategory;

        categoryButton = (Button) context.findViewById(R.id.buttonCatFilter);
        categoryButton.setText(allCatCategory.getTitle());
        // Replaces the base class's click behaviour, so a tap never opens the category popup.
        categoryButton.setOnClickListener((new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // restaurants have no category chooser
            }
        }));
    }
}
