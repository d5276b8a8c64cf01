/*
 * Robolectric tests drive the app's launch activity through its buttons and check the client
 * counter label, the scanner request, and where scanned codes are written. Each test launches a
 * fresh activity, and the helpers scan and reply chain a button click to a faked scanner answer,
 * so replies always carry the request code of a real request.
 */
package com.android.BarcodeSave;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.widget.TextView;
import java.io.File;
import java.nio.file.Files;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

@RunWith(RobolectricTestRunner.class)
public class BarcodeSaveActivityTest {
    ActivityController<? extends Activity> controller;
    Activity activity;

    @Before
    public void launch() throws Exception {
        Intent start = RuntimeEnvironment.getApplication().getPackageManager().getLaunchIntentForPackage("com.android.BarcodeSave");
        // Resolves the activity class from the package's launch intent instead of naming it, and
        // setup() runs it through create, start and resume so its views exist.
        activity = (controller = Robolectric.buildActivity(Class.forName(start.getComponent().getClassName()).asSubclass(Activity.class), start).setup()).get();
    }

    String text(int id) { return ((TextView) activity.findViewById(id)).getText().toString(); }

    IntentForResult scan() {
        activity.findViewById(R.id.ScanBarCode).performClick();
        return shadowOf(activity).getNextStartedActivityForResult();
    }

    /**
     * Clicks Scan first so the result is matched to that started request; -1 is
     * Activity.RESULT_OK.
     */
    void reply(String code) { shadowOf(activity).receiveResult(scan().intent, -1, new Intent().putExtra("SCAN_RESULT", code)); }

    /**
     * Each client number maps to its own text file in external storage.
     */
    File saved(String client) { return new File(Environment.getExternalStorageDirectory(), "ScannedBarcodes-" + client + ".txt"); }

    @Test
    public void startsAtClientZero() { assertEquals("00000", text(R.id.ClientNumberLabel)); }

    @Test
    public void nextClientCountsInFiveDigits() {
        activity.findViewById(R.id.IncrementCounter).performClick();
        activity.findViewById(R.id.IncrementCounter).performClick();
        assertEquals("00002", text(R.id.ClientNumberLabel));
        // Recreating the activity checks that the counter survives recreation rather than
        // resetting to 00000.
        activity = controller.recreate().get();
        assertEquals("00002", text(R.id.ClientNumberLabel));
    }

    @Test
    public void scanAsksBarcodeScanner() {
        IntentForResult request = scan();
        assertEquals("Scansione...", text(R.id.ScannedCode));
        assertEquals("com.google.zxing.client.android.SCAN", request.intent.getAction());
        assertEquals(0x0ba7c0de, request.requestCode);
    }

    @Test
    public void scannedCodesGoToTheClientsFile() throws Exception {
        reply("800123");
        // The label keeps the "Scansione..." set by the click and then has "EAN: " plus the code
        // appended.
        assertEquals("Scansione...EAN: 800123\n", text(R.id.ScannedCode));
        reply("400638");
        // After the increment, the next code goes to client 00001's file while 00000's file keeps
        // its two lines.
        activity.findViewById(R.id.IncrementCounter).performClick();
        reply("501234");
        assertEquals("800123\n400638\n", Files.readString(saved("00000").toPath()));
        assertEquals("501234\n", Files.readString(saved("00001").toPath()));
    }

    @Test
    public void cancelledOrForeignRepliesSaveNothing() {
        // Result code 0 is RESULT_CANCELED, which appends the cancel note to the label.
        shadowOf(activity).receiveResult(scan().intent, 0, null);
        // Request code 1 matches no started request, so this reply must leave both the label and
        // the file untouched.
        shadowOf(activity).callOnActivityResult(1, -1, new Intent().putExtra("SCAN_RESULT", "1"));
        assertEquals("Scansione... annullata!\n", text(R.id.ScannedCode));
        assertFalse(saved("00000").exists());
    }

    @Test
    public void decodeReplyAppendsScanResult() {
        ((BarcodeSaveActivity) activity).onActivityResult_FOR_DECODE(1, -1, new Intent().putExtra("SCAN_RESULT", "123"));
        ((BarcodeSaveActivity) activity).onActivityResult_FOR_DECODE(1, -1, null);
        // The label holds only the first reply's code; the second reply, with a null intent, adds
        // nothing.
        assertEquals("123", text(R.id.ScannedCode));
    }
}
