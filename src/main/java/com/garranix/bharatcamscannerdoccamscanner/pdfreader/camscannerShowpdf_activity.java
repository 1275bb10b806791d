/*
 * Displays a PDF, either from a file path passed in the launching intent or from a content URI
 * copied into a temporary file in the cache, and asks for a password when the file cannot be
 * opened without one. onCreate resolves the file, probes it with PDFBox, and then either hands it
 * to the PDFView or shows the password panel. The Open button retries the load through loadPdf
 * with the typed password, and onError returns to the panel when that load fails. The temporary
 * copy in tempFile is deleted on every exit path, and leaving may first show a Facebook
 * interstitial that was loaded at startup while a network was available.
 */
package com.garranix.bharatcamscannerdoccamscanner.pdfreader;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.StrictMode;
import android.print.PrintManager;
import android.provider.OpenableColumns;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdListener;
import com.facebook.ads.AdSize;
import com.facebook.ads.AdView;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;
import com.github.barteksc.pdfviewer.PDFView;
import com.github.barteksc.pdfviewer.listener.OnErrorListener;
import com.github.barteksc.pdfviewer.listener.OnLoadCompleteListener;
import com.github.barteksc.pdfviewer.listener.OnPageChangeListener;
import com.github.barteksc.pdfviewer.scroll.DefaultScrollHandle;
import com.garranix.bharatcamscannerdoccamscanner.R;
import com.tom_roush.pdfbox.pdmodel.PDDocument;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Registers itself as the PDFView's page, load and error listener, so the callbacks below drive
 * the page counter and the switch back to the password panel.
 */
public class camscannerShowpdf_activity extends Activity implements OnPageChangeListener, OnLoadCompleteListener, OnErrorListener {

    public LinearLayout passwordLayout;
    public EditText passwordEdit;
    public TextView openButton;
    public TextView cancelButton;
    public TextView incorrectPasswordText;
    public PrintManager printManager;
    public PDFView pdfView;
    /**
     * The file actually shown: either the path from the intent, or tempFile once the copy has been
     * written in full.
     */
    public File pdfFile;
    /**
     * Set only when the PDF came as a content URI, and deleteImage removes it.
     */
    public File tempFile;
    public String fileName;
    public boolean passwordProtected = false;
    /**
     * Page to open at, kept current by onPageChanged so a password retry reopens the same page.
     */
    public Integer currentPage = 0;
    ImageView back, share;
    TextView txtFileName;

