// A small stand-in for the PRDownloader library (com.downloader), written for this app: only the members the app calls.
package com.downloader;

/** Called once on the main thread: the file is in place, or it failed (no file left behind). */
public interface OnDownloadListener {
    void onDownloadComplete();

    void onError(Error error);
}
