/*
 * Exercises login, the area list and the per-area settings against a local server from Harness, a
 * new one for each test, stopped after it. A test logs in, reads rows from the area list and
 * drives a settings or edit screen. It then hands that screen's result back to MainActivity and
 * waits for the list to reload before checking the new order or names. Pinning is checked two
 * ways: through the area_topping value that OperConfig reads back, and through row order.
 */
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
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import cn.t006.railwaycloud.tools.OperConfig;
import standin.StandInServer;

/** Login, the area list, the update check, area settings, rename, add. */
@RunWith(RobolectricTestRunner.class)
public class AreasTest {
    /**
     * Each test assigns this, since some tests change the server data before it starts; stopServer
     * needs it set.
     */
    private StandInServer server;

    @After
    public void stopServer() throws IOException {
        server.stop();
    }

    /**
     * Collects the title of each area row, in list order.
     */
    private static List<String> areaNames(MainActivity main) {
        List<String> names = new ArrayList<>();
        for (View row : rows(main.findViewById(R.id.ListView_main_title))) {
            names.add(text(row, R.id.textView_title));
        }
        return names;
    }

    /** Runs what makes the list reload, then waits for the new list. */
    private static List<String> reloaded(MainActivity main, Runnable action) {
        Harness.reload(main.findViewById(R.id.ListView_main_title), action);
        return areaNames(main);
    }

    /**
     * Reads a stored setting straight from OperConfig on the test application, without going
     * through any screen.
     */
    private static String setting(String key) {
        return new OperConfig().getValue(org.robolectric.RuntimeEnvironment.getApplication(), key);
    }

    @Test
    public void loginOpensTheAreaListAndRemembersTheForm() throws IOException {
        server = Harness.startServer();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        assertEquals("1.0.0", login.getVersionName());
        ((EditText) login.findViewById(R.id.username)).setText("admin");
        ((EditText) login.findViewById(R.id.password)).setText("admin123");
        // Ticking auto-login is what makes the second LoginActivity below finish by itself with
        // the saved name and password.
        login.findViewById(R.id.auto_login).performClick();
        login.findViewById(R.id.login).performClick();
        waitFor(login::isFinishing);
        MainActivity main = next(login, MainActivity.class);
        waitFor(() -> ((ListView) main.findViewById(R.id.ListView_main_title)).getAdapter() != null);
        assertEquals(List.of("东站", "西站", "南站"), areaNames(main));
        // Login stores the account's attribute value, 0 for admin.
        assertEquals("0", setting("attribute"));

        // Nothing is typed here: the form comes back prefilled and, with auto-login set, logs in
        // without a click.
        LoginActivity again = Robolectric.buildActivity(LoginActivity.class).setup().get();
        assertEquals("admin", text(again.getWindow().getDecorView(), R.id.username));
        assertEquals("admin123", text(again.getWindow().getDecorView(), R.id.password));
        waitFor(again::isFinishing);
        next(again, MainActivity.class);
    }

