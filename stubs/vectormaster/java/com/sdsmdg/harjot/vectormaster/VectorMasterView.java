// A small stand-in for the VectorMaster library's VectorMasterView (com.sdsmdg.harjot.vectormaster),
// written for this app: only the members the app calls. From a layout with
// app:vector_src="@drawable/some_vector" it reads that vector drawable's XML, builds each <path>
// (android:name, android:fillColor, android:pathData) and draws the paths filled, scaled to fit the
// view and centred; getPathModelByName gives a path whose fill colour can then be changed.
package com.sdsmdg.harjot.vectormaster;

import android.content.Context;
import android.content.res.TypedArray;
import android.content.res.XmlResourceParser;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.support.v4.graphics.PathParser;
import android.util.AttributeSet;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;

import com.sdsmdg.harjot.vectormaster.models.PathModel;

import org.xmlpull.v1.XmlPullParser;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class VectorMasterView extends View {
    private static final String TAG = "VectorMasterView";
    private static final String NS_ANDROID = "http://schemas.android.com/apk/res/android";
    private static final String NS_AUTO = "http://schemas.android.com/apk/res-auto";
    // Framework attribute ids, sorted as obtainAttributes requires.
    private static final int[] VECTOR_ATTRS = sorted(android.R.attr.width, android.R.attr.height,
            android.R.attr.viewportWidth, android.R.attr.viewportHeight);
    private static final int[] PATH_ATTRS = sorted(android.R.attr.name, android.R.attr.fillColor,
            android.R.attr.pathData, android.R.attr.fillType);

    private final List<PathModel> paths = new ArrayList<>();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private float viewportWidth;
    private float viewportHeight;
    private int intrinsicWidth;
    private int intrinsicHeight;

    public VectorMasterView(Context context) {
        this(context, null);
    }

    public VectorMasterView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public VectorMasterView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        paint.setStyle(Paint.Style.FILL);
        int resId = vectorSource(attrs);
        if (resId != 0) {
            load(resId);
        }
    }

    /** The path whose android:name is name, or null. */
    public PathModel getPathModelByName(String name) {
        for (PathModel p : paths) {
            if (name == null ? p.getName() == null : name.equals(p.getName())) {
                return p;
            }
        }
        return null;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int w = intrinsicWidth + getPaddingLeft() + getPaddingRight();
        int h = intrinsicHeight + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(resolveSize(Math.max(w, getSuggestedMinimumWidth()), widthMeasureSpec),
                resolveSize(Math.max(h, getSuggestedMinimumHeight()), heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float w = getWidth() - getPaddingLeft() - getPaddingRight();
        float h = getHeight() - getPaddingTop() - getPaddingBottom();
        if (paths.isEmpty() || viewportWidth <= 0 || viewportHeight <= 0 || w <= 0 || h <= 0) {
            return;
        }
        float scale = Math.min(w / viewportWidth, h / viewportHeight);
        int save = canvas.save();
        canvas.translate(getPaddingLeft() + (w - viewportWidth * scale) / 2f,
                getPaddingTop() + (h - viewportHeight * scale) / 2f);
        canvas.scale(scale, scale);
        // In this stub each path is only filled, in list order, with its fill colour. Stroke
        // colour and width are never read, so strokes are not drawn, unlike the library, which
        // draws both fill and stroke.
        for (PathModel p : paths) {
            if (Color.alpha(p.getFillColor()) != 0) {
                paint.setColor(p.getFillColor());
                canvas.drawPath(p.getPath(), paint);
            }
        }
        canvas.restoreToCount(save);
    }

    /** The resource id given by app:vector_src, or 0. */
    private static int vectorSource(AttributeSet attrs) {
        if (attrs == null) {
            return 0;
        }
        int id = attrs.getAttributeResourceValue(NS_AUTO, "vector_src", 0);
        // Compiled layouts may carry the attribute under the package's own namespace: match by name.
        for (int i = 0; id == 0 && i < attrs.getAttributeCount(); i++) {
            if ("vector_src".equals(attrs.getAttributeName(i))) {
                id = attrs.getAttributeResourceValue(i, 0);
            }
        }
        return id;
    }

    private void load(int resId) {
        XmlResourceParser parser = null;
        try {
            parser = getResources().getXml(resId);
            for (int e = parser.getEventType(); e != XmlPullParser.END_DOCUMENT; e = parser.next()) {
                if (e != XmlPullParser.START_TAG) {
                    continue;
                }
                // Only <vector> and <path> start tags are read in this stub. A <path> inside a
                // <group> is still added to the flat list, but the group's transform and any
                // <clip-path> are dropped, unlike the library, which models groups and clip paths
                // and applies them when drawing.
                if ("vector".equals(parser.getName())) {
                    readVector(parser);
                } else if ("path".equals(parser.getName())) {
                    readPath(parser);
                }
            }
        } catch (Exception ex) {
            Log.w(TAG, "cannot read vector " + resId, ex);
        } finally {
            if (parser != null) {
                parser.close();
            }
        }
    }

    private void readVector(XmlResourceParser parser) {
        TypedArray a = getResources().obtainAttributes(parser, VECTOR_ATTRS);
        try {
            viewportWidth = floatAttr(a, VECTOR_ATTRS, android.R.attr.viewportWidth, parser, "viewportWidth");
            viewportHeight = floatAttr(a, VECTOR_ATTRS, android.R.attr.viewportHeight, parser, "viewportHeight");
            intrinsicWidth = sizeAttr(a, VECTOR_ATTRS, android.R.attr.width, parser, "width");
            intrinsicHeight = sizeAttr(a, VECTOR_ATTRS, android.R.attr.height, parser, "height");
        } finally {
            a.recycle();
        }
        if (viewportWidth <= 0 || viewportHeight <= 0) { // the drawable's size is the fallback viewport
            viewportWidth = intrinsicWidth;
            viewportHeight = intrinsicHeight;
        }
    }

    private void readPath(XmlResourceParser parser) {
        TypedArray a = getResources().obtainAttributes(parser, PATH_ATTRS);
        try {
            String pathData = stringAttr(a, PATH_ATTRS, android.R.attr.pathData, parser, "pathData");
            if (pathData == null) {
                return;
            }
            Path path = PathParser.createPathFromPathData(pathData);
            if (path == null) {
                return;
            }
            String fillType = stringAttr(a, PATH_ATTRS, android.R.attr.fillType, parser, "fillType");
            if ("1".equals(fillType) || "evenOdd".equals(fillType)) {
                path.setFillType(Path.FillType.EVEN_ODD);
            }
            String name = stringAttr(a, PATH_ATTRS, android.R.attr.name, parser, "name");
            // android:fillAlpha is not read in this stub, so only the alpha inside the fill colour
            // counts, unlike the library, which applies a path's fill alpha as well.
            int fill = colorAttr(a, PATH_ATTRS, android.R.attr.fillColor, parser, "fillColor");
            paths.add(new PathModel(name, path, fill, this));
        } catch (RuntimeException ex) {
            Log.w(TAG, "skipping a path that cannot be read", ex);
        } finally {
            a.recycle();
        }
    }

    // Each reader takes the compiled value through the TypedArray (references resolved); when the
    // XML was not compiled (no attribute ids), it reads the literal text by namespace and name.

    private String stringAttr(TypedArray a, int[] ids, int attr, XmlResourceParser p, String name) {
        int i = Arrays.binarySearch(ids, attr);
        if (a.hasValue(i)) {
            return a.getString(i);
        }
        int ref = p.getAttributeResourceValue(NS_ANDROID, name, 0);
        return ref != 0 ? getResources().getString(ref) : p.getAttributeValue(NS_ANDROID, name);
    }

    private float floatAttr(TypedArray a, int[] ids, int attr, XmlResourceParser p, String name) {
        int i = Arrays.binarySearch(ids, attr);
        if (a.hasValue(i)) {
            return a.getFloat(i, 0f);
        }
        try {
            String s = p.getAttributeValue(NS_ANDROID, name);
            return s == null ? 0f : Float.parseFloat(s.trim());
        } catch (NumberFormatException ex) {
            return 0f;
        }
    }

    private int sizeAttr(TypedArray a, int[] ids, int attr, XmlResourceParser p, String name) {
        int i = Arrays.binarySearch(ids, attr);
        if (a.hasValue(i)) {
            return a.getDimensionPixelSize(i, 0);
        }
        String s = p.getAttributeValue(NS_ANDROID, name);
        if (s == null) {
            return 0;
        }
        s = s.trim();
        int end = s.length();
        while (end > 0 && Character.isLetter(s.charAt(end - 1))) {
            end--;
        }
        try {
            float v = Float.parseFloat(s.substring(0, end));
            String unit = s.substring(end);
            int u = unit.equals("px") ? TypedValue.COMPLEX_UNIT_PX
                    : unit.equals("sp") ? TypedValue.COMPLEX_UNIT_SP : TypedValue.COMPLEX_UNIT_DIP;
            return Math.round(TypedValue.applyDimension(u, v, getResources().getDisplayMetrics()));
        } catch (NumberFormatException ex) {
            return 0;
        }
    }

    private int colorAttr(TypedArray a, int[] ids, int attr, XmlResourceParser p, String name) {
        int i = Arrays.binarySearch(ids, attr);
        if (a.hasValue(i)) {
            return a.getColor(i, Color.TRANSPARENT);
        }
        int ref = p.getAttributeResourceValue(NS_ANDROID, name, 0);
        if (ref != 0) {
            return getResources().getColor(ref);
        }
        String s = p.getAttributeValue(NS_ANDROID, name);
        if (s == null || !s.trim().startsWith("#")) {
            return Color.TRANSPARENT; // no fill
        }
        String hex = s.trim().substring(1);
        if (hex.length() == 3 || hex.length() == 4) { // #RGB, #ARGB: each digit doubled
            StringBuilder b = new StringBuilder();
            for (char c : hex.toCharArray()) {
                b.append(c).append(c);
            }
            hex = b.toString();
        }
        long v = Long.parseLong(hex, 16);
        return hex.length() == 6 ? (int) (0xFF000000L | v) : (int) v;
    }

    private static int[] sorted(int... ids) {
        int[] copy = ids.clone();
        Arrays.sort(copy);
        return copy;
    }
}
