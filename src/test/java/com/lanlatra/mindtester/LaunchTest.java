package com.lanlatra.mindtester;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.lanlatra.mindtester.activity.ChangeLaguageActivity;
import com.lanlatra.mindtester.activity.SplashActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLooper;

import java.time.Duration;

import static org.junit.Assert.assertEquals;

public class LaunchTest extends AppTestBase {

    @Test
    public void splashOpensLanguageListFromServer() throws Exception {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        ShadowLooper.idleMainLooper(1500, java.util.concurrent.TimeUnit.MILLISECONDS);
        Intent next = Shadows.shadowOf(splash).getNextStartedActivity();
        assertEquals(ChangeLaguageActivity.class.getName(), next.getComponent().getClassName());
        ChangeLaguageActivity lang = Robolectric.buildActivity(ChangeLaguageActivity.class, next).setup().get();
        final RecyclerView list = lang.findViewById(R.id.rv_ChangeLanguage);
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 3);
    }
}
