/*
 * Starts a recovery-mode package install in two ways: one hands the package file to Android's
 * RecoverySystem, and the other only writes an update_package line into the recovery command file.
 * Both return 0 on success and -1 when the path is empty, the file is missing or the install step
 * throws.
 */
package com.altatix.hal;

import android.content.Context;
import android.os.RecoverySystem;
import android.util.Log;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

public class XillionOTA {
	private static final String TAG = "ota_dev";
	
	/**
	 * RecoverySystem.installPackage normally reboots into recovery, so the 0 result may never
	 * reach the caller.
	 */
	int setUpgradeImg(Context context, int autoReboot, String strImagePathName) {
		if (strImagePathName.isEmpty())
			return -1;

		File recoveryFile = new File(strImagePathName);

		if (!recoveryFile.exists()) {
			Log.d(TAG, "file is not exists");
			return -1;
		}

		try {
			RecoverySystem.installPackage(context, recoveryFile);
		} catch (Exception e) {
			Log.v(TAG, "Install failed");
			return -1;
		}
		return 0;
	}

	int setUpgradeImgNoReboot(Context context, int autoReboot, String strImagePathName) {
        if (strImagePathName.isEmpty())
        	return -1;

        File packageFile = new File(strImagePathName);

        if (!packageFile.exists()) {
        	Log.d(TAG,"package file is not exists");
        	return -1;
        }

        String filename;
        try {
	        // The canonical path is absolute with relative parts resolved, so recovery gets a full
	        // path even when the caller passes a relative one.
	        filename = packageFile.getCanonicalPath();
	        String arg  = "--update_package=" + filename;
	
	        // No reboot happens here; the command only takes effect when the device later boots
	        // into recovery.
	        setCommand(arg);
	        Log.d(TAG,"reboot and upgrade img");

        } catch (Exception e) {
            Log.v(TAG, "Install failed");
            return -1;
        }
        return 0;
	}
	
    private static File RECOVERY_DIR = new File("/cache/recovery");
    private static File COMMAND_FILE = new File(RECOVERY_DIR, "command");
    private static File LOG_FILE = new File(RECOVERY_DIR, "log");

    // Writes the recovery command file, replacing any previous command and log
    private static void setCommand(String command) throws IOException {
        RECOVERY_DIR.mkdirs();
        COMMAND_FILE.delete();
        LOG_FILE.delete();

        // A write failure surfaces as IOException, which setUpgradeImgNoReboot turns into -1.
        FileWriter command_file = new FileWriter(COMMAND_FILE);
        try {
            command_file.write(command);
            command_file.write("\n");
        } finally {
            command_file.close();
        }
    }
}
