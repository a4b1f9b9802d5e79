/*
 * Covers the device list reached from the first area row, its weekly analysis, and the device
 * settings screens. Each test runs against a new local server whose data can be edited before it
 * starts. The helpers find rows by trimmed title and read the battery icon's resource id. They
 * also move device deadlines relative to today, so the expiry and days-left text holds whatever
 * day the tests run. A settings screen opens from a list row, and its result goes back through
 * deliverResult before the reload is awaited. Stored values are checked on the server with
 * serverDevice, or locally through OperConfig.
 */
package cn.t006.railwaycloud;

import static cn.t006.railwaycloud.Harness.deliverResult;
import static cn.t006.railwaycloud.Harness.login;
import static cn.t006.railwaycloud.Harness.next;
import static cn.t006.railwaycloud.Harness.rows;
import static cn.t006.railwaycloud.Harness.serverDevice;
import static cn.t006.railwaycloud.Harness.text;
import static cn.t006.railwaycloud.Harness.waitFor;
import static cn.t006.railwaycloud.Harness.waitForToast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.time.DayOfWeek;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import cn.t006.railwaycloud.tools.OperConfig;
import standin.StandInServer;

/** A device's location, the device list, weekly analysis, device settings, interval, rename, alarms. */
@RunWith(RobolectricTestRunner.class)
public class DevicesTest {
    /**
     * Every test assigns this, since stopServer stops it after each one.
     */
    private StandInServer server;

    @After
    public void stopServer() throws IOException {
        server.stop();
    }

    /** Logs in and taps the area list's first row, 东站. */
    private static DeviceListActivity openDevices(String user, String pwd) {
        MainActivity main = login(user, pwd);
        rows(main.findViewById(R.id.ListView_main_title)).get(0).findViewById(R.id.layout_area).performClick();
        DeviceListActivity list = next(main, DeviceListActivity.class);
        waitForDevices(list);
        return list;
    }

    /**
     * The list counts as loaded once its adapter is non-null.
     */
    private static void waitForDevices(DeviceListActivity list) {
        waitFor(() -> ((ListView) list.findViewById(R.id.ListView_device_list)).getAdapter() != null);
    }

    private static List<View> deviceRows(DeviceListActivity list) {
        return rows(list.findViewById(R.id.ListView_device_list));
    }

    /**
     * Titles are compared after trimming and the first match wins, so for the two 风雨一体 rows this
     * returns the earlier one.
     */
    private static View row(DeviceListActivity list, String title) {
        for (View row : deviceRows(list)) {
            if (text(row, R.id.textView_title).trim().equals(title)) {
                return row;
            }
        }
        throw new AssertionError("no row " + title);
    }

    /**
     * Returns the drawable resource the battery icon was created from, so it can be compared with
     * R.drawable ids.
     */
    private static int battery(View row) {
        return shadowOf(((ImageView) row.findViewById(R.id.imageView_eq)).getDrawable()).getCreatedFromResId();
    }

    /**
     * Sets the deadline of each device with this id to midnight of today plus the offset, written
     * in the server's date-time form. For example, an offset of 1 gives tomorrow's yyyy-MM-dd
     * followed by 00:00:00.0.
     */
    private static void setDeadLine(JSONObject data, String deviceId, int daysFromToday) {
        for (Object device : data.getJSONArray("devices")) {
            if (((JSONObject) device).getString("deviceId").equals(deviceId)) {
                ((JSONObject) device).put("deadLine", LocalDate.now().plusDays(daysFromToday) + " 00:00:00.0");
            }
        }
    }

