package cn.t006.railwaycloud;

import static cn.t006.railwaycloud.Harness.deliverResult;
import static cn.t006.railwaycloud.Harness.login;
import static cn.t006.railwaycloud.Harness.next;
import static cn.t006.railwaycloud.Harness.rows;
import static cn.t006.railwaycloud.Harness.text;
import static cn.t006.railwaycloud.Harness.waitFor;
import static cn.t006.railwaycloud.Harness.waitForToast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;

import com.alibaba.fastjson.JSON;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import cn.t006.railwaycloud.manage.AddManageActivity;
import cn.t006.railwaycloud.manage.AddManageAreaActivity;
import cn.t006.railwaycloud.manage.ManageAreaListActivity;
import cn.t006.railwaycloud.manage.ManageConfigActivity;
import cn.t006.railwaycloud.manage.ManageListActivity;
import cn.t006.railwaycloud.manage.ManageRePwdActivity;
import cn.t006.railwaycloud.manage.ManageSelfRePwdActivity;
import cn.t006.railwaycloud.tools.OperConfig;
import cn.t006.railwaycloud.tools.WebInteractive;
import standin.StandInServer;

/** Management, the manager list, a manager's areas and password. */
@RunWith(RobolectricTestRunner.class)
public class ManagementTest {
    /**
     * Assigned at the start of each test, so the teardown stops whichever server that test
     * started.
     */
    private StandInServer server;

    @After
    public void stopServer() throws IOException {
        server.stop();
    }

    private static ManagementActivity openManagement(MainActivity main) {
        // Clicks through the shadow without building the menu, so unlike Harness.clickMenuItem
        // this does not check the item's title.
        shadowOf(main).clickMenuItem(R.id.management);
        return next(main, ManagementActivity.class);
    }

    /**
     * Collects the title text of every row the adapter builds, in adapter order; a list with no
     * adapter yet gives an empty list, since rows() checks for null.
     */
    private static List<String> titles(ListView list) {
        List<String> names = new ArrayList<>();
        for (View row : rows(list)) {
            names.add(text(row, R.id.textView_title));
        }
        return names;
    }

    /** Runs what makes the list reload, then waits for the new list. */
    private static List<String> reloaded(ListView list, Runnable action) {
        // Harness.reload compares adapter identity, so the action must make the screen set a new
        // adapter, not refresh the old one, or the wait times out.
        Harness.reload(list, action);
        return titles(list);
    }

    /** Types the passwords and taps OK, as on both password screens; the old one only where it has a field. */
    private static void typePasswords(Activity screen, String old, String first, String second) {
        // Null skips the old-password field, for the screen that resets another user's password
        // and has no such field.
        if (old != null) {
            ((EditText) screen.findViewById(R.id.old_pwd)).setText(old);
        }
        ((EditText) screen.findViewById(R.id.new_pwd)).setText(first);
        ((EditText) screen.findViewById(R.id.new_pwd2)).setText(second);
        screen.findViewById(R.id.button_ok).performClick();
    }

