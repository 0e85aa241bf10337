/*
 * Operations a map screen for parking exposes: floor, type, selected parking, place and map code,
 * search text, route direction, parking data and the floor chooser.
 */
package com.allator.ui.mvp;

import android.view.View;

import com.allator.ui.fragments.MapFragment;

import java.util.List;

public interface MapParkingView {
    MapFragment getFragment();
    void setFloor(int floor);
    void setType(int type);
    void setSelectedParkingId(String parkingId);
    void setShowBackButton(boolean showBackButton);
    void setView(View v, View toolBarContainer, List<View> navViewList);
    void setSelectedPlaceId(int selectedPlaceId);
    void setSearchString(String s);
    void setRouteTo(boolean isRouteTo);
    void setParkingData(String parkingNumber, String parkingTimestamp);
    void showFloorChooser(View view);
    void setSelectedMapCode(String mapCode);
}
