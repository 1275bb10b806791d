/*
 * Shows the scanned JPEG pages of one folder in a two-column grid, adds pages from the camera or
 * gallery, and writes the pages to a PDF with iText. The folder comes first from the "folderName"
 * preference, then from the "directory_name" extra, then from the parent of the "path" extra. Each
 * onResume runs LoadPhotos, which fills the shared pathList and adapter and then starts
 * PDFAsyncTask2 to rewrite the PDF under the current title. Camera and gallery results are
 * compressed on a background task and handed to PolygonViewScreen, and this activity then
 * finishes. Saving from the dialog runs PDFAsyncTask, which returns to HomeActivity.
 */
package com.garranix.bharatcamscannerdoccamscanner.activities;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.StrictMode;
import android.provider.MediaStore;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdListener;
import com.facebook.ads.AdSize;
import com.facebook.ads.AdView;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;
import com.itextpdf.text.Document;
import com.itextpdf.text.Image;
import com.itextpdf.text.PageSize;
import com.itextpdf.text.pdf.PdfWriter;
import com.garranix.bharatcamscannerdoccamscanner.R;
import com.garranix.bharatcamscannerdoccamscanner.adapters.ShowImageAdatper;
import com.garranix.bharatcamscannerdoccamscanner.helper.DBHelper;
import com.garranix.bharatcamscannerdoccamscanner.helper.ImageCompressTask;
import com.garranix.bharatcamscannerdoccamscanner.models.DetailItem;
import com.garranix.bharatcamscannerdoccamscanner.models.Utils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Hosts the page grid and routes the back, camera, gallery and save buttons through one onClick
 * switch. The string and list fields are shared between the UI thread and the AsyncTask subclasses
 * below.
 */
