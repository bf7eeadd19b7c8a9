// A small stand-in for the PRDownloader library (com.downloader), written for this app: the app reads nothing of an error,
// so it only carries what went wrong, shown by toString().
package com.downloader;

public class Error {
    private final String message;

    Error(String message) {
        this.message = message;
    }

    @Override
    public String toString() {
        return "Download error: " + message;
    }
}
