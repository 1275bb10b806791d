/*
 * Shows a scanned page decoded from the file path passed in the intent, lets the user pick one of
 * five looks (adaptive black-and-white, grayscale, lightened, sharpened or untouched) and saves
 * the chosen result. Each filter reads the decoded source bitmap and writes into transformed,
 * which setBitmapAndFilter puts on screen while setColorFilter tints the chosen thumbnail. Submit
 * goes through popup_request, which stores and compresses the image, then either overwrites an
 * existing named file through writeFile or hands the bitmap to SaveImageToStorageAsynTask for a
 * new timestamped file under DocumentScanner. The fields directory, fos, path and directoryName
 * are shared by these steps, and every save ends by starting the detail or image-list activity,
 * after an interstitial ad when one is loaded.
 */
package com.garranix.bharatcamscannerdoccamscanner.activities;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.LightingColorFilter;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.renderscript.Allocation;
import android.renderscript.Element;
import android.renderscript.RenderScript;
import android.renderscript.ScriptIntrinsicConvolve3x3;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdListener;
import com.facebook.ads.AdSize;
import com.facebook.ads.AdView;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;
import com.garranix.bharatcamscannerdoccamscanner.R;
import com.garranix.bharatcamscannerdoccamscanner.helper.DBHelper;
import com.garranix.bharatcamscannerdoccamscanner.helper.ImageCompressTask;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Date;

import org.opencv.android.Utils;
import org.opencv.core.Mat;
import org.opencv.imgproc.Imgproc;

public class ColorImageActivity extends AppCompatActivity implements View.OnClickListener {

    DBHelper dbHelper;
    FrameLayout sourceFrame;
    SharedPreferences preferences;
    SharedPreferences.Editor editor;
    /**
     * original is the decoded source that every filter starts from, so filters never stack.
     * transformed is the result on screen and is what submit saves.
     */
    private Bitmap original, bitmap, transformed;
    private TextView fab;
    /**
     * path holds the stored, then compressed, file path during popup_request and is read by the
     * save task's constructor; folder comes from the folderName preference and edit from the
     * intent.
     */
    public String path, folder, edit;
    private String dir;
    private String path1, file_name;
    public String directoryName;
    /**
     * Reassigned by popup_request, writeFile and the save task to whatever target directory the
     * current save uses.
     */
    public File mypath, directory;
    public FileOutputStream fos;
    /**
     * Counts submit taps; onClick only acts while it is 0, so one activity instance saves at most
     * once and repeat taps are ignored.
     */
    private int count1 = 0;
    ImageView actual_image, ivBlackWhite, ivGray, ivNormal, ivEnhace, ivLighten;
    private Uri uri;
    private ImageCompressTask imageCompressTask;

    AdView fb_adView;
    /**
     * Read from the "count" preference in onCreate; it is appended to the new folder name and
     * passed with each new file path to the database helper.
     */
    int count;
    private InterstitialAd fbInterstitialAd;
    RelativeLayout rel_adview,rmainads;

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        // The title and full-screen window settings come before setContentView, since window
        // features can't be requested once content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.layout_scanned_image);
        // The interstitial starts loading now so that by submit time isAdLoaded may be true; the
        // save paths show it only then and otherwise navigate at once.
        fbInterstitialAd = new InterstitialAd(this, getString(R.string.fb_intetial));
        fbInterstitialAd.loadAd();
        loadads();
        dbHelper = new DBHelper(ColorImageActivity.this);
        sourceFrame = findViewById(R.id.sourceFrame);
        preferences = getSharedPreferences("Prefs", MODE_PRIVATE);
        editor = preferences.edit();

        dir = getIntent().getStringExtra("directory");
        count = preferences.getInt("count", 0);
        actual_image = findViewById(R.id.img11);
        fab = findViewById(R.id.submit);

        path1 = getIntent().getStringExtra("image");
        // The image extra is treated as a plain file path; getBitmap later reads it back through
        // uri.getPath().
        uri = Uri.fromFile(new File(path1));

        file_name = getIntent().getStringExtra("file_name");

