/*
 * Launcher screen with two buttons: one starts HomeActivity for scanning, the other starts the PDF
 * reader activity. The activity itself is the click listener for both, so onClick tells them apart
 * by view id.
 */
package com.garranix.bharatcamscannerdoccamscanner.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import com.garranix.bharatcamscannerdoccamscanner.R;
import com.garranix.bharatcamscannerdoccamscanner.pdfreader.camscannerPdfReader_activity;

/**
 * The launcher: opens the scanner or the PDF reader.
 */
public class MainActivity extends AppCompatActivity implements View.OnClickListener {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // Both buttons share this activity as their listener; onClick dispatches on the view id,
        // and any other id falls through the switch and does nothing.
        findViewById(R.id.btnScanner).setOnClickListener(this);
        findViewById(R.id.btnPdfReader).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnScanner:
                startActivity(new Intent(this, HomeActivity.class));
                break;
            case R.id.btnPdfReader:
                startActivity(new Intent(this, camscannerPdfReader_activity.class));
                break;
        }
    }
}
