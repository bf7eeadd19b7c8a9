// A small stand-in for the MDToast library (com.valdesekamdem.library.mdtoast), written for this
// app: only the members the app calls. It shows the text as a plain android.widget.Toast; the type
// (the library's info/success/warning/error styling) is not drawn.
package com.valdesekamdem.library.mdtoast;

import android.content.Context;
import android.widget.Toast;

public class MDToast {
    public static final int LENGTH_SHORT = Toast.LENGTH_SHORT;

    private final Toast toast;

    private MDToast(Toast toast) {
        this.toast = toast;
    }

    /** duration: LENGTH_SHORT (any other value shows the toast long); type: the style, unused. */
    public static MDToast makeText(Context context, String message, int duration, int type) {
        int length = duration == LENGTH_SHORT ? Toast.LENGTH_SHORT : Toast.LENGTH_LONG;
        return new MDToast(Toast.makeText(context, message, length));
    }

    public void show() {
        toast.show();
    }
}
