/*
 * When the dialog button is pressed, copies the vcremoveboot-CWM.zip asset to the root of external
 * storage and reports the result in a long toast. The asset stream is wrapped in a channel and
 * written into a FileChannel on the target file. An IOException while opening, copying or closing
 * shows the failure message instead of the success message.
 */
package com.zalmeren.voltagecontrol;

import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnClickListener;
import android.os.Environment;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.channels.Channels;
import java.nio.channels.FileChannel;
import java.nio.channels.ReadableByteChannel;

final class RecoveryFileCopyListener implements OnClickListener {

	final RecoveryInstructionsFragment fragment;
	
	RecoveryFileCopyListener(RecoveryInstructionsFragment fragment) {
		this.fragment = fragment;
	}
	
	@Override
	public final void onClick(DialogInterface dialog, int which) {
		try {
			InputStream  rec = fragment
			.getSupportActivity().getResources().getAssets().open("vcremoveboot-CWM.zip");
			File sdCard = Environment.getExternalStorageDirectory();
			// FileOutputStream truncates an existing file of this name, so a previous copy is
			// overwritten.
			File file = new File(sdCard, "vcremoveboot-CWM.zip");
			ReadableByteChannel src = Channels.newChannel(rec);
			@SuppressWarnings("resource")
			FileChannel dest = new FileOutputStream(file).getChannel();
			// Copied in parts until the asset ends, whatever the stream reports as available.
			long copied = 0, count;
			while ((count = dest.transferFrom(src, copied, 8192)) > 0) copied += count;
			// Both channels are closed only after a successful copy; on an exception the flow
			// jumps to the failure toast.
			src.close();
			dest.close();
			Toast.makeText((Context) fragment.getSupportActivity(), fragment.getResources().getString(R.string.you_can_feel_safer_now_), Toast.LENGTH_LONG).show();
		} catch  (IOException e) {
			Toast.makeText((Context) fragment.getSupportActivity(), fragment.getResources().getString(R.string.copying_of_recovery_file_failed_), Toast.LENGTH_LONG).show();
		}
	}

}