    @Test
    public void wrongPasswordToastsAndStays() throws IOException {
        server = Harness.startServer();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.username)).setText("admin");
        ((EditText) login.findViewById(R.id.password)).setText("wrong");
        login.findViewById(R.id.login).performClick();
        waitForToast("登陆失败");
        assertFalse(login.isFinishing());
        assertNull(shadowOf(login).getNextStartedActivity());
    }

    @Test
    public void areaListPinsFirstAndCountsOnlineDevices() throws IOException {
        server = Harness.startServer();
        // This is stored before login, so the very first list already moves 南站 from last place to
        // first.
        new OperConfig().setConfig(org.robolectric.RuntimeEnvironment.getApplication(), "area_topping", "3");
        MainActivity main = login("admin", "admin123");
        assertEquals(List.of("南站", "东站", "西站"), areaNames(main));
        // With 南站 pinned, index 1 is 东站; it reports all its devices online and, for an admin, an
        // enabled settings button.
        View east = rows(main.findViewById(R.id.ListView_main_title)).get(1);
        assertEquals("7台在线", text(east, R.id.textView_online));
        assertEquals("0台离线", text(east, R.id.textView_offline));
        assertTrue(east.findViewById(R.id.button_config).isEnabled());

        RoboMenu menu = new RoboMenu(main);
        main.onCreateOptionsMenu(menu);
        assertTrue(menu.findItem(R.id.management).isVisible());

        // Back on the list asks for confirmation before closing.
        main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals("确定要退出程序吗", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }

    @Test
    public void readOnlyUserSeesItsAreasWithoutManagement() throws IOException {
        server = Harness.startServer();
        // This account sees only 东站, with the settings button disabled and the management menu
        // item hidden.
        MainActivity main = login("user", "user123");
        assertEquals(List.of("东站"), areaNames(main));
        assertFalse(rows(main.findViewById(R.id.ListView_main_title)).get(0).findViewById(R.id.button_config).isEnabled());
        RoboMenu menu = new RoboMenu(main);
        main.onCreateOptionsMenu(menu);
        assertFalse(menu.findItem(R.id.management).isVisible());
    }

    @Test
    public void withoutSessionTheListReturnsToLogin() throws IOException {
        server = Harness.startServer();
        // The list screen is built without a login first; it detects the missing session, toasts
        // and sends the user back to login.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        waitFor(main::isFinishing);
        assertEquals("未登录或登录已过期，请重新登录", ShadowToast.getTextOfLatestToast());
        next(main, LoginActivity.class);
    }

    @Test
    public void newerFeedVersionOpensTheUpdater() throws IOException {
        // Raising the feed's versionCode to 2 makes the update dialog appear, titled with the new
        // version name and showing the feed's notes.
        server = Harness.startServer(data -> data.getJSONObject("update").put("versionCode", 2));
        MainActivity main = login("admin", "admin123");
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("发现新版本V2.0.0", shadowOf(dialog).getTitle().toString());
        assertEquals("1、测试更新", shadowOf(dialog).getMessage().toString());
    }

    @Test
    public void sameFeedVersionOpensNothing() throws IOException {
        server = Harness.startServer();
        login("admin", "admin123");
        // The test first waits until the app has read the feed, then 300 ms more, so a dialog that
        // was going to appear has had time to. Asserting at once could pass before the check had
        // run.
        waitFor(() -> server.feedReads > 0);
        long settled = System.currentTimeMillis() + 300;
        waitFor(() -> System.currentTimeMillis() > settled);
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    /**
     * row is the index in the current list order, which pinning changes.
     */
    private static AreaConfigActivity openAreaConfig(MainActivity main, int row) {
        rows(main.findViewById(R.id.ListView_main_title)).get(row).findViewById(R.id.button_config).performClick();
        return next(main, AreaConfigActivity.class);
    }

    private static void confirmPin(AreaConfigActivity config) {
        config.findViewById(R.id.tablerow_topping).performClick();
        Harness.confirm();
    }

    @Test
    public void pinAndUnpinAnAreaReordersTheList() throws IOException {
        server = Harness.startServer();
        MainActivity main = login("admin", "admin123");
        // Row 2 is 南站 in the default order; confirming the pin stores "3".
        AreaConfigActivity config = openAreaConfig(main, 2);
        confirmPin(config);
        assertEquals("3", setting("area_topping"));
        // The settings screen is finished first, so its result can be delivered to main.
        config.finish();
        // config is reassigned below, so the lambda needs this effectively final copy of the
        // screen that did the pinning.
        AreaConfigActivity pinned = config;
        assertEquals(List.of("南站", "东站", "西站"), reloaded(main, () -> deliverResult(main, pinned)));

        // 南站 is now row 0, and pinning it again unpins it. That clears the stored value to empty
        // and restores the default order.
        config = openAreaConfig(main, 0);
        confirmPin(config);
        assertEquals("", setting("area_topping"));
        config.finish();
        AreaConfigActivity unpinned = config;
        assertEquals(List.of("东站", "西站", "南站"), reloaded(main, () -> deliverResult(main, unpinned)));
    }

    @Test
    public void deleteAnAreaRemovesItAndAnUnknownOneFails() throws IOException {
        server = Harness.startServer();
        MainActivity main = login("admin", "admin123");
        AreaConfigActivity config = openAreaConfig(main, 2);
        // The positive button confirms the delete; on success the screen closes itself and toasts.
        config.findViewById(R.id.tablerow_delarea).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(config::isFinishing);
        assertEquals("删除成功", ShadowToast.getTextOfLatestToast());
        assertEquals(List.of("东站", "西站"), reloaded(main, () -> deliverResult(main, config)));

        // The server does not know area id 99, so the delete is refused and the screen stays open.
        Intent unknown = new Intent().putExtra("areaid", "99").putExtra("areaname", "无");
        AreaConfigActivity missing = Robolectric.buildActivity(AreaConfigActivity.class, unknown).setup().get();
        missing.findViewById(R.id.tablerow_delarea).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitForToast("删除失败");
        assertFalse(missing.isFinishing());
    }

    @Test
    public void renameAnAreaShowsTheNewNameAfterReturning() throws IOException {
        server = Harness.startServer();
        MainActivity main = login("admin", "admin123");
        AreaConfigActivity config = openAreaConfig(main, 0);
        config.findViewById(R.id.tablerow_alisa).performClick();
        AreaAlisaActivity rename = next(config, AreaAlisaActivity.class);
        assertEquals("东站", text(rename.getWindow().getDecorView(), R.id.edittext_alisa));

        // The reset lets the check below see only toasts from this click: pressing OK with the
        // name unchanged shows nothing and keeps the screen open.
        ShadowToast.reset();
        rename.findViewById(R.id.button_ok).performClick();
        assertNull(ShadowToast.getTextOfLatestToast());
        assertFalse(rename.isFinishing());

        ((EditText) rename.findViewById(R.id.edittext_alisa)).setText("新东站");
        rename.findViewById(R.id.button_ok).performClick();
        waitFor(rename::isFinishing);
        // Results travel back one step at a time: from rename to config, then from config to main,
        // which reloads with the new name in row 0.
        deliverResult(config, rename);
        config.finish();
        assertEquals("新东站", reloaded(main, () -> deliverResult(main, config)).get(0));
    }

    @Test
    public void addAnAreaFromTheMenu() throws IOException {
        server = Harness.startServer();
        MainActivity main = login("admin", "admin123");
        shadowOf(main).clickMenuItem(R.id.add_area);
        AddAreaActivity add = next(main, AddAreaActivity.class);

        // Menu item 1 with an empty name only toasts a wait message and keeps the screen open.
        shadowOf(add).clickMenuItem(1);
        assertEquals("请稍后...", ShadowToast.getTextOfLatestToast());
        assertFalse(add.isFinishing());

        ((EditText) add.findViewById(R.id.areaname)).setText("东站");
        // A name that already exists in the list is refused.
        shadowOf(add).clickMenuItem(1);
        waitForToast("区域名称已存在");

        ((EditText) add.findViewById(R.id.areaname)).setText("北站");
        shadowOf(add).clickMenuItem(1);
        waitFor(add::isFinishing);
        // The new area is appended after the existing three.
        assertEquals(List.of("东站", "西站", "南站", "北站"), reloaded(main, () -> deliverResult(main, add)));

        shadowOf(main).clickMenuItem(R.id.add_area);
        AddAreaActivity offline = next(main, AddAreaActivity.class);
        // Stopping the server before saving makes the request fail, and the screen reports a
        // network error.
        server.stop();
        ((EditText) offline.findViewById(R.id.areaname)).setText("中站");
        shadowOf(offline).clickMenuItem(1);
        waitForToast("网络错误");
    }

}
