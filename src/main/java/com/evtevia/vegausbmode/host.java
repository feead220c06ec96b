package com.evtevia.vegausbmode;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.Window;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import uk.co.lilhermit.android.core.Native;

/**
 * <p>Extracts the bundled assets, makes the scripts executable and runs the host script as root
 * on a background thread.</p>
 */
public class host extends Activity {
	
	/** Set by copyasset when an asset could not be copied whole. */
	private boolean copyFailed;
	
	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must come before setContentView; a window feature requested after content is set throws.
		requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
		setContentView(R.layout.main);
		setProgressBarIndeterminateVisibility(true);
		
		/* Extract the needed files directly from the assets/ directory, with no renaming.
		 * All files are given in form (filename, preceding path)
		 */
		copyasset("flash_image", "/data/data/com.evtevia.vegausbmode/");
		copyasset("host.img", "/data/data/com.evtevia.vegausbmode/");
		copyasset("host.sh", "/data/data/com.evtevia.vegausbmode/");
		copyasset("slave.img", "/data/data/com.evtevia.vegausbmode/");
		copyasset("slave.sh", "/data/data/com.evtevia.vegausbmode/");
		// A missing or partial file is neither made executable nor run as root.
		if (copyFailed) {
			setProgressBarIndeterminateVisibility(false);
			return;
		}
		
		// Set execute bits as appropriate
		oldshell("/system/bin/chmod", "4755 /data/data/com.evtevia.vegausbmode/flash_image");
		// Each chmod waits for exit, so all modes are set before the thread below starts. 4755 is
		// rwxr-xr-x plus the setuid bit.
		oldshell("/system/bin/chmod", "4755 /data/data/com.evtevia.vegausbmode/host.sh");
		oldshell("/system/bin/chmod", "4755 /data/data/com.evtevia.vegausbmode/slave.sh");
	
		Thread t = new Thread() {
			@Override
			public void run() {
				
			   // Runs off the UI thread so onCreate returns and the spinner shows while the script
			   // runs; nothing here waits for it to finish.
			   shell("/system/xbin/su", "/data/data/com.evtevia.vegausbmode/host.sh");
				
			}
			
		};
		t.start();
	}
	
	/**
	 * Runs a command through the native wrapper.
	 * @param command: The command to run
	 * @param parms: A string containing arguments to pass to command
	 */
	public void shell(String command, String parms) {
		Native.runcmd_wrapper(command, parms);
	}

	/**
	 * Runs a command through Runtime.exec() and waits for it to finish.
	 */
	public void oldshell(String command, String parms) {
		
		try {
		// exec splits this string on whitespace, so paths and arguments must not contain spaces.
		// Errors are only printed, and callers carry on regardless.
		Runtime.getRuntime().exec(command + " " + parms).waitFor();
	} catch (IOException e) {
		e.printStackTrace();
	} catch (InterruptedException e) {
		e.printStackTrace();
	}
	}

/**
 * A wrapper over copyasset, that allows us to merge two assets into one file.
 * @param filename: Name of merged output file
 * @param firstFilename: First asset to merge
 * @param secondFilename: Second asset to merge, appended after the first
 * @param destination: Must contain all directory structure, ie "/data/data/abc/"
 */
	private void mergeassets(String filename, String firstFilename, String secondFilename, String destination) {
		try {
		InputStream is = getAssets().open(firstFilename);
		OutputStream os = new FileOutputStream(destination + filename);
		byte[] b = new byte[1024];
		int r;
		while ((r = is.read(b)) > 0)
			os.write(b,0,r);
		is.close();
		os.close();
		 is = getAssets().open(secondFilename);
		 os = new FileOutputStream(destination + filename, true);
		b = new byte[1024];
		while ((r = is.read(b)) > 0)
			os.write(b,0,r);
		is.close();
		os.close();
		}
		catch (IOException e) {
			Log.w("VISIONary", "Failure in MergeAssets");
		}
		
	}

/**
 * Copies an asset to the given directory
 * @param filename: Name of copied file
 * @param destination: Must contain all directory structure, ie "/data/data/abc/"
 */
	private void copyasset(String filename, String destination) {
		try (InputStream is = getAssets().open(filename);
		// Destination is joined as-is and must end in "/", e.g.
		// "/data/data/com.evtevia.vegausbmode/" + "host.sh". An existing file is truncated.
		OutputStream os = new FileOutputStream(destination + filename)) {
		byte[] b = new byte[1024];
		int r;
		// read returns -1 at the end of the asset. Both streams close either way, and a failed copy
		// sets copyFailed, so onCreate runs nothing.
		while ((r = is.read(b)) > 0)
			os.write(b,0,r);
		}
		catch (IOException e) {
			copyFailed = true;
			Log.w("VISIONary", "Failure in CopyAsset");
		}
		
	}
}
