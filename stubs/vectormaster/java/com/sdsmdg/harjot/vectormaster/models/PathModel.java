// A small stand-in for the VectorMaster library's PathModel (com.sdsmdg.harjot.vectormaster), written
// for this app: the member the app calls (setFillColor), plus what VectorMasterView needs to build
// and draw a path (the constructor and the getters).
package com.sdsmdg.harjot.vectormaster.models;

import android.graphics.Path;
import android.os.Looper;
import android.view.View;

public class PathModel {
    private final String name;
    private final Path path;
    private final View owner;
    private int fillColor;

    /** path is in viewport units; owner is the view that draws it and redraws on a change. */
    public PathModel(String name, Path path, int fillColor, View owner) {
        this.name = name;
        this.path = path;
        this.fillColor = fillColor;
        this.owner = owner;
    }

    public String getName() {
        return name;
    }

    public Path getPath() {
        return path;
    }

    public int getFillColor() {
        return fillColor;
    }

    /** Changes the fill colour (ARGB) and has the owning view redraw. */
    public void setFillColor(int fillColor) {
        this.fillColor = fillColor;
        if (owner != null) {
            if (Looper.myLooper() == Looper.getMainLooper()) {
                owner.invalidate();
            } else {
                owner.postInvalidate();
            }
        }
    }
}
