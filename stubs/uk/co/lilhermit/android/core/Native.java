/*
 * Stand-in for the native command-runner library, which can't be had: runs the command with parms
 * as its one argument and waits for it, its output going to the app's own.
 */
package uk.co.lilhermit.android.core;

import java.io.IOException;

public class Native {

	public static void runcmd_wrapper(String command, String parms) {
		try {
			Process p = new ProcessBuilder(command, parms).redirectErrorStream(true).start();
			p.getInputStream().transferTo(System.out);
			p.waitFor();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
	}
}