    private InterstitialAd fbInterstitialAd;
    AdView fbAdView;
    RelativeLayout adMain;
    RelativeLayout rAd;
    RelativeLayout rAdView;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.camscanner_showpdf_activity);

        StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder().build());

        if (isConnection()) {
            LoadFbBan();
            LoadFbInte();
        }


        back = findViewById(R.id.back);
        share = findViewById(R.id.share);
        txtFileName = findViewById(R.id.txtFileName);
        pdfView = findViewById(R.id.pdfView);
        passwordLayout = findViewById(R.id.linear);
        passwordEdit = findViewById(R.id.edittext);
        openButton = findViewById(R.id.open);
        cancelButton = findViewById(R.id.cancel);
        incorrectPasswordText = findViewById(R.id.incorrectpwd);

        // A non-null "extra" string means the caller passed a file path under "PATH", so the file
        // is read in place. Otherwise the PDF arrives as intent data and is copied, because PDFBox
        // and the PDFView here are given a File.
        if (getIntent().getStringExtra("extra") != null) {
            pdfFile = new File(getIntent().getStringExtra("PATH"));
            this.fileName = pdfFile.getName();

        } else {
            Uri data = getIntent().getData();
            fileName = getFileName(data);

            try {
                InputStream in = getContentResolver().openInputStream(data);
                // The whole stream is buffered in memory before anything is written, so the full
                // document is held in the heap at once.
                byte[] bytes = getBytes(in);
                in.close();

                // The copy stays in the app's own cache, out of other apps' reach.
                File f = new File(getCacheDir(), ".shared");
                if (!f.exists()) {
                    f.mkdirs();
                }

                try {
                    // createTempFile adds a unique part to the name, so each opening gets its own
                    // copy under .shared. tempFile is recorded before writing, so deleteImage can
                    // remove even a partly written file, while pdfFile is set only after the write
                    // succeeds.
                    tempFile = File.createTempFile("IMG_", ".pdf", f);
                    FileOutputStream out = new FileOutputStream(tempFile);
                    try {
                        out.write(bytes);
                        pdfFile = tempFile;
                    } finally {
                        out.close();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        try {
            // pdfFile is still null when the copy failed, and then neither the viewer nor the
            // password panel is shown.
            if (pdfFile != null) {
                // throws for password protected files
                PDDocument.load(pdfFile).close();
                txtFileName.setText(fileName);
                pdfView.fromFile(pdfFile).defaultPage(currentPage).enableSwipe(true)
                        .swipeHorizontal(false).onPageChange(this).enableAnnotationRendering(true)
                        .onLoad(this).onError(this).scrollHandle(new DefaultScrollHandle(this)).load();
            }
        } catch (Exception e) {
            // Any failure of the probe, not only a password one, lands here and switches to the
            // password panel with the keyboard forced open.
            passwordProtected = true;
            passwordLayout.setVisibility(View.VISIBLE);
            pdfView.setVisibility(View.GONE);
            if (passwordEdit.requestFocus()) {
                getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
            }
            e.printStackTrace();
        }
        openButton.setOnClickListener(new OpenClickListener());
        cancelButton.setOnClickListener(new BackClickListener());
        passwordEdit.addTextChangedListener(new PasswordWatcher());
        back.setOnClickListener(new BackClickListener());
        share.setOnClickListener(new Share());
    }

    /**
     * Reloads at currentPage with the typed password. It does nothing unless the viewer is already
     * visible, so callers must show pdfView first, as OpenClickListener does.
     */
    public final void loadPdf() {
        if (pdfView.getVisibility() == View.VISIBLE && pdfFile != null) {
            pdfView.fromFile(pdfFile).defaultPage(currentPage).enableSwipe(true)
                    .swipeHorizontal(false).onPageChange(this).enableAnnotationRendering(true).onLoad(this)
                    .onError(this).password(passwordEdit.getText().toString()).scrollHandle(new DefaultScrollHandle(this)).load();
        }
    }




    /**
     * Removes only the cache copy made for content URIs. Files opened by path are never deleted
     * here, because tempFile stays null for them.
     */
    public void deleteImage() {
        if (tempFile != null && tempFile.exists()) {

            if (tempFile.delete()) {
                Log.d("ShowPdf", "deleteImage: delete");
            }

        }
    }


    /**
     * Prefers the provider's display name for content URIs and falls back to the last path
     * segment. For example, a path of /docs/report.pdf gives report.pdf, and a path without a
     * slash is returned whole.
     */
    public String getFileName(Uri uri) {
        String result = null;
        if (uri.getScheme().equals("content")) {
            Cursor cursor = getContentResolver().query(uri, null, null, null, null);
            if (cursor != null) {
                try {
                    if (cursor.moveToFirst()) {
                        result = cursor.getString(cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME));
                    }
                } finally {
                    cursor.close();
                }
            }
        }
        if (result != null) {
            return result;
        }
        result = uri.getPath();
        int cut = result.lastIndexOf('/');
        if (cut != -1) {
            return result.substring(cut + 1);
        }
        return result;
    }

    public void loadComplete(int i) {
    }

    public void onPageChanged(int page, int pageCount) {
        currentPage = page;
        // The title shows a one-based page number, so page 0 of 5 gives the file path followed by
        // 1/ 5.
        setTitle(String.format("%s %s/ %s", pdfFile, page + 1, pageCount));
    }

    /**
     * PDFView calls this for any load failure. Every failure is reported as a wrong password, and
     * the panel is shown again with the entry in red until PasswordWatcher resets it.
     */
    public void onError(Throwable t) {
        Toast.makeText(this, "Incorrect Password", Toast.LENGTH_SHORT).show();
        passwordEdit.setTextColor(Color.RED);
        incorrectPasswordText.setVisibility(View.VISIBLE);
        passwordLayout.setVisibility(View.VISIBLE);
        pdfView.setVisibility(View.GONE);
    }

    public final void showPrintError() {
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
        alertDialog.setMessage("Unable to print Password Protected Pdf file.");
        alertDialog.setCancelable(false);
        alertDialog.setPositiveButton("Ok", new OkClickListener(this));
        alertDialog.create().show();
    }

    /**
     * Reads in 1024-byte chunks until read returns -1, so a 2500-byte stream takes reads of 1024,
     * 1024 and 452 bytes. The stream is not closed here; the caller closes it.
     */
    public static byte[] getBytes(InputStream is) throws IOException {
        byte[] buffer = new byte[1024];
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        while (true) {
            int len = is.read(buffer);
            if (len == -1) {
                return baos.toByteArray();
            }
            baos.write(buffer, 0, len);
        }
    }



    /**
     * Leaving always deletes the temporary copy and opens camscannerPdfReader_activity instead of
     * returning to the previous screen. When online with a loaded interstitial, those steps wait
     * until the ad is dismissed.
     */
    public void onBackPressed() {


        if (isConnection())
        {
            if (fbInterstitialAd != null && fbInterstitialAd.isAdLoaded()) {
                fbInterstitialAd.show();

                try {
                    // The listener is attached right after show, and only its dismissal callback
                    // ends the screen.
                    fbInterstitialAd.setAdListener(new InterstitialAdListener() {
                        @Override
                        public void onInterstitialDisplayed(Ad ad) {

                        }

                        @Override
                        public void onInterstitialDismissed(Ad ad) {

                            deleteImage();
                            Intent i = new Intent(camscannerShowpdf_activity.this, camscannerPdfReader_activity.class);
                            startActivity(i);
                            finish();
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
                deleteImage();
                Intent i = new Intent(camscannerShowpdf_activity.this, camscannerPdfReader_activity.class);
                startActivity(i);
                finish();
            }

        }else {
            deleteImage();
            Intent i = new Intent(camscannerShowpdf_activity.this, camscannerPdfReader_activity.class);
            startActivity(i);
            finish();
        }

    }

    /**
     * Only dismisses the dialog; the activity passed to the constructor is not kept.
     */
    public class OkClickListener implements DialogInterface.OnClickListener {
        public OkClickListener(camscannerShowpdf_activity camscannerShowpdf_activity) {
        }

        public void onClick(DialogInterface dialog, int which) {
            dialog.dismiss();
        }
    }

    public class PasswordWatcher implements TextWatcher {
        public PasswordWatcher() {
        }

        public void afterTextChanged(Editable editable) {
        }

        public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
        }

        /**
         * Any edit clears the red text and error label that onError applied.
         */
        public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
            passwordEdit.setTextColor(Color.BLACK);
            incorrectPasswordText.setVisibility(View.GONE);
        }
    }

    public class OpenClickListener implements View.OnClickListener {
        public OpenClickListener() {
        }

        public void onClick(View view) {
            Log.d("ShowPdf", "onClick: ");
            // An empty entry is refused with a toast. Otherwise the viewer is made visible before
            // loadPdf runs, because loadPdf's visibility check would skip the load.
            if (!passwordEdit.getText().toString().equals("")) {
                pdfView.setVisibility(View.VISIBLE);
                passwordLayout.setVisibility(View.GONE);

                loadPdf();
            } else {
                Toast.makeText(camscannerShowpdf_activity.this, "Please enter Password", Toast.LENGTH_SHORT).show();
            }
        }
    }

    public class BackClickListener implements View.OnClickListener {
        public BackClickListener() {
        }

        /**
         * Calls the superclass onBackPressed directly, so the back and Cancel buttons skip the
         * interstitial and the return to the reader list that the overridden method performs.
         */
        public void onClick(View view) {
            deleteImage();
            camscannerShowpdf_activity.super.onBackPressed();
            finish();
        }
    }


    public class Share implements View.OnClickListener {
        public Share() {
        }

        /**
         * Shares whatever pdfFile points to, the original path or the cache copy, as a file URI
         * through a chooser.
         */
        public void onClick(View view) {
            Intent sendIntent = new Intent(Intent.ACTION_SEND);
            sendIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            sendIntent.setType("application/pdf");
            sendIntent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(pdfFile));
            startActivity(Intent.createChooser(sendIntent, "Share it via"));
        }
    }


    /**
     * Counts a network that is still connecting as available, and ads are only requested when this
     * returns true.
     */
    public boolean isConnection() {
        ConnectivityManager cm =
                (ConnectivityManager) this
                        .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        if (activeNetwork == null || !activeNetwork.isConnectedOrConnecting()) {
            return false;
        }
        return true;
    }




    /**
     * The banner is added to rAdView at once, but adMain and rAd are made visible only once an ad
     * has loaded, so a failed load leaves them as they were.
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
     * Only starts loading the interstitial; onBackPressed shows it later if isAdLoaded reports
     * that it is ready.
     */
    public void LoadFbInte() {

        fbInterstitialAd = new InterstitialAd(this, getString(R.string.fb_intetial));
        fbInterstitialAd.loadAd();

    }

    @Override
    protected void onDestroy() {
        // The ads are only made while online, so either may be missing.
        if (fbAdView != null) {
            fbAdView.destroy();
        }
        if (fbInterstitialAd != null) {
            fbInterstitialAd.destroy();
        }
        super.onDestroy();
    }




}
