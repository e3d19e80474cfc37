/*
 * Drives the settings screen, the template list and editor, and the three push-template forms
 * inside Robolectric after signIn(). Each change is checked in up to three places: the views, the
 * preferences read through LoginUtil or SharedPrefrenceUtil, and the server's own answer fetched
 * with post(...). Templates are stored on the server with ${...} markers but shown on screen with
 * braced Chinese names, so several tests type in one form and read back the other. Lists fill
 * asynchronously, so row checks wait with waitFor(...) or waitForToast(...) instead of reading
 * right after a click. savedTemplateId() and newestTemplate() are the shared readers of the
 * locally chosen template and of the server's newest type-0 template.
 */
package com.valteria.courier;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.valteria.courier.activity.EditModelActivity;
import com.valteria.courier.activity.PushModelActivity;
import com.valteria.courier.activity.ScanActivity;
import com.valteria.courier.activity.SettingActivity;
import com.valteria.courier.activity.SettingActivity2;
import com.valteria.courier.model.PushModel2;
import com.valteria.courier.utils.LoginUtil;
import com.valteria.courier.utils.SharedPrefrenceUtil;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

public class SettingsTest extends AppTest {


    /**
     * Id of the template stored under MODEL_DATA, or null when nothing is stored; deleting the
     * checked template must bring this back to null.
     */
    private Long savedTemplateId() {
        PushModel2 saved = (PushModel2) LoginUtil.readData(app, "MODEL_DATA", PushModel2.class);
        return saved == null ? null : saved.getId();
    }

    /**
     * First entry of the server's type-0 template list; after each upload the tests treat it as
     * the one just added, matching row 0 of the on-screen list.
     */
    private JSONObject newestTemplate() {
        return post("/scan/pushmodel/v2/queryPushModel.shtml", "type", "0").getJSONArray("content").getJSONObject(0);
    }

    @Test
    public void settingsShowVersionKeepSendModeAndOpenTemplates() {
        signIn();
        SettingActivity setting = Robolectric.buildActivity(SettingActivity.class).setup().get();
        assertEquals("版本号:v1.0", text(setting, R.id.ver_txt));
        // Both settings screens must paint their title bar with the same home colour resource,
        // read back as a ColorDrawable.
        int titleColor = app.getResources().getColor(R.color.home_code_color);
        assertEquals(titleColor, ((ColorDrawable) setting.findViewById(R.id.title_layout).getBackground()).getColor());
        assertEquals(titleColor, ((ColorDrawable) Robolectric.buildActivity(SettingActivity2.class).setup().get()
                .findViewById(R.id.title_layout).getBackground()).getColor());
        // The send mode starts as one-by-one; one click switches it to ten-combined, updates the
        // label and stores SEND_TEN as the push type.
        assertEquals("逐条发送", text(setting, R.id.switch_txt));
        setting.findViewById(R.id.push_type_switch).performClick();
        assertEquals("10条组合发送", text(setting, R.id.switch_txt));
        assertEquals("SEND_TEN", SharedPrefrenceUtil.getPushType(app));
        // The numbers given with PushModelActivity match those passed to open(...) in
        // templateFormsSaveAndReloadTheirFields, where 1 gives the SMS form and 2 the
        // not-collected form.
        assertOpens(setting, R.id.push_model_layout, SettingActivity2.class, 1);
        assertOpens(setting, R.id.wechat_model_layout, PushModelActivity.class, 0);
        assertOpens(setting, R.id.message_model_layout, PushModelActivity.class, 1);
        assertOpens(setting, R.id.no_get_express_layout, PushModelActivity.class, 2);

        // A newly built SettingActivity reads the stored push type back, so the ten-combined label
        // survives reopening the screen.
        SettingActivity again = Robolectric.buildActivity(SettingActivity.class).setup().get();
        assertEquals("10条组合发送", text(again, R.id.switch_txt));
        // With station type 0, the scan screen's add button takes a phone number typed into a
        // dialog and shows it as one row.
        MainApplication.getInstance().setStationType("0");
        ScanActivity scan = Robolectric.buildActivity(ScanActivity.class).setup().get();
        scan.findViewById(R.id.add_img).performClick();
        typeInDialog("13900000002");
        assertEquals(1, count((RecyclerView) scan.findViewById(R.id.phone_rcv)));
    }