    @Test
    public void deviceListPinsFirstSplitsType6AndHidesExpiredReadings() throws IOException {
        server = Harness.startServer();
        // 12345 is 乙轨温仪's id, so this stored pin puts it first in the list below.
        new OperConfig().setConfig(RuntimeEnvironment.getApplication(), "device_topping", "12345");
        DeviceListActivity list = openDevices("admin", "admin123");
        List<String> titles = new ArrayList<>();
        for (View row : deviceRows(list)) {
            titles.add(text(row, R.id.textView_title).trim());
        }
        // The combined device appears twice, as rows 5 and 6, each with its own subtitle. The
        // expiry suffix is stripped there because only the subtitle is being checked.
        assertEquals(Arrays.asList("乙轨温仪", "甲轨温仪", "丙轨温仪", "风速仪一", "雨量仪一", "风雨一体", "风雨一体", "应变片一"), titles);
        assertEquals("风速仪", text(deviceRows(list).get(5), R.id.textView_sub).replace("(服务到期)", ""));
        assertEquals("雨量仪", text(deviceRows(list).get(6), R.id.textView_sub).replace("(服务到期)", ""));

        View gauge = row(list, "甲轨温仪");
        TextView sub = gauge.findViewById(R.id.textView_sub);
        // With the server's default data this gauge's service has expired. Its subtitle turns red
        // and bold and its reading and time are blank, but the weather block still shows.
        assertEquals("轨温仪(服务到期)", sub.getText().toString());
        assertEquals(0xffff0000, sub.getCurrentTextColor());
        assertEquals(Typeface.DEFAULT_BOLD, sub.getTypeface());
        assertEquals("", text(gauge, R.id.textView_value));
        assertEquals("", text(gauge, R.id.tv_time));
        assertEquals(View.VISIBLE, gauge.findViewById(R.id.layout_deviceweather).getVisibility());
        assertEquals("实时天气(试用中)", text(gauge, R.id.textView_weathertitle));
        assertEquals("天气：多云", text(gauge, R.id.textView_weather));
        assertEquals("时间：01/31 09:30", text(gauge, R.id.textView_webTime));
    }

    @Test
    public void serviceDaysLeftBatteryAndReadings() throws IOException {
        // Deadlines are set relative to today, so the day counts don't depend on when the test
        // runs; the fifth device loses its deadline altogether.
        server = Harness.startServer(data -> {
            setDeadLine(data, "1234", 1);
            setDeadLine(data, "12345", 30);
            setDeadLine(data, "3001", 31);
            setDeadLine(data, "2001", 0);
            setDeadLine(data, "8001", 2);
            ((JSONObject) data.getJSONArray("devices").get(4)).remove("deadLine");
        });
        DeviceListActivity list = openDevices("admin", "admin123");
        String today = LocalDate.now().toString();

        View first = row(list, "甲轨温仪");
        // Deadlines one day and thirty days out show the count of days left. 丙轨温仪 expects no
        // suffix, and 风速仪一 expects the expired suffix with its reading blanked.
        assertEquals("轨温仪(剩余1天)", text(first, R.id.textView_sub));
        assertEquals("25.5℃", text(first, R.id.textView_value));
        assertEquals("-3.0℃", text(first, R.id.textView_currentTemp));
        assertEquals("-3.0℃", text(first, R.id.textView_minTemp));
        // The time column is two spaces, then today's yyyy-MM-dd cut to MM-dd with the dash turned
        // into a slash, then the hour: "  MM/dd 18:00".
        assertEquals("  " + today.substring(5).replace("-", "/") + " 18:00", text(first, R.id.tv_time));
        assertEquals("轨温仪(剩余30天)", text(row(list, "乙轨温仪"), R.id.textView_sub));
        assertEquals("轨温仪", text(row(list, "丙轨温仪"), R.id.textView_sub));
        assertEquals("风速仪(服务到期)", text(row(list, "风速仪一"), R.id.textView_sub));
        assertEquals("", text(row(list, "风速仪一"), R.id.textView_value));
        assertEquals("雨量仪", text(row(list, "雨量仪一"), R.id.textView_sub));
        assertEquals("1.2mm", text(row(list, "雨量仪一"), R.id.textView_value));
        assertEquals("12", text(row(list, "应变片一"), R.id.textView_currentTemp));

        // Each row's battery icon is compared by resource id, from full through half and low down
        // to zero.
        assertEquals(R.drawable.power_full, battery(first));
        assertEquals(R.drawable.power_half, battery(row(list, "乙轨温仪")));
        assertEquals(R.drawable.power_low, battery(row(list, "丙轨温仪")));
        assertEquals(R.drawable.power_zero, battery(row(list, "风速仪一")));
        assertEquals(R.drawable.power_half, battery(row(list, "雨量仪一")));
        assertEquals(R.drawable.power_full, battery(row(list, "应变片一")));
    }

