package com.zalmeren.voltagecontrol;

import android.content.DialogInterface;
import android.os.Environment;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.channels.Channels;
import java.nio.channels.FileChannel;
import java.nio.channels.ReadableByteChannel;

/**
 * This listener copies the <code>vcremoveboot-CWM.zip</code> recovery archive
 * from the assets to the root of the external storage and reports the result in a toast.
 */
final class CopyRecoveryZipListener implements DialogInterface.OnClickListener {

    final InitActivity activity;

    CopyRecoveryZipListener(InitActivity activity) {

        this.activity = activity;
    }

    public final void onClick(DialogInterface dialog, int which) {

        try {
            // Every IOException, from opening the asset through closing the channels, ends in the
            // failure toast.
            InputStream in = activity.context.getResources().getAssets().open("vcremoveboot-CWM.zip");
            File sdcard = Environment.getExternalStorageDirectory();
            File file = new File(sdcard, "vcremoveboot-CWM.zip");
            ReadableByteChannel srcChannel = Channels.newChannel(in);
            FileChannel dstChannel = new FileOutputStream(file).getChannel();
            // Copied in parts until the asset ends, whatever the stream reports as available.
            long copied = 0, count;
            while ((count = dstChannel.transferFrom(srcChannel, copied, 8192)) > 0) copied += count;
            // On an exception the streams opened above are not closed.
            srcChannel.close();
            dstChannel.close();

            Toast.makeText(activity.context, activity.getResources().getString(R.string.you_can_feel_safer_now_), Toast.LENGTH_LONG).show();
        } catch (IOException e) {
            Toast.makeText(activity.context, activity.getResources().getString(R.string.copying_of_recovery_file_failed_), Toast.LENGTH_LONG).show();
        }
    }
}