    @Test
    public void templateListEditsUploadsChecksAndDeletes() {
        signIn();
        // Seeds one template in server form; its ${express} marker must appear on screen as
        // {快递公司}.
        post("/scan/pushmodel/v2/uploadushModel.shtml", "type", "0", "content", "【示例驿站】您的${express}快递到了");
        long first = newestTemplate().getLongValue("id");
        SettingActivity2 templates;
        synchronized (server) { // the stand-in answers once the screen is up
            templates = Robolectric.buildActivity(SettingActivity2.class).setup().get();
        }
        RecyclerView list = (RecyclerView) templates.findViewById(R.id.model_rcv);
        holdMainLooper();
        assertEquals(0, count(list)); // rows change on the UI thread alone
        waitFor("templates", () -> count(list) == 1);
        assertEquals("【示例驿站】您的{快递公司}快递到了", cellText(list, 0, R.id.push_txt));
        // Loading the list also stores its only template as the chosen one, so MODEL_DATA holds
        // the id of first without any click.
        assertEquals(Long.valueOf(first), savedTemplateId());

        EditText model = (EditText) templates.findViewById(R.id.model_edit);
        // The counter reads 6/70 for the six-character title alone, but 14/70 after {序列号} although
        // the text is then 11 characters, so markers are not counted character by character.
        assertEquals("6/70", text(templates, R.id.count_txt));
        templates.findViewById(R.id.add_ser_layout).performClick();
        assertEquals("【示例驿站】{序列号}", model.getText().toString());
        assertEquals("14/70", text(templates, R.id.count_txt));
        // Cursor 9 falls inside {序列号} (title at 0-5, brace at 6, marker up to 10), and one delete
        // removes the whole marker; a second delete at the end of the title changes nothing, so
        // the title cannot be deleted by key.
        model.setSelection(9);
        model.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL));
        assertEquals("【示例驿站】", model.getText().toString());
        model.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL));
        assertEquals("【示例驿站】", model.getText().toString());
        model.append("请取件");
        // Cursor 6 sits just after the title, so the express marker is inserted before 请取件, not at
        // the end.
        model.setSelection(6);
        templates.findViewById(R.id.add_express_layout).performClick();
        assertEquals("【示例驿站】{快递公司}请取件", model.getText().toString());
        // Clear resets the text to the title alone; the next case shows that text already shorter
        // than the title is left untouched.
        templates.findViewById(R.id.add_clear_layout).performClick();
        assertEquals("【示例驿站】", model.getText().toString());
        model.setText("【示例"); // typed over, shorter than the title
        templates.findViewById(R.id.add_clear_layout).performClick();
        assertEquals("【示例", model.getText().toString());
        model.setText("【示例驿站】");
        model.setSelection(model.length());

        // Each pass uploads title + word + shelf marker, waits for the success toast and for the
        // list to grow to 2, then 3 rows, and clears for the next pass; size is a per-pass copy
        // because the lambda needs an effectively final value.
        String[] uploads = {"货架", "取件码"};
        for (int i = 0; i < uploads.length; i++) {
            int size = i + 2;
            model.append(uploads[i]);
            templates.findViewById(R.id.add_shelf_layout).performClick();
            templates.findViewById(R.id.upload_btn).performClick();
            waitForToast("申请成功!");
            waitFor("reloaded", () -> count(list) == size);
            templates.findViewById(R.id.add_clear_layout).performClick();
        }
        // The last upload comes back first from the server, with the shelf marker stored as
        // ${shelf}.
        JSONObject newest = newestTemplate();
        assertEquals("【示例驿站】取件码${shelf}", newest.getString("content"));
        // Checking row 0 stores that newest template under MODEL_DATA, and a newly opened list
        // marks the same row with the model_checked background.
        cell(list, 0, R.id.check_txt).performClick();
        assertEquals(Long.valueOf(newest.getLongValue("id")), savedTemplateId());
        RecyclerView reopened = (RecyclerView) Robolectric.buildActivity(SettingActivity2.class).setup().get()
                .findViewById(R.id.model_rcv);
        waitFor("reopened", () -> count(reopened) == 3);
        assertEquals(R.drawable.model_checked,
                shadowOf(cell(reopened, 0, R.id.check_txt).getBackground()).getCreatedFromResId());

        // Deleting the checked row asks for confirmation first, then clears the stored template
        // and drops the list to two rows.
        cell(list, 0, R.id.model_delete_img).performClick();
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("确定要删除该模板吗？", shadowOf(ask).getMessage().toString());
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitForToast("删除成功!");
        assertNull(savedTemplateId());
        waitFor("deleted", () -> count(list) == 2);
    }

    @Test
    public void editedTemplateIsSavedInServerForm() {
        signIn();
        // The seeded template uses ${code}, which the editor must show as {序列号}.
        post("/scan/pushmodel/v2/uploadushModel.shtml", "type", "0", "content", "【十万伙集】取件码${code}");
        SettingActivity2 templates = Robolectric.buildActivity(SettingActivity2.class).setup().get();
        RecyclerView list = (RecyclerView) templates.findViewById(R.id.model_rcv);
        waitFor("templates", () -> count(list) == 1);
        cell(list, 0, R.id.model_edit_img).performClick();
        // Robolectric records started activities without launching them, so the edit screen is
        // built by hand from the recorded intent.
        Intent intent = shadowOf(templates).getNextStartedActivity();
        EditModelActivity edit = Robolectric.buildActivity(EditModelActivity.class, intent).setup().get();
        EditText model = (EditText) edit.findViewById(R.id.model_edit);
        assertEquals("【十万伙集】取件码{序列号}", model.getText().toString());
        // As on the list screen, clear leaves text shorter than the title 【十万伙集】 untouched.
        model.setText("【十万伙集");
        edit.findViewById(R.id.add_clear_layout).performClick();
        assertEquals("【十万伙集", model.getText().toString());
        model.setText("【十万伙集】取件码{序列号}");
        model.setSelection(model.length());
        // Appending the express marker at the end and saving must store {序列号} back as ${code} and
        // the new marker as ${express}.
        edit.findViewById(R.id.add_express_layout).performClick();
        edit.findViewById(R.id.upload_btn).performClick();
        waitForToast("修改成功!");
        assertEquals("【十万伙集】取件码${code}${express}", newestTemplate().getString("content"));
        // A warehouse entry with code 12 and expressId 2 then yields a push record whose message
        // fills ${code} with 12 and ${express} with the name of express company 2.
        post("/scan/wareHouse/v2/wareHouse.shtml", "json", "[{\"mobile\":\"13900000002\",\"code\":\"12\"}]",
                "isLost", "false", "expressId", "2");
        assertEquals("【十万伙集】取件码12圆通速递", post("/scan/messageorder/queryPushRD.shtml", "pageNumber", "1",
                "pageSize", "10", "type", "1").getJSONArray("content").getJSONObject(0).getString("pushMessage"));
    }

    /**
     * The change confirmation is a support-library AlertDialog, which does not extend
     * android.app.AlertDialog, so it is fetched through ShadowDialog and its message read from
     * android.R.id.message instead of through ShadowAlertDialog.
     */
    private static void confirmChange(PushModelActivity form) {
        form.findViewById(R.id.charge_btn).performClick();
        android.support.v7.app.AlertDialog ask = (android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("确定要修改模板吗?", ((TextView) ask.findViewById(android.R.id.message)).getText().toString());
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    @Test
    public void templateFormsSaveAndReloadTheirFields() {
        signIn();
        // Type 1 is the SMS form; four fields are filled and confirmed and must reappear in a
        // newly opened form.
        PushModelActivity form = open(PushModelActivity.class, 1);
        assertEquals("短信模版", text(form, R.id.title_txt));
        int[] fields = {R.id.express_des_edit, R.id.time_edit, R.id.express_get_edit, R.id.mobile_edit};
        String[] values = {"请带好证件", "20:00", "东门驿站", "0571-88888888"};
        for (int i = 0; i < fields.length; i++) {
            ((EditText) form.findViewById(fields[i])).setText(values[i]);
        }
        confirmChange(form);
        waitForToast("操作成功");

        PushModelActivity reopened = open(PushModelActivity.class, 1);
        // The reopened form fills its fields only after the server replies, so the test waits for
        // one field before checking all four.
        waitFor("saved values", () -> values[2].equals(text(reopened, R.id.express_get_edit)));
        for (int i = 0; i < fields.length; i++) {
            assertEquals(values[i], text(reopened, fields[i]));
        }

        // Type 2 shows the extra not-collected block; with only the end time filled, saving is
        // refused with a tip to complete the input, and the server still holds no type-2 content.
        PushModelActivity lost = open(PushModelActivity.class, 2);
        assertEquals("未取件模版", text(lost, R.id.title_txt));
        assertEquals(View.VISIBLE, lost.findViewById(R.id.no_get_express_layout_parent).getVisibility());
        ((EditText) lost.findViewById(R.id.lost_end_time_edit)).setText("18:00");
        confirmChange(lost);
        waitForToast("请把信息输入完整");
        holdMainLooper();
        assertNull(post("/scan/pushmodel/queryPushModel.shtml", "type", "2").get("content"));

        // Once expireLogin() has run, opening the type-0 form must end in the sign-in tip.
        expireLogin();
        open(PushModelActivity.class, 0);
        waitForToast("请先登录"); // the server's refusal, shown on the UI thread
    }
}
