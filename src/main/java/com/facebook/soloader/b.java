/*
 * An APK-backed native library source that fingerprints its inputs and supplies an unpacker.
 * getDepsBlock() writes values into a Parcel in a fixed order: a leading byte, the canonical APK
 * path and its mtime, then the app version code. It then adds a marker that depends on flags and
 * on the native library directory. A change in any of these yields different bytes. makeUnpacker()
 * passes this instance to a new ApkUnpacker.
 */
package com.facebook.soloader;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Parcel;

import java.io.File;
import java.io.IOException;

public final class b extends ApkSoSource {
    public final File apkFile;
    public final String zipSearchPattern;
    public final int flags;

    public b(Context context, File apkFile, String name) {
        // The same flag value given to the super constructor is also kept in the local flags field
        // that getDepsBlock() tests.
        super(context, apkFile, name, PREFER_ANDROID_LIBS_DIRECTORY);
        this.apkFile = apkFile;
        // Matches zip entries with exactly one directory under lib, ending in .so: for
        // lib/arm64-v8a/libfoo.so, group 1 is arm64-v8a and group 2 is libfoo.so; deeper paths
        // such as lib/a/b/c.so don't match.
        this.zipSearchPattern = "^lib/([^/]+)/([^/]+\\.so)$";
        // Bit 1 makes getDepsBlock() append the native library directory state to the
        // fingerprint.
        this.flags = PREFER_ANDROID_LIBS_DIRECTORY;
    }

    // Fingerprint: source path and mtime, app version code, then the native library dir state
    @Override
    public final byte[] getDepsBlock() throws IOException {
        Context context = this.mContext;
        // Canonical paths resolve symlinks, so different spellings of the same APK give the
        // same fingerprint.
        File canonicalApkFile = this.apkFile.getCanonicalFile();
        // Parcel.obtain() takes a parcel from a pool; the finally block recycles it on every
        // return path and on exceptions.
        Parcel marshallParcel = Parcel.obtain();
        try {
            marshallParcel.writeByte((byte) 2);
            marshallParcel.writeString(canonicalApkFile.getPath());
            marshallParcel.writeLong(canonicalApkFile.lastModified());
            // The version code stays 0 when there is no PackageManager or the package lookup
            // throws, so a fingerprint is still produced, just without a real version.
            int versionCode = 0;
            PackageManager packageManager = context.getPackageManager();
            if (packageManager != null) {
                try {
                    versionCode = packageManager.getPackageInfo(context.getPackageName(), 0).versionCode;
                } catch (RuntimeException | PackageManager.NameNotFoundException e) {
                    versionCode = 0;
                }
            }
            marshallParcel.writeInt(versionCode);
            // With bit 1 clear, a single 0 byte closes the block and the native library directory
            // is not consulted.
            if ((this.flags & PREFER_ANDROID_LIBS_DIRECTORY) == 0) {
                marshallParcel.writeByte((byte) 0);
                // marshall() copies the parcel's bytes into a new array before recycle() runs in
                // finally, so the returned array stays valid.
                byte[] marshall = marshallParcel.marshall();
                return marshall;
            }
            String appNativeLibDirName = context.getApplicationInfo().nativeLibraryDir;
            // A null directory name and a missing directory both write marker 1 with no path,
            // distinct from the 0 written when the flag is off.
            if (appNativeLibDirName == null) {
                marshallParcel.writeByte((byte) 1);
                byte[] marshall2 = marshallParcel.marshall();
                return marshall2;
            }
            // The directory is canonicalised like the APK path, so two spellings of the same
            // location write the same path.
            File appNativeLibDir = new File(appNativeLibDirName).getCanonicalFile();
            if (!appNativeLibDir.exists()) {
                marshallParcel.writeByte((byte) 1);
                byte[] marshall3 = marshallParcel.marshall();
                return marshall3;
            }
            // Marker 2 is followed by the directory's path and mtime, so a change to either alters
            // the fingerprint.
            marshallParcel.writeByte((byte) 2);
            marshallParcel.writeString(appNativeLibDir.getPath());
            marshallParcel.writeLong(appNativeLibDir.lastModified());
            byte[] marshall4 = marshallParcel.marshall();
            return marshall4;
        } finally {
            marshallParcel.recycle();
        }

    }

    @Override
    public final UnpackingSoSource.Unpacker makeUnpacker() throws IOException {
        // Each call creates a new ApkUnpacker over this source.
        return new ApkUnpacker(this);
    }
}
