/*
 * Home screen of the scanner: it lists saved document folders and starts the capture of a new
 * page. onCreate and onResume both run Filewalker over the DocumentScanner folder on external
 * storage. Filewalker keeps only subfolders named "Doc Scanner" plus an id from DBHelper, pairs
 * each with its thumbnail, and feeds the result to a DocsAdapter. The floating button opens a
 * chooser to pick from the gallery or take a photo; so does the start of the screen, when the
 * stored count equals the count passed in. onActivityResult then updates the stored count and
 * hands the image to a background task, which prepares it and opens PolygonViewScreen.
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
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdListener;
import com.facebook.ads.AdSize;
import com.facebook.ads.AdView;
import com.facebook.ads.AudienceNetworkAds;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;
import com.garranix.bharatcamscannerdoccamscanner.R;
import com.garranix.bharatcamscannerdoccamscanner.adapters.DocsAdapter;
import com.garranix.bharatcamscannerdoccamscanner.helper.DBHelper;
import com.garranix.bharatcamscannerdoccamscanner.helper.ImageCompressTask;
import com.garranix.bharatcamscannerdoccamscanner.models.DocItem;
import com.garranix.bharatcamscannerdoccamscanner.models.Utils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashSet;

import org.opencv.android.OpenCVLoader;

public class HomeActivity extends AppCompatActivity {
    /**
     * Name of a folder created at the storage root in onCreate; it is a different folder from
     * DocumentScanner, which the list is read from.
     */
    public static final String IMAGE_DIRECTORY = "ImageScalling";

    /**
     * Set to true each time openCamera runs, whether or not a camera app was found.
     */
    boolean isActivityResumed = false;
    private ImageView fab;

    AdView fb_adView;
    RelativeLayout rel_adview;
    RelativeLayout rmainads;
    private InterstitialAd fbInterstitialAd;

    private File file;
    SharedPreferences.Editor editor;
    SharedPreferences preferences;
    /**
     * count is the value kept under "count" in the Prefs file, and count1 is the "count" extra of
     * the launching intent (0 if absent); onCreate and onActivityResult compare the two.
     */
    int count, save, count1;
    DBHelper helper;
    public DocItem docItem;
    private DocsAdapter adapter;
    /**
     * Replaced by a fresh list on every Filewalker.walk, so anything holding the old list, such as
     * an adapter, must be rebuilt after a walk.
     */
    ArrayList<DocItem> docItems;
    public String path;
    public ProgressDialog pdLoading;
    private RecyclerView rvDocs;
    LinearLayout lay_empty;

    TextView tvName;

    /**
     * Request code for the camera intent; the gallery pick uses the literal 1.
     */
    private static final int CAMERA = 152;
    public Uri uri, selectedImage;
    public Bitmap thumbnail;
    public static final String DATE_FORMAT = "yyyyMMdd_HHmmss";
    /**
     * Folders found by Filewalker; the set is created once in onCreate and never cleared, so later
     * walks add to it, and File equality drops repeats while first-found order is kept.
     */
    public LinkedHashSet<File> fileList;
    private String dirpath;
    private String imgDecodableString;
    public ImageCompressTask imageCompressTask;

    static {

        // Runs once when the class is loaded, before any instance exists, so OpenCV's native
        // library is ready for the screens opened from here; a failure is only logged.
        if (!OpenCVLoader.initDebug()) {
            // Handle initialization error
            Log.i("ERROR", "Unable to load OpenCV");
        } else {
            Log.i("SUCCESS", "OpenCV loaded");

        }
    }

    ImageView menu_img;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);



        // The Audience Network SDK is initialized before any ad object below is created and
        // loaded.
        AudienceNetworkAds.initialize(this);

        StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
        StrictMode.setVmPolicy(builder.build());

        // The interstitial starts loading now; CameraButtonClickListener later checks isAdLoaded
        // to decide whether to show it first.
        fbInterstitialAd = new InterstitialAd(HomeActivity.this,getString(R.string.fb_intetial));
        fbInterstitialAd.loadAd();
        loadads();

        menu_img = findViewById(R.id.menu_img);
        menu_img.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        helper = new DBHelper(this);
        pdLoading = new ProgressDialog(HomeActivity.this);
        pdLoading.setMessage("Loading");

        // This local path shadows the field of the same name and only builds the ImageScalling
        // folder path; mkdirs runs only when that folder is absent.
        String path = String.valueOf(Environment.getExternalStorageDirectory());
        file = new File(path + "/" + IMAGE_DIRECTORY);
        if (!file.exists())
            file.mkdirs();

        preferences = getSharedPreferences("Prefs", Context.MODE_PRIVATE);
        // This single editor is shared by both result branches of onActivityResult to store the
        // updated count.
        editor = preferences.edit();
        save = preferences.getInt("save", 0);
        count1 = getIntent().getIntExtra("count", 0);
        count = preferences.getInt("count", 0);
        fab = findViewById(R.id.fab);
        tvName = findViewById(R.id.name);
        tvName.setText(getResources().getString(R.string.app_name));


        // Shows the gallery/camera chooser straight away when the stored count is nonzero and
        // equals the count passed in by the caller, e.g. prefs count 3 and extra count 3; with
        // prefs count 0, or 3 against an extra of 2, nothing opens.
        if(count != 0) {
            if (count == count1) {
                final Dialog dialog = new Dialog(HomeActivity.this, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialog.setContentView(R.layout.custom_gal_cam_dialog);
                ImageView camera = dialog.findViewById(R.id.camera);
                ImageView gallery = dialog.findViewById(R.id.gallery);

                gallery.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        openMediaContent();
                    }
                });
                camera.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        openCamera();
                    }
                });
                // A dim amount of 0 with FLAG_DIM_BEHIND leaves the screen behind undimmed, and
                // the transparent background lets the fullscreen dialog show only its layout.
                dialog.getWindow().getAttributes().dimAmount = 0f;
                dialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
                dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                dialog.show();
            }
        }

        fab.setOnClickListener(new CameraButtonClickListener());

        rvDocs = findViewById(R.id.rvDocs);
        docItems = new ArrayList<DocItem>();

        // fileList must exist before walk runs, since walk adds to it; walk also replaces
        // docItems, which the adapter built next then wraps.
        Filewalker filewalker = new Filewalker();
        File root = new File(Environment.getExternalStorageDirectory().toString(), "/DocumentScanner");

        fileList = new LinkedHashSet<>();
        filewalker.walk(root);


        adapter = new DocsAdapter(HomeActivity.this, docItems);
        rvDocs.setAdapter(adapter);
        RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(HomeActivity.this);
        rvDocs.setLayoutManager(mLayoutManager);

        lay_empty = findViewById(R.id.lay_empty);

        // This only switches on the empty state; onResume, which runs right after onCreate, sets
        // both views either way.
        if (docItems.size() == 0) {
            lay_empty.setVisibility(View.VISIBLE);
            rvDocs.setVisibility(View.GONE);
        }



    }


    /**
     * Adds a 50dp banner to rel_adview and makes that container visible only once an ad arrives.
     * The outer rAd container is made visible only if a network is connected at call time. Errors,
     * clicks and impressions are ignored.
     */
    public void loadads() {



        rmainads = findViewById(R.id.rAd);
        rel_adview = findViewById(R.id.rel_adview);

        fb_adView = new AdView(this, getString(R.string.fb_banner), AdSize.BANNER_HEIGHT_50);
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


        if (isNetworkAvailable(getApplicationContext())) {
            rmainads.setVisibility(View.VISIBLE);
        }


    }



    /**
     * True only when there is an active network and it reports connected; with no active network,
     * getActiveNetworkInfo returns null and the result is false.
     */
    public boolean isNetworkAvailable(Context context) {
        ConnectivityManager connectivtyManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        return connectivtyManager.getActiveNetworkInfo() != null && connectivtyManager.getActiveNetworkInfo().isConnected();
    }



    public class Filewalker {
        /**
         * Builds docItems from the direct children of root. A child is kept when its name is
         * exactly "Doc Scanner" followed by one of the ids from DBHelper; e.g. id 7 keeps "Doc
         * Scanner7" but not "Doc Scanner70" unless 70 is also an id. Each kept directory becomes a
         * DocItem with its name and the bitmap decoded from DocumentScanner/thumbnails/<name>.jpg.
         * Returns with an empty docItems when root is missing or unreadable.
         */
        public void walk(File root) {

            docItems = new ArrayList<>();


            File[] list = root.listFiles();
            if (list == null) return;
            for (File f : list) {
                // getAllIds is called again for every file. matches tests the whole name, and the
                // pattern holds no regex special characters, so it acts as an exact comparison.
                for (int i : helper.getAllIds()) {
                    if (f.getName().matches("Doc Scanner" + i)) {
                        fileList.add(new File(f.getAbsolutePath()));
                    }
                }
            }
            // Iterates the whole accumulated fileList, not only this walk's matches, and skips
            // entries that are not directories now.
            for (File file : fileList) {
                if (file.isDirectory()) {
                    if (!file.getName().equals("thumbnails")) {

                        File thumbnailFile = new File(Environment.getExternalStorageDirectory(), "/DocumentScanner/thumbnails/" + file.getName() + ".jpg");
                        Bitmap bitmap = null;
                        // A missing or unreadable thumbnail throws and is caught, leaving bitmap
                        // null, so the document is still listed without an image; decodeStream
                        // also returns null for a file it cannot decode.
                        try {
                            FileInputStream in = new FileInputStream(thumbnailFile);
                            bitmap = BitmapFactory.decodeStream(in);
                            in.close();
                            System.out.println("File name" + thumbnailFile);
                            System.out.println("bitmap" + bitmap);
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                        docItem = new DocItem(file.getName(), bitmap);
                        docItems.add(docItem);


                    }
                }
            }
        }
    }


    /**
     * Opens the gallery/camera chooser. If the interstitial has loaded, the ad is shown first and
     * the chooser opens only when the ad is dismissed; otherwise the chooser opens at once.
     */
    private class CameraButtonClickListener implements View.OnClickListener {
        public CameraButtonClickListener() {
        }

        @Override
        public void onClick(View v) {

            if (fbInterstitialAd.isAdLoaded()) {
                fbInterstitialAd.show();
                try {
                    // Only onInterstitialDismissed does anything here; it builds the same chooser
                    // as the else branch.
                    fbInterstitialAd.setAdListener(new InterstitialAdListener() {
                        @Override
                        public void onInterstitialDisplayed(Ad ad) {

                        }

                        @Override
                        public void onInterstitialDismissed(Ad ad) {
                            final Dialog dialog = new Dialog(HomeActivity.this, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
                            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                            dialog.setContentView(R.layout.custom_gal_cam_dialog);

                            ImageView camera = dialog.findViewById(R.id.camera);

                            ImageView gallery = dialog.findViewById(R.id.gallery);

                            gallery.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    openMediaContent();
                                }
                            });
                            camera.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    openCamera();
                                }
                            });

                            dialog.getWindow().getAttributes().dimAmount = 0f;
                            dialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
                            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                            dialog.show();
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
                    });
                } catch (Exception e) {
                }
            }else{
                {
                    final Dialog dialog = new Dialog(HomeActivity.this, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
                    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    dialog.setContentView(R.layout.custom_gal_cam_dialog);

                    ImageView camera = dialog.findViewById(R.id.camera);

                    ImageView gallery = dialog.findViewById(R.id.gallery);

                    gallery.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            openMediaContent();
                        }
                    });
                    camera.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            openCamera();
                        }
                    });

                    dialog.getWindow().getAttributes().dimAmount = 0f;
                    dialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
                    dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                    dialog.show();
                }
            }


        }

    }


    // on main activity gallery click get file source
    public void openMediaContent() {
        // The result comes back to onActivityResult with request code 1, carrying the picked
        // image's Uri in the data intent.
        Intent intent = new Intent(Intent.ACTION_PICK);
        intent.setType("image/*");
        startActivityForResult(intent, 1);
    }

    // on main activity camera click get file source
    public void openCamera() {
        // The photo is written to the file from Utils.getCameraFilePath rather than returned in
        // the intent, so onActivityResult reads that same path; nothing starts if no app handles
        // the capture intent.
        Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        if (takePictureIntent.resolveActivity(getPackageManager()) != null) {
            takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(Utils.getCameraFilePath(HomeActivity.this)));
            startActivityForResult(takePictureIntent, CAMERA);
        }
        isActivityResumed = true;

    }

    @Override
    public void onResume() {
        super.onResume();

        // Runs after onCreate as well as on each return to this screen, so new documents show up.
        // The adapter and layout manager are rebuilt because walk put a new list object in
        // docItems.
        Filewalker filewalker = new Filewalker();
        dirpath = Environment.getExternalStorageDirectory().toString();
        File root = new File(dirpath, "/DocumentScanner");
        filewalker.walk(root);

        adapter = new DocsAdapter(HomeActivity.this, docItems);
        rvDocs.setAdapter(adapter);
        RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(HomeActivity.this);
        rvDocs.setLayoutManager(mLayoutManager);
        // Documents made since onCreate may have filled an empty list.
        lay_empty.setVisibility(docItems.size() == 0 ? View.VISIBLE : View.GONE);
        rvDocs.setVisibility(docItems.size() == 0 ? View.GONE : View.VISIBLE);
    }

    /**
     * Prepares a gallery pick for cropping while the progress dialog is shown. It resolves
     * selectedImage to a file path, creates an ImageCompressTask with Utils.getCompreesion(), then
     * opens PolygonViewScreen with the compressed path. selectedImage must be set before execute,
     * as onActivityResult does.
     */
    public class GalleryAsyncTask extends AsyncTask<Void, Void, Void> {
        @Override
        public void onPreExecute() {
            super.onPreExecute();
            pdLoading.show();
        }

        // resolve the picked gallery image and compress it
        @Override
        public Void doInBackground(Void... voids) {
            path = Utils.getContents(HomeActivity.this, selectedImage);
            imageCompressTask = new ImageCompressTask(HomeActivity.this, path, Utils.getCompreesion());
            return null;
        }

        @Override
        public void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            pdLoading.dismiss();
            // The compressed file's path replaces the source path and goes to the crop screen as a
            // String under "imageTest1"; the camera route passes a Uri under "imageTest" instead.
            path = imageCompressTask.getCompressPath();

            Intent in = new Intent(HomeActivity.this, PolygonViewScreen.class);
            in.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            in.putExtra("imageTest1", path);
            in.putExtra("count",count);
            startActivity(in);
        }
    }



    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancelled or failed picks and captures are ignored.
        if (resultCode == RESULT_OK) {

            // gallery result in if
            if (requestCode == 1) {
                selectedImage = data.getData();
                // Count rule, the same for both sources: 0 becomes 1; otherwise the count grows
                // only when it differs from the launching count1. E.g. count 4 with count1 0
                // becomes 5, but count 4 with count1 4 stays 4. The new value is saved and also
                // passed on to PolygonViewScreen.
                if (count == 0){
                    count = count + 1;
                    editor.putInt("count", count);
                    editor.apply();
                }else if(count != count1){
                    count = count+1;
                    editor.putInt("count", count);
                    editor.apply();
                }
                GalleryAsyncTask update = new GalleryAsyncTask();
                update.execute();
            }

            // camera taken image
            else if (requestCode == CAMERA) {
                try {

                    if (count == 0){
                        count = count + 1;
                        editor.putInt("count", count);
                        editor.apply();
                    }else if(count != count1){
                        count = count+1;
                        editor.putInt("count", count);
                        editor.apply();
                    }

                    try {
                        // Reads back the file the camera wrote via EXTRA_OUTPUT.
                        // Utils.compressImage returns encoded bytes, which are decoded to a Bitmap
                        // for ImageAsyncTask; any failure is only printed.
                        File file = Utils.getCameraFilePath(HomeActivity.this);
                        imgDecodableString = file.getAbsolutePath();

                        byte[] bytes = Utils.compressImage(imgDecodableString);
                        Bitmap bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);

                        ImageAsyncTask myTask = new ImageAsyncTask();
                        myTask.execute(bitmap);
                    } catch (Exception e) {

                        e.printStackTrace();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        }
    }

    /**
     * Saves the camera bitmap into the device's MediaStore images, then opens PolygonViewScreen
     * with the resulting content Uri and the current count.
     */
    public class ImageAsyncTask extends AsyncTask<Bitmap, Void, Void> {
        @Override
        public void onPreExecute() {
            super.onPreExecute();
            pdLoading.show();
        }

        // store the bitmap in the media store and keep its uri
        @Override
        public Void doInBackground(Bitmap... bitmaps) {
            thumbnail = bitmaps[0];
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            thumbnail.compress(Bitmap.CompressFormat.JPEG, 50, bytes);
            // insertImage returns the new image's Uri as a String, which is parsed into uri for
            // the crop screen.
            path = MediaStore.Images.Media.insertImage(getContentResolver(), thumbnail, "Title", null);
            uri = Uri.parse(path);

            return null;
        }

        // call polygonview activity to crop the image
        @Override
        public void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            pdLoading.dismiss();
            // The bitmap is recycled only after the background save has finished; the crop screen
            // gets the stored copy through the Uri.
            thumbnail.recycle();
            Intent intent = new Intent(HomeActivity.this, PolygonViewScreen.class);
            intent.putExtra("count",count);
            intent.putExtra("imageTest", uri);
            startActivity(intent);
        }
    }

    /**
     * Back, and the menu icon, start MainActivity instead of finishing this screen.
     */
    @Override
    public void onBackPressed() {
        startActivity(new Intent(HomeActivity.this, MainActivity.class));

    }

}
