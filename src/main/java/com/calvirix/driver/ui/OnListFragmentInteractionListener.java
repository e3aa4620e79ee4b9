package com.calvirix.driver.ui;

import com.google.android.material.navigation.NavigationView;
import com.calvirix.driver.models.Report;
import com.calvirix.driver.models.Unit;
import com.calvirix.driver.models.Vehicles;

/**
 * This interface must be implemented by activities that contain this fragment
 * to allow an interaction in this fragment to be communicated to the activity
 * and potentially other fragments contained in that activity.
 */
public interface OnListFragmentInteractionListener extends
        NavigationView.OnNavigationItemSelectedListener {
    void onUnitSelected(Unit.Status unit, long date);

    void onReportSelected(Report.ReportEntry reportEntry);

    void onVehicleSelected(Vehicles.Vehicle vehicle);

    /**
     * Called with true when the notifications screen resumes and false when it pauses, to show or
     * hide the back button.
     */
    void setBackButton(boolean show);
}
