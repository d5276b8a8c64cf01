/*
 * Android screen that keeps a client counter, starts a ZXing barcode scan and appends each scanned
 * code to a text file named after the current counter on external storage. The counter lives in a
 * field, is saved to the instance-state bundle and read back in onCreate. Scan results return
 * through onActivityResult, which writes to the on-screen log and then to the file.
 */
package com.android.BarcodeSave;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

public class BarcodeSaveActivity extends Activity {
	
	/**
	 * Shown zero-padded to five digits and used in the file name, so changing it redirects later
	 * scans to a different file.
	 */
	public int NumeroCliente = 0;
	
    /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Restored only on recreation; on a first launch the counter starts at 0.
        if (savedInstanceState != null)
            NumeroCliente = savedInstanceState.getInt("NumeroCliente");
        setContentView(R.layout.main);
        
        Button ScanBarCode = findViewById(R.id.ScanBarCode);
        Button IncrementCounter = findViewById(R.id.IncrementCounter);
        TextView ClientNumberLabel = findViewById(R.id.ClientNumberLabel);
        
        // For example, 7 is shown as 00007; values past 99999 simply print with more digits.
        ClientNumberLabel.setText(String.format("%05d", NumeroCliente));
        
        final Activity activity = this;
        
        View.OnClickListener ScanBarCodeListener = new View.OnClickListener() {
            public void onClick(View v) {
            	TextView LogText = findViewById(R.id.ScannedCode);
            	LogText.append("Scansione...");
    			// Returns immediately; the scanner's answer arrives later through
    			// onActivityResult.
    			IntentIntegrator.initiateScan(activity);
            }
        };
        
        ScanBarCode.setOnClickListener(ScanBarCodeListener);
        
        View.OnClickListener IncrementCounterListener = new View.OnClickListener() {
            public void onClick(View v) {
            	// After this, scans go to the next client's file, e.g. from
            	// ScannedBarcodes-00007.txt to ScannedBarcodes-00008.txt.
            	NumeroCliente++;
            	TextView ClientNumberLabel = findViewById(R.id.ClientNumberLabel);
            	ClientNumberLabel.setText(String.format("%05d", NumeroCliente));
            }
        };
        
        IncrementCounter.setOnClickListener(IncrementCounterListener);
        
    }
    
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The key must match the one read in onCreate, or the counter resets to 0 on recreation.
        outState.putInt("NumeroCliente", NumeroCliente);
    }
    
    //Per Decode
    public void onActivityResult_FOR_DECODE(int requestCode, int resultCode, Intent data) {
    	TextView LogText = findViewById(R.id.ScannedCode);
    	if (data != null)
    	{
    		LogText.append(data.getStringExtra("SCAN_RESULT"));
    	}
    }
    
    //Per ZXing
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent)
    {
    	TextView LogText = findViewById(R.id.ScannedCode);
    	// A null intent is reported as a cancelled scan; the text continues the earlier
    	// "Scansione..." line.
    	if (intent != null) 
    	{
    		IntentResult scanResult = IntentIntegrator.parseActivityResult(requestCode, resultCode, intent);
            if (scanResult != null) {
            	LogText.append("EAN: " + scanResult.getContents() + "\n");
            	try {  
            	    File root = Environment.getExternalStorageDirectory();  
            	    // If storage is not writable, the code is only logged on screen, with no file
            	    // and no error message.
            	    if (root.canWrite()){  
            	        File bkfile = new File(root, "ScannedBarcodes-"+String.format("%05d", NumeroCliente)+".txt");  
            	        // Append mode keeps earlier scans for the same client, one per line.
            	        FileWriter bkwriter = new FileWriter(bkfile, true);  
            	        BufferedWriter out = new BufferedWriter(bkwriter); 
            	        try {
            	            out.write(scanResult.getContents()+"\n");
            	        } finally {
            	            out.close();
            	            bkwriter.close();  
            	        }
            	    }  
            	} catch (IOException e) {  
            	    e.printStackTrace();  
            	    // The EAN line was already logged, so this only marks that the file write
            	    // failed.
            	    LogText.append("Salvataggio fallito!\n");
            	}  
            }
    	} else {
    		LogText.append(" annullata!\n");
    	}
    }
    
}
