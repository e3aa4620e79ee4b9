/*
 * Shows the stored notifications for the id from getSelectedMdtId in a swipe-to-refresh list.
 * Tapping a row adds a timestamped comment, and swiping left deletes the row with an undo option.
 * loadData pulls the data from the notification manager when the view is created, on
 * pull-to-refresh, and whenever the broadcast registered in onAttach arrives. Each load points the
 * fragment's list and the adapter's mValues at the same list, so the adapter's remove and restore
 * edit what is displayed and mirror each change into the manager. On pause, the first item's
 * creation time is saved as the last-read mark, which decides which rows get the blue dot.
 */
package com.calvirix.driver.ui;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.material.snackbar.Snackbar;
import com.calvirix.driver.R;
import com.calvirix.driver.WliDriverApplication;
import com.calvirix.driver.controllers.WliNotificationManager;
import com.calvirix.driver.controllers.WliNotificationNotesManager;
import com.calvirix.driver.models.Unit;
import com.calvirix.driver.models.WliNotification;
import com.calvirix.driver.utils.PreferenceUtil;
import com.calvirix.driver.utils.Utils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

/**
 * Can only be hosted by an activity that implements OnListFragmentInteractionListener and is a
 * MainActivity; onAttach enforces the first and casts to the second.
 */
