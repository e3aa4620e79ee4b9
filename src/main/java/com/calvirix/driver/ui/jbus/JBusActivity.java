/*
 * Hosts two tabbed fragments for engine data and diagnostics, and gives them shared helpers: the
 * unit's parameter list and the current time as text.
 */
package com.calvirix.driver.ui.jbus;

import android.os.Bundle;
import android.view.MenuItem;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.calvirix.driver.R;
import com.calvirix.driver.extDevices.UnitConnectorBase;
import com.calvirix.driver.extDevices.charactaristics.Param;
import com.calvirix.driver.utils.PreferenceUtil;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class JBusActivity extends AppCompatActivity
{
    /**
     * One formatter reused by getNowString; its zone is reset before every format.
     */
    SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm:ss");
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_jbus);

        SectionsPagerAdapter sectionsPagerAdapter = new SectionsPagerAdapter(this, getSupportFragmentManager());

        ViewPager viewPager = findViewById(R.id.view_pager);
        viewPager.setAdapter(sectionsPagerAdapter);

        TabLayout tabLayout = findViewById(R.id.tabs);
        tabLayout.setupWithViewPager(viewPager);

        setTitle("Engine Diagnostics");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // A true diag extra opens the second tab, which SectionsPagerAdapter fills with
        // DiagnosticsFragment.
        if (getIntent().hasExtra("diag")) {
            if (getIntent().getExtras().getBoolean("diag", false)) {
                tabLayout.getTabAt(1).select();
            }
        }
    }

    public List<Param> getJBusCharacteristics()
    {
        return UnitConnectorBase.getInstance().getJBusParams();
    }

    @Override public boolean onOptionsItemSelected(@NonNull MenuItem item)
    {
        // The action bar's up arrow closes this screen.
        if (item.getItemId() == android.R.id.home)
            finish();
        return super.onOptionsItemSelected(item);
    }

    /**
     * Reapplies the preferred time zone on each call, so a changed setting takes effect at once;
     * for example, 2:05:09 in the afternoon in that zone gives 14:05:09.
     */
    String getNowString()
    {
        timeFormat.setTimeZone(PreferenceUtil.getTimeZone());
        return timeFormat.format(new Date(System.currentTimeMillis()));
    }
}
