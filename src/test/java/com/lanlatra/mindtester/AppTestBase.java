package com.lanlatra.mindtester;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.TextView;

import android.os.Looper;
import com.android.volley.RequestQueue;
import com.lanlatra.mindtester.activity.MainActivity;
import com.lanlatra.mindtester.common.MindtesterApplication;
import com.lanlatra.mindtester.connection.ApiUrl;
import com.lanlatra.mindtester.connection.StoreUserData;
import com.lanlatra.mindtester.fragment.ScoreCardFragment;
import com.lanlatra.mindtester.object.ProfileObject;
import com.squareup.picasso.PicassoProvider;

import com.lanlatra.mindtester.common.MyUtils;
import com.lanlatra.mindtester.connection.ResponseHandler;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.Callable;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import backend.QuizMasterServer;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

/**
 * Starts the backend replacement once on loopback and points the app at it; resets the app's
 * static state between tests, since each test gets a new application and data folder.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    protected static final QuizMasterServer BACKEND;

    static {
        BACKEND = new QuizMasterServer(Paths.get(System.getProperty("backend.data", "stubs/backend/data")));
        try {
            BACKEND.start("127.0.0.1", 0);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        System.setProperty("mindtester.api", BACKEND.baseUrl());
    }

    @Before
    public void resetStatics() throws Exception {
        setStatic(ResponseHandler.class, "myDb", null);
        setStatic(MyUtils.class, "progressDialog", null);
        setStatic(MyUtils.class, "alertDialog", null);
        // The device creates the manifest's content providers; Robolectric leaves that to the host.
        Robolectric.setupContentProvider(PicassoProvider.class, "com.lanlatra.mindtester.com.squareup.picasso");
    }

    protected static void setStatic(Class<?> type, String name, Object value) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }

    /** Runs the main looper, as a device would, until the condition holds (Volley answers there). */
    protected static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 15000;
        while (System.currentTimeMillis() < end) {
            Shadows.shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            Thread.sleep(20);
        }
        fail("condition not reached in time");
    }

    /** Sends one action to the backend replacement, as the app does. */
    protected static JSONObject post(String json) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(BACKEND.baseUrl() + "QuizMaster.php").openConnection();
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/json; charset=utf-8");
        try (OutputStream out = c.getOutputStream()) {
            out.write(json.getBytes(StandardCharsets.UTF_8));
        }
        try (InputStream in = c.getInputStream()) {
            return new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
        }
    }

    /** Signs a new user up with the backend replacement and returns their profile from a login. */
    protected static JSONObject newUser(String name) throws Exception {
        String email = name + "." + UUID.randomUUID().toString().substring(0, 8) + "@example.com";
        String phone = String.valueOf(7000000000L + (long) (Math.random() * 999999999L));
        JSONObject signUp = post(new JSONObject().put("action", "getUserSignUp").put("first_name", name)
                .put("last_name", "Tester").put("username", name + phone.substring(6)).put("email", email)
                .put("phone", phone).put("password", "secret1").put("language", "English").toString());
        if (!signUp.getBoolean("result")) {
            throw new IllegalStateException(signUp.toString());
        }
        return post(new JSONObject().put("action", "getUserLogin").put("email", email).put("password", "secret1")
                .put("language", "English").toString()).getJSONArray("data").getJSONObject(0);
    }

    /** A new user whose profile is complete (gender, birth date, language, address), as stored after a login. */
    protected static JSONObject loggedInUser(String name) throws Exception {
        JSONObject user = newUser(name);
        post(new JSONObject().put("action", "updateUserData").put("gender", "Female").put("date_of_birth", "01-02-1990")
                .put("language", "English").put("address", "1 Main Road").put("UniqueToken", user.getString("UniqueToken")).toString());
        user = refresh(user.getString("UniqueToken"));
        ProfileObject profile = ResponseHandler.setProfile(user);
        new StoreUserData().saveUser(RuntimeEnvironment.getApplication(), profile);
        return user;
    }

    protected static JSONObject refresh(String token) throws Exception {
        return post(new JSONObject().put("action", "getUserRefresh").put("UniqueToken", token).toString())
                .getJSONArray("data").getJSONObject(0);
    }

    /**
     * Opens the main screen for the stored user and waits for its start-up chain: the day's reward
     * shows and the drawer header holds the server's points.
     */
    protected static MainActivity startMain(JSONObject user) throws Exception {
        final MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        final TextView points = main.findViewById(R.id.profile_points);
        final View reward = main.findViewById(R.id.reward_layout);
        final String token = user.getString("UniqueToken");
        waitFor(() -> reward.getVisibility() == View.VISIBLE
                && points.getText().toString().equals(refresh(token).getString("points")));
        return main;
    }

    protected static Fragment shownFragment(MainActivity main) {
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        return main.getSupportFragmentManager().findFragmentById(R.id.frameContainer);
    }

    /** The message of the newest framework alert dialog, or null when none shows. */
    protected static String alertMessage() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        return dialog != null && dialog.isShowing() ? Shadows.shadowOf(dialog).getMessage().toString() : null;
    }

    protected static Intent nextStarted(Activity activity) {
        return Shadows.shadowOf(activity).getNextStartedActivity();
    }

    /**
     * Starts a screen's request while the server holds it, goes back from the screen by the back
     * stack, and only then has the server fail the request; returns once the failure has come in.
     * No alert of the left screen shows.
     */
    protected static void leaveBeforeFailure(MainActivity main, Runnable start) throws Exception {
        List<String> finished = new ArrayList<>();
        RequestQueue.RequestFinishedListener<Object> listener = request -> {
            if (!request.isCanceled()) {
                finished.add(request.getUrl());
            }
        };
        MindtesterApplication.getInstance().getRequestQueue().addRequestFinishedListener(listener);
        String usual = ApiUrl.strHostName;
        HeldServer held = new HeldServer();
        String heldHost = held.url + "api/QuizMaster.php";
        ApiUrl.strHostName = heldHost;
        try {
            start.run();
        } finally {
            ApiUrl.strHostName = usual;
        }
        leaveWhileHeld(main, held);
        waitFor(() -> finished.contains(heldHost));
        MindtesterApplication.getInstance().getRequestQueue().removeRequestFinishedListener(listener);
        assertNull(alertMessage());
    }

    /** The same for a screen whose request starts when it opens, opened from the score card, which sends none. */
    protected static void leaveBeforeFailure(MainActivity main, Fragment screen) throws Exception {
        MainActivity.fragmentJump(new ScoreCardFragment());
        leaveBeforeFailure(main, () -> {
            MainActivity.fragmentJump(screen);
            main.getSupportFragmentManager().executePendingTransactions();
        });
        assertFalse(screen.isAdded());
    }

    /** Once the request is at the held server, goes back by the back stack, lets the exit end, then closes the server. */
    protected static void leaveWhileHeld(MainActivity main, HeldServer held) throws Exception {
        waitFor(held.first::isDone);
        main.getSupportFragmentManager().popBackStackImmediate();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        held.close();
    }

    /** A loopback port that takes a connection and answers nothing: what is sent there fails when it closes. */
    protected static final class HeldServer {
        private final ServerSocket socket = new ServerSocket(0, 10, InetAddress.getLoopbackAddress());
        final String url = "http://127.0.0.1:" + socket.getLocalPort() + "/";
        final CompletableFuture<Socket> first = CompletableFuture.supplyAsync(() -> {
            try {
                return socket.accept();
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        });

        HeldServer() throws IOException {
        }

        void close() throws IOException {
            socket.close();
            if (first.isDone() && !first.isCompletedExceptionally()) {
                first.join().close();
            }
        }
    }
}
