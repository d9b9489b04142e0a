/* Stand-in for the Qiniu upload SDK (com.qiniu.android): only the members that the app calls. */
package com.qiniu.android.storage;

/** Extra upload options; the app passes none. */
public final class UploadOptions {
}
