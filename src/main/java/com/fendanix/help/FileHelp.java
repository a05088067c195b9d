package com.fendanix.help;

import android.os.Environment;
import android.os.StatFs;

public class FileHelp {

	/**
	 * Free bytes of the internal storage (the data partition).
	 */
	public static long getAvailableInternalMemorySize() {
		StatFs stat = new StatFs(Environment.getDataDirectory().getPath());
		return stat.getAvailableBlocksLong() * stat.getBlockSizeLong();
	}
}
