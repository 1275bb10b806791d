/*
 * Checks that MainActivity's two buttons start HomeActivity and the PDF list activity, reading
 * each started intent from the activity shadow.
 */
package com.garranix.bharatcamscannerdoccamscanner;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import com.garranix.bharatcamscannerdoccamscanner.activities.HomeActivity;
import com.garranix.bharatcamscannerdoccamscanner.activities.MainActivity;
import com.garranix.bharatcamscannerdoccamscanner.pdfreader.camscannerPdfReader_activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The launcher opens the scanner and the PDF list. Also the README's start command. */
@RunWith(RobolectricTestRunner.class)
public class LauncherTest {

    @Test
    public void launcherOpensScannerAndPdfList() {
        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        main.findViewById(R.id.btnScanner).performClick();
        // getNextStartedActivity takes the intent off the queue, so the second click's intent is
        // the next one read.
        assertEquals(HomeActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        main.findViewById(R.id.btnPdfReader).performClick();
        assertEquals(camscannerPdfReader_activity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }
}
