/*
 * Full-screen viewer for a list of document images passed in the intent as "mItems", shown in a
 * ViewPager starting at "position". Each page change shows an "n / total" toast. The delete button
 * removes the current image's file after confirmation and then leaves the screen, and back shows a
 * loaded interstitial before finishing. A banner ad is loaded on create, and both ads are
 * destroyed in onDestroy.
 */
package com.garranix.bharatcamscannerdoccamscanner.activities;

import android.content.Context;
import android.content.DialogInterface;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.viewpager.widget.ViewPager;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdListener;
import com.facebook.ads.AdSize;
import com.facebook.ads.AdView;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;
import com.garranix.bharatcamscannerdoccamscanner.R;
import com.garranix.bharatcamscannerdoccamscanner.adapters.SwipeImageAdapter;
import com.garranix.bharatcamscannerdoccamscanner.models.DetailItem;

import java.io.File;
import java.util.ArrayList;

public class ImageActivity extends AppCompatActivity implements View.OnClickListener {
    ImageView back,delete;
    /**
     * Kept so that each new page toast can cancel the one before it.
     */
    private Toast m_currentToast;
    ViewPager viewPager;
    TextView name;
    private String folder, directoryName;
    public String path;
    /**
     * Starting page index from the intent, 0 if absent.
     */
    int position;

    AdView fb_adView;
    RelativeLayout rel_adview;
    RelativeLayout rmainads;
    private InterstitialAd fbInterstitialAd;
    ArrayList<DetailItem> mItems;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image);


        fbInterstitialAd = new InterstitialAd(ImageActivity.this,getString(R.string.fb_intetial));
        fbInterstitialAd.loadAd();
        loadads();
        back = findViewById(R.id.back);
        folder = getIntent().getStringExtra("folder");
        directoryName = getIntent().getStringExtra("directory");
        position = getIntent().getIntExtra("position", 0);
        // Unchecked cast of the serialized list; the pager, the toast total and delete all read
        // this list.
        mItems = (ArrayList) getIntent().getSerializableExtra("mItems");
        delete = findViewById(R.id.delete);

        name = findViewById(R.id.name);

        // The title is the "folder" extra when given, else the "directory" extra.
        if (folder != null)
            name.setText(folder);
        else
            name.setText(directoryName);

        viewPager = findViewById(R.id.view_pager);
        viewPager.setAdapter(new SwipeImageAdapter(this, mItems));
        viewPager.setCurrentItem(position);
        back.setOnClickListener(this);
        // The page listener is attached after setCurrentItem, so the starting page never fires
        // onPageSelected; the first toast is shown here only when that page is 0.
        if (viewPager.getCurrentItem() == 0) {
            showToast(viewPager.getCurrentItem());
        }
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                showToast(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }


        });
        delete.setOnClickListener(this);
    }

    /**
     * Same banner setup as on the home screen: the banner container appears when an ad loads, and
     * the rAd container appears only when a network is connected at call time.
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

    @Override
    protected void onDestroy() {
        // Both ad objects are destroyed before the base class teardown.
        fb_adView.destroy();
        fbInterstitialAd.destroy();
        super.onDestroy();
    }

    public boolean isNetworkAvailable(Context context) {
        ConnectivityManager connectivtyManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        return connectivtyManager.getActiveNetworkInfo() != null && connectivtyManager.getActiveNetworkInfo().isConnected();
    }
    // toast current page in images
    public void showToast (int position){
        // Cancelling the previous toast stops toasts from queuing while swiping.
        if (m_currentToast != null) {
            m_currentToast.cancel();
        }
        // position + 1 is added before the string is joined, e.g. index 2 of 5 items shows "3 /
        // 5".
        m_currentToast =  Toast.makeText(this, position + 1 + " / " + mItems.size(), Toast.LENGTH_LONG);
        m_currentToast.show();
    }


    @Override
    public void onBackPressed() {

        // With a loaded interstitial, the activity finishes only when the ad is dismissed;
        // otherwise it finishes at once.
        if (fbInterstitialAd.isAdLoaded()) {
            fbInterstitialAd.show();
            try {
                fbInterstitialAd.setAdListener(new InterstitialAdListener() {
                    @Override
                    public void onInterstitialDisplayed(Ad ad) {

                    }

                    @Override
                    public void onInterstitialDismissed(Ad ad) {
                        ImageActivity.this.finish();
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
            finish();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.back :
                onBackPressed();
                break;
            case  R.id.delete:{
                // The path is captured when delete is tapped, from the page showing at that
                // moment, so a later swipe does not change which file the OK button removes.
                path = mItems.get(viewPager.getCurrentItem()).getPath();
                AlertDialog.Builder dialog = new AlertDialog.Builder(ImageActivity.this);
                dialog.setTitle("Alert");
                dialog.setMessage("Are you sure want to delete an image");
                dialog.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        File file = new File(path);
                        // Deletes only an existing file, then leaves through onBackPressed, which
                        // may show the interstitial first; if the file is already gone, the dialog
                        // closes and the viewer stays open.
                        if (file.exists()) {
                            file.delete();
                            dialog.dismiss();
                            onBackPressed();
                        }
                    }
                });
                dialog.setNegativeButton("CANCEL", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                dialog.show();
                break;
            }

        }
    }
}
