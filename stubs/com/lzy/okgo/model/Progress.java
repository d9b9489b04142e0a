/* Stand-in for OkGo 3 (com.lzy.okgo): only the members that the app calls. */
package com.lzy.okgo.model;

/** How far a download has come. */
public class Progress {

    /** Done part from 0 to 1. */
    public float fraction;
    /** Bytes in all, or -1 when the server does not say. */
    public long totalSize;
    public long currentSize;
}