public class NotificationsFragment extends Fragment implements
        SwipeRefreshLayout.OnRefreshListener {

    private static final String TAG = "NotificationsFragment";

    /**
     * Static, so all instances share it; onCreate pins it to UTC, and rows print its output
     * followed by the time zone short code from preferences.
     */
    static SimpleDateFormat dateFormat = new SimpleDateFormat(
            "MM/dd/yyyy HH:mm:ss");
    static SimpleDateFormat dateTabletFormat = new SimpleDateFormat(
            "MM/dd/yyyy HH:mm:ss");
    RecyclerView recyclerView;
    /**
     * Same object as mListener, kept as MainActivity so the notification icon can be refreshed
     * after deletes, restores and on pause.
     */
    MainActivity baseActivity;
    SwipeRefreshLayout mSwipeRefreshLayout;
    int COLOR_GREEN = Color.parseColor("#00A22C");
    int COLOR_RED = Color.parseColor("#BB0000");
    /**
     * Set in onAttach and cleared in onDetach; onResume and onPause call it without a null check,
     * so they rely on running while attached.
     */
    private OnListFragmentInteractionListener mListener;
    private RecyclerViewAdapter mRecyclerViewAdapter;
    /**
     * Null until onCreateView; after each loadData it is the very object the adapter holds as
     * mValues.
     */
    private ArrayList<WliNotification> list;

    /**
     * Both managers are obtained in onCreate with the current auth token, so they exist before
     * onCreateView triggers the first load.
     */
    WliNotificationManager notificationManager;
    WliNotificationNotesManager notificationNotesManager;

    public NotificationsFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        onCreate = true;
        notificationManager = WliNotificationManager.instance(
                getActivity(), PreferenceUtil.getAuthToken());
        notificationNotesManager = WliNotificationNotesManager
                .instance(getActivity(),
                        PreferenceUtil.getAuthToken());
        // Because dateFormat is static, setting UTC here affects every instance of the fragment.
        dateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
    }

    @Override
    public void onResume() {
        super.onResume();
        // Shows the back button while this list is visible; onPause hides it again.
        mListener.setBackButton(true);
    }

    @Override
    public void onPause() {
        super.onPause();
        mListener.setBackButton(false);
        // Saves the first item's CreatedOn as the last-read time. For example, if that item was
        // created at 1500, a row with CreatedOn 1600 later gets a blue dot and one at 1500 does
        // not, since the test is strictly greater. An empty or unloaded list saves 0, so every
        // item with a positive CreatedOn shows as unread next time.
        PreferenceUtil.setNotificationsLastTimeRead(
                list != null && list.size() > 0 ? list.get(0).CreatedOn : 0);
        baseActivity.setNotificationIcon();
    }

    boolean onCreate = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_notification_list,
                container, false);
        mSwipeRefreshLayout = (SwipeRefreshLayout) view
                .findViewById(R.id.swipe_container);

        // Set the adapter
        View viewList = view.findViewById(R.id.list);
        getActivity().setTitle("Notifications");
        // The adapter, the first load and the recyclerView field are only set up when the list
        // view really is a RecyclerView.
        if (viewList instanceof RecyclerView) {
            Context context = viewList.getContext();
            recyclerView = (RecyclerView) viewList;
            recyclerView.setLayoutManager(new LinearLayoutManager(context));
            recyclerView.addItemDecoration(new DividerItemDecoration(context,
                    DividerItemDecoration.VERTICAL));
            // Placeholder for the adapter's constructor; loadData replaces both this field and the
            // adapter's mValues straight away.
            list = new ArrayList<>();
            recyclerView
                    .setAdapter(mRecyclerViewAdapter = new RecyclerViewAdapter(
                            list, mListener));

            // Passes true because no pull-to-refresh is in progress yet, so there is no spinner to
            // stop.
            loadData(true);

            onCreate = false;
        }

        mSwipeRefreshLayout.setOnRefreshListener(this);

        // Swipe left to delete
        RecyclerItemTouchHelper itemTouchHelperCallback = new RecyclerItemTouchHelper(0,
                ItemTouchHelper.LEFT);

        // The callback allows no drag directions and only left swipes, and a completed swipe ends
        // in onSwipedAction.
        new ItemTouchHelper(itemTouchHelperCallback).attachToRecyclerView(recyclerView);


        return view;
    }

    /**
     * Reloads from the manager for the selected id, points both list and the adapter's mValues at
     * the result, sorts it with WliNotification's natural order and redraws every row. Keeping
     * both references on one object is what lets removeItem and restoreItem edit list while the
     * adapter reads mValues.
     */
    void loadData(boolean isInit) {
        list = notificationManager.getSortedList(PreferenceUtil
                .getSelectedMdtId());
        mRecyclerViewAdapter.mValues = list;
        Collections.sort(mRecyclerViewAdapter.mValues);
        mRecyclerViewAdapter.notifyDataSetChanged();
        // Only the refresh and broadcast callers pass false, which stops the refresh spinner.
        if (isInit)
            return;
        mSwipeRefreshLayout.setRefreshing(false);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Throws for a host without the listener; a host that has it is also cast to MainActivity,
        // so any other class fails with ClassCastException.
        if (context instanceof OnListFragmentInteractionListener) {
            mListener = (OnListFragmentInteractionListener) context;
            baseActivity = (MainActivity) context;
        } else {
            throw new RuntimeException(context
                    + " must implement OnListFragmentInteractionListener");
        }

        // The overload that takes an export flag exists from API 33; RECEIVER_EXPORTED lets
        // broadcasts from other apps, as well as this one, reach the receiver.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            getActivity().registerReceiver(notificationReceiver,
                    new IntentFilter("com.calvirix.driver.action_notification_income"), Context.RECEIVER_EXPORTED);
        } else {
            getActivity().registerReceiver(notificationReceiver,
                    new IntentFilter("com.calvirix.driver.action_notification_income"));
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
        // Pairs with the registration in onAttach; unregistering a receiver that is not registered
        // makes the platform throw IllegalArgumentException.
        getActivity().unregisterReceiver(notificationReceiver);
    }

    /**
     * Each matching broadcast reloads and resorts the list and stops any refresh spinner.
     */
    BroadcastReceiver notificationReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            loadData(false);
        }
    };

    public class RecyclerViewAdapter extends
            RecyclerView.Adapter<RecyclerViewAdapter.ViewHolder> {

        private List<WliNotification> mValues;
        /**
         * A copy taken at construction, so it stays set after the fragment's own field is cleared
         * in onDetach; row clicks only test this copy.
         */
        private final OnListFragmentInteractionListener mListener;

        public RecyclerViewAdapter(List<WliNotification> items,
                                   OnListFragmentInteractionListener listener) {

            mValues = items;
            mListener = listener;
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(
                    R.layout.notification_item, parent, false);
            return new ViewHolder(view);
        }

        @Override
        public void onBindViewHolder(final ViewHolder holder, int position) {
            holder.setItem(mValues.get(position));
        }

        /**
         * Checks the high limit first, then the low one, and a value equal to a limit counts as in
         * range. For example, temperature 40 with limits 0 to 35 gives "40 Above high limit (35)",
         * and -2 gives "-2 Below low limit (0)", with the numbers printed as their types format
         * them.
         */
        String getTemperatureString(Unit.Status s) {
            if (s.temperature > s.tempHighLimit) {
                return String.format("%s Above high limit (%s)", s.temperature,
                        s.tempHighLimit);
            }

            if (s.temperature < s.tempLowLimit) {
                return String.format("%s Below low limit (%s)", s.temperature,
                        s.tempLowLimit);
            }
            return s.temperature + "";
        }

        @Override
        public int getItemCount() {
            return mValues.size();
        }

        /**
         * Works on the fragment's list, the same object as mValues after loadData, and deletes the
         * notification from the manager by Id. It then animates only this row away instead of
         * redrawing every row.
         */
        public void removeItem(int position) {

            WliNotification n = list.get(position);

            list.remove(position);
            notificationManager.delete(n.Id);

            // notify the item removed by position
            // to perform recycler view delete animations
            notifyItemRemoved(position);
            baseActivity.setNotificationIcon();
        }

        /**
         * Undo path: puts the notification back at its old index, adds it to the manager again,
         * animates the insert and refreshes the icon.
         */
        public void restoreItem(WliNotification n, int position) {
            list.add(position, n);
            notificationManager.add(n);
            notifyItemInserted(position);
            baseActivity.setNotificationIcon();
        }

        public class ViewHolder extends RecyclerView.ViewHolder {
            public final View mView;
            public final TextView mTitleView;
            public final TextView mTextView;
            public final TextView mReportView;
            public final View mColorView;
            public final View mNoteContainer;
            public final TextView mNotes;
            /**
             * The row layout has a background that a swipe reveals and a foreground that the touch
             * helper moves.
             */
            public final View viewBackground, viewForeground;
            public final View blueDot;

            public WliNotification mItem;

            public ViewHolder(View view) {
                super(view);
                mView = view;
                mTitleView = view.findViewById(R.id.textViewTitle);
                mTextView = view.findViewById(R.id.textViewText);
                mReportView = view.findViewById(R.id.textViewReported);
                mColorView = view.findViewById(R.id.viewColor);
                mNoteContainer = view.findViewById(R.id.containerNotes);
                mNotes = view.findViewById(R.id.textViewNotes);

                viewBackground = view.findViewById(R.id.view_background);
                viewForeground = view.findViewById(R.id.view_foreground);
                blueDot = view.findViewById(R.id.accessory_blue_dot);
            }

            /**
             * Fills a recycled row, so each view that can change is set on both branches (shown or
             * gone, colour or transparent) and no earlier item's state is left behind.
             */
            @SuppressLint("SetTextI18n")
            public void setItem(WliNotification item) {
                mItem = item;

                mTitleView.setText(item.Title);

                mTextView.setText(item.Text);

                mTextView.setText(item.Text);
                // CreatedOn is epoch milliseconds, as Date(long) expects, and is printed through
                // the UTC dateFormat.
                Date reported = new Date(item.CreatedOn);
                mReportView.setText(dateFormat.format(reported) + " "
                        + PreferenceUtil.getTimeZoneShortCode());

                // Only a value starting with "#" is parsed; null, empty or other values leave the
                // colour stripe transparent.
                if (Utils.isNullOrEmpty(item.ColorCode)
                        || !item.ColorCode.startsWith("#"))
                    mColorView.setBackgroundColor(Color.TRANSPARENT);
                else
                    mColorView.setBackgroundColor(Color
                            .parseColor(item.ColorCode));

                // Unread marker, visible only when the item is newer than the last-read time saved
                // in onPause.
                blueDot.setVisibility(item.CreatedOn > PreferenceUtil
                        .getNotificationsLastTimeRead() ? View.VISIBLE
                        : View.GONE);

                // Each note becomes a line of "date: text" preceded by a newline, in the map's
                // iteration order; both branches append the same way, so the text begins with a
                // newline. Notes added through the dialog store "driverId:note" as their text.
                if (item.Notes != null && item.Notes.size() > 0) {
                    mNoteContainer.setVisibility(View.VISIBLE);
                    boolean firstloop = true;
                    String notes = "";
                    for (Map.Entry<Long, String> en : item.Notes
                            .entrySet()) {
                        String dateTime = dateTabletFormat.format(new Date(en
                                .getKey()))
                                + ": ";
                        if (firstloop) {
                            firstloop = false;
                            notes += "\n" + dateTime + en.getValue();
                        } else
                            notes += "\n" + dateTime + en.getValue();
                    }
                    mNotes.setText(notes);
                } else
                    mNoteContainer.setVisibility(View.GONE);

                // The listener is set again on every bind and reads mItem, so it acts on whichever
                // item this holder shows when tapped.
                mView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        if (null != mListener) {
                            // Let the driver add a comment to the notification
                            openNoteDialog(mItem);
                        }
                    }
                });

            }

        }
    }

    /**
     * Collects a comment and, on OK, stores it on the notification in place, keyed by the current
     * time in milliseconds. It then saves the manager, redraws the list, hands a copy to the notes
     * manager and asks the application to sync notes. A second note in the same millisecond
     * replaces the first, because the map key repeats.
     */
    void openNoteDialog(final WliNotification n) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle("Add Comment:");

        // Set up the input
        final EditText input = new EditText(getActivity());
        // Plain text input, capitalizing the first letter of each sentence
        input.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES);
        builder.setView(input);

        // Set up the buttons
        builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                String note = input.getText().toString();
                // Empty input closes the dialog with no change.
                if (Utils.isNullOrEmpty(note))
                    return;
                if (n.Notes == null)
                    n.Notes = new HashMap<Long, String>();

                n.Notes.put(System.currentTimeMillis(), String.format("%s:%s",
                        PreferenceUtil.getDriverId(), note));

                // n is the instance shown in the list, so it is saved and redrawn already holding
                // the new note before the copy is queued.
                notificationManager.save();
                mRecyclerViewAdapter.notifyDataSetChanged();

                // Save Notes
                notificationNotesManager.add(n.copy());

                // Request Sync
                WliDriverApplication.getApp().syncNotes();
            }
        });
        builder.setNegativeButton("Cancel",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                    }
                });

        builder.show();
    }

    @Override
    public void onRefresh() {
        loadData(false);
    }

    /**
     * Swipe callback that hands only the row's foreground view to getDefaultUIUtil, so the
     * background stays put and shows through as the row slides.
     */
    class RecyclerItemTouchHelper extends ItemTouchHelper.SimpleCallback {

        public RecyclerItemTouchHelper(int dragDirs, int swipeDirs) {
            super(dragDirs, swipeDirs);
        }

        @Override
        public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
            return true;
        }

        @Override
        public void onSelectedChanged(RecyclerView.ViewHolder viewHolder, int actionState) {
            // ItemTouchHelper passes null when the gesture goes back to idle, so only a real
            // selection lifts the foreground.
            if (viewHolder != null) {
                final View foregroundView = ((RecyclerViewAdapter.ViewHolder) viewHolder).viewForeground;

                getDefaultUIUtil().onSelected(foregroundView);
            }
        }

        @Override
        public void onChildDrawOver(Canvas c, RecyclerView recyclerView,
                                    RecyclerView.ViewHolder viewHolder, float dX, float dY, int actionState,
                                    boolean isCurrentlyActive) {
            final View foregroundView = ((RecyclerViewAdapter.ViewHolder) viewHolder).viewForeground;

            getDefaultUIUtil().onDrawOver(c, recyclerView, foregroundView, dX, dY,
                    actionState, isCurrentlyActive);
        }

        @Override
        public int convertToAbsoluteDirection(int flags, int layoutDirection) {
            return super.convertToAbsoluteDirection(flags, layoutDirection);
        }

        @Override
        public void clearView(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
            final View foregroundView = ((RecyclerViewAdapter.ViewHolder) viewHolder).viewForeground;

            getDefaultUIUtil().clearView(foregroundView);
        }

        @Override
        public void onChildDraw(Canvas c, RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder,
                                float dX, float dY, int actionState, boolean isCurrentlyActive) {
            final View foregroundView = ((RecyclerViewAdapter.ViewHolder) viewHolder).viewForeground;

            getDefaultUIUtil().onDraw(c, recyclerView, foregroundView, dX, dY,
                    actionState, isCurrentlyActive);
        }


        @Override
        public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
            // Forwards the swipe together with the row's current adapter position.
            onSwipedAction(viewHolder, direction, viewHolder.getAdapterPosition());
        }
    }

    /**
     * The title, item and index are captured before removeItem, because after the removal that
     * position refers to the next row. The Snackbar's UNDO restores the captured item at the
     * captured index while the long Snackbar is on screen.
     */
    public void onSwipedAction(RecyclerView.ViewHolder viewHolder, int direction, int position) {
        if (viewHolder instanceof RecyclerViewAdapter.ViewHolder) {
            final String title = list.get(viewHolder.getAdapterPosition()).Title;
            // backup of removed item for undo purpose
            final WliNotification deletedItem = list.get(viewHolder.getAdapterPosition());
            final int deletedIndex = viewHolder.getAdapterPosition();
            mRecyclerViewAdapter.removeItem(viewHolder.getAdapterPosition());

            // showing snack bar with Undo option
            Snackbar snackbar = Snackbar
                    .make(MainActivity.containerLayout, title + " removed from list!", Snackbar.LENGTH_LONG);
            snackbar.setAction("UNDO", new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // undo is selected, restore the deleted item
                    mRecyclerViewAdapter.restoreItem(deletedItem, deletedIndex);
                }
            });
            // Yellow makes the UNDO action stand out against the Snackbar.
            snackbar.setActionTextColor(Color.YELLOW);
            snackbar.show();
        }
    }
}
