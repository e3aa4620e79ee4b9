/*
 * Shows the diagnostic entries held by DiagnosticManager in a list, with a placeholder when there
 * are none and a last-update time. The list is read once when the view is built, and again on each
 * DiagnosticDataReceive broadcast that arrives while the fragment is resumed. The inner adapter
 * reads the fragment's items field directly, so a refresh only needs to replace that field and
 * notify the adapter. The host JBusActivity supplies the context and the clock text, so
 * baseActivity must be set before onCreateView runs.
 */
package com.calvirix.driver.ui.jbus;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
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
import com.calvirix.driver.extDevices.diagnostics.DiagnosticItem;
import com.calvirix.driver.extDevices.diagnostics.DiagnosticManager;
import com.calvirix.driver.utils.BroadcastReceiverBase;

import java.util.List;

public class DiagnosticsFragment extends Fragment {

    /**
     * Action name shared with JBusDataFragment, which listens for the same broadcast.
     */
    public static final String ACTION_DiagnosticDataReceive = "DiagnosticDataReceive";
    TextView textViewNoDiagnostics;
    TextView tvLastUpdate;
    ListView listViewDiagnostic;
    DiagnosticAdapter diagnosticAdapter;
    List<DiagnosticItem> items;
    JBusActivity baseActivity;
    /**
     * Runs on broadcasts received between onResume and onPause; the view fields it touches are set
     * in onCreateView, which runs before onResume.
     */
    BroadcastReceiverBase onDiagnosticDataReceive = new BroadcastReceiverBase() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Replaces the list reference rather than copying it, so the adapter's getCount and
            // getItem see the new list once notified.
            items = DiagnosticManager.instance().getList();
            textViewNoDiagnostics.setVisibility(items.size()>0?View.GONE:View.VISIBLE);
            diagnosticAdapter.notifyDataSetChanged();
            tvLastUpdate.setText(String.format("Last Update: %s", baseActivity.getNowString()));
        }
    };

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    public DiagnosticsFragment() {
    }

    /**
     * Used by SectionsPagerAdapter; when the system recreates the fragment through the no-argument
     * constructor, onAttach supplies the activity instead.
     */
    public DiagnosticsFragment(JBusActivity baseActivity) {
        this.baseActivity = baseActivity;
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        if (context instanceof JBusActivity)
            baseActivity = (JBusActivity) context;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.diagnostic_fragment, container, false);
        textViewNoDiagnostics = view.findViewById(R.id.tv_no_diag_codes);
        tvLastUpdate = view.findViewById(R.id.tvLastUpdate);
        listViewDiagnostic = view.findViewById(R.id.listViewJbus);

        items = DiagnosticManager.instance().getList();
        textViewNoDiagnostics.setVisibility(items.size()>0?View.GONE:View.VISIBLE);
        tvLastUpdate.setText(String.format("Last Update: %s", baseActivity.getNowString()));

        diagnosticAdapter = new DiagnosticAdapter(baseActivity, 0);
        listViewDiagnostic.setAdapter(diagnosticAdapter);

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
        onDiagnosticDataReceive.register(ACTION_DiagnosticDataReceive);
    }

    class DiagnosticAdapter extends ArrayAdapter<DiagnosticItem> {

        public DiagnosticAdapter(@NonNull Context context, int textViewResourceId) {
            super(context, textViewResourceId);
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Nullable
        @Override
        public DiagnosticItem getItem(int position) {
            return items.get(position);
        }

        @Override
        public View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
            View view = convertView;
            // Reuses a recycled row only if this adapter tagged it; otherwise it inflates a fresh
            // diag_data_item row and tags it.
            if (view == null || view.getTag() != this) {
                view = getLayoutInflater().inflate(R.layout.diag_data_item, null);
                view.setTag(this);
            }

            TextView textViewValue = view.findViewById(R.id.textViewValue);

            // Each item's presentation text is parsed as HTML, so tags in it become styling.
            textViewValue.setText(Html.fromHtml(getItem(position).getPresentation()));

            return view;
        }
    }
}