public class ShowImageActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * Request code for photo capture; the gallery picker uses the literal 1, and onActivityResult
     * switches on both.
     */
    private static final int CAMERA = 152;
    public EditText etPdfName;
    public RecyclerView rvPics;
    public ShowImageAdatper adapter;
    /**
     * Reset to 0 by convertit and re-read from the "count" preference before it is used as the id
     * passed to DBHelper.
     */
    public int count;
    public ImageCompressTask imageCompressTask;
    public Uri uri;
    public Uri selectedImage;
    public ProgressDialog pdLoading;
    String text;
    String directory_name;
    String folder;
    String lastWord;
    /**
     * Holds the folder path after onCreate, but ImageAsyncTask and GalleryAsyncTask later
     * overwrite it with an image location just before the activity finishes.
     */
    String path;
    Button okButton;
    Button cancel;
    SharedPreferences.Editor editor;
    /**
     * Absolute JPEG paths in page order; LoadPhotos fills it on a worker thread and convertit
     * reads it to build one PDF page per entry.
     */
    List<String> pathList;
    String imgDecodableString;
    DBHelper helper;
    File file;
    File[] listFile;
    AdView fb_adView;
    RelativeLayout rmainads, rel_adview;
    SharedPreferences preferences;
    private TextView tvName, fab;
    private GridLayoutManager layoutManager;
    private ImageView back, fabCamera, fabGallery;
    private InterstitialAd fbInterstitialAd;
    /**
     * Counter stored under the "save" preference and incremented each time the save dialog opens
     * or photos finish loading.
     */
    private int save;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_show_image);


        // Loaded at creation so it may already be ready when the user taps camera or gallery; if
        // it is not, those buttons skip the ad.
        fbInterstitialAd = new InterstitialAd(this, getString(R.string.fb_intetial));
        fbInterstitialAd.loadAd();

        loadads();
        StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder().build());

        pdLoading = new ProgressDialog(this);
        pdLoading.setMessage("Loading");
        back = findViewById(R.id.back);
        tvName = findViewById(R.id.tv_name);
        pathList = new ArrayList<>();
        helper = new DBHelper(this);

        directory_name = getIntent().getStringExtra("directory_name");

        // The same editor instance is reused by the save counter and by the PDF tasks that clear
        // "folderName".
        preferences = getSharedPreferences("Prefs", MODE_PRIVATE);
        folder = preferences.getString("folderName", "");
        editor = preferences.edit();

        // matches("") is true only for an empty string, so a stored folder name takes precedence
        // over the intent extras.
        if (!folder.matches("")) {
            path = Environment.getExternalStorageDirectory() + "/DocumentScanner/" + folder;
            tvName.setText(folder);
        } else {
            if (directory_name == null) {
                // The "path" extra names a file, and its parent is taken as the folder; for
                // example ".../DocumentScanner/Notes/a.pdf" gives ".../DocumentScanner/Notes".
                path = getIntent().getStringExtra("path");
                path = new File(path).getParent();
                lastWord = getIntent().getStringExtra("name");
                tvName.setText(lastWord);

            } else {

                path = Environment.getExternalStorageDirectory() + "/DocumentScanner/" + directory_name;
                tvName.setText(directory_name);

            }
        }

        back.setOnClickListener(this);
        fab = findViewById(R.id.fab);
        fabCamera = findViewById(R.id.fab_camera);
        fabGallery = findViewById(R.id.fab_gallery);
        fabCamera.setOnClickListener(this);
        fabGallery.setOnClickListener(this);
        fab.setOnClickListener(this);
        rvPics = findViewById(R.id.rvPics);
        // Two columns; LoadPhotos installs a fresh two-column manager again once the adapter is
        // built.
        layoutManager = new GridLayoutManager(this, 2);
        rvPics.setLayoutManager(layoutManager);

    }

    /**
     * Adds a banner to rel_adview; that inner view is shown only after an ad loads, and the outer
     * rAd container is shown whenever a network is connected.
     */
    public void loadads() {
        rmainads = findViewById(R.id.rAd);
        rel_adview = findViewById(R.id.rel_adview);
        fb_adView = new AdView(this, getString(R.string.fb_banner), AdSize.BANNER_HEIGHT_50);
        // The banner is attached to the layout before loading so it can fill in place when
        // onAdLoaded makes its container visible.
        rel_adview.addView(fb_adView);
        fb_adView.loadAd();
        fb_adView.setAdListener(new AdListener() {
            @Override
            public void onError(Ad ad, AdError adError) {
            }

            @Override
            public void onAdLoaded(Ad ad) {
                rel_adview.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAdClicked(Ad ad) {

            }

            @Override
            public void onLoggingImpression(Ad ad) {

            }
        });
        // This visibility check is independent of the ad result, so rAd can be visible with no
        // banner loaded.
        if (isNetworkAvailable(getApplicationContext())) {
            rmainads.setVisibility(View.VISIBLE);
        }
    }

    /**
     * True only when there is an active network and it reports connected; either a null network or
     * a disconnected one gives false.
     */
    public boolean isNetworkAvailable(Context mContext) {
        ConnectivityManager conMgr = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        if ((conMgr.getActiveNetworkInfo() != null) && (conMgr.getActiveNetworkInfo().isConnected())) {
            return true;
        } else {
            return false;
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {

            case R.id.back:
                onBackPressed();
                break;

            case R.id.fab_camera:

                // The limit counts every entry in the folder, not only JPEGs: 20 entries still
                // allow a new page, 21 or more show the toast.
                File storageDir = new File(path);
                File[] files = storageDir.listFiles();
                int size = files.length;
                if (size < 21) {
                    // When an interstitial is ready it is shown, and the camera opens only from
                    // onInterstitialDismissed; with no ad ready the camera opens at once.
                    if (fbInterstitialAd.isAdLoaded()) {
                        fbInterstitialAd.show();
                        try {
                            fbInterstitialAd.setAdListener(new InterstitialAdListener() {
                                @Override
                                public void onInterstitialDismissed(Ad ad) {
                                    openCamera();
                                }

                                @Override
                                public void onError(Ad ad, AdError adError) {

                                }

                                @Override
                                public void onAdLoaded(Ad ad) {

                                }

                                @Override
                                public void onAdClicked(Ad ad) {

                                }

                                @Override
                                public void onLoggingImpression(Ad ad) {

                                }

                                @Override
                                public void onInterstitialDisplayed(Ad ad) {

                                }
                            });
                        } catch (Exception e) {
                        }
                    } else {
                        openCamera();
                    }
                } else {
                    Toast.makeText(this, "Can't save image,You reach at end of limit", Toast.LENGTH_SHORT).show();
                }
                break;

            case R.id.fab_gallery:

                File storageDir2 = new File(path);
                File[] files2 = storageDir2.listFiles();
                int size2 = files2.length;
                // Same 21-entry limit as the camera branch, with the ad test inverted but the same
                // flow: the picker opens after the ad is dismissed or right away.
                if (size2 < 21) {
                    if (!fbInterstitialAd.isAdLoaded()) {
                        openMediaContent();
                    } else {
                        fbInterstitialAd.show();
                        try {
                            fbInterstitialAd.setAdListener(new InterstitialAdListener() {
                                @Override
                                public void onInterstitialDismissed(Ad ad) {
                                    openMediaContent();
                                }

                                @Override
                                public void onError(Ad ad, AdError adError) {

                                }

                                @Override
                                public void onAdLoaded(Ad ad) {

                                }

                                @Override
                                public void onAdClicked(Ad ad) {

                                }

                                @Override
                                public void onLoggingImpression(Ad ad) {

                                }

                                @Override
                                public void onInterstitialDisplayed(Ad ad) {

                                }
                            });
                        } catch (Exception e) {
                        }
                    }
                } else {
                    Toast.makeText(this, "Can't save image,You reach at end of limit", Toast.LENGTH_SHORT).show();
                }
                break;

            case R.id.fab: {
                // The current counter is the default when "save" has never been stored, so the
                // first save writes count + 1.
                save = preferences.getInt("save", count);
                save = save + 1;
                editor.putInt("save", save);
                editor.apply();
                // A full-screen dialog; its dim and background are cleared below, so the popup
                // layout supplies all visible styling.
                final Dialog dialog = new Dialog(this, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

                LayoutInflater inflater = LayoutInflater.from(this);
                View subView = inflater.inflate(R.layout.save_popup, null);
                etPdfName = subView.findViewById(R.id.etPDFName);
                // Pre-fills the PDF name with the folder title shown in the header.
                etPdfName.setText(tvName.getText().toString());

                okButton = subView.findViewById(R.id.ok);
                cancel = subView.findViewById(R.id.cancel);


                dialog.setContentView(subView);

                okButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        // Copied into the shared text field before the task starts, because
                        // PDFAsyncTask reads it on its worker thread as the file name.
                        text = etPdfName.getText().toString();

                        new PDFAsyncTask().execute();
                        dialog.dismiss();

                    }
                });

                cancel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });

                // No dimming and a transparent window, so only the inflated save_popup content is
                // drawn over the grid.
                dialog.getWindow().setDimAmount(0);
                dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                dialog.show();
                break;

            }

        }

    }

    @Override
    protected void onResume() {
        super.onResume();

        // Runs on every resume, so the grid and the regenerated PDF follow the folder's current
        // contents.
        new LoadPhotos(folder).execute();
    }

    /**
     * Starts HomeActivity and finishes instead of popping the back stack, so back always lands on
     * the home screen.
     */
    @Override
    public void onBackPressed() {

        Intent intent = new Intent(ShowImageActivity.this, HomeActivity.class);
        startActivity(intent);
        finish();
    }


    /**
     * Does nothing when no app can handle capture; otherwise the photo is written to the file from
     * Utils.getCameraFilePath, which onActivityResult reads back from the same call.
     */
    public void openCamera() {

        Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        if (cameraIntent.resolveActivity(getPackageManager()) != null) {
            cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(Utils.getCameraFilePath(this)));
            startActivityForResult(cameraIntent, CAMERA);
        }
    }

    /**
     * Any image type is accepted, and the result arrives in onActivityResult under request code 1.
     */
    public void openMediaContent() {
        Intent photoPickerIntent = new Intent(Intent.ACTION_PICK);
        photoPickerIntent.setType("image/*");
        startActivityForResult(photoPickerIntent, 1);
    }

    /**
     * Writes every path in pathList as one A4 page to DocumentScanner/name/text.pdf under external
     * storage; a FileOutputStream truncates any PDF already at that name.
     */
    public void convertit(String name, String text) {
        try {
            count=0;

            // A4 with 5-point margins on each side.
            Document document = new Document(PageSize.A4, 5, 5, 5, 5);

            String root = Environment.getExternalStorageDirectory().getAbsolutePath();

            PdfWriter.getInstance(document, new FileOutputStream(root + "/DocumentScanner/" + name + "/" + text + ".pdf"));

            document.open();
            for (int i = 0; i < pathList.size(); ++i) {
                document.newPage();

                Image image = Image.getInstance(pathList.get(i));
                Log.i("PAGE_WD", String.valueOf(document.getPageSize().getWidth()));
                Log.i("PAGE_HE", String.valueOf(document.getPageSize().getHeight()));

                // scaleToFit keeps the aspect ratio and fits within the full page size, not the
                // area inside the margins.
                image.scaleToFit(document.getPageSize().getWidth(), document.getPageSize().getHeight());
                image.setAlignment(Image.ALIGN_CENTER);
                // Centres the scaled image by absolute position: a 595 x 842 point A4 page with an
                // image scaled to 595 x 421 gives position (0, 210.5).
                image.setAbsolutePosition((PageSize.A4.getWidth() - image.getScaledWidth()) / 2, (PageSize.A4.getHeight() - image.getScaledHeight()) / 2);

                document.add(image);

            }
            // Closing the document flushes the PDF to the file; any exception is only printed, so
            // callers carry on as if the save succeeded.
            document.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);

        // Cancelled or failed results are ignored, leaving the grid unchanged.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 1: {
                    // Stored in a field because GalleryAsyncTask reads it on its worker thread.
                    selectedImage = intent.getData();
                    new GalleryAsyncTask().execute();
                    break;
                }
                case CAMERA: {
                    try {
                        imgDecodableString = Utils.getCameraFilePath(this).getAbsolutePath();

                        // The captured file is compressed to bytes and decoded into a Bitmap,
                        // which ImageAsyncTask then publishes to the media store.
                        byte[] byteArray = Utils.compressImage(imgDecodableString);
                        Bitmap bitmap = BitmapFactory.decodeByteArray(byteArray, 0, byteArray.length);

                        new ImageAsyncTask().execute(bitmap);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                }

            }
        }
    }

    /**
     * Writes the PDF named by the dialog text, records the id in the database, clears the stored
     * folder name and returns to HomeActivity.
     */
    private class PDFAsyncTask extends AsyncTask<Void, Void, Void> {
        /**
         * Its own dialog, separate from the activity's pdLoading field of the same name.
         */
        ProgressDialog pdLoading = new ProgressDialog(ShowImageActivity.this);

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pdLoading.setMessage("Saving as PDF...");
            // Skips showing the dialog while the activity is finishing, when attaching a window to
            // it would fail.
            if (!isFinishing()) {
                pdLoading.show();
            }
        }

        @Override
        protected Void doInBackground(Void... params) {

            // Chooses the folder name with the same precedence as onCreate: the preference, then
            // lastWord when no directory_name extra was given, then directory_name.
            if (!folder.matches("")) {
                convertit(folder, text);
            } else {
                if (directory_name == null) {
                    convertit(lastWord, text);
                } else {
                    convertit(directory_name, text);
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);

            // Reads the id under "count" and hands it to DBHelper.insertId; clearing "folderName"
            // makes the next launch fall back to the intent extras.
            count = preferences.getInt("count", count);
            helper.insertId(count);
            editor.putString("folderName", "");
            editor.apply();
            pdLoading.dismiss();
            Intent intent = new Intent(ShowImageActivity.this, HomeActivity.class);
            startActivity(intent);
            finish();

        }
    }

    /**
     * Same PDF write and database step as PDFAsyncTask, but it stays on this screen; LoadPhotos
     * starts it after each load so the PDF tracks the pages on disk.
     */
    private class PDFAsyncTask2 extends AsyncTask<Void, Void, Void> {
        ProgressDialog pdLoading = new ProgressDialog(ShowImageActivity.this);

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pdLoading.setMessage("Loading...");
            if (!isFinishing()) {
                pdLoading.show();
            }
        }

        @Override
        protected Void doInBackground(Void... params) {

            if (!folder.matches("")) {
                convertit(folder, text);
            } else {
                if (directory_name == null) {
                    convertit(lastWord, text);
                } else {
                    convertit(directory_name, text);
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);

            count = preferences.getInt("count", count);
            helper.insertId(count);
            editor.putString("folderName", "");
            editor.apply();
            pdLoading.dismiss();
        }
    }

    /**
     * Rebuilds the page list on a worker thread, installs a new adapter, then triggers a PDF
     * rewrite under the header title.
     */
    public class LoadPhotos extends AsyncTask<String, Void, String> {
        /**
         * A new list for each task run, so every load hands the adapter a fresh item list.
         */
        ArrayList<DetailItem> detailItems = new ArrayList<>();
        private ProgressDialog dialog;
        private DetailItem detailItem;
        String folderName;

        public LoadPhotos(String folderName) {
            this.folderName = folderName;
        }

        @Override
        protected void onPreExecute() {
            // Indeterminate progress dialog; it is dismissed in onPostExecute after the adapter is
            // set.
            this.dialog = ProgressDialog.show(ShowImageActivity.this, "Loading", "Loading...", true);
            dialog.show();
        }

        @Override
        protected String doInBackground(String... params) {

            // With a stored folder, the directory is scanned and any file whose name contains
            // ".jpg" becomes a page, in the order listFiles returns.
            if (!folder.matches("")) {
                file = new File(Environment.getExternalStorageDirectory(), "/DocumentScanner/" + folder);
                if (file.isDirectory()) {
                    pathList.clear();
                    detailItems.clear();
                    listFile = file.listFiles();
                    for (File image : listFile) {
                        if (image.getName().contains(".jpg")) {
                            pathList.add(image.getAbsolutePath());
                            detailItem = new DetailItem(image.getAbsolutePath());
                            detailItems.add(detailItem);
                        }
                        // Posted once for each directory entry; it only refreshes an adapter left
                        // from an earlier load, since this run's adapter is created in
                        // onPostExecute.
                        runOnUiThread(new Runnable() {
                            public void run() {

                                // Stuff that updates the UI
                                if (adapter != null) {
                                    adapter.refresh();
                                }

                            }

                        });
                    }
                }

            } else {

                // Without a stored folder, page paths come from DBHelper for the id under "count",
                // and paths whose files no longer exist are skipped.
                count = preferences.getInt("count", count);

                pathList.clear();
                for (String p : helper.getAllPath(count)) {
                    File image1 = new File(p);
                    if (image1.exists()) {
                        if (image1.getName().contains(".jpg")) {
                            pathList.add(image1.getAbsolutePath());

                            detailItem = new DetailItem(image1.getAbsolutePath());
                            detailItems.add(detailItem);
                        }
                    }
                }
            }
            // The result is the last scanned directory or "null" and is ignored by onPostExecute.
            return String.valueOf(file);
        }


        @Override
        protected void onPostExecute(String result) {
            // Create an instance of the ImageAdapter
            adapter = new ShowImageAdatper(ShowImageActivity.this, detailItems, directory_name);

            rvPics.setLayoutManager(new GridLayoutManager(ShowImageActivity.this, 2));


            // onPostExecute already runs on the UI thread, so this runnable executes immediately.
            runOnUiThread(new Runnable() {
                public void run() {

                    // Stuff that updates the UI
                    adapter.refresh();

                }

            });
            rvPics.setAdapter(adapter);
            dialog.dismiss();
            // Increments the "save" counter the same way the save dialog does.
            save = preferences.getInt("save", count);
            save = save + 1;
            editor.putInt("save", save);
            editor.apply();
            // The header title becomes the PDF name, so PDFAsyncTask2 rewrites
            // DocumentScanner/folder/title.pdf.
            text = tvName.getText().toString();
            new PDFAsyncTask2().execute();
        }
    }

    /**
     * Inserts the captured bitmap into the media store and opens PolygonViewScreen with the
     * resulting Uri.
     */
    public class ImageAsyncTask extends AsyncTask<Bitmap, Void, Void> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Uses the activity's shared "Loading" dialog, the same one GalleryAsyncTask uses.
            pdLoading.show();
        }

        @Override
        protected Void doInBackground(Bitmap... params) {

            Bitmap bitmap = params[0];
            bitmap.compress(Bitmap.CompressFormat.JPEG, 50, new ByteArrayOutputStream());

            // insertImage returns the new entry's content Uri as a string, which is parsed and
            // passed under the "imageTest" extra.
            path = MediaStore.Images.Media.insertImage(ShowImageActivity.this.getContentResolver(), bitmap, "Title", null);
            uri = Uri.parse(path);
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            pdLoading.dismiss();
            Intent intent = new Intent(ShowImageActivity.this, PolygonViewScreen.class);
            intent.putExtra("imageTest", uri);
            startActivity(intent);
            // The activity finishes, so the grid reloads only when this screen is started again.
            finish();
        }
    }

    /**
     * Resolves the picked gallery Uri to a file path, compresses it, halves very large images, and
     * opens PolygonViewScreen with a path string.
     */
    public class GalleryAsyncTask extends AsyncTask<Void, Void, Void> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pdLoading.show();
        }

        @Override
        protected Void doInBackground(Void... params) {
            // The picked Uri becomes a file path, and ImageCompressTask is built from that path
            // and the compression setting.
            path = Utils.getContents(ShowImageActivity.this, selectedImage);
            imageCompressTask = new ImageCompressTask(ShowImageActivity.this, path, Utils.getCompreesion());

            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            pdLoading.dismiss();
            path = imageCompressTask.getCompressPath();

            Bitmap bitmap = BitmapFactory.decodeFile(path);
            // Images 3000 pixels or more in either dimension are halved and compressed again; for
            // example 4000 x 3000 becomes 2000 x 1500.
            if (bitmap.getWidth() >= 3000 || bitmap.getHeight() >= 3000) {
                Bitmap bitmap1 = Utils.scaledBitmap(bitmap, bitmap.getWidth() / 2, bitmap.getHeight() / 2);
                Uri uri = Utils.getUri(ShowImageActivity.this, bitmap1);
                path = Utils.getContents(ShowImageActivity.this, uri);
                imageCompressTask = new ImageCompressTask(ShowImageActivity.this, path, Utils.getCompreesion());

                path = imageCompressTask.getCompressPath();
            }

            Intent intent = new Intent(ShowImageActivity.this, PolygonViewScreen.class);
            // Gallery images are sent as a path under "imageTest1", whereas camera images are sent
            // as a Uri under "imageTest".
            intent.putExtra("imageTest1", path);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            startActivity(intent);
            finish();
        }
    }
}
