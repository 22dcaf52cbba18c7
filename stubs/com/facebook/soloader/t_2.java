// Stand-in for a SoLoader internal that the served soloader holds under no such name: an
// unpacker of native libraries.
package com.facebook.soloader;

public abstract class t_2 {
}
