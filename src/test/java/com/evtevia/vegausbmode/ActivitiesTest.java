/*
 * Tests start the host and slave activities under Robolectric and check that each flashes its own
 * image into the app data folder. launch first checks that the class is among the package's
 * launcher entries, then starts it with that intent and checks the title text and the progress
 * feature. It then waits for boot to match the image in stubs/assets. Every run begins with
 * clearData, so no boot or file mode left by an earlier run can pass a check.
 */
package com.evtevia.vegausbmode;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.view.Window;
import android.widget.TextView;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Launches each activity from its launcher entry and waits for its script to flash its image. */
@RunWith(RobolectricTestRunner.class)
public class ActivitiesTest {

	private static final File DATA = new File("/data/data/com.evtevia.vegausbmode");

	@Test
	public void hostShowsScreenAndFlashesHostImage() throws Exception {
		launch(host.class, "host.img");
	}

	@Test
	public void slaveShowsScreenAndFlashesSlaveImage() throws Exception {
		launch(slave.class, "slave.img");
	}

	@Test
	public void neitherRunsAnythingWhenAnAssetCannotBeCopied() throws Exception {
		for (Class<? extends Activity> activity : List.of(host.class, slave.class)) {
			clearData();
			// A folder where host.img goes: that copy can't create its file, the others succeed.
			assertTrue(new File(DATA, "host.img").mkdir());
			Robolectric.buildActivity(activity).setup();
			assertTrue(new File(DATA, "flash_image").exists());
			// The flash_image copy succeeded but is not executable, so modes are set only after
			// every copy succeeds.
			assertFalse(new File(DATA, "flash_image").canExecute());
			assertFalse(new File(DATA, "boot").exists());
		}
	}

	private static void clearData() {
		// What an earlier run left, boot and the extracted files with their modes, goes first.
		for (File f : DATA.listFiles()) {
			// Only files are expected here; the host.img folder made by the other test is empty,
			// so delete can remove it.
			f.delete();
		}
	}

	private void launch(Class<? extends Activity> activity, String image) throws Exception {
		clearData();
		Context context = RuntimeEnvironment.getApplication();
		Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setPackage(context.getPackageName());
		List<String> launchers = new ArrayList<>();
		for (ResolveInfo info : context.getPackageManager().queryIntentActivities(main, 0)) {
			launchers.add(info.activityInfo.name);
		}
		assertTrue(launchers.contains(activity.getName()));

		Activity a = Robolectric.buildActivity(activity, main).setup().get();
		assertEquals(a.getString(R.string.title_text),
				((TextView) a.findViewById(R.id.TextViewTitle)).getText().toString());
		assertTrue(a.getWindow().hasFeature(Window.FEATURE_INDETERMINATE_PROGRESS));

		byte[] expected = Files.readAllBytes(Paths.get("stubs/assets", image));
		File boot = new File(DATA, "boot");
		// The activity flashes in the background, so the check polls every 50 ms for up to 10000
		// ms.
		long end = System.currentTimeMillis() + 10000;
		// Reading only once boot exists avoids NoSuchFileException, and comparing bytes does not
		// stop on a partly written file.
		while (!(boot.exists() && Arrays.equals(expected, Files.readAllBytes(boot.toPath())))
				&& System.currentTimeMillis() < end) {
			Thread.sleep(50);
		}
		// After a timeout this fails with an array mismatch, or throws if boot never appeared.
		assertArrayEquals(expected, Files.readAllBytes(boot.toPath()));
		for (String f : new String[] {"flash_image", "host.sh", "slave.sh"}) {
			assertTrue(f, new File(DATA, f).canExecute());
		}
	}
}
