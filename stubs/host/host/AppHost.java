// The app's host for a local run: a stand-in for the Android device, played by Robolectric. It
// starts the backend replacement on loopback, points the app at it, starts the manifest's launcher
// activity, runs the main looper as a device would, follows each activity the app starts and prints
// each screen it reaches. Not a test: run it with the README's start command.
package host;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.lanlatra.mindtester.activity.SplashActivity;
import com.squareup.picasso.PicassoProvider;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLooper;

import java.nio.file.Paths;
import java.util.concurrent.TimeUnit;

import backend.QuizMasterServer;

@RunWith(RobolectricTestRunner.class)
public class AppHost {
    private static final int MAX_SCREENS = 10;

    public static void main(String[] args) throws Exception {
        QuizMasterServer server = new QuizMasterServer(Paths.get(System.getProperty("backend.data", "stubs/backend/data")));
        server.start("127.0.0.1", Integer.getInteger("backend.port", 0));
        System.setProperty("mindtester.api", server.baseUrl());
        System.out.println("Backend replacement at " + server.baseUrl());
        Result result = JUnitCore.runClasses(AppHost.class);
        result.getFailures().forEach(f -> System.out.println(f.getTrace()));
        server.stop();
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void run() throws Exception {
        // The device creates the manifest's content providers; Robolectric leaves that to the host.
        Robolectric.setupContentProvider(PicassoProvider.class, "com.lanlatra.mindtester.com.squareup.picasso");
        Activity activity = Robolectric.buildActivity(SplashActivity.class).setup().get();
        for (int screen = 0; screen < MAX_SCREENS; screen++) {
            Intent next = null;
            // Up to 5 s of device time and real time for the server's answers.
            for (int i = 0; i < 50 && next == null; i++) {
                ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
                Thread.sleep(50);
                next = Shadows.shadowOf(activity).getNextStartedActivity();
            }
            print(activity);
            if (next == null || next.getComponent() == null) {
                return;
            }
            activity = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
        }
    }

    private static void print(Activity activity) {
        System.out.println("== Screen: " + activity.getClass().getSimpleName() + (activity.isFinishing() ? " (finished)" : ""));
        print(activity.getWindow().getDecorView(), "   ");
    }

    private static void print(View view, String indent) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            TextView text = (TextView) view;
            String shown = text.getText().length() > 0 || !(view instanceof EditText) ? text.getText().toString() : "[" + text.getHint() + "]";
            if (!shown.isEmpty()) {
                System.out.println(indent + view.getClass().getSimpleName() + ": " + shown);
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                print(group.getChildAt(i), indent);
            }
        }
    }
}
