/*
 * Drives XillionOTA's two upgrade entry points with a real temporary file. The rebooting path must
 * reach RecoverySystem.installPackage, seen through the command that ShadowRecoverySystem records.
 * The no-reboot path must write that command itself to /cache/recovery/command. Both return 0 on
 * success and -1 for a missing file, and setUpgradeImg also returns -1 for an empty path.
 */
package com.altatix.hal;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class XillionOTATest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private final XillionOTA ota = new XillionOTA();
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void setUpgradeImgHandsExistingPackageToRecovery() throws Exception {
        File pkg = tmp.newFile("update.zip");
        assertEquals(0, ota.setUpgradeImg(context, 1, pkg.getPath()));
        // The expected path is canonical because the shadow records getCanonicalPath, which can
        // differ from getPath for a temporary folder.
        assertEquals("--update_package=" + pkg.getCanonicalPath(), ShadowRecoverySystem.getCommand());

        assertEquals(-1, ota.setUpgradeImg(context, 1, ""));
        assertEquals(-1, ota.setUpgradeImg(context, 1, new File(tmp.getRoot(), "missing.zip").getPath()));
    }

    @Test
    public void setUpgradeImgNoRebootStagesRecoveryCommand() throws Exception {
        File pkg = tmp.newFile("update.zip");
        assertEquals(0, ota.setUpgradeImgNoReboot(context, 0, pkg.getPath()));
        byte[] command = Files.readAllBytes(new File("/cache/recovery/command").toPath());
        // The staged file must hold exactly one line, ending in a newline, with no other
        // arguments.
        assertEquals("--update_package=" + pkg.getCanonicalPath() + "\n", new String(command, StandardCharsets.UTF_8));

        assertEquals(-1, ota.setUpgradeImgNoReboot(context, 0, new File(tmp.getRoot(), "missing.zip").getPath()));
    }
}
