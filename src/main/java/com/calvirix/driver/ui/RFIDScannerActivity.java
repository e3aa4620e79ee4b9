/*
 * Reads text typed into a field, treats each newline-terminated 10-digit entry as a card number,
 * converts it to a shorter id and records it on the current stop along with the matching student
 * record, if there is one. Student records come from a JSON file in internal storage at start-up;
 * a download then rewrites that file, reloads the map and deletes photo files that no record
 * names. Each scan shows a coloured bottom sheet with the student's status and photo and plays a
 * tone, and a list below shows every card recorded on the stop. The `stop` object and the student
 * map are shared by the UI thread, the download callback and the photo download threads.
 */
package com.calvirix.driver.ui;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.AudioManager;
import android.media.ToneGenerator;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.activity.EdgeToEdge;
import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.core.view.WindowInsetsControllerCompat;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.gson.reflect.TypeToken;
import com.calvirix.driver.R;
import com.calvirix.driver.WliDriverApplication;
import com.calvirix.driver.databinding.ActivityRfidscannerBinding;
import com.calvirix.driver.databinding.ScannedStudentItemBinding;
import com.calvirix.driver.models.StudentInfo;
import com.calvirix.driver.schoolbus.SchoolStops;
import com.calvirix.driver.schoolbus.StudentOnStop;
import com.calvirix.driver.utils.BroadcastReceiverBase;
import com.calvirix.driver.utils.InternalStorageUtils;
import com.calvirix.driver.utils.JsonUtils;
import com.calvirix.driver.utils.Utils;
import com.calvirix.driver.webservice.DataClient;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.lang.reflect.Type;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class RFIDScannerActivity extends AppCompatActivity {
    private ActivityRfidscannerBinding binding;
    /**
     * Assigned only in onCreate's RecyclerView branch; onResume, the refresh broadcast and each
     * scan call notifyDataSetChanged on it.
     */
    private ScannedCardsAdapter mAdapter;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        binding = ActivityRfidscannerBinding.inflate(getLayoutInflater());
        View root = binding.getRoot();
        setContentView(root);

        EdgeToEdge.enable(this);
        View decorView = getWindow().getDecorView();
        View rootView = decorView.findViewById(android.R.id.content);
        // Under edge-to-edge the content would draw beneath the system bars, so the content view
        // is padded by their insets, and the dark background is paired with light status bar
        // icons.
        ViewCompat.setOnApplyWindowInsetsListener(rootView, (v, insets) -> {
            Insets systemBars = insets.getInsets(WindowInsetsCompat.Type.systemBars());
            v.setPadding(systemBars.left, systemBars.top, systemBars.right, systemBars.bottom);

            v.setBackgroundColor(ContextCompat.getColor(RFIDScannerActivity.this, R.color.colorPrimaryDark));
            WindowInsetsControllerCompat windowInsetsController =
                    WindowCompat.getInsetsController(getWindow(), getWindow().getDecorView());
            if (windowInsetsController != null) {
                windowInsetsController.setAppearanceLightStatusBars(false);
            }
            return insets;
        });
        setTitle("Cards Scanner");

        // Loads the cached records first, so cards scanned before the download finishes can still
        // be matched.
        LoadStudentsInfo();

        if (binding.stopsList instanceof RecyclerView) {
            Context context = root.getContext();
            RecyclerView recyclerView = (RecyclerView) binding.stopsList;
            recyclerView.setLayoutManager(new LinearLayoutManager(context));
            recyclerView.addItemDecoration(new DividerItemDecoration(context, DividerItemDecoration.VERTICAL));

            mAdapter = new ScannedCardsAdapter();
            recyclerView.setAdapter(mAdapter);
        }

        binding.editTextTextId.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                int length = s.length();
                // Nothing is done until a newline arrives. For example "0001193046\n" becomes
                // "0001193046" and counts as a card, while "12AB\n" is only cleared.
                if (s.toString().endsWith("\n")) {
                    String inputData = s.toString().replaceAll("\\r", "").replaceAll("\\n", "");
                    // The field is cleared a little later instead of inside this callback, because
                    // setText here would fire this watcher again while it is still running. Input
                    // of any length is cleared, but only 10-digit input is treated as a card.
                    binding.editTextTextId.postDelayed(() -> {
                        closeSoftKeyboard();
                        binding.editTextTextId.setText("");
                        binding.editTextTextId.requestFocus();
                    }, 20);

                    if (inputData.length() == 10 && inputData.matches("\\d+")) {
                        handleCardScanned(inputData);
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });


        // Both bottom sheet fields must be set before the first scan, because
        // showBottomSheetDialog uses them; scans arrive only through later text input.
        bottomSheetCard = binding.getRoot().findViewById(R.id.bottomSheet);
        bottomSheetBehavior = BottomSheetBehavior.from(bottomSheetCard);

        // Refreshes the cache in the background; the records loaded above stay in use until it
        // succeeds.
        DownloadStudentsInfo();
    }

    /**
     * Set when the activity is constructed and read again in onResume and on each refresh
     * broadcast; the adapter reads `stop.students` through this field at every bind.
     */
    private SchoolStops stop = WliDriverApplication.getApp().getOrCreateNewStop();

    /**
     * Swapped for a new map as a whole rather than changed in place. Both accessors lock the
     * activity, so a reader gets either the old map or the new one.
     */
    private HashMap<String, StudentInfo> allStudents = new HashMap<>();
    synchronized  void SetAllStudent(HashMap<String, StudentInfo> configuration){
        allStudents = configuration;
    }
    synchronized HashMap<String, StudentInfo> GetAllStudents(){
        return allStudents;
    }

    /**
     * Builds a fresh map keyed by card id; if two records share a CardId, the later one wins. A
     * missing or empty file leaves the current map and all image files untouched.
     */
    void LoadStudentsInfo(){
        String jsonData = InternalStorageUtils.readFromFile("students_info");
        HashMap<String, StudentInfo> temp = new HashMap<>();
        if(!Utils.isNullOrEmpty(jsonData)){
            Type studentListType =  new TypeToken<List<StudentInfo>>(){}.getType();
            ArrayList<StudentInfo> students = JsonUtils.fromJson(jsonData, studentListType);
            ArrayList<String> imageNames = new ArrayList<>();
            for(StudentInfo student : students){
                // The key is CardId's string form, which is what handleCardScanned looks up with,
                // so both must print the same digits.
                temp.put(student.CardId+"", student);
                if(!Utils.isNullOrEmpty(student.ImageName)){
                    imageNames.add(student.ImageName);
                }
            }
            SetAllStudent(temp);
            // Runs after the swap and keeps only the photos named by the records just loaded.
            clearStudentImagesDirectory(imageNames);
        }
    }
    /**
     * On success the list is saved under the same file name LoadStudentsInfo reads and is then
     * reloaded from there; on failure the cached records stay.
     */
    void DownloadStudentsInfo(){
        DataClient.init(WliDriverApplication.getApp()).getStudentsInfo(new DataClient.OnGetStudentsInfo() {
            @Override
            public void done(boolean success, List<StudentInfo> studentInfoList) {
                if(success){
                    String jsonData = JsonUtils.toJson(studentInfoList);
                    InternalStorageUtils.writeToFile("students_info", jsonData);
                    LoadStudentsInfo();
                }
            }
        });
    }
    /**
     * Clears the field and refocuses it unless it is empty or exactly 10 characters long, always
     * on the UI thread.
     */
    void validInput(){
        runOnUiThread(() -> {
            if(binding.editTextTextId.getText().length() == 0 || binding.editTextTextId.getText().length() == 10)
                return;
            binding.editTextTextId.setText("");
            binding.editTextTextId.requestFocus();
        });
    }

    public static final String ACTION_REFRESH_SCHOOL_STOP = "com.calvirix.driver.refresh_school_stop";
    /**
     * The stop may have been replaced elsewhere, so the receiver fetches it again before the list
     * is redrawn.
     */
    BroadcastReceiverBase onSchoolStopSend = new BroadcastReceiverBase() {
        @Override
        public void onReceive(Context context, Intent intent) {
            stop = WliDriverApplication.getApp().getOrCreateNewStop();
            mAdapter.notifyDataSetChanged();
        }
    };
    @Override
    protected void onResume() {
        super.onResume();
        // Fetched again here because the stop may have changed while the activity was paused; the
        // receiver registered here is unregistered in onPause.
        stop = WliDriverApplication.getApp().getOrCreateNewStop();
        mAdapter.notifyDataSetChanged();
        onSchoolStopSend.register(ACTION_REFRESH_SCHOOL_STOP);
    }
    @Override
    protected void onPause() {
        super.onPause();
        if(onSchoolStopSend != null)
            onSchoolStopSend.unRegister();
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The receiver was already unregistered in onPause, so this call sits in a try and any
        // exception is ignored.
        try {
            if (onSchoolStopSend != null)
                onSchoolStopSend.unRegister();
        }catch (Exception e){

        }
        // The generator created at construction is released here, so no tone may be played after
        // this.
        toneGenerator.release();
    }

    /**
     * Unknown ids are still added to the stop, with a null record, so they show up as rejected in
     * both the sheet and the list. Called from the text watcher on the UI thread, so the posted
     * work runs at once.
     */
    void handleCardScanned(String id) {
        String sid = ""+ convertWeigand34to26bit(id);
        StudentInfo student = GetAllStudents().containsKey(sid)?GetAllStudents().get(sid) : null;
        StudentOnStop studentOnStop = stop.addStudent(sid, student);
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                showBottomSheetDialog(studentOnStop);
                mAdapter.notifyDataSetChanged();
            }
        });
    }


    /**
     * Keeps bits 16 to 23, multiplied by 100000, plus the low 16 bits; higher bits are dropped.
     * For "0001193046" (0x123456) that gives 18 * 100000 + 13398 = 1813398. The low part is at
     * most 65535, so the two parts never overlap in the result.
     */
    long convertWeigand34to26bit(String w){
        // Non-digit input throws NumberFormatException. The text watcher only passes 10-digit
        // strings.
        long l = Long.parseLong(w);
        long mask = 0xffff;
        long mask2 = 0xff;
        return (((l >> 16) & mask2) * 100000) + (l & mask);
    }

    /**
     * Plays on the alarm stream at volume 100.
     */
    ToneGenerator toneGenerator = new ToneGenerator(AudioManager.STREAM_ALARM, 100);

    /**
     * Used only to make the photo downloads run one after another.
     */
    private final Object imageDownloadLock = new Object();

    /**
     * Time of the most recent scan; the delayed hide check below measures from it.
     */
    long lastTimeScanned = 0;
    /**
     * Card shown most recently; a finished photo download compares its own card with this one
     * before touching the view.
     */
    String currentCurdId;
    /**
     * There are three outcomes: unknown card, known but outside ValidFrom..ValidUntil (compared
     * with the current epoch milliseconds, both ends inclusive), or valid. Rejections share one
     * tone and valid cards get another.
     */
    private void showBottomSheetDialog(StudentOnStop studentOnStop) {
        currentCurdId = studentOnStop.cardID;
        TextView textViewName = bottomSheetCard.findViewById(R.id.textViewName);
        TextView tvStatus = bottomSheetCard.findViewById(R.id.textViewStatus);
        ImageView imageView = bottomSheetCard.findViewById(R.id.imageView);
        if (studentOnStop.studentInfo == null) {
            bottomSheetCard.setBackgroundResource(R.color.colorRed);
            tvStatus.setText(R.string.id_does_not_exist);
            playTone(97);
            textViewName.setText(studentOnStop.cardID);
            imageView.setImageDrawable(getDrawable(R.drawable.ic_face));
        } else {
            textViewName.setText(String.format("%s %s", studentOnStop.studentInfo.FirstName, studentOnStop.studentInfo.LastName));
            if(System.currentTimeMillis() < studentOnStop.studentInfo.ValidFrom || System.currentTimeMillis() > studentOnStop.studentInfo.ValidUntil){
                bottomSheetCard.setBackgroundResource(R.color.colorRed);
                tvStatus.setText(R.string.invalid_expiration_date);
                playTone(97);
                // The photo step below runs for every known student, so a stored photo replaces
                // this placeholder.
                imageView.setImageDrawable(getDrawable(R.drawable.ic_face));
            }else{
                bottomSheetCard.setBackgroundResource(R.color.colorGreen);
                tvStatus.setText(R.string.valid);
                playTone(44);
            }
            if(Utils.isNullOrEmpty(studentOnStop.studentInfo.ImageName)){
                //no image
                imageView.setImageDrawable(getDrawable(R.drawable.ic_face));
            }else{
                // A photo already on disk is shown at once, and the download below still runs to
                // refresh the file.
                File imgFile = new File(getFilesDir().getAbsolutePath() + "/" + studentOnStop.studentInfo.ImageName);
                if(imgFile.exists()){
                    Bitmap myBitmap = BitmapFactory.decodeFile(imgFile.getAbsolutePath());
                    imageView.setImageBitmap(myBitmap);
                }
                //try to download image
                new Thread(new Runnable() {
                    String processingCardId;
                    @Override
                    public void run() {
                        processingCardId = studentOnStop.cardID;
                        // Downloads run one at a time, on a lock separate from the one that the
                        // synchronized SetAllStudent and GetAllStudents use.
                        synchronized (imageDownloadLock) {
                            try {
                                URL url;
                                // ImageUrl and ImageName are joined with no separator added
                                // between them.
                                url = new URL(studentOnStop.studentInfo.ImageUrl + studentOnStop.studentInfo.ImageName);
                                ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
                                // The whole body is read into memory in 1 KB chunks before the
                                // file is opened, so a read that fails partway leaves any existing
                                // file unchanged.
                                try (InputStream inputStream = new BufferedInputStream(url.openStream())) {
                                    byte[] buffer = new byte[1024];
                                    int bytesRead = 0;
                                    while (-1 != (bytesRead = inputStream.read(buffer))) {
                                        byteArrayOutputStream.write(buffer, 0, bytesRead);
                                    }
                                }
                                byteArrayOutputStream.close();

                                byte[] response = byteArrayOutputStream.toByteArray();
                                // Written under ImageName in the files directory, the same path
                                // that clearStudentImagesDirectory checks.
                                try (FileOutputStream fos = new FileOutputStream(getFilesDir().getAbsolutePath() + "/" + studentOnStop.studentInfo.ImageName)) {
                                    fos.write(response);
                                }
                                if(processingCardId.equals(currentCurdId)){
                                    RFIDScannerActivity.this.runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            File imgFile = new File(getFilesDir().getAbsolutePath() + "/" + studentOnStop.studentInfo.ImageName);
                                            if(imgFile.exists()){
                                                Bitmap myBitmap = BitmapFactory.decodeFile(imgFile.getAbsolutePath());
                                                imageView.setImageBitmap(myBitmap);
                                            }
                                        }
                                    });
                                }
                            } catch (Exception e) {
                            }
                        }
                    }
                }).start();
            }
        }

        // Each scan moves this time forward, so only the check scheduled by the latest scan hides
        // the sheet. For example, with scans at 0 s and 6 s, the check at 10 s sees 4 s and keeps
        // the sheet, and the check at 16 s sees 10 s and hides it.
        lastTimeScanned = System.currentTimeMillis();
        bottomSheetBehavior.setState(BottomSheetBehavior.STATE_HALF_EXPANDED);
        imageView.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (System.currentTimeMillis() - lastTimeScanned >= 10000) {
                    bottomSheetBehavior.setState(BottomSheetBehavior.STATE_HIDDEN);
                }
            }
        }, 10000);
    }

    /**
     * Each tone lasts 150 ms and is started on its own thread using the shared generator.
     */
    void playTone(int toneType) {
        new Thread(() -> toneGenerator.startTone(toneType, 150)).start();
    }

    /**
     * Rows follow `stop.students` by position and read the current `stop` at every bind, so
     * replacing `stop` and calling notifyDataSetChanged redraws the list from the new stop. Rows
     * use the same validity rule as the bottom sheet, without a photo or a tone.
     */
    class ScannedCardsAdapter extends RecyclerView.Adapter<ScannedCardsAdapter.ViewHolder> {

        @NonNull
        @Override
        public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            ScannedStudentItemBinding itemBinding = ScannedStudentItemBinding.inflate(LayoutInflater.from(getBaseContext()), parent, false);
            ViewHolder viewHolder = new ViewHolder(itemBinding);
            return viewHolder;
        }

        @Override
        public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
            // Unknown cards show the raw id; known cards show the full name.
            StudentOnStop studentOnStop = stop.students.get(position);
            if (studentOnStop.studentInfo == null) {
                holder.itemBinding.tvCardId.setText(studentOnStop.cardID);
                holder.itemBinding.textViewValidation.setText(R.string.id_does_not_exist);
                holder.itemBinding.textViewValidation.setTextColor(getColor(R.color.colorRed));
            } else {
                holder.itemBinding.tvCardId.setText(studentOnStop.studentInfo.FirstName+" "+studentOnStop.studentInfo.LastName);
                if(System.currentTimeMillis() < studentOnStop.studentInfo.ValidFrom || System.currentTimeMillis() > studentOnStop.studentInfo.ValidUntil){
                    holder.itemBinding.textViewValidation.setText(R.string.invalid_expiration_date);
                    holder.itemBinding.textViewValidation.setTextColor(getColor(R.color.colorRed));
                }else{
                    holder.itemBinding.textViewValidation.setText(R.string.valid);
                    holder.itemBinding.textViewValidation.setTextColor(getColor(R.color.colorGreen));
                }
            }
        }

        @Override
        public int getItemCount() {
            return stop.students.size();
        }


        class ViewHolder extends RecyclerView.ViewHolder {
            ScannedStudentItemBinding itemBinding;

            /**
             * Passes the binding's root to the View constructor, then keeps the binding so its
             * views can be filled in during binding.
             */
            public ViewHolder(ScannedStudentItemBinding itemBinding) {
                this(itemBinding.getRoot());
                this.itemBinding = itemBinding;
            }

            public ViewHolder(View itemView) {
                super(itemView);
            }
        }
    }
    BottomSheetBehavior<ConstraintLayout> bottomSheetBehavior;
    ConstraintLayout bottomSheetCard;

    /**
     * Deletes only files ending in ".jpeg" whose names are not in the list, so files such as the
     * student JSON survive. An empty list removes every such file.
     */
    void clearStudentImagesDirectory(ArrayList<String> imageNames){
        File directory = new File(getFilesDir().getAbsolutePath());
        if(directory.exists()){
            File[] files = directory.listFiles();
            for(File file : files){
                if(!imageNames.contains(file.getName()) && file.getName().endsWith(".jpeg")){
                    file.delete();
                }
            }
        }
    }

    /**
     * Hides the keyboard through the focused view's window token, and does nothing when no view
     * has focus.
     */
    private void closeSoftKeyboard(){
        View view = this.getCurrentFocus();
        if(view!=null){
            InputMethodManager imm=(InputMethodManager)
                    getSystemService(INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }
}
