/*
 * Checks that UnitsMapFragment's bottom-sheet list, hosted by UnitsHost as driver1 in Fahrenheit,
 * shows three rows for Truck 7, including Tag 2, which UnitsFragment leaves out.
 */
package com.calvirix.driver.ui;

import static org.junit.Assert.assertTrue;

import androidx.recyclerview.widget.RecyclerView;

import com.calvirix.driver.Fleet;
import com.calvirix.driver.R;
import com.calvirix.driver.utils.PreferenceUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;


@RunWith(RobolectricTestRunner.class)
public class UnitsMapFragmentTest {

    @Test
    public void theBottomSheetListsTheVehiclesUnits() throws Exception {
        UnitsHost.signIn("driver1");
        PreferenceUtil.setTempUnit("F");
        UnitsHost host = UnitsHost.show(new UnitsMapFragment());
        RecyclerView list = host.findViewById(R.id.list);
        // Three rows: this list keeps the sensor whose alarm is off.
        assertTrue(Fleet.await(() -> list.getAdapter().getItemCount() == 3));
        String shown = UnitsHost.texts(list);
        assertTrue(shown, shown.contains("Tag 1") && shown.contains("Tag 2") && shown.contains("37.4 °F"));
    }
}
