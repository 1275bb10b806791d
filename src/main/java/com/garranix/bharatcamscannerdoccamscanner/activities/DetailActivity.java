/*
 * Shows one scanned-document folder under DocumentScanner on external storage as a two-column grid
 * of its JPG pages, titled by the PDF in that folder. LoadPhotos collects the JPG paths into
 * pathList each time the screen resumes, then PDFAsyncTask2 runs convertit to rewrite that PDF
 * from pathList. The camera and gallery buttons add a page once an interstitial ad is dismissed,
 * or directly if none is loaded; the image is then compressed on a background task and handed to
 * PolygonViewScreen with the folder name. Rename changes the PDF's file name, and the fab rebuilds
 * the PDF and returns to HomeActivity.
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
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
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
import com.garranix.bharatcamscannerdoccamscanner.adapters.DetailAdapter;
import com.garranix.bharatcamscannerdoccamscanner.helper.ImageCompressTask;
import com.garranix.bharatcamscannerdoccamscanner.models.DetailItem;
import com.garranix.bharatcamscannerdoccamscanner.models.Utils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

public class DetailActivity extends AppCompatActivity implements View.OnClickListener {

    public Uri uri;
    public ProgressDialog pdLoading;
    public RecyclerView rvPics;
    /**
     * This field is shared and gets reassigned: to the folder path here, and later by renameFile,
     * convertit, ImageAsyncTask and GalleryAsyncTask. The file counts in onClick therefore read
     * the document's folder from file instead.
     */
    public String path;
    public File file;
    public Uri selectedImage;
    public ImageCompressTask imageCompressTask;
    public File[] listFile;
    /**
     * Absolute paths of the folder's .jpg files in listing order; LoadPhotos fills it and
     * convertit turns each entry into one PDF page.
     */
    List<String> pathList;
    LinearLayout galleryCameraLayout;
    TextView rename, txt;
    public EditText etPdfName;
    private Button okButton, cancel;
    public String pdfTitle;
    public String folderName;
    public File[] listFiles;
    TextView tvName, fab;
    public File directory;
    private ImageView fabCamera, fabGallery;
    private ImageView back;
    private View view;
    /**
     * Request code for the capture intent; onActivityResult tells it apart from the gallery pick,
     * which uses request code 1.
     */
    private static final int CAMERA = 152;
    private String imgDecodableString;
    ArrayList<Bitmap> bitmaps;
    AdView fb_adView;
    SharedPreferences preferences;
    SharedPreferences.Editor editor;
    private InterstitialAd fbInterstitialAd;
    RelativeLayout rmainads, rel_adview;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_detail);
        StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
        StrictMode.setVmPolicy(builder.build());

        // The interstitial is loaded once here so it can be ready when the camera or gallery
        // button is tapped.
        fbInterstitialAd = new InterstitialAd(this, getString(R.string.fb_intetial));
        fbInterstitialAd.loadAd();
        loadads();

        back = findViewById(R.id.back);
        tvName = findViewById(R.id.tv_name);
        pdLoading = new ProgressDialog(this);
        pdLoading.setMessage("Loading");

        path = Environment.getExternalStorageDirectory().getAbsolutePath() + "/DocumentScanner/";
        Intent i = getIntent();
        folderName = i.getStringExtra("folder");

        // The folder named by the "folder" extra must exist; listFiles returns null for a missing
        // folder and the loop below would fail.
        directory = new File(path, folderName);
        listFiles = directory.listFiles();

        for (File file1 : listFiles) {
            if ((file1.getName().contains(".pdf"))) {
                // The title is the name up to the first dot, so "Scan.v2.pdf" becomes "Scan"; if
                // several PDFs exist, the last one listed sets the title.
                pdfTitle = file1.getName().substring(0, file1.getName().indexOf("."));
                tvName.setText(pdfTitle);
            }
        }

        pathList = new ArrayList<>();

        preferences = getSharedPreferences("Prefs", MODE_PRIVATE);
        editor = preferences.edit();

        back.setOnClickListener(this);

        // Stores the open folder in the "Prefs" preferences so other screens can read which
        // document is being edited.
        editor.putString("folderName", folderName);
        editor.apply();

        galleryCameraLayout = findViewById(R.id.gallery_cam_layout);

        bitmaps = new ArrayList<>();
        fab = findViewById(R.id.fab);
        fab.setOnClickListener(this);

        rvPics = findViewById(R.id.rvPics);
        file = new File(Environment.getExternalStorageDirectory() + "/DocumentScanner/" + folderName);
        listFile = file.listFiles();

        // The count covers every entry in the folder, the PDF included, so a PDF plus 20 JPGs (21
        // entries) hides the add buttons.
        if (listFile.length < 21) {
            galleryCameraLayout.setVisibility(View.VISIBLE);
        } else {
            galleryCameraLayout.setVisibility(View.GONE);
        }

        fabCamera = findViewById(R.id.fab_camera);
        fabGallery = findViewById(R.id.fab_gallery);

        path = Environment.getExternalStorageDirectory() + "/DocumentScanner/" + folderName;

        rename = findViewById(R.id.rename);
        rename.setOnClickListener(this);

        fabCamera.setOnClickListener(this);
        fabGallery.setOnClickListener(this);
        // onResume also starts LoadPhotos, so on first display the folder is scanned and the PDF
        // rebuilt twice.
        new LoadPhotos(folderName).execute();

    }

    /**
     * Adds a 50dp banner into rel_adview and shows that container only once a banner loads; the
     * outer rmainads container is shown only when a network is connected.
     */
    public void loadads() {

        rmainads = findViewById(R.id.rAd);
        rel_adview = findViewById(R.id.rel_adview);

        fb_adView = new AdView(this, getString(R.string.fb_banner), AdSize.BANNER_HEIGHT_50);
        rel_adview.addView(fb_adView);
        fb_adView.loadAd();
        fb_adView.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded(Ad ad) {
                rel_adview.setVisibility(View.VISIBLE);
            }

            @Override
            public void onError(Ad ad, AdError adError) {
            }

            @Override
            public void onAdClicked(Ad ad) {
            }

            @Override
            public void onLoggingImpression(Ad ad) {
            }
        });


        if (isNetworkAvailable(getApplicationContext())) {
            rmainads.setVisibility(View.VISIBLE);
        }

    }

    /**
     * True only when an active network exists and reports itself connected; no active network
     * gives false rather than an exception.
     */
    public boolean isNetworkAvailable(final Context context) {
        final ConnectivityManager connectivityManager = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE));
        return connectivityManager.getActiveNetworkInfo() != null && connectivityManager.getActiveNetworkInfo().isConnected();
    }

    /**
     * Capture only starts if some app handles the intent; the photo goes to the file from
     * Utils.getCameraFilePath, which onActivityResult reads back under request code CAMERA.
     */
    public void openCamera() {
        Intent takePicIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

        if (takePicIntent.resolveActivity(getPackageManager()) != null) {
            takePicIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(Utils.getCameraFilePath(this)));
            startActivityForResult(takePicIntent, CAMERA);
        }
    }

    /**
     * Starts an image picker whose result returns under request code 1 and is handled by
     * GalleryAsyncTask.
     */
    public void openMediaContent() {
        Intent pickIntent = new Intent(Intent.ACTION_PICK);
        pickIntent.setType("image/*");
        startActivityForResult(pickIntent, 1);

    }

    /**
     * The fab, camera, gallery, rename and back views all route here by view id.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.fab:
                new PDFAsyncTask().execute();
                break;

            case R.id.fab_camera:

                // Counts entries in the folder field on every tap, because adding pages can change
                // the folder contents while this screen stays open.
                File[] sdDirFiles = file.listFiles();
                int sdDirFilesLength = sdDirFiles.length;

                if (sdDirFilesLength < 21) {
                    // With an interstitial ready, the camera opens only from
                    // onInterstitialDismissed; without one it opens at once.
                    if (fbInterstitialAd.isAdLoaded()) {

                        fbInterstitialAd.show();
                        try {
                            // Exceptions from setting the listener are caught and ignored, so a
                            // failure here leaves the camera unopened.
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
                        } catch (Exception ignored) {

                        }
                    } else {

                        openCamera();
                    }

                } else {
                    // Reached when the folder already holds 21 or more entries.
                    Toast.makeText(this, "Can't save image,You reach at end of limit", Toast.LENGTH_SHORT).show();
                }
                break;

            case R.id.fab_gallery:

                // Same limit and ad gating as the camera button, but ending in the image picker.
                File[] files = file.listFiles();
                int filesLenght = files.length;
                if (filesLenght < 21) {
                    if (fbInterstitialAd.isAdLoaded()) {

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
                        } catch (Exception ignored) {

                        }
                    } else {

                        openMediaContent();
                    }

                } else {
                    Toast.makeText(this, "Can't save image,You reach at end of limit", Toast.LENGTH_SHORT).show();
                }
                break;

            case R.id.rename:
                renameFile();
                break;

            case R.id.back:
                onBackPressed();
                break;


        }
    }

    /**
     * Opens a full-screen dialog from the save_popup layout, filled with the current title, to
     * rename the folder's PDF.
     */
    public void renameFile() {
        final Dialog dialog = new Dialog(DetailActivity.this, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

        view = LayoutInflater.from(this).inflate(R.layout.save_popup, null);

        etPdfName = view.findViewById(R.id.etPDFName);
        etPdfName.setText(pdfTitle);

        txt = view.findViewById(R.id.txt);
        txt.setText("Rename");

        okButton = view.findViewById(R.id.ok);
        cancel = view.findViewById(R.id.cancel);
        dialog.setContentView(view);

        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The folder is rebuilt from the base path here because the shared path field may
                // have been reassigned by a task.
                path = Environment.getExternalStorageDirectory().getAbsolutePath() + "/DocumentScanner/";
                directory = new File(path, folderName);
                listFiles = directory.listFiles();

                pdfTitle = etPdfName.getText().toString();

                // Every file whose name contains ".pdf" is renamed to the typed text plus ".pdf";
                // an empty entry gives ".pdf", and the title then reads as empty.
                for (File file : listFiles) {
                    if ((file.getName().contains(".pdf"))) {
                        file.renameTo(new File(directory.getAbsolutePath(), etPdfName.getText().toString() + ".pdf"));
                    }
                }

                // Lists the folder again after renaming so the shown title comes from the actual
                // file names on disk.
                path = Environment.getExternalStorageDirectory().getAbsolutePath() + "/DocumentScanner/";
                directory = new File(path, folderName);
                listFiles = directory.listFiles();

                for (File f : listFiles) {
                    if ((f.getName().contains(".pdf"))) {
                        pdfTitle = f.getName().substring(0, f.getName().indexOf("."));
                        tvName.setText(pdfTitle);
                    }
                }
                dialog.dismiss();
            }
        });
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        // A dim amount of zero with FLAG_DIM_BEHIND leaves the screen behind undimmed, and the
        // transparent background lets the popup layout draw its own frame.
        dialog.getWindow().getAttributes().dimAmount = 0.0f;
        dialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.show();
    }

    /**
     * Rescanning on resume picks up pages added through PolygonViewScreen while this activity was
     * in the background.
     */
    @Override
    public void onResume() {
        super.onResume();
        new LoadPhotos(folderName).execute();
    }


    /**
     * super.onBackPressed finishes this activity; HomeActivity is then started explicitly so back
     * always leads home.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        startActivity(new Intent(this, HomeActivity.class));
        finish();
    }


    /**
     * Overwrites each PDF in the titleName folder with one A4 page per path in pathList, in list
     * order, so pathList must be filled by LoadPhotos first.
     */
    public void convertit(String titleName) {

        try {

            // A4 with 5-point margins; images are still scaled to the full page size, not the area
            // inside the margins.
            Document document = new Document(PageSize.A4, 5, 5, 5, 5);

            String sdCard = Environment.getExternalStorageDirectory().toString();
            path = Environment.getExternalStorageDirectory().getAbsolutePath() + "/DocumentScanner/";
            File destdir = new File(path, titleName);

            // Only names containing ".pdf" are rewritten; a folder without a PDF produces no
            // output.
            for (File fileName : destdir.listFiles()) {
                if (fileName.getName().contains(".pdf")) {
                    if (fileName.exists()) {

                        String pdfName = fileName.getName();

                        // The writer targets the same file name that was found, so the existing
                        // PDF is replaced, not added to.
                        PdfWriter.getInstance(document, new FileOutputStream(sdCard + "/DocumentScanner/" + titleName + "/" + pdfName));

                        document.open();

                        for (int i = 0; i < pathList.size(); i++) {
                            // Each image starts a new page, so N JPG paths give N pages.
                            document.newPage();

                            Image img = Image.getInstance(pathList.get(i));
                            // Scales the image to fit within 595 by 842 points while keeping its
                            // aspect ratio.
                            img.scaleToFit(document.getPageSize().getWidth(), document.getPageSize().getHeight());

                            img.setAlignment(Image.MIDDLE);
                            // Centers the scaled image: a 595 by 421 point image is placed at x =
                            // 0, y = (842 - 421) / 2 = 210.5.
                            img.setAbsolutePosition((PageSize.A4.getWidth() - img.getScaledWidth()) / 2, (PageSize.A4.getHeight() - img.getScaledHeight()) / 2);
                            document.add(img);
                        }
                        document.close();
                    }
                }
            }

        } catch (Exception e) {
            // Any exception from listing, writing or loading an image ends the conversion and is
            // only printed.
            e.printStackTrace();
        }
    }

    /**
     * Fab action: rebuilds the PDF behind a "Saving as PDF..." dialog, then opens HomeActivity and
     * finishes this screen.
     */
    private class PDFAsyncTask extends AsyncTask<Void, Void, Void> {
        /**
         * A dialog of its own, separate from the activity's pdLoading field.
         */
        ProgressDialog pdLoading = new ProgressDialog(DetailActivity.this);

        @Override
        public void onPreExecute() {
            super.onPreExecute();

            pdLoading.setMessage("Saving as PDF...");
            pdLoading.show();
        }

        @Override
        public Void doInBackground(Void... voids) {
            convertit(folderName);
            return null;
        }

        @Override
        public void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            pdLoading.dismiss();
            startActivity(new Intent(DetailActivity.this, HomeActivity.class));
            finish();
        }
    }

    /**
     * Rebuilds the PDF after each photo load and stays on this screen, dismissing only its own
     * dialog.
     */
    private class PDFAsyncTask2 extends AsyncTask<Void, Void, Void> {
        ProgressDialog pdLoading = new ProgressDialog(DetailActivity.this);

        @Override
        public void onPreExecute() {
            super.onPreExecute();
            pdLoading.setMessage("Loading...");
            pdLoading.show();
        }

        @Override
        public Void doInBackground(Void... voids) {
            convertit(folderName);
            return null;
        }

        @Override
        public void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            pdLoading.dismiss();
        }
    }

    /**
     * Scans the folder for JPGs off the UI thread, then binds them to the grid and starts a PDF
     * rebuild.
     */
    public class LoadPhotos extends AsyncTask<String, Void, String> {
        private DetailItem detailItem;
        String folderName;

        private ProgressDialog dialog;

        public LoadPhotos(String folderName) {
            this.folderName = folderName;
        }

        ArrayList<DetailItem> detailItems = new ArrayList<>();

        @Override
        public void onPreExecute() {
            dialog = ProgressDialog.show(DetailActivity.this, "Loading", "Loading...", true);
            dialog.show();
        }

        /**
         * Clears and refills both detailItems and the shared pathList, so convertit sees exactly
         * the JPGs found in this scan.
         */
        @Override
        public String doInBackground(String... urls) {
            // Reassigns the shared file and listFile fields, which the camera and gallery button
            // checks count later.
            file = new File(Environment.getExternalStorageDirectory() + "/DocumentScanner/" + folderName);

            if (file.isDirectory()) {
                detailItems.clear();
                pathList.clear();
                listFile = file.listFiles();

                for (File file : listFile) {
                    // Any name containing ".jpg" counts as a page; other files, the PDF included,
                    // are skipped.
                    if ((file.getName().contains(".jpg"))) {
                        pathList.add(file.getAbsolutePath());
                        detailItem = new DetailItem(file.getAbsolutePath());
                        detailItems.add(detailItem);
                    }
                }
            }
            return String.valueOf(bitmaps);
        }

        /**
         * A new adapter is built on every load, so the grid always reflects the latest scan.
         */
        @Override
        public void onPostExecute(String result) {

            final DetailAdapter detailAdapter = new DetailAdapter(DetailActivity.this, detailItems, folderName);
            // Two columns per row.
            rvPics.setLayoutManager(new GridLayoutManager(DetailActivity.this, 2));

            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    detailAdapter.refresh();
                }
            });

            rvPics.setAdapter(detailAdapter);
            dialog.dismiss();

            // Started only after the grid is bound, so the PDF is rewritten from the pathList this
            // scan produced.
            new PDFAsyncTask2().execute();
        }
    }

    /**
     * Saves a captured bitmap to the media store and opens PolygonViewScreen on the resulting
     * content URI.
     */
    public class ImageAsyncTask extends AsyncTask<Bitmap, Void, Void> {
        @Override
        public void onPreExecute() {
            super.onPreExecute();
            pdLoading.show();
        }

        @Override
        public Void doInBackground(Bitmap... bitmaps) {
            Bitmap bitmap = bitmaps[0];
            bitmap.compress(Bitmap.CompressFormat.JPEG, 50, new ByteArrayOutputStream());
            // insertImage returns the new entry's content URI as a string, titled "Title", which
            // is then parsed into uri.
            path = MediaStore.Images.Media.insertImage(getContentResolver(), bitmap, "Title", null);
            uri = Uri.parse(path);
            return null;
        }

        @Override
        public void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            pdLoading.dismiss();
            Intent intent = new Intent(DetailActivity.this, PolygonViewScreen.class);
            // The camera route passes a Uri under "imageTest", while the gallery route passes a
            // file path under "imageTest1".
            intent.putExtra("imageTest", uri);
            intent.putExtra("folder", folderName);
            intent.putExtra("edit", "edit");
            startActivity(intent);
        }
    }

    /**
     * Resolves the picked image to a file path, compresses it, halves large images and opens
     * PolygonViewScreen on the result.
     */
    public class GalleryAsyncTask extends AsyncTask<Void, Void, Void> {
        @Override
        public void onPreExecute() {
            super.onPreExecute();
            pdLoading.show();
        }

        @Override
        public Void doInBackground(Void... voids) {
            // Uses selectedImage, which onActivityResult must set before this task starts.
            path = Utils.getContents(DetailActivity.this, selectedImage);
            imageCompressTask = new ImageCompressTask(DetailActivity.this, path, Utils.getCompreesion());
            return null;
        }

        @Override
        public void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            pdLoading.dismiss();
            // The compressed path is compressed a second time before the size check.
            path = imageCompressTask.getCompressPath();
            imageCompressTask = new ImageCompressTask(DetailActivity.this, path, Utils.getCompreesion());
            path = imageCompressTask.getCompressPath();

            Bitmap bm = BitmapFactory.decodeFile(path);
            // Either side of 2000 pixels or more halves both sides, so 4000 by 3000 becomes 2000
            // by 1500, which is then saved, resolved and compressed again.
            if (bm.getWidth() >= 2000 || bm.getHeight() >= 2000) {
                Uri tempUri = Utils.getUri(DetailActivity.this, Utils.scaledBitmap(bm, bm.getWidth() / 2, bm.getHeight() / 2));
                path = Utils.getContents(DetailActivity.this, tempUri);
                imageCompressTask = new ImageCompressTask(DetailActivity.this, path, Utils.getCompreesion());
                path = imageCompressTask.getCompressPath();
            }

            Intent intent1 = new Intent(DetailActivity.this, PolygonViewScreen.class);
            // Grants read access on the URI data of the intent to PolygonViewScreen.
            intent1.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            intent1.putExtra("edit", "edit");
            intent1.putExtra("imageTest1", path);
            intent1.putExtra("folder", folderName);
            startActivity(intent1);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Cancelled or failed picks and captures do nothing.
        if (resultCode != RESULT_OK) {
            return;
        }
        if (requestCode == 1) {
            selectedImage = data.getData();
            GalleryAsyncTask task = new GalleryAsyncTask();
            task.execute();
        } else if (requestCode == CAMERA) {
            try {
                // The same path openCamera gave as EXTRA_OUTPUT, where the camera app wrote the
                // photo.
                File imgFile = Utils.getCameraFilePath(this);
                imgDecodableString = imgFile.getAbsolutePath();

                // The photo is compressed to bytes and decoded to a bitmap; any failure in this
                // path is only printed.
                byte[] imgArray = Utils.compressImage(imgDecodableString);
                Bitmap bitmap = BitmapFactory.decodeByteArray(imgArray, 0, imgArray.length);

                new ImageAsyncTask().execute(bitmap);

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

}
