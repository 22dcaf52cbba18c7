// Stand-in for a SoLoader internal that the served soloader holds under no such name: an
// unpacking source of native libraries, with the members that b calls.
package com.facebook.soloader;

import android.content.Context;

import java.io.IOException;

public abstract class u_2 {
    public final Context e;

    protected u_2(Context context, String name) {
        this.e = context;
    }

    /** The fingerprint of what the source unpacks. */
    public abstract byte[] i() throws IOException;

    /** The unpacker of the source. */
    public abstract t_2 m() throws IOException;
}
