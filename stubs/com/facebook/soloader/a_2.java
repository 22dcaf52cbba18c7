// Stand-in for a SoLoader internal that the served soloader holds under no such name: the
// unpacker of a source of native libraries.
package com.facebook.soloader;

public final class a_2 extends t_2 {
    public final u_2 source;

    public a_2(u_2 source, u_2 owner) {
        this.source = source;
    }
}
