// A small stand-in for the PRDownloader library (com.downloader), written for this app: only the members the app calls.
package com.downloader;

/** Kept by the request; this stand-in has no cancel, so it is never called. */
public interface OnCancelListener {
    void onCancel();
}
