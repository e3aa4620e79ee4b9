package com.calvirix.driver.ui;

import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.calvirix.driver.Fleet;
import com.calvirix.driver.models.Report;
import com.calvirix.driver.models.Unit;
import com.calvirix.driver.models.Vehicles;
import com.calvirix.driver.utils.PreferenceUtil;

import org.robolectric.Robolectric;


import standin.FleetServer;

/**
 * Test support: a plain activity that hosts one of the units fragments as the tabs would, and the
 * visible texts of a view tree.
 */
public class UnitsHost extends AppCompatActivity implements OnListFragmentInteractionListener {
    public static final long TRUCK_7 = 1234567890123L;

    /** Signs in on a fleet server as its data file has it. */
    public static FleetServer signIn(String driverId) {
        Fleet.signIn(driverId);
        return Fleet.server();
    }

    /** Hosts the fragment with the arguments the tabs hand on for Truck 7. */
    public static UnitsHost show(Fragment fragment) {
        Bundle args = new Bundle();
        args.putLong("mdtId", TRUCK_7);
        args.putString("vehicle", "Truck 7");
        fragment.setArguments(args);
        UnitsHost host = Robolectric.buildActivity(UnitsHost.class).setup().get();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        return host;
    }

    /** The visible texts under view, one per line, after a layout pass. */
    public static String texts(View view) {
        View root = view.getRootView();
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 4000);
        StringBuilder b = new StringBuilder();
        append(view, b);
        return b.toString();
    }

    private static void append(View view, StringBuilder b) {
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView) b.append(((TextView) view).getText()).append('\n');
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) append(((ViewGroup) view).getChildAt(i), b);
        }
    }

    @Override
    public void onUnitSelected(Unit.Status unit, long date) {
    }

    @Override
    public void onReportSelected(Report.ReportEntry reportEntry) {
    }

    @Override
    public void onVehicleSelected(Vehicles.Vehicle vehicle) {
    }

    @Override
    public void setBackButton(boolean show) {
    }

    @Override
    public boolean onNavigationItemSelected(@NonNull MenuItem item) {
        return false;
    }
}