    @Test
    public void weeklyAnalysisMovesByWeeks() throws IOException {
        server = Harness.startServer();
        DeviceListActivity list = openDevices("admin", "admin123");
        // Menu item 3 on the device list opens the weekly analysis.
        shadowOf(list).clickMenuItem(3);
        WeeklyActivity weekly = next(list, WeeklyActivity.class);
        ListView devices = weekly.findViewById(R.id.ListView_weekly_list);
        waitFor(() -> devices.getAdapter() != null);
        View screen = weekly.getWindow().getDecorView();
        // The first view starts on the Monday of the current week, so today falls within seven
        // days of it, and it ends today rather than on Sunday.
        LocalDate monday = LocalDate.parse(text(screen, R.id.startDate));
        assertEquals(DayOfWeek.MONDAY, monday.getDayOfWeek());
        assertTrue(LocalDate.now().isBefore(monday.plusDays(7)));
        assertEquals(LocalDate.now().toString(), text(screen, R.id.endDate));
        assertEquals("甲轨温仪", text(screen, R.id.maxDeviceAlisa));
        assertEquals("25.5℃", text(screen, R.id.maxTemp));
        assertEquals(LocalDate.now() + " 12:00", text(screen, R.id.maxInputTime));
        assertEquals("-3.0℃", text(screen, R.id.minTemp));
        // The rows are fetched while the default locale is German, which writes decimals with a
        // comma. The dotted values asserted below show that the temperature text does not follow
        // the default locale. The old locale is put back right after.
        Locale locale = Locale.getDefault();
        Locale.setDefault(Locale.GERMANY);
        List<View> rows = rows(devices);
        Locale.setDefault(locale);
        // There are three rows, and row 1 is 乙轨温仪 with its own maximum, minimum and average.
        assertEquals(3, rows.size());
        assertEquals("乙轨温仪", text(rows.get(1), R.id.device_name));
        assertEquals("20.0℃", text(rows.get(1), R.id.maxTemp));
        assertEquals("5.0℃", text(rows.get(1), R.id.minTemp));
        assertEquals("11.0℃", text(rows.get(1), R.id.avgTemp));

        // Each arrow press reloads the list, so reload waits for it. The previous week runs from
        // seven days before monday to the day before it.
        Harness.reload(devices, weekly.findViewById(R.id.fab_prev)::performClick);
        assertEquals(monday.minusDays(7).toString(), text(screen, R.id.startDate));
        assertEquals(monday.minusDays(1).toString(), text(screen, R.id.endDate));
        assertEquals("40.0℃", text(screen, R.id.maxTemp));
        assertEquals("甲轨温仪", text(rows(devices).get(0), R.id.device_name));
        // Two weeks back there are no readings, so the summary is blank.
        Harness.reload(devices, weekly.findViewById(R.id.fab_prev)::performClick);
        assertEquals("", text(screen, R.id.maxTemp));
        // One step forward returns to last week, with no check made.
        Harness.reload(devices, weekly.findViewById(R.id.fab_next)::performClick);

        // Another step returns to the current week, which now ends on monday plus six, its Sunday,
        // rather than on today.
        Harness.reload(devices, weekly.findViewById(R.id.fab_next)::performClick);
        assertEquals("25.5℃", text(screen, R.id.maxTemp));
        assertEquals(monday.toString(), text(screen, R.id.startDate));
        assertEquals(monday.plusDays(6).toString(), text(screen, R.id.endDate));
    }

    private static DeviceConfigActivity openConfig(DeviceListActivity list, String title) {
        row(list, title).findViewById(R.id.button_config).performClick();
        return next(list, DeviceConfigActivity.class);
    }

    /**
     * Each confirmed tap toggles this device's pin.
     */
    private static void togglePin(DeviceConfigActivity config) {
        config.findViewById(R.id.tablerow_topping).performClick();
        Harness.confirm();
    }

    /**
     * The stored pins form a comma-separated list of device ids.
     */
    private static List<String> pinned() {
        return Arrays.asList(new OperConfig().getValue(RuntimeEnvironment.getApplication(), "device_topping").split(","));
    }

    @Test
    public void deviceSettingsPinByExactIdAndOpenSubScreens() throws IOException {
        server = Harness.startServer();
        new OperConfig().setConfig(RuntimeEnvironment.getApplication(), "device_topping", "12345");
        DeviceListActivity list = openDevices("admin", "admin123");
        DeviceConfigActivity config = openConfig(list, "甲轨温仪");
        assertEquals("设备配置：甲轨温仪", config.getTitle().toString());
        // 12345 begins with 1234, yet the first tap still appends 1234 after it and the second
        // removes only 1234, so pins are matched by whole id.
        togglePin(config);
        assertEquals(Arrays.asList("12345", "1234"), pinned());
        togglePin(config);
        assertEquals(Arrays.asList("12345"), pinned());

        // Each settings row must start its own screen with 1234 as the deviceid extra.
        // getNextStartedActivity removes each intent, so every row is checked on its own.
        int[] rows = {R.id.tablerow_updateinterval, R.id.tablerow_alisa, R.id.tablerow_warning, R.id.tablerow_warningcondition};
        Class<?>[] screens = {ReportIntervalActivity.class, DeviceAlisaActivity.class, DeviceWarningNoActivity.class,
                DeviceWarningConditionActivity.class};
        for (int i = 0; i < rows.length; i++) {
            config.findViewById(rows[i]).performClick();
            android.content.Intent started = shadowOf(config).getNextStartedActivity();
            assertEquals(screens[i].getName(), started.getComponent().getClassName());
            assertEquals("1234", started.getStringExtra("deviceid"));
        }
    }

