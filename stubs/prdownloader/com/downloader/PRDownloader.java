// A small stand-in for the PRDownloader library (com.downloader), written for this app: only the members the app calls
// (download, then build / the listener setters / start on the request it gives). No initialize:
// the app does not call it.
package com.downloader;

public final class PRDownloader {
    private PRDownloader() {
    }

    /** A request to save url as dirPath/fileName; nothing happens until build().start(...). */
    public static DownloadRequestBuilder download(String url, String dirPath, String fileName) {
        return new DownloadRequestBuilder(url, dirPath, fileName);
    }
}
