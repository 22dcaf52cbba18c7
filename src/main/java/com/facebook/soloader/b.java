package com.facebook.soloader;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Parcel;

import java.io.File;
import java.io.IOException;

public final class b extends u_2 {
    public final File i;
    public final String j;
    public final int k;

    public b(Context context, File soDirectory, String fingerprintPrefix) {
        super(context, fingerprintPrefix);
        this.i = soDirectory;
        // Matches paths of the form lib/<dir>/<name>.so, capturing the directory and the file name
        // as groups 1 and 2.
        this.j = "^lib/([^/]+)/([^/]+\\.so)$";
        // Bit 1 makes i() append the native library directory state to the fingerprint.
        this.k = 1;
    }

    // Fingerprint: source path and mtime, app version code, then the native library dir state
    @Override
    public final byte[] i() throws IOException {
        Context context = this.e;
        // Canonical paths resolve symlinks, so different spellings of the same directory give the
        // same fingerprint.
        File canonicalSoDir = this.i.getCanonicalFile();
        Parcel marshallParcel = Parcel.obtain();
        try {
            marshallParcel.writeByte((byte) 2);
            marshallParcel.writeString(canonicalSoDir.getPath());
            marshallParcel.writeLong(canonicalSoDir.lastModified());
            // versionCode stays 0 when there is no package manager or the lookup throws, so such
            // failures still yield a fingerprint instead of an exception.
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
            // The last byte tells the cases apart: 0 when bit 1 is clear, 1 when the native
            // library dir is null or missing, and 2 followed by its path and mtime.
            if ((this.k & 1) == 0) {
                marshallParcel.writeByte((byte) 0);
                byte[] marshall = marshallParcel.marshall();
                return marshall;
            }
            String appNativeLibDirName = context.getApplicationInfo().nativeLibraryDir;
            if (appNativeLibDirName == null) {
                marshallParcel.writeByte((byte) 1);
                byte[] marshall2 = marshallParcel.marshall();
                return marshall2;
            }
            File appNativeLibDir = new File(appNativeLibDirName).getCanonicalFile();
            if (!appNativeLibDir.exists()) {
                marshallParcel.writeByte((byte) 1);
                byte[] marshall3 = marshallParcel.marshall();
                return marshall3;
            }
            marshallParcel.writeByte((byte) 2);
            marshallParcel.writeString(appNativeLibDir.getPath());
            marshallParcel.writeLong(appNativeLibDir.lastModified());
            byte[] marshall4 = marshallParcel.marshall();
            return marshall4;
        } finally {
            // The bytes are already marshalled, so the parcel is recycled on every path, including
            // exceptions.
            marshallParcel.recycle();
        }

    }

    @Override
    public final t_2 m() throws IOException {
        return new a_2(this, this);
    }
}