    /**
     * Selects the spinner item whose text equals label; if none matches, the selection stays as it
     * was.
     */
    private static void chooseInterval(DeviceListActivity list, String label, int expectedCount) {
        DeviceConfigActivity config = openConfig(list, "甲轨温仪");
        config.findViewById(R.id.tablerow_updateinterval).performClick();
        ReportIntervalActivity interval = next(config, ReportIntervalActivity.class);
        Spinner spinner = interval.findViewById(R.id.spinner_interval);
        assertEquals(expectedCount, spinner.getAdapter().getCount());
        for (int i = 0; i < spinner.getAdapter().getCount(); i++) {
            if (spinner.getAdapter().getItem(i).toString().equals(label)) {
                spinner.setSelection(i);
            }
        }
        interval.findViewById(R.id.button_ok).performClick();
        waitForToast("已下发，会在下一个上报时刻执行");
    }

    @Test
    public void reportIntervalSendsTheLabelsCode() throws IOException {
        server = Harness.startServer();
        // A manager is offered 4 intervals and an admin 8. The code sent is the interval in
        // minutes as three digits, so 0.5 hours gives 030 and 4 hours gives 240.
        chooseInterval(openDevices("manager", "manager123"), "0.5小时", 4);
        assertEquals("030", serverDevice("1", "1234").getString("setting"));

        ShadowToast.reset();
        chooseInterval(openDevices("admin", "admin123"), "4小时", 8);
        assertEquals("240", serverDevice("1", "1234").getString("setting"));
    }

    /** Taps the location row, enters a position in the picker and hands it back. */
    private static void pickLocation(DeviceConfigActivity config, String latitude, String longitude) {
        config.findViewById(R.id.tablerow_location).performClick();
        LocationPickerActivity picker = next(config, LocationPickerActivity.class);
        // The picker form's first two children are the latitude and longitude fields, and the
        // third confirms them.
        ViewGroup form = (ViewGroup) ((ViewGroup) picker.findViewById(android.R.id.content)).getChildAt(0);
        ((EditText) form.getChildAt(0)).setText(latitude);
        ((EditText) form.getChildAt(1)).setText(longitude);
        form.getChildAt(2).performClick();
        // Toasts are reset before the result goes back, so the wait sees the success toast from
        // this round and not one left from an earlier call.
        ShadowToast.reset();
        deliverResult(config, picker);
        waitForToast("位置更新成功");
    }

    @Test
    public void aPickedLocationUpdatesTheDevicesPosition() throws IOException {
        server = Harness.startServer();
        DeviceConfigActivity config = openConfig(openDevices("admin", "admin123"), "甲轨温仪");
        pickLocation(config, "31.25", "121.5");
        assertEquals("31.25", serverDevice("1", "1234").getString("latitude"));
        assertEquals("121.5", serverDevice("1", "1234").getString("longitude"));
        // A negative latitude and a whole-number longitude: 151 is stored as 151.0, so the
        // longitude reaches the server as a number, not as the typed text.
        pickLocation(config, "-33.5", "151");
        assertEquals("-33.5", serverDevice("1", "1234").getString("latitude"));
        assertEquals("151.0", serverDevice("1", "1234").getString("longitude"));
    }

    @Test
    public void renameADeviceShowsInTheReloadedList() throws IOException {
        server = Harness.startServer();
        DeviceListActivity list = openDevices("admin", "admin123");
        DeviceConfigActivity config = openConfig(list, "甲轨温仪");
        config.findViewById(R.id.tablerow_alisa).performClick();
        DeviceAlisaActivity rename = next(config, DeviceAlisaActivity.class);
        // The field starts with the current name, and pressing OK while it is unchanged shows no
        // toast.
        assertEquals("甲轨温仪", text(rename.getWindow().getDecorView(), R.id.edittext_alisa));
        ShadowToast.reset();
        rename.findViewById(R.id.button_ok).performClick();
        assertNull(ShadowToast.getTextOfLatestToast());

        ((EditText) rename.findViewById(R.id.edittext_alisa)).setText("一号轨温仪");
        rename.findViewById(R.id.button_ok).performClick();
        waitFor(rename::isFinishing);
        assertEquals("修改成功...", ShadowToast.getTextOfLatestToast());
        deliverResult(config, rename);
        config.finish();
        // Results go back from rename to config, then from config to the list, which reloads; row
        // throws if the new name is missing.
        Harness.reload(list.findViewById(R.id.ListView_device_list), () -> deliverResult(list, config));
        row(list, "一号轨温仪");
    }