    /**
     * Same taps as Harness.login, but it waits for the failure toast instead of a next screen, so
     * a login that succeeds makes it time out.
     */
    private static void loginFails(String user, String pwd) {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.username)).setText(user);
        ((EditText) login.findViewById(R.id.password)).setText(pwd);
        login.findViewById(R.id.login).performClick();
        waitForToast("登陆失败");
    }

    @Test
    public void changeOwnPasswordAboutClearAndBack() throws IOException {
        server = Harness.startServer();
        // Turned on before logging in so that the exit step later has a set value to reset to "0".
        new OperConfig().setConfig(RuntimeEnvironment.getApplication(), "auto_login", "1");
        MainActivity main = login("manager", "manager123");
        ManagementActivity management = openManagement(main);

        management.findViewById(R.id.tablerow_repwd).performClick();
        ManageSelfRePwdActivity self = next(management, ManageSelfRePwdActivity.class);
        // The five-character password and the mismatch below are rejected with toasts read at
        // once, without waiting, so these checks happen on the device before any reply.
        typePasswords(self, "manager123", "abc12", "abc12");
        assertEquals("密码长度小于6位，请重新输入。", ShadowToast.getTextOfLatestToast());
        typePasswords(self, "manager123", "abc123", "abc124");
        assertEquals("两次密码不一致，请重新输入。", ShadowToast.getTextOfLatestToast());
        typePasswords(self, "wrong1", "abc123", "abc123");
        // Only the server can tell the old password is wrong, so this toast has to be waited for.
        waitForToast("原密码错误");
        typePasswords(self, "manager123", "abc123", "abc123");
        waitFor(self::isFinishing);
        assertEquals("修改成功...", ShadowToast.getTextOfLatestToast());

        management.findViewById(R.id.tablerow_about).performClick();
        AgreementActivity about = next(management, AgreementActivity.class);
        // The about screen loads HTML through loadDataWithBaseURL, and the check looks for its
        // heading in the last data given to the WebView.
        assertTrue(shadowOf((WebView) about.findViewById(R.id.webview)).getLastLoadDataWithBaseURL().data.contains("<h2>关于</h2>"));

        management.findViewById(R.id.tablerow_exit).performClick();
        // Confirming the exit dialog writes "0" to auto_login in the app's config, which is read
        // back below.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> true);
        assertEquals("0", new OperConfig().getValue(RuntimeEnvironment.getApplication(), "auto_login"));

        // Back on the management screen sets result code 998; handing that result to the main
        // screen makes it build a new area list.
        management.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals(998, shadowOf(management).getResultCode());
        assertEquals(Arrays.asList("东站", "西站", "南站"),
                reloaded(main.findViewById(R.id.ListView_main_title), () -> deliverResult(main, management)));

        // The old password now fails and the new one logs in, which shows the server kept the
        // change.
        loginFails("manager", "manager123");
        login("manager", "abc123");
    }

    private static ManageListActivity openManagers(MainActivity main) {
        ManagementActivity management = openManagement(main);
        management.findViewById(R.id.tablerow_managelist).performClick();
        ManageListActivity managers = next(management, ManageListActivity.class);
        // The manager list is filled from a server reply, so the caller gets the screen only once
        // its adapter exists.
        waitFor(() -> ((ListView) managers.findViewById(R.id.ListView_main_title)).getAdapter() != null);
        return managers;
    }

    @Test
    public void managerListShowsThoseBelowAndAddsOne() throws IOException {
        server = Harness.startServer();
        ManageListActivity managers = openManagers(login("admin", "admin123"));
        ListView list = managers.findViewById(R.id.ListView_main_title);
        // Logged in as admin, the list holds these two managers.
        assertEquals(Arrays.asList("管理员甲", "用户乙"), titles(list));

        shadowOf(managers).clickMenuItem(Menu.FIRST);
        AddManageActivity add = next(managers, AddManageActivity.class);
        ((EditText) add.findViewById(R.id.loginid)).setText("user");
        ((EditText) add.findViewById(R.id.managename)).setText("王工");
        ((EditText) add.findViewById(R.id.managepwd)).setText("wang123");
        add.findViewById(R.id.button_ok).performClick();
        // With no phone number typed, this toast appears at once and the add screen stays open.
        assertEquals("请稍后...", ShadowToast.getTextOfLatestToast());
        assertFalse(add.isFinishing());

        ((EditText) add.findViewById(R.id.managetel)).setText("13700000000");
        add.findViewById(R.id.button_ok).performClick();
        // The login id "user" already exists in the server data, so the server's reply rejects it.
        waitForToast("登录名已存在");

        ((EditText) add.findViewById(R.id.loginid)).setText("wang");
        add.findViewById(R.id.button_ok).performClick();
        waitFor(add::isFinishing);
        assertEquals(Arrays.asList("管理员甲", "用户乙", "王工"), reloaded(list, () -> deliverResult(managers, add)));
        // The request reuses the app's session from the admin login; the new third entry has
        // attribute 2 because the manage check box was left unchecked.
        String reply = WebInteractive.getUrlHtml("http://127.0.0.1:8080/manage/allbyloginid?");
        assertEquals(2, JSON.parseObject(reply).getJSONArray("content").getJSONObject(2).getIntValue("attribute"));

        shadowOf(managers).clickMenuItem(Menu.FIRST);
        AddManageActivity admin = next(managers, AddManageActivity.class);
        for (int field : new int[] {R.id.loginid, R.id.managename, R.id.managepwd, R.id.managetel}) {
            ((EditText) admin.findViewById(field)).setText("zhao123");
        }
        // Ticking the check box instead gives the fourth entry attribute 1.
        admin.findViewById(R.id.checkBox_manage).performClick();
        admin.findViewById(R.id.button_ok).performClick();
        waitFor(admin::isFinishing);
        reply = WebInteractive.getUrlHtml("http://127.0.0.1:8080/manage/allbyloginid?");
        assertEquals(1, JSON.parseObject(reply).getJSONArray("content").getJSONObject(3).getIntValue("attribute"));

        // The new account logs in with the password typed on the add screen.
        login("wang", "wang123");
        // Logged in as manager, the list holds only these two; 管理员甲 and the account added with the
        // box ticked are left out.
        ManageListActivity seenByAdmin = openManagers(login("manager", "manager123"));
        assertEquals(Arrays.asList("用户乙", "王工"), titles(seenByAdmin.findViewById(R.id.ListView_main_title)));
    }

    @Test
    public void aUsersAreasListDeleteAssignAndResetPassword() throws IOException {
        server = Harness.startServer();
        ManageListActivity managers = openManagers(login("admin", "admin123"));
        // Row 1 is 用户乙, and its config button opens that user's settings.
        rows(managers.findViewById(R.id.ListView_main_title)).get(1).findViewById(R.id.button_config).performClick();
        ManageConfigActivity config = next(managers, ManageConfigActivity.class);

        config.findViewById(R.id.tablerow_addareamanage).performClick();
        ManageAreaListActivity areas = next(config, ManageAreaListActivity.class);
        ListView list = areas.findViewById(R.id.ListView_main_title);
        waitFor(() -> list.getAdapter() != null);
        // The user starts with one area; deleting it and confirming the dialog reloads the list
        // empty.
        assertEquals(Arrays.asList("东站"), titles(list));
        assertEquals(Arrays.asList(), reloaded(list, () -> {
            rows(list).get(0).findViewById(R.id.button_del).performClick();
            ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        }));

        // Menu item 1 opens adding an area; its spinner offers all three areas, and position 1
        // turns out to be 西站 in the reloaded list.
        shadowOf(areas).clickMenuItem(1);
        AddManageAreaActivity add = next(areas, AddManageAreaActivity.class);
        Spinner choices = add.findViewById(R.id.spinner_area);
        waitFor(() -> choices.getAdapter() != null);
        assertEquals(3, choices.getAdapter().getCount());
        choices.setSelection(1);
        add.findViewById(R.id.button_ok).performClick();
        waitFor(add::isFinishing);
        assertEquals(Arrays.asList("西站"), reloaded(list, () -> deliverResult(areas, add)));

        config.findViewById(R.id.tablerow_repwd).performClick();
        ManageRePwdActivity reset = next(config, ManageRePwdActivity.class);
        // The reset screen applies the same length and match rules as the own-password screen,
        // without an old password.
        typePasswords(reset, null, "new12", "new12");
        assertEquals("密码长度小于6位，请重新输入。", ShadowToast.getTextOfLatestToast());
        typePasswords(reset, null, "new123", "new124");
        assertEquals("两次密码不一致，请重新输入。", ShadowToast.getTextOfLatestToast());
        typePasswords(reset, null, "new123", "new123");
        waitFor(reset::isFinishing);

        // Logging in as that user with the reset password shows only the area assigned above, so
        // both the assignment and the reset reached the server.
        MainActivity user = login("user", "new123");
        assertEquals(Arrays.asList("西站"), titles(user.findViewById(R.id.ListView_main_title)));
    }

}
