/*
 * Lists every PDF found under external storage and lets the user open one, re-sort the list, or
 * multi-select entries and delete them. onCreate posts StorageScanTask, which walks storage in an
 * AsyncTask; each match is appended to pdfFiles on the main thread and a fresh Savedpdfadapter is
 * set over that same list. The sort popup reorders pdfFiles in place with one of three
 * comparators. Multi-choice mode collects checked paths in selectedPaths, and the confirmation
 * dialog's yes button hands them to deleteImage, which deletes them, asks the media scanner to
 * rescan and recreates the screen.
 */
package com.garranix.bharatcamscannerdoccamscanner.pdfreader;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaScannerConnection;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.StrictMode;
import android.util.Log;
import android.view.ActionMode;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdListener;
import com.facebook.ads.AdSize;
import com.facebook.ads.AdView;
import com.garranix.bharatcamscannerdoccamscanner.R;
import com.garranix.bharatcamscannerdoccamscanner.activities.MainActivity;

import java.io.File;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.Locale;
import java.util.Objects;

public class camscannerPdfReader_activity extends Activity {

    RelativeLayout adMain, rAd, rAdView;
    AdView fbAdView;

    /**
     * currentFile is overwritten for each path deleteImage visits; selectedFile holds the last
     * tapped row, whose path is sent to the viewer.
     */
    public File currentFile, selectedFile;
    public ProgressBar prog;
    /**
     * Absolute path strings of the checked rows, filled by MultiChoiceModeListener and read by
     * deleteImage; onDestroyActionMode swaps in an empty list.
     */
    public ArrayList<String> selectedPaths = new ArrayList<String>();
    public ProgressDialog progressDialog;
    /**
     * Mirrors the number of checks for the action-mode title; reset to 0 when the mode ends.
     */
    public int selectedCount = 0;
    /**
     * Shared by every adapter and comparator here, so adding to or sorting it changes what the
     * list shows; it is only changed on the main thread.
     */
    public ArrayList<File> pdfFiles = new ArrayList<File>();

    public ListView pdfList;

    ImageView back, sortPDF;
    PopupWindow pwindow;

    /**
     * Asks the media scanner to scan the storage root path; the result is only logged by
     * ScanCompletedListener.
     */
    public void callBroadCast() {
        Log.e("-->", " >= 14");
        MediaScannerConnection.scanFile(this, new String[]{Environment.getExternalStorageDirectory().toString()}, null,
                new ScanCompletedListener(this));
    }

    /**
     * Paths that no longer exist are skipped without a message. Each successful delete shows its
     * own toast, requests a rescan and calls recreate(), and the rebuilt screen rescans storage,
     * so the deleted file drops out of the list.
     */
    public void deleteImage() {
        for (int i = 0; i < selectedPaths.size(); i++) {
            currentFile = new File(selectedPaths.get(i));
            File file = new File(currentFile.getAbsolutePath());
            if (file.exists()) {
                if (file.delete()) {
                    Toast.makeText(this, "Deleted Succesfully ", Toast.LENGTH_SHORT).show();
                    callBroadCast();
                    recreate();
                } else {
                    Toast.makeText(this, "Filed To Delete", Toast.LENGTH_SHORT).show();
                }
            }
        }
    }

