/*
 * Shows the app's preference screen and links three of its entries to values kept by
 * PreferenceUtil. The preferences are loaded from the XML resource in onCreate, then looked up by
 * key in onCreateView and configured before the list view is created. The view-mode switch and the
 * temperature bubble switch are usable only when their feature flags are on; otherwise they are
 * disabled and unchecked, and the view mode is forced to LIST. The change listeners apply each new
 * value themselves and return false.
 */
package com.calvirix.driver.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.preference.DropDownPreference;
import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.SwitchPreference;

import com.calvirix.driver.R;
import com.calvirix.driver.models.UnitViewMode;
import com.calvirix.driver.utils.PreferenceUtil;

public class SettingsFragment extends PreferenceFragmentCompat {


    private SwitchPreference viewMode;
    private DropDownPreference sortBy;
    private SwitchPreference showBubble;
    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String s) {

    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.preference);
        getActivity().setTitle("Settings");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState)
    {

        viewMode = getPreferenceManager().findPreference("keyViewMode");
        sortBy = getPreferenceManager().findPreference("keySortBy");
        showBubble = getPreferenceManager().findPreference("showBubble");

        if (PreferenceUtil.isDriverLinkEnableMap())
        {
            viewMode.setEnabled(true);
            viewMode.setChecked(PreferenceUtil.getUnitViewMode() == UnitViewMode.MAP);
            // Returning false stops the framework from applying the new value itself; the switch
            // is set by hand and the mode is stored through PreferenceUtil, with true mapping to
            // MAP and false to LIST.
            viewMode.setOnPreferenceChangeListener((preference, newValue) -> {
                viewMode.setChecked((Boolean) newValue);
                PreferenceUtil.setUnitViewMode(!(Boolean) newValue ? UnitViewMode.LIST : UnitViewMode.MAP);
                return false;
            });




        }else {
            viewMode.setEnabled(false);
            viewMode.setChecked(false);
            // Without the map feature, the stored mode is reset to LIST each time the screen
            // opens.
            PreferenceUtil.setUnitViewMode(UnitViewMode.LIST);
        }
        // Shows the stored sort key; the listener keeps that value and the widget in step by hand.
        sortBy.setValue(PreferenceUtil.getUnitsSortBy());
        sortBy.setOnPreferenceChangeListener((preference, newValue) -> {
            sortBy.setValue(newValue.toString());
            PreferenceUtil.setUnitsSortBy(newValue.toString());
            return false;
        });
        if (PreferenceUtil.isEnableTemperatureBubble())
        {
            showBubble.setEnabled(true);
            // Only the switch state changes here; nothing is written through PreferenceUtil.
            showBubble.setOnPreferenceChangeListener((preference, newValue) -> {
                showBubble.setChecked((Boolean) newValue);
                return false;
            });


        }else{
            showBubble.setEnabled(false);
            showBubble.setChecked(false);
        }

        // Returned only after the preferences are set up, so the list is built from their
        // configured state.
        return super.onCreateView(inflater, container, savedInstanceState);
    }
}
