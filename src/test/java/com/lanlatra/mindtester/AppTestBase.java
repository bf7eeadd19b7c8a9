package com.lanlatra.mindtester;

import android.app.Activity;
import android.os.Looper;

import com.lanlatra.mindtester.common.MyUtils;
import com.lanlatra.mindtester.connection.ResponseHandler;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Paths;
import java.util.concurrent.Callable;

import backend.QuizMasterServer;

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

    protected static Activity next(Activity from) {
        return null;
    }
}
