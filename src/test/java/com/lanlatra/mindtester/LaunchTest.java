package com.lanlatra.mindtester;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.lanlatra.mindtester.activity.ChangeLaguageActivity;
import com.lanlatra.mindtester.activity.SplashActivity;
import com.lanlatra.mindtester.activity.WelcomeActivity;
import com.lanlatra.mindtester.common.PrefManager;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;

public class LaunchTest extends AppTestBase {

    /** Job 1: splash, the server's languages listed, a tap stores the choice, the button goes on to the welcome screen. */
    @Test
    public void splashListsServerLanguagesAndStoresTheTappedOne() throws Exception {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        ShadowLooper.idleMainLooper(1500, TimeUnit.MILLISECONDS);
        Intent next = nextStarted(splash);
        assertEquals(ChangeLaguageActivity.class.getName(), next.getComponent().getClassName());

        ChangeLaguageActivity lang = Robolectric.buildActivity(ChangeLaguageActivity.class, next).setup().get();
        final RecyclerView list = lang.findViewById(R.id.rv_ChangeLanguage);
        waitFor(() -> list.getAdapter().getItemCount() == 3 && list.getChildCount() == 3);
        TextView hindi = list.getChildAt(1).findViewById(R.id.txt_userLaguage);
        assertEquals("Hindi", hindi.getText().toString());

        hindi.performClick();
        assertEquals("Hindi", new PrefManager(RuntimeEnvironment.getApplication()).getUserLaguage());

        lang.findViewById(R.id.btn_ChangeLanguage).performClick();
        assertEquals(WelcomeActivity.class.getName(), nextStarted(lang).getComponent().getClassName());
    }
}
