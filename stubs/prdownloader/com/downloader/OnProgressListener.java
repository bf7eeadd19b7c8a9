// A small stand-in for the PRDownloader library (com.downloader), written for this app: only the members the app calls.
package com.downloader;

/** Called on the main thread while bytes arrive, only when the server gave the length. */
public interface OnProgressListener {
    void onProgress(Progress progress);
}
