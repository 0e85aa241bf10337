/*
 * Shows a list of place categories, leaving out category id 1, together with a toolbar button that
 * opens a popup to filter it. setView swaps in the fragment first and then sets up the toolbar.
 * Subclasses change the screen by overriding initFragment and initToolBar. The popup is created
 * again on each button click, and its clicks pass the chosen category to the fragment.
 */
package com.allator.ui.mvp.view;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListPopupWindow;
import android.widget.PopupWindow;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.allator.R;
import com.allator.beans.PlaceCategory;
import com.allator.dao.DaoUtils;
import com.allator.ui.activities.BaseActivity;
import com.allator.ui.adapters.CategoryListAdapter;
import com.allator.ui.fragments.PlaceCategoryFragment;
import com.allator.ui.mvp.PlacesView;
import com.allator.ui.utils.Utils;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class PlacesViewImpl implements PlacesView {

    protected BaseActivity context;
    protected PlaceCategoryFragment fragment;
    protected List<PlaceCategory> categoryList;
    protected PlaceCategory allCatCategory;
    protected PlaceCategory selectedCategory;
    protected CategoryListAdapter adapter;
    protected ListPopupWindow listPopupWindow;
    protected View toolBarContainer;

    Button categoryButton;
    ImageView imageViewArrow;

    public PlacesViewImpl(BaseActivity context) {
        this.context = context;
    }

    @Override
    public void setView(View v, View toolBarContainer) {
        this.toolBarContainer = toolBarContainer;
        View placeToolBar = toolBarContainer.findViewById(R.id.placeToolBar);
        View mainToolBar = toolBarContainer.findViewById(R.id.mainToolBar);
        View mapToolBar = toolBarContainer.findViewById(R.id.mapToolBar);
        View parkingToolBar = toolBarContainer.findViewById(R.id.parkingToolBar);
        View routeToolBar = toolBarContainer.findViewById(R.id.routeToolBar);

        parkingToolBar.setVisibility(View.GONE);
        mainToolBar.setVisibility(View.GONE);
        placeToolBar.setVisibility(View.VISIBLE);
        mapToolBar.setVisibility(View.GONE);
        routeToolBar.setVisibility(View.GONE);

        initFragment();

        FragmentManager fragmentManager = context.getSupportFragmentManager();
        FragmentTransaction ft = fragmentManager.beginTransaction();
        ft.replace(v.getId(), fragment);
        ft.commit();
        fragmentManager.executePendingTransactions();

        initToolBar();
    }

    /**
     * Builds the fragment that setView commits. The argument tells it which category to leave out.
     */
    protected void initFragment() {
        Bundle bundle = new Bundle();
        fragment = new PlaceCategoryFragment();
        bundle.putInt("excludedCategoryId", 1);
        fragment.setArguments(bundle);
    }

    protected void initToolBar() {
        // Adds a locally created "all" entry to the categories read from storage, so the popup
        // always offers an unfiltered choice.
        categoryList = DaoUtils.readPlaceCategories();

        PlaceCategory allCategory = new PlaceCategory(context.getString(R.string.all_places_all));
        categoryList.add(allCategory);

        final String allShops = context.getString(R.string.all_places_all);
        Collections.sort(categoryList, new Comparator<PlaceCategory>() {
            @Override
            public int compare(PlaceCategory lhs, PlaceCategory rhs) {
                // The "all" entry sorts first, and the rest sort case-insensitively. For example,
                // Cafe, all, bank becomes all, bank, Cafe, so index 0 below is the "all" entry.
                if (lhs.getTitle().equals(allShops))
                    return -1;
                if (rhs.getTitle().equals(allShops))
                    return 1;
                return lhs.getTitle().compareToIgnoreCase(rhs.getTitle());
            }
        });
        selectedCategory = categoryList.get(0);

        categoryButton = (Button) context.findViewById(R.id.buttonCatFilter);
        imageViewArrow = (ImageView) context.findViewById(R.id.imageViewArrow);

        // The button shows the all_places string, while the list entry uses all_places_all.
        categoryButton.setText(context.getString(R.string.all_places));

        adapter = new CategoryListAdapter(context, R.layout.list_item_place_cat, categoryList);

        categoryButton.setOnClickListener((new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onCategoryFilterClick();
            }
        }));
    }

    /**
     * Builds a new popup on each click and anchors it to the toolbar container. The later
     * setContentWidth, the toolbar width minus pad16, replaces the full-width value set just
     * before.
     */
    @Override
    public void onCategoryFilterClick() {
        categoryButton.setSelected(true);

        listPopupWindow = new ListPopupWindow(context);
        listPopupWindow.setContentWidth(Utils.getFullWidth(context));

        listPopupWindow.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                try {
                    // Positions match categoryList because the adapter was built from that same
                    // sorted list.
                    selectedCategory = categoryList.get(position);

                    categoryButton.setText(selectedCategory.getTitle());
                    categoryButton.setSelected(false);

                    fragment.populateByCategory(selectedCategory);
                    dismissPopup();
                } catch (Exception ex) {
                    context.showMessage(context.getString(R.string.error), context.getString(R.string.request_to_developer));
                }
            }
        });

        // Resets the button and arrow however the popup closes, whether by an item click or a
        // touch outside.
        listPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                categoryButton.setSelected(false);
                imageViewArrow.setImageResource(R.drawable.ic_find_next_holo_light);
            }
        });

        listPopupWindow.setAdapter(adapter);
        listPopupWindow.setAnchorView(toolBarContainer);
        listPopupWindow.setHorizontalOffset((int) context.getResources().getDimension(R.dimen.pad8));
        listPopupWindow.setContentWidth(toolBarContainer.getWidth() - (int) context.getResources().getDimension(R.dimen.pad16));
        listPopupWindow.show();

        // The arrow icon switches while the popup is open and switches back on dismiss.
        imageViewArrow.setImageResource(R.drawable.ic_find_previous_holo_light);
    }

    @Override
    public void dismissPopup() {
        // The popup exists only after the first filter click. Before that, only the arrow icon is
        // reset.
        if (listPopupWindow != null) {
            listPopupWindow.dismiss();
        }
        imageViewArrow.setImageResource(R.drawable.ic_find_next_holo_light);
    }

    @Override
    public boolean isPopupShowing() {
        return listPopupWindow != null && listPopupWindow.isShowing();
    }
}