        // An empty folderName preference means no folder was chosen; writeFile and popup_request
        // test it with matches("") and then fall back to the directory extra.
        folder = preferences.getString("folderName", "");
        edit = getIntent().getStringExtra("edit");
        ivBlackWhite = findViewById(R.id.myImageViewBW);
        ivLighten = findViewById(R.id.myImageViewLighten);
        ivGray = findViewById(R.id.myImageViewGray);
        ivNormal = findViewById(R.id.myImageViewNormal);
        ivEnhace = findViewById(R.id.myImageViewEnhance);
        // Order matters: original must be decoded before the default filter runs, and all five
        // thumbnail views must be found before setColorFilter, which clears the tint on the
        // others.
        original = getBitmap();
        // Black-and-white is the default result, so a submit without any tap saves the thresholded
        // image.
        transformed = setBlackAndWhite(original);

        actual_image.setImageBitmap(transformed);
        setColorFilter(ivBlackWhite);

        fab.setOnClickListener(this);
        ivGray.setOnClickListener(this);
        ivBlackWhite.setOnClickListener(this);
        ivNormal.setOnClickListener(this);
        ivEnhace.setOnClickListener(this);
        ivLighten.setOnClickListener(this);
    }

    /**
     * The banner is added to rel_adview, and that view is shown only once an ad loads, while the
     * outer rmainads container is shown up front only when a connected network exists.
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
     * True only when there is an active network whose info reports it connected; no active network
     * gives false without the second check.
     */
    public boolean isNetworkAvailable(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager)
                context.getSystemService(Context.CONNECTIVITY_SERVICE);
        return connectivityManager.getActiveNetworkInfo() != null && connectivityManager.getActiveNetworkInfo().isConnected();
    }

    /**
     * Glide skips both disk and memory cache so each freshly filtered bitmap is drawn instead of a
     * cached earlier one; the thumbnail passed in then gets the highlight.
     */
    public void setBitmapAndFilter(Bitmap bitmap, ImageView imageView) {
        Glide.with(this).asBitmap().load(bitmap).apply(new RequestOptions().diskCacheStrategy(DiskCacheStrategy.NONE).skipMemoryCache(true)).into(actual_image);
        setColorFilter(imageView);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * Every filter case starts from original, never from transformed, so switching filters back
     * and forth doesn't compound them; Normal shows original itself.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.myImageViewBW:
                transformed = setBlackAndWhite(original);
                setBitmapAndFilter(transformed, ivBlackWhite);
                break;
            case R.id.myImageViewGray:
                transformed = toGrayscale(original);
                setBitmapAndFilter(transformed, ivGray);
                break;
            case R.id.myImageViewLighten:
                transformed = toLightenBitmap(original);
                setBitmapAndFilter(transformed, ivLighten);
                break;
            case R.id.myImageViewNormal:
                transformed = original;
                setBitmapAndFilter(transformed, ivNormal);
                break;
            case R.id.myImageViewEnhance:
                // The kernel's weights sum to 1, so flat areas keep their value while edges are
                // boosted: a centre of 100 with four neighbours of 80 gives 5×100 − 4×80 = 180.
                transformed = sharpenImage(original, new float[]{0, -1, 0, -1, 5, -1, 0, -1, 0});
                setBitmapAndFilter(transformed, ivEnhace);
                break;
            case R.id.submit:
                if (count1 == 0) {
                    // If no filter ever produced a bitmap, original is saved instead.
                    if (transformed != null) {
                        popup_request(transformed);
                    } else {
                        popup_request(original);
                    }
                    count1++;
                }
                break;
        }
    }

    /**
     * Runs a 3x3 convolution with the nine given coefficients through RenderScript into a new
     * ARGB_8888 bitmap of the same size; the U8_4 element matches its four 8-bit channels. A
     * RenderScript context is created and destroyed on each call.
     */
    public Bitmap sharpenImage(Bitmap bitmap, float coeff[]) {

        Bitmap sharpnedImg = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);

        RenderScript rs = RenderScript.create(this);
        Allocation input = Allocation.createFromBitmap(rs, bitmap);
        Allocation output = Allocation.createFromBitmap(rs, sharpnedImg);
        ScriptIntrinsicConvolve3x3 convolution = ScriptIntrinsicConvolve3x3.create(rs, Element.U8_4(rs));

        convolution.setInput(input);
        convolution.setCoefficients(coeff);
        convolution.forEach(output);

        // The result lives in the output allocation until copied back, so the copy has to happen
        // before rs.destroy().
        output.copyTo(sharpnedImg);
        rs.destroy();

        return sharpnedImg;
    }

    /**
     * Converts to a one-channel gray Mat, then applies a mean adaptive threshold so each pixel is
     * compared with its own neighbourhood rather than one global level, which copes with uneven
     * lighting across a page.
     */
    public static Bitmap setBlackAndWhite(Bitmap bitmap1) {
        Mat src = new Mat();
        Utils.bitmapToMat(bitmap1, src, true);
        Bitmap bitmap = Bitmap.createBitmap(src.width(), src.height(), Bitmap.Config.ARGB_8888);
        Mat destination = new Mat();

        Imgproc.cvtColor(src, destination, Imgproc.COLOR_RGBA2GRAY);
        // With blockSize 35 and C 9, a pixel turns 255 when it is brighter than the mean of its
        // 35x35 neighbourhood minus 9: with a mean of 120 the cutoff is 111, so 115 becomes white
        // and 100 becomes black. The block size must be odd.
        Imgproc.adaptiveThreshold(destination, destination, 255.0D, Imgproc.ADAPTIVE_THRESH_MEAN_C, Imgproc.THRESH_BINARY, 35, 9.0D);

        // matToBitmap expands the one-channel result into the ARGB_8888 bitmap sized from the
        // source.
        Utils.matToBitmap(destination, bitmap, true);


        return bitmap;
    }

    public Bitmap toLightenBitmap(Bitmap sourceBitmap) {
        Bitmap resultBitmap = Bitmap.createBitmap(sourceBitmap.getWidth(), sourceBitmap.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas(resultBitmap);
        Paint paint = new Paint();
        // The multiplier keeps each colour channel as it is and 0x33 = 51 is added, clamped at
        // 255: a channel of 200 becomes 251 and one of 230 becomes 255.
        ColorFilter filter = new LightingColorFilter(0xFFFFFFFF, 0x00333333); // Lighten
        paint.setColorFilter(filter);
        c.drawBitmap(sourceBitmap, 0, 0, paint);
        return resultBitmap;
    }

    public Bitmap toGrayscale(Bitmap sourceBitmap) {
        Bitmap resultBitmap = Bitmap.createBitmap(sourceBitmap.getWidth(), sourceBitmap.getHeight(), Bitmap.Config.ARGB_8888);

        Canvas c = new Canvas(resultBitmap);
        Paint paint = new Paint();
        ColorMatrix cm = new ColorMatrix();
        // Saturation 0 makes every output colour channel the same weighted sum of the input red,
        // green and blue, leaving alpha as it is.
        cm.setSaturation(0);
        ColorMatrixColorFilter f = new ColorMatrixColorFilter(cm);
        paint.setColorFilter(f);
        c.drawBitmap(sourceBitmap, 0, 0, paint);

        return resultBitmap;
    }

    private void popup_request(Bitmap transformedImage) {
        File filesdir = null;
        // The chosen bitmap is first written out by the models Utils helper; its file path is then
        // passed to ImageCompressTask and replaced by that task's compressed path.
        File actualImageFile = com.garranix.bharatcamscannerdoccamscanner.models.Utils.storeImage(this, transformedImage);
        Uri resultUri = Uri.parse(actualImageFile.getAbsolutePath());
        path = resultUri.toString();
        imageCompressTask = new ImageCompressTask(this, path, com.garranix.bharatcamscannerdoccamscanner.models.Utils.getCompreesion());
        path = imageCompressTask.getCompressPath();

        // writeFile receives finalB for an overwrite, while the save task loads its own bitmap
        // from path in its constructor.
        Bitmap finalB = BitmapFactory.decodeFile(path);
        Log.i("FINAL_B", String.valueOf(finalB.getWidth()));
        Log.i("FINAL_B", String.valueOf(finalB.getHeight()));
        directoryName = "Doc Scanner";
        // With a stored count of 3 the new folder is "Doc Scanner3".
        if (count >= 0)
            directoryName += count;

        Date date = new Date();
        // Seconds since the epoch, cast to int.
        String timestamp = String.valueOf((int) (date.getTime() / 1000));

        // No file_name extra means a new page, so the save task writes a timestamped file; with a
        // name, the target folder comes from the folderName preference first, then from the
        // directory extra.
        if (file_name == null) {
            // The task's constructor runs here on the UI thread and reads the compressed file at
            // path, so it finishes before the cleanup below reassigns path and deletes the stored
            // file's folder contents.
            new SaveImageToStorageAsynTask(timestamp, finalB).execute();
        } else {
            if (!folder.matches("")) {
                directory = new File(Environment.getExternalStorageDirectory() + "/DocumentScanner/", folder);
            } else {
                if (dir != null) {
                    directory = new File(Environment.getExternalStorageDirectory() + "/DocumentScanner/", dir);
                }
            }

            File fn = new File(directory, file_name);
            // An existing file with that name is overwritten in place by writeFile; when an
            // interstitial is ready, the write waits until it is dismissed.
            if (fn.exists()) {
                if (fbInterstitialAd.isAdLoaded()) {
                    fbInterstitialAd.show();
                    try {
                        fbInterstitialAd.setAdListener(new InterstitialAdListener() {
                            @Override
                            public void onInterstitialDisplayed(Ad ad) {

                            }

                            @Override
                            public void onInterstitialDismissed(Ad ad) {
                                writeFile(file_name, finalB);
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

                } else {
                    writeFile(file_name, finalB);
                }

            } else {
                // A name that doesn't exist yet falls back to a new timestamped save.
                new SaveImageToStorageAsynTask(timestamp, finalB).execute();
            }
        }


        // Cleanup runs right after the save is started or the write scheduled: the compressor's
        // folder under the external cache dir, or under the internal cache dir if there is none,
        // is removed.
        filesdir = getExternalCacheDir();
        String myimagecache = filesdir == null ? getCacheDir().getAbsolutePath() : filesdir.getAbsolutePath();
        File cacheDir = new File(myimagecache + "/ImageCompressor");
        deleteDirectory(cacheDir);

        // path is reset to the stored file, and everything in the folder containing it is deleted;
        // the +1 keeps the trailing slash in the folder path.
        path = resultUri.toString();
        DeleteRecursive(new File(path.substring(0, path.lastIndexOf("/") + 1)));
    }

    /**
     * Deletes every child of the given directory, recursing into subdirectories first so they are
     * empty before their own delete; the directory itself is left in place.
     */
    public void DeleteRecursive(File fileOrDirectory) {
        for (File child : fileOrDirectory.listFiles()) {
            if (child.isDirectory()) {
                DeleteRecursive(child);
            }
            child.delete();
        }
    }

    /**
     * Removes the contents depth-first and then the directory itself, returning the final delete's
     * result; a missing directory skips the loop and returns what delete reports, and a null
     * listing returns true without deleting anything.
     */
    public static boolean deleteDirectory(File dir) {
        if (dir.exists()) {
            File[] files = dir.listFiles();
            if (files == null) {
                return true;
            }
            for (int i = 0; i < files.length; i++) {
                if (files[i].isDirectory()) {
                    deleteDirectory(files[i]);
                } else {
                    files[i].delete();
                }
            }
        }
        return (dir.delete());
    }


    /**
     * Writes the bitmap as PNG to DocumentScanner/<folder>/s when the folderName preference is
     * set, otherwise to DocumentScanner/<dir>/s, then opens DetailActivity with the folder or
     * ShowImageActivity with the directory name. A failed write is only printed, so navigation
     * happens either way. PNG is lossless, so the quality argument 50 has no effect.
     */
    public void writeFile(String s, Bitmap bitmap) {
        String PATH = Environment.getExternalStorageDirectory() + "/DocumentScanner/";

        if (!folder.matches("")) {
            directory = new File(PATH, folder);
            try
            {
                fos = new FileOutputStream(new File(directory, s));
                bitmap.compress(Bitmap.CompressFormat.PNG, 50, fos);
                fos.close();
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
            Intent intent = new Intent(ColorImageActivity.this, DetailActivity.class);
            intent.putExtra("folder", folder);
            startActivity(intent);
        } else {
            directory = new File(PATH, dir);
            try
            {
                fos = new FileOutputStream(new File(directory, s));
                bitmap.compress(Bitmap.CompressFormat.PNG, 50, fos);
                fos.close();
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
            Intent intent = new Intent(ColorImageActivity.this, ShowImageActivity.class);
            intent.putExtra("directory_name", dir);
            startActivity(intent);
        }
    }


    /**
     * Decodes the image in two passes: the first, with inJustDecodeBounds, reads only the size,
     * which together with the screen size gives inSampleSize through the models Utils helper; the
     * second decodes the subsampled pixels. On an IOException the stack trace is printed and the
     * bitmap field is returned as it was, null on the first call.
     */
    private Bitmap getBitmap() {
        File imgFile = new File(uri.getPath());
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        try {


            FileInputStream inputStream = new FileInputStream(imgFile);
            BitmapFactory.decodeStream(inputStream, null, options);
            inputStream.close();
            DisplayMetrics metrics = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(metrics);
            options.inSampleSize = com.garranix.bharatcamscannerdoccamscanner.models.Utils.calculateInSampleSize(options, metrics.widthPixels, metrics.heightPixels);
            options.inJustDecodeBounds = false;
            inputStream = new FileInputStream(imgFile);
            Bitmap originalBB = BitmapFactory.decodeStream(inputStream, null, options);
            inputStream.close();
            // A copy over the full bounds with no matrix, so the filter flag has nothing to scale.
            bitmap = Bitmap.createBitmap(originalBB, 0, 0, originalBB.getWidth(), originalBB.getHeight(), null, true);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return bitmap;
    }

    /**
     * Finds which thumbnail was passed by comparing its drawable's ConstantState by identity with
     * each thumbnail resource, then multiplies it with the highlight colour and clears the filter
     * on the other four. A drawable that matches none of the five resources leaves every tint
     * unchanged.
     */
    public void setColorFilter(ImageView iv) {
        if (iv.getDrawable().getConstantState() == getResources().getDrawable(R.drawable.normal).getConstantState()) {
            iv.getDrawable().setColorFilter(new PorterDuffColorFilter(Color.parseColor("#27BDFF"), PorterDuff.Mode.MULTIPLY));
            ivEnhace.getDrawable().clearColorFilter();
            ivBlackWhite.getDrawable().clearColorFilter();
            ivGray.getDrawable().clearColorFilter();
            ivLighten.getDrawable().clearColorFilter();
        } else if (iv.getDrawable().getConstantState() == getResources().getDrawable(R.drawable.enhance).getConstantState()) {
            iv.getDrawable().setColorFilter(new PorterDuffColorFilter(Color.parseColor("#27BDFF"), PorterDuff.Mode.MULTIPLY));
            ivNormal.getDrawable().clearColorFilter();
            ivBlackWhite.getDrawable().clearColorFilter();
            ivGray.getDrawable().clearColorFilter();
            ivLighten.getDrawable().clearColorFilter();
        } else if (iv.getDrawable().getConstantState() == getResources().getDrawable(R.drawable.b_and_w).getConstantState()) {
            iv.getDrawable().setColorFilter(new PorterDuffColorFilter(Color.parseColor("#27BDFF"), PorterDuff.Mode.MULTIPLY));
            ivNormal.getDrawable().clearColorFilter();
            ivEnhace.getDrawable().clearColorFilter();
            ivGray.getDrawable().clearColorFilter();
            ivLighten.getDrawable().clearColorFilter();
        } else if (iv.getDrawable().getConstantState() == getResources().getDrawable(R.drawable.gray).getConstantState()) {
            iv.getDrawable().setColorFilter(new PorterDuffColorFilter(Color.parseColor("#27BDFF"), PorterDuff.Mode.MULTIPLY));
            ivNormal.getDrawable().clearColorFilter();
            ivEnhace.getDrawable().clearColorFilter();
            ivBlackWhite.getDrawable().clearColorFilter();
            ivLighten.getDrawable().clearColorFilter();
        } else if (iv.getDrawable().getConstantState() == getResources().getDrawable(R.drawable.lighten).getConstantState()) {
            iv.getDrawable().setColorFilter(new PorterDuffColorFilter(Color.parseColor("#27BDFF"), PorterDuff.Mode.MULTIPLY));
            ivNormal.getDrawable().clearColorFilter();
            ivEnhace.getDrawable().clearColorFilter();
            ivBlackWhite.getDrawable().clearColorFilter();
            ivGray.getDrawable().clearColorFilter();
        }
    }


    /**
     * Saves one bitmap as a new file off the UI thread: the constructor loads the compressed
     * image, onPreExecute shows a progress dialog, doInBackground writes and records the file, and
     * onPostExecute navigates. It relies on the enclosing activity's path, edit, folder,
     * directoryName and count fields.
     */
    private class SaveImageToStorageAsynTask extends AsyncTask<String, Void, Bitmap> {

        String namenew = "Images";
        final ProgressDialog pdLoading = new ProgressDialog(ColorImageActivity.this);
        Bitmap bitmapImage;

        /**
         * Both helper calls run on the calling thread before execute, so they see path as
         * popup_request left it; IOExceptions from them are only printed.
         */
        public SaveImageToStorageAsynTask(String namenew, Bitmap bitmap) {
            this.namenew = namenew;
            File compressedImageFile = null;
            try {

                compressedImageFile = com.garranix.bharatcamscannerdoccamscanner.models.Utils.getCompressed(ColorImageActivity.this, path);
            } catch (IOException e) {
                e.printStackTrace();
            }

            try {
                bitmapImage = com.garranix.bharatcamscannerdoccamscanner.models.Utils.getBitmap(ColorImageActivity.this, Uri.fromFile(compressedImageFile));
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onPreExecute() {
            super.onPreExecute();
            pdLoading.setMessage("Saving");
            pdLoading.show();

        }

        @Override
        public Bitmap doInBackground(String... strings) {
            //create directory if not exists; a local, since popup_request still reads the field
            String path = Environment.getExternalStorageDirectory()
                    + "/DocumentScanner/";

            // An edit extra sends the page into the folderName folder; otherwise it goes into the
            // new Doc Scanner folder named in popup_request. mkdirs also creates missing parents.
            if (edit != null) {
                directory = new File(path, folder);

            } else {
                directory = new File(path, directoryName);

            }
            if (!directory.exists()) {
                directory.mkdirs();
            }
            Date date = new Date();
            // The file name uses the same int seconds timestamp form as popup_request.
            String r = String.valueOf((int) (date.getTime() / 1000));

            //create image by file name and .jpg extension
            mypath = new File(directory, r + ".jpg");


            //save image to storage
            try {
                fos = new FileOutputStream(mypath);

                //write as PNG
                bitmapImage.compress(Bitmap.CompressFormat.PNG, 10, fos);


                fos.close();//close file

                // The bitmap is recycled right after writing, so it can't be drawn or saved again.
                bitmapImage.recycle(); //recycle bitmap


                // The file is recorded with count only after the write succeeds; any exception
                // skips both the recycle and this insert.
                dbHelper.insertId1(count, mypath.getAbsolutePath());//add in database


            } catch (Exception e) {
                Log.i("exception", e.getMessage());
                e.printStackTrace();
            }


            return null;
        }

        @Override
        public void onPostExecute(Bitmap result) {
            super.onPostExecute(result);

            Toast.makeText(getApplicationContext(), "Image saved", Toast.LENGTH_LONG).show();
            if (pdLoading != null && pdLoading.isShowing()) {
                pdLoading.dismiss();
            }


            // An edited page returns to DetailActivity for its folder; when an interstitial is
            // loaded, the start is deferred to its dismissal callback, and the return keeps the
            // new-folder branch below from also running.
            if (edit != null) {
                if (fbInterstitialAd.isAdLoaded()) {
                    fbInterstitialAd.show();
                    try {
                        fbInterstitialAd.setAdListener(new InterstitialAdListener() {
                            @Override
                            public void onInterstitialDisplayed(Ad ad) {

                            }

                            @Override
                            public void onInterstitialDismissed(Ad ad) {
                                Intent intent = new Intent(ColorImageActivity.this, DetailActivity.class);
                                intent.putExtra("folder", folder);
                                startActivity(intent);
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
                } else {
                    Intent intent = new Intent(ColorImageActivity.this, DetailActivity.class);
                    intent.putExtra("folder", folder);
                    startActivity(intent);
                }
                return;


            }
            if (fbInterstitialAd.isAdLoaded()) {
                fbInterstitialAd.show();
                try {
                    fbInterstitialAd.setAdListener(new InterstitialAdListener() {
                        @Override
                        public void onInterstitialDisplayed(Ad ad) {
                        }

                        @Override
                        public void onInterstitialDismissed(Ad ad) {
                            Intent intent = new Intent(ColorImageActivity.this, ShowImageActivity.class);
                            // Clearing folderName makes the next capture start without a chosen
                            // folder; the new folder's name is passed so ShowImageActivity opens
                            // it.
                            editor.putString("folderName", "");
                            editor.apply();
                            intent.putExtra("folder", folder);
                            intent.putExtra("directory_name", directoryName);
                            startActivity(intent);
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

            } else {
                // Same navigation as the dismissal callback, done at once when no interstitial is
                // ready.
                Intent intent = new Intent(ColorImageActivity.this, ShowImageActivity.class);
                editor.putString("folderName", "");
                editor.apply();
                intent.putExtra("folder", folder);
                intent.putExtra("directory_name", directoryName);
                startActivity(intent);
            }
        }
    }
}
