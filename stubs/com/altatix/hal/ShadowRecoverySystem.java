/*
 * Stand-in for the device's recovery, not a rebuild of it: a Robolectric shadow of
 * android.os.RecoverySystem. installPackage records the command that recovery would boot with,
 * in place of staging it and rebooting, and returns.
 */
package com.altatix.hal;

import android.content.Context;
import android.os.RecoverySystem;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.File;
import java.io.IOException;

@Implements(RecoverySystem.class)
public class ShadowRecoverySystem {
    private static String command;

    @Implementation
    protected static void installPackage(Context context, File packageFile) throws IOException {
        // Records only the package argument; the platform call also adds a locale argument.
        command = "--update_package=" + packageFile.getCanonicalPath();
    }

    public static String getCommand() {
        return command;
    }
}
