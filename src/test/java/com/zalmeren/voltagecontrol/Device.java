package com.zalmeren.voltagecontrol;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.function.BooleanSupplier;

/**
 * Test helper: a fresh copy of the phone's file tree (stubs/device/root) that the su stand-in
 * works on, and the app started as a returning user starts it.
 */
final class Device {
    /**
     * Taken from VC_DEVICE_ROOT; with it unset, new File(null) throws and the class cannot load.
     */
    static final File ROOT = new File(System.getenv("VC_DEVICE_ROOT"));

    /** Copies the tree anew and links the app's data directory into it, as the phone has it. */
    static void reset() throws Exception {
        // The kept root shell is ended before the tree is replaced, so no shell from the last test
        // works on the new one.
        ShellExecutor.INSTANCE.release();
        exec("rm", "-rf", ROOT.getPath());
        // A path relative to the working directory, so the tests must run from the project
        // directory; -a keeps modes and links.
        exec("cp", "-a", "stubs/device/root", ROOT.getPath());
        Context app = RuntimeEnvironment.getApplication();
        app.getFilesDir().mkdirs();
        File data = new File(ROOT, "data/data/com.zalmeren.voltagecontrol");
        data.getParentFile().mkdirs();
        // The parent of the files directory is the app's data directory; the link makes the
        // phone's data path inside ROOT reach it.
        Files.createSymbolicLink(data.toPath(), app.getFilesDir().getParentFile().toPath());
    }

    static File file(String path) {
        return new File(ROOT, path);
    }

    static String read(String path) throws Exception {
        return new String(Files.readAllBytes(file(path).toPath()), StandardCharsets.UTF_8);
    }

    static void write(String path, String text) throws Exception {
        file(path).getParentFile().mkdirs();
        Files.write(file(path).toPath(), text.getBytes(StandardCharsets.UTF_8));
    }

    /** Runs the main looper until the condition holds (background tasks post to it). */
    static void await(BooleanSupplier condition) throws Exception {
        // Gives up after 60 s of wall time with an AssertionError.
        long end = System.currentTimeMillis() + 60000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
            // Idles the main looper between checks; the sleep gives background threads time to
            // post.
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    /** A returning user's start: InitActivity's scan on the device, then the MainActivity it opens. */
    static MainActivity startMain() throws Exception {
        // Both accepted flags skip the first-run dialogs, as for a returning user.
        RuntimeEnvironment.getApplication().getSharedPreferences("InitActivity", 0).edit()
                .putBoolean("accepted", true).putBoolean("accepted_recovery", true).commit();
        InitActivity init = Robolectric.buildActivity(InitActivity.class).setup().get();
        Intent[] next = new Intent[1];
        // A one-slot array, so the lambda can hand the started intent out.
        await(() -> (next[0] = shadowOf(init).getNextStartedActivity()) != null);
        return Robolectric.buildActivity(MainActivity.class, next[0]).setup().get();
    }

    private static void exec(String... command) throws Exception {
        // Any exit other than 0 fails the test, with the command as the message.
        if (new ProcessBuilder(command).inheritIO().start().waitFor() != 0) {
            throw new AssertionError(String.join(" ", command));
        }
    }
}