    @Test
    public void alarmPhoneTakesOnlyLegalNumbersAndTestsTheSavedOne() throws IOException {
        server = Harness.startServer();
        DeviceListActivity list = openDevices("admin", "admin123");
        DeviceConfigActivity config = openConfig(list, "乙轨温仪");
        config.findViewById(R.id.tablerow_warning).performClick();
        DeviceWarningNoActivity phone = next(config, DeviceWarningNoActivity.class);
        EditText number = phone.findViewById(R.id.edittext_phone);

        // Before any number is saved, the test button reports that no alarm phone is set.
        phone.findViewById(R.id.button_test).performClick();
        waitForToast("该设备未设置报警电话");

        // Ten digits is one short of a mainland mobile number, so the entry is refused with a
        // toast and the server keeps an empty warningNo.
        number.setText("1391234567");
        phone.findViewById(R.id.button_ok).performClick();
        assertEquals("请输入合法的手机号码", ShadowToast.getTextOfLatestToast());
        assertEquals("", serverDevice("1", "12345").getString("warningNo"));

        // Eleven digits, a 1 followed by a 9 and nine more, are accepted and saved.
        number.setText("19912345678");
        phone.findViewById(R.id.button_ok).performClick();
        waitForToast("修改成功...");
        assertEquals("19912345678", serverDevice("1", "12345").getString("warningNo"));
        ShadowToast.reset();
        // Saving the same number again shows no toast.
        phone.findViewById(R.id.button_ok).performClick();
        assertNull(ShadowToast.getTextOfLatestToast());
        phone.findViewById(R.id.button_test).performClick();
        waitForToast("发送成功...");
        // The test call reaches the server with the saved number, which it records in testCalls.
        assertEquals(Arrays.asList("19912345678"), server.testCalls);
    }

    @Test
    public void alarmConditionsListAddAndStopAtTwo() throws IOException {
        server = Harness.startServer();
        DeviceListActivity list = openDevices("admin", "admin123");
        DeviceConfigActivity config = openConfig(list, "甲轨温仪");
        config.findViewById(R.id.tablerow_warningcondition).performClick();
        DeviceWarningConditionActivity conditions = next(config, DeviceWarningConditionActivity.class);
        ListView listView = conditions.findViewById(R.id.ListView_main_title);
        waitFor(() -> listView.getAdapter() != null);
        // The device starts with a single condition, whose alarm value is 50.0.
        assertEquals(1, rows(listView).size());
        assertEquals("大于等于", text(rows(listView).get(0), R.id.textView_title));
        assertEquals("报警值：50.0", text(rows(listView).get(0), R.id.textView_value));

        // Menu item 1 opens the add screen while there are fewer than two conditions.
        shadowOf(conditions).clickMenuItem(1);
        AddConditionActivity add = next(conditions, AddConditionActivity.class);
        Spinner type = add.findViewById(R.id.spinner_dev_type);
        // Two condition types are offered. With the first type selected, the value -5 is not
        // accepted and the screen stays open.
        assertEquals(2, type.getAdapter().getCount());
        ((EditText) add.findViewById(R.id.textView_value)).setText("-5");
        add.findViewById(R.id.button_ok).performClick();
        assertFalse(add.isFinishing());
        type.setSelection(1);
        add.findViewById(R.id.button_ok).performClick();
        waitFor(add::isFinishing);

        Harness.reload(listView, () -> deliverResult(conditions, add));
        assertEquals(2, rows(listView).size());
        assertEquals("小于", text(rows(listView).get(1), R.id.textView_title));
        assertEquals("报警值：-5.0", text(rows(listView).get(1), R.id.textView_value));
        // The stored conditions are read straight from the server. The new one's conditionType is
        // 2, which shows spinner position 1 maps to type 2.
        JSONArray stored = JSONObject.parseObject(cn.t006.railwaycloud.tools.WebInteractive.getUrlHtml(
                "http://127.0.0.1:8080/warningcondition/getallbydeviceid?deviceid=1234")).getJSONArray("content");
        assertEquals(2, stored.getJSONObject(1).getIntValue("conditionType"));

        // Once there are two conditions, the menu item only toasts the limit and starts nothing.
        shadowOf(conditions).clickMenuItem(1);
        assertEquals("仅支持两条报警条件", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(conditions).getNextStartedActivity());
    }
}