    /**
     * Opens MainActivity and finishes this screen instead of simply returning to the previous one.
     */
    public void onBackPressed() {
        Intent intent = new Intent(this, MainActivity.class);
        startActivity(intent);
        finish();
    }

    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.camscanner_pdf_reader_activity);

        // Installs a VM policy with no checks enabled, replacing any earlier VM policy for the
        // process.
        StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
        StrictMode.setVmPolicy(builder.build());

        // The banner is requested only when a network is active or connecting.
        if (isConnection()) {
            LoadFbBan();
        }

        prog = findViewById(R.id.prog);
        pdfList = findViewById(R.id.pdflist);
        pdfList.setOnItemClickListener(new ItemClickListener());
        // A long press starts the delete action mode; ordinary taps reach ItemClickListener.
        pdfList.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE_MODAL);
        pdfList.setMultiChoiceModeListener(new MultiChoiceModeListener());

        // Handler() binds to this thread's looper, so the scan starts from the main thread 500 ms
        // later. That gives the layout and progress bar time to appear first; the walk itself
        // runs in the background.
        new Handler().postDelayed(new StorageScanTask(), 500);

        back = findViewById(R.id.back);
        sortPDF = findViewById(R.id.sort);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        sortPDF.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The popup is rebuilt on every tap of the sort button.
                pwindow = new PopupWindow(camscannerPdfReader_activity.this);
                pwindow.setBackgroundDrawable(new BitmapDrawable());

                LayoutInflater inflater = getLayoutInflater();
                View popupView = inflater.inflate(R.layout.pop_window, null);
                pwindow.setContentView(popupView);

                LinearLayout llSetting, llRate, llMore;

                // llSetting sorts by name, llRate by size and llMore by modification date.
                llSetting = popupView.findViewById(R.id.llSetting);
                llRate = popupView.findViewById(R.id.llRate);
                llMore = popupView.findViewById(R.id.llMore);

                llSetting.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        pwindow.dismiss();

                        // With no files found yet, choosing a sort only closes the popup.
                        if (pdfFiles != null && pdfFiles.size() > 0) {
                            // setAdapter only requests a new layout, and the sort below reorders
                            // the same shared list before this handler returns, so the rows are
                            // drawn in sorted order.
                            pdfList.setAdapter(new Savedpdfadapter(camscannerPdfReader_activity.this, camscannerPdfReader_activity.this, pdfFiles));

                            // Case-insensitive A to Z.
                            Collections.sort(pdfFiles,
                                    new NameComparator(camscannerPdfReader_activity.this));
                        }
                    }
                });
                llRate.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        pwindow.dismiss();

                        if (pdfFiles != null && pdfFiles.size() > 0) {
                            pdfList.setAdapter(new Savedpdfadapter(camscannerPdfReader_activity.this, camscannerPdfReader_activity.this, pdfFiles));

                            // Smallest file first.
                            Collections.sort(pdfFiles,
                                    new SizeComparator(camscannerPdfReader_activity.this));

                        }
                    }
                });
                llMore.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        pwindow.dismiss();

                        if (pdfFiles != null && pdfFiles.size() > 0) {
                            pdfList.setAdapter(new Savedpdfadapter(camscannerPdfReader_activity.this, camscannerPdfReader_activity.this, pdfFiles));

                            // Newest day first.
                            Collections.sort(pdfFiles,
                                    new ModifiedDateComparator(camscannerPdfReader_activity.this));
                        }
                    }
                });


                pwindow.setFocusable(true);
                pwindow.setWindowLayoutMode(ViewGroup.LayoutParams.WRAP_CONTENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT);
                pwindow.setOutsideTouchable(true);
                // Shown below the sort button, 10 pixels lower than its bottom edge.
                pwindow.showAsDropDown(view, 0, 10);

            }
        });

    }

    /**
     * Depth-first walk that collects files ending in ".pdf" or ".PDF". Other casings such as
     * ".Pdf" are skipped. A null or unlistable directory adds nothing, and the progress bar is
     * hidden whenever a call returns. It runs off the main thread, so the list and the views
     * change on the main thread only.
     */
    public final void scanForPdfs(File dir) {

        // listFiles returns null for a plain file or an unreadable folder, so those add nothing.
        if (dir != null && (dir.listFiles() != null)) {
            // scan all files and folders in the current directory
            for (File file : dir.listFiles()) {
                if (file.isFile()) {
                    // check for a pdf extension
                    if (file.getName().endsWith(".pdf") || file.getName().endsWith(".PDF")) {
                        // Each match is posted to the main thread separately, because pdfFiles and
                        // pdfList must only be touched there.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // add the file to the list of files
                                pdfFiles.add(file);

                                // A new adapter over the same list is set for every file found, so
                                // rows appear while the walk is still running.
                                pdfList.setAdapter(new Savedpdfadapter(camscannerPdfReader_activity.this, camscannerPdfReader_activity.this, pdfFiles));
                            }
                        });
                    }
                } else {
                    // recursively search for more files
                    scanForPdfs(file);
                }
            }
        }

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                prog.setVisibility(View.GONE);
            }
        });

    }

    /**
     * Runs on the main thread, where the Handler posted it, and creates and executes the AsyncTask
     * there; only doInBackground, the walk from the storage root, runs in the background.
     */
    public class StorageScanTask implements Runnable {

        @Override
        public void run() {
            new AsyncTask<Void, Void, Void>() {
                @Override
                public Void doInBackground(Void... voids) {
                    scanForPdfs(Environment.getExternalStorageDirectory());
                    return null;
                }
            }.execute();
        }

    }

    /**
     * The constructor ignores its argument; the callback only logs the scanned path and its
     * content Uri.
     */
    public class ScanCompletedListener implements MediaScannerConnection.OnScanCompletedListener {
        public ScanCompletedListener(camscannerPdfReader_activity activity) {
        }

        @Override
        public void onScanCompleted(String path, Uri uri) {
            Log.e("ExternalStorage", "Scanned " + path + ":");
            Log.e("ExternalStorage", "-> uri=" + uri);
        }
    }

    /**
     * Opens the viewer for the tapped row, passing the File's path as the "PATH" extra plus a
     * fixed "extra" extra.
     */
    public class ItemClickListener implements AdapterView.OnItemClickListener {
        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {

            // getItemAtPosition returns the adapter's File at that position.
            selectedFile = (File) pdfList.getItemAtPosition(position);

            Intent intent = new Intent(camscannerPdfReader_activity.this, camscannerShowpdf_activity.class);
            intent.putExtra("PATH", selectedFile.toString());
            intent.putExtra("extra", "extra");
            startActivity(intent);
        }
    }

    /**
     * True only if there is an active network that is connected or connecting; with no active
     * network it returns false.
     */
    public boolean isConnection() {
        ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivityManager.getActiveNetworkInfo() != null &&
                connectivityManager.getActiveNetworkInfo().isConnectedOrConnecting()) {
            return true;
        }
        return false;

    }

    /**
     * Adds a 50 dp Facebook banner, with the placement id from a string resource, to rAdView.
     * adMain and rAd become visible only in onAdLoaded, so on an error they keep whatever
     * visibility the layout gives them.
     */
    public void LoadFbBan() {
        adMain = findViewById(R.id.adMain);
        rAd = findViewById(R.id.rAd);
        rAdView = findViewById(R.id.rAdView);

        fbAdView = new AdView(this, getString(R.string.fb_banner), AdSize.BANNER_HEIGHT_50);

        rAdView.addView(fbAdView);

        fbAdView.loadAd();

        fbAdView.setAdListener(new AdListener() {
            @Override
            public void onError(Ad ad, AdError adError) {

            }

            @Override
            public void onAdLoaded(Ad ad) {
                adMain.setVisibility(View.VISIBLE);
                rAd.setVisibility(View.VISIBLE);

            }

            @Override
            public void onAdClicked(Ad ad) {

            }

            @Override
            public void onLoggingImpression(Ad ad) {

            }
        });

    }

    /**
     * Tracks which rows are checked while the modal selection is active and drives the delete
     * confirmation.
     */
    public class MultiChoiceModeListener implements AbsListView.MultiChoiceModeListener {

        @Override
        public void onItemCheckedStateChanged(ActionMode actionMode, int position, long id, boolean checked) {

            // position indexes pdfFiles, the list the adapter shows. Checking adds the path and
            // raises the count shown in the action-mode title.
            if (pdfList.isItemChecked(position)) {
                selectedCount++;
                actionMode.setTitle(selectedCount + "item selected");
                selectedPaths.add(String.valueOf(pdfFiles.get(position)));

            } else {
                // Unchecking removes the row's path from selectedPaths and lowers the count in the
                // title.
                for (int index = 0; index < selectedPaths.size(); index++) {
                    if (selectedPaths.get(index).equals(pdfFiles.get(position).toString())) {
                        selectedPaths.remove(index);
                        selectedCount--;
                        actionMode.setTitle(selectedCount + "item selected");
                    }
                }
            }

        }

        /**
         * Inflates the delete menu and gives its item the white icon; returning true lets the
         * action mode start.
         */
        @Override
        public boolean onCreateActionMode(ActionMode actionMode, Menu menu) {
            MenuInflater menuInflater = actionMode.getMenuInflater();
            menuInflater.inflate(R.menu.dltmenu, menu);
            MenuItem deleteItem = menu.findItem(R.id.delete);
            deleteItem.setIcon(R.drawable.deletewhite);
            return true;
        }

        /**
         * False tells the framework the menu was not changed.
         */
        @Override
        public boolean onPrepareActionMode(ActionMode actionMode, Menu menu) {
            return false;
        }

        @Override
        public boolean onActionItemClicked(ActionMode actionMode, MenuItem menuItem) {

            if (menuItem.getItemId() == R.id.delete) {
                try {
                    // Any dialog still showing is closed first, so progressDialog refers to only
                    // one.
                    if (progressDialog != null && progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                    // A ProgressDialog is used as a plain confirmation box: its content is
                    // replaced by delete_dialog_box, and it cannot be cancelled by an outside
                    // touch or back, so only yes or no closes it.
                    progressDialog = ProgressDialog.show(camscannerPdfReader_activity.this, "", "", true);
                    progressDialog.setCanceledOnTouchOutside(false);
                    progressDialog.setCancelable(false);
                    // A transparent window background leaves only the custom layout visible.
                    progressDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                    progressDialog.setContentView(R.layout.delete_dialog_box);
                    TextView yesTextView = progressDialog.findViewById(R.id.tvOk2);
                    yesTextView.setText(R.string.yes);

                    TextView noTextView = progressDialog.findViewById(R.id.tvOk);
                    noTextView.setText(R.string.no);

                    TextView messageTextView = progressDialog.findViewById(R.id.text);
                    messageTextView.setText(R.string.delete);

                    yesTextView.setOnClickListener(new DeleteConfirmClickListener(actionMode));
                    noTextView.setOnClickListener(new CancelClickListener(actionMode));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            return false;
        }

        /**
         * Files are deleted before the mode is finished, because finishing runs
         * onDestroyActionMode, which replaces selectedPaths with an empty list.
         */
        public class DeleteConfirmClickListener implements View.OnClickListener {
            public final ActionMode actionMode;

            public DeleteConfirmClickListener(ActionMode actionMode) {
                this.actionMode = actionMode;
            }

            @Override
            public void onClick(View view) {
                deleteImage();
                actionMode.finish();
                progressDialog.dismiss();
            }
        }

        /**
         * Closes the dialog and ends the mode, which clears the selection; no files are touched.
         */
        public class CancelClickListener implements View.OnClickListener {
            public final ActionMode actionMode;

            public CancelClickListener(ActionMode actionMode) {
                this.actionMode = actionMode;
            }

            @Override
            public void onClick(View view) {
                progressDialog.dismiss();
                actionMode.finish();
            }
        }

        /**
         * A new list is assigned rather than clearing the old one.
         */
        @Override
        public void onDestroyActionMode(ActionMode actionMode) {
            selectedCount = 0;
            selectedPaths = new ArrayList<String>();
        }
    }


    /**
     * Renders each File as a row with its name, size in megabytes, date and a fixed PDF icon.
     */
    public class Savedpdfadapter extends BaseAdapter {
        public Context context;


        public ArrayList<File> files = new ArrayList<File>();
        public TextView nameView;
        public TextView sizeView;
        public TextView dateView;
        public ImageView imageView;


        public Savedpdfadapter(camscannerPdfReader_activity con, Context mycontext, ArrayList<File> pdfFiles) {

            context = mycontext;
            // Keeps a reference to the caller's list, not a copy, so later additions and in-place
            // sorts of pdfFiles are seen here.
            files = pdfFiles;
        }

        @Override
        public int getCount() {
            return files.size();
        }

        /**
         * Every row reports id 0; the listeners here locate rows by position instead.
         */
        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public Object getItem(int position) {
            return files.get(position);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            // A recycled row is reused as is; a new one is inflated only when none is passed in.
            if (convertView == null) {
                LayoutInflater layoutInflater = (LayoutInflater) context
                        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                convertView = layoutInflater.inflate(R.layout.camscannerpdflist_layout,
                        null);
            }


            // These view fields are reassigned on each call and end up holding the last row drawn.
            nameView = convertView.findViewById(R.id.pdfname);
            nameView.setText(files.get(position).getName());

            long size = files.get(position).length();
            // Dates are shown as day/month/year; File.lastModified returns 0 for a missing file,
            // which formats as the epoch date.
            SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy", Locale.US);

            String dateString = sdf.format(new Date(files.get(position).lastModified()));

            // size shown in megabytes
            sizeView = convertView.findViewById(R.id.size);
            // Bytes divided by 1024 twice, printed unrounded: 3,000,000 bytes gives
            // 2.86102294921875.
            sizeView.setText(Double.toString(size / 1024.0 / 1024.0));

            dateView = convertView.findViewById(R.id.date);
            dateView.setText(dateString);


            imageView = convertView.findViewById(R.id.pdf);
            imageView.setImageResource(R.drawable.pdf);


            return convertView;
        }

    }

    /**
     * Compares lower-cased names, so "Report.pdf" and "report.pdf" compare equal.
     */
    public class NameComparator implements Comparator<File> {
        public NameComparator(camscannerPdfReader_activity activity) {
        }

        @Override
        public int compare(File object1, File object2) {
            return object1.getName().toLowerCase().compareTo(object2.getName().toLowerCase());
        }
    }

    public class SizeComparator implements Comparator<File> {
        public SizeComparator(camscannerPdfReader_activity activity) {
        }

        @Override
        public int compare(File object1, File object2) {
            // length() is in bytes and 0 for a missing file; both sides are divided by the same
            // amount, so the order matches comparing the raw lengths.
            double size1 = object1.length();
            double size2 = object2.length();
            return Double.compare(size1 / 1024.0 / 1024.0, size2 / 1024.0 / 1024.0);
        }
    }

    // Sorts newest day first; files modified on the same day compare equal
    public class ModifiedDateComparator implements Comparator<File> {

        /**
         * Used only to parse the day strings back into dates.
         */
        public DateFormat dateFormat;

        public ModifiedDateComparator(camscannerPdfReader_activity activity) {
            this.dateFormat = new SimpleDateFormat("dd/MM/yyyy", Locale.US);
        }

        @Override
        public int compare(File file1, File file2) {
            try {
                // Formatting to a day and parsing it back drops the time of day: files changed at
                // 09:00 and 18:00 on the same day both become that day's midnight and compare
                // equal.
                String oldDate = new SimpleDateFormat("dd/MM/yyyy", Locale.US).format(new Date(file1.lastModified()));
                String newDate = new SimpleDateFormat("dd/MM/yyyy", Locale.US).format(new Date(file2.lastModified()));

                // file2's date is compared against file1's, which reverses the natural order.
                return Objects.requireNonNull(dateFormat.parse(newDate)).compareTo(dateFormat.parse(oldDate));
            } catch (ParseException e) {
                // compare cannot throw a checked exception, so a parse failure is rethrown
                // unchecked.
                throw new IllegalArgumentException(e);
            }
        }
    }
}
