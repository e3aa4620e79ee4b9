/*
 * Lists the unit's parameters, leaving out those marked noView, and shows when the last diagnostic
 * broadcast arrived. The parameter list is taken from JBusActivity once, when the adapter is built
 * in onCreateView; broadcasts refresh only the time label, not the rows. Each row's view is built
 * by the Param itself.
 */
package com.calvirix.driver.ui.jbus;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.calvirix.driver.R;
import com.calvirix.driver.extDevices.charactaristics.Param;
import com.calvirix.driver.utils.BroadcastReceiverBase;

import java.util.ArrayList;
import java.util.List;

public class JBusDataFragment extends Fragment
{
    ListView listViewJbus;
    JbusAdapter jbusAdapter;
    JBusActivity baseActivity;
    TextView tvLastUpdate;
    /**
     * Listens for the same action as DiagnosticsFragment, and is registered only between onResume
     * and onPause, after tvLastUpdate has been found.
     */
    BroadcastReceiverBase onDiagnosticDataReceive = new BroadcastReceiverBase() {
        @Override
        public void onReceive(Context context, Intent intent) {
            tvLastUpdate.setText(String.format("Last Update: %s", baseActivity.getNowString()));
        }
    };

    public JBusDataFragment() {
    }

    public JBusDataFragment(JBusActivity baseActivity) {
        this.baseActivity = baseActivity;
    }

    /**
     * Fills baseActivity when the fragment was recreated without the one-argument constructor; the
     * adapter and the receiver both need it.
     */
    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        if (context instanceof JBusActivity)
            baseActivity = (JBusActivity) context;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState)
    {
        View view = inflater.inflate(R.layout.jbus_fragment, container, false);

        listViewJbus = view.findViewById(R.id.listViewJbus);
        // Building the adapter reads the parameter list through baseActivity, so onAttach or the
        // constructor must already have set it.
        jbusAdapter = new JbusAdapter(baseActivity, 0);
        listViewJbus.setAdapter(jbusAdapter);
        tvLastUpdate = view.findViewById(R.id.tvLastUpdate);
        return view;
    }

    @Override
    public void onPause() {
        super.onPause();
        onDiagnosticDataReceive.unRegister();
    }

    @Override
    public void onResume() {
        super.onResume();
        onDiagnosticDataReceive.register(DiagnosticsFragment.ACTION_DiagnosticDataReceive);
    }

    class JbusAdapter extends ArrayAdapter<Param>
    {
        /**
         * A filtered copy made at construction; later changes to the source list are not shown
         * until onCreateView builds a new adapter.
         */
        List<Param> items = new ArrayList<>();
        public JbusAdapter(Context context, int textViewResourceId)
        {
            super(context, textViewResourceId);
            for (Param param : baseActivity.getJBusCharacteristics())
                if (!param.noView)
                    items.add(param);
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Nullable
        @Override
        public Param getItem(int position) {
            return items.get(position);
        }

        @Override
        public View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
            // Delegates row building and reuse of convertView to the Param, passing the activity
            // as context.
            return getItem(position).getView(baseActivity, convertView);
        }
    }
}
