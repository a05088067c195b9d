// Replacement for the APK-expansion library's ZipResourceFile: opens an expansion (OBB) file and
// reads its entries for real with java.util.zip.
package com.android.vending.expansion.zipfile;

import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class ZipResourceFile {
    private static final String TAG = "ZipResourceFile";
    private final ZipFile mZipFile;

    public ZipResourceFile(String zipFileName) throws IOException {
        Log.d(TAG, "open " + zipFileName);
        mZipFile = new ZipFile(zipFileName);
    }

    /** The entry's content, or null when the file has no entry of that path. */
    public InputStream getInputStream(String assetPath) throws IOException {
        Log.d(TAG, "getInputStream " + assetPath);
        ZipEntry entry = mZipFile.getEntry(assetPath);
        return entry == null ? null : mZipFile.getInputStream(entry);
    }
}
