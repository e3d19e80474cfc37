/*
 * Checks the app's entry points: the launcher intent must lead to LoginActivity, which tips empty
 * fields before signing in, and every activity in the manifest must build and show a window once
 * signed in.
 */
package com.valteria.courier;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.widget.EditText;

import com.valteria.courier.activity.LoginActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class StartTest extends AppTest {

    @Test
    public void launcherOpensSignInAndTipsEmptyFields() {
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertEquals(LoginActivity.class.getName(), launch.getComponent().getClassName());
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, launch).setup().get();

        // The username is checked before the password: an empty form tips the username, and only
        // with a username set does the password tip appear.
        login.findViewById(R.id.login_btn).performClick();
        assertEquals("用户名不能为空!", ShadowToast.getTextOfLatestToast());

        ((EditText) login.findViewById(R.id.username)).setText("station");
        login.findViewById(R.id.login_btn).performClick();
        assertEquals("密码不能为空!", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void everyDeclaredActivityOpens() throws Exception {
        signIn();
        ActivityInfo[] activities = app.getPackageManager()
                .getPackageInfo(app.getPackageName(), PackageManager.GET_ACTIVITIES).activities;
        // Each activity declared in the manifest is built from its class name after signIn(); a
        // failure names the activity in the assertion message.
        for (ActivityInfo info : activities) {
            @SuppressWarnings("unchecked")
            Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(info.name);
            assertNotNull(info.name, Robolectric.buildActivity(cls).setup().get().getWindow().getDecorView());
        }
    }
}
