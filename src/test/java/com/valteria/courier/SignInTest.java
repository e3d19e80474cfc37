/*
 * Covers signing in, staying signed in and signing out. LoginActivity is filled and clicked as a
 * user would, and the outcome is read from the next started activity, from toasts and from the
 * Admin record stored under LOGIN_DATA_USER. The last test calls the server directly through
 * post(...) to check token refusal and paging without any screen.
 */
package com.valteria.courier;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.EditText;

import com.alibaba.fastjson.JSONObject;
import com.valteria.courier.activity.HomeActivity;
import com.valteria.courier.activity.LoginActivity;
import com.valteria.courier.activity.PushRecordActivity;
import com.valteria.courier.activity.SettingActivity;
import com.valteria.courier.model.Admin;
import com.valteria.courier.utils.LoginUtil;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

public class SignInTest extends AppTest {

    /**
     * Always signs in as station; only the password varies, with 123456 accepted and 654321
     * refused in the tests below.
     */
    private LoginActivity signInWith(String password) {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.username)).setText("station");
        ((EditText) login.findViewById(R.id.password)).setText(password);
        login.findViewById(R.id.login_btn).performClick();
        return login;
    }

    @Test
    public void goodPasswordOpensHomeAndKeepsToken() {
        LoginActivity login = signInWith("123456");
        // Login finishes itself and starts HomeActivity only after the server answers, so the test
        // waits on isFinishing.
        waitFor("home", () -> login.isFinishing());
        assertEquals(HomeActivity.class.getName(), next(login));
        Admin admin = (Admin) LoginUtil.readData(app, "LOGIN_DATA_USER", Admin.class);
        assertEquals("station", admin.getUsername());
        assertNotNull(admin.getToken());
    }

    @Test
    public void wrongPasswordShowsServerMessage() {
        LoginActivity login = signInWith("654321");
        // The toast text comes from the server's error reply; the screen stays open and no login
        // is stored.
        waitForToast("用户名或密码错误");
        assertFalse(login.isFinishing());
        assertFalse(LoginUtil.isLogin(app));
    }

    @Test
    public void signedInUserGoesStraightHome() {
        signIn();
        // With a stored login, setup alone finishes LoginActivity and forwards to HomeActivity,
        // without any click.
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        assertTrue(login.isFinishing());
        assertEquals(HomeActivity.class.getName(), next(login));
    }

    @Test
    public void signOutClearsLoginAndShowsSignIn() {
        signIn();
        SettingActivity setting = Robolectric.buildActivity(SettingActivity.class).setup().get();
        // Sign-out goes through a confirm dialog; only after its positive button is the login
        // cleared, the settings screen finished and LoginActivity started.
        setting.findViewById(R.id.loginout_btn).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("确定要注销吗？", shadowOf(dialog).getMessage());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertFalse(LoginUtil.isLogin(app));
        assertTrue(setting.isFinishing());
        assertEquals(LoginActivity.class.getName(), next(setting));

        // Once signed out, PushRecordActivity also sends the user on to LoginActivity.
        PushRecordActivity records = Robolectric.buildActivity(PushRecordActivity.class).setup().get();
        assertEquals(LoginActivity.class.getName(), next(records));
    }

    @Test
    public void serverRefusesUnknownTokenAndPagesLists() {
        // Without signIn() there is no token, and the server answers with code error.
        JSONObject refused = post("/scan/bank/queryMyInfo.shtml");
        assertEquals("error", refused.getString("code"));
        signIn();
        // Page 2 at 10 per page holds 2 orders and totalPages is 2, so there are 12 charge orders
        // if page 1 is full.
        JSONObject page2 = post("/scan/messageorder/queryChargeOrder.shtml", "pageNumber", "2", "pageSize", "10");
        assertEquals(2, page2.getIntValue("totalPages"));
        assertEquals(2, page2.getJSONArray("content").size());
        // A freshly signed-in account has no saved type-0 form, so content is absent.
        assertNull(post("/scan/pushmodel/queryPushModel.shtml", "type", "0").get("content"));
    }
}
