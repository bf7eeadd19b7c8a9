// A small stand-in for the PRDownloader library (com.downloader), written for this app: only the members the app calls.
package com.downloader;

/** Bytes written so far and the whole length (from Content-Length, always above 0 here). */
public class Progress {
    public final long currentBytes;
    public final long totalBytes;

    Progress(long currentBytes, long totalBytes) {
        this.currentBytes = currentBytes;
        this.totalBytes = totalBytes;
    }
}
