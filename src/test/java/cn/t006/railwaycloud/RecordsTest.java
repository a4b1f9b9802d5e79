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
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Environment;
import android.view.Menu;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.LimitLine;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineDataSet;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import standin.StandInServer;

/** Day readings, compare, curve, device schedule, device settings, export. */
@RunWith(RobolectricTestRunner.class)
public class RecordsTest {
    /**
     * Both are built once when the class loads, in the yyyy-MM-dd form the screens use for their
     * date headers and titles.
     */
    private static final String TODAY = LocalDate.now().toString();
    private static final String YESTERDAY = LocalDate.now().minusDays(1).toString();

    private StandInServer server;
    /**
     * Set by openDetail so the settings test can hand results back to this screen and watch it
     * reload.
     */
    private DeviceListActivity list;

    @After
    public void stopServer() throws IOException {
        server.stop();
    }

    /** Logs in, opens 东站 and taps 甲轨温仪's detail button. */
    private GwyDetailActivity openDetail() throws IOException {
        // Each test that calls openDetail starts its own server here.
        server = Harness.startServer();
        MainActivity main = login("admin", "admin123");
        // Row 0 of the area list is 东站, and row 0 of its device list is 甲轨温仪.
        rows(main.findViewById(R.id.ListView_main_title)).get(0).findViewById(R.id.layout_area).performClick();
        list = next(main, DeviceListActivity.class);
        ListView devices = list.findViewById(R.id.ListView_device_list);
        waitFor(() -> devices.getAdapter() != null);
        rows(devices).get(0).findViewById(R.id.button_detail).performClick();
        GwyDetailActivity detail = next(list, GwyDetailActivity.class);
        // The table always holds its header row, so more than one row means the day's readings
        // have arrived.
        waitFor(() -> table(detail).size() > 1);
        return detail;
    }

    /** Each table row's texts joined by |, the header first. */
    private static List<String> table(Activity screen) {
        TableLayout table = screen.findViewById(R.id.table_details);
        List<String> out = new ArrayList<>();
        for (int i = 0; i < table.getChildCount(); i++) {
            TableRow row = (TableRow) table.getChildAt(i);
            StringBuilder line = new StringBuilder();
            // Child 0 of each row is skipped, so every line starts with the second cell; for the
            // header that is the date.
            for (int j = 1; j < row.getChildCount(); j++) {
                line.append(j > 1 ? "|" : "").append(((TextView) row.getChildAt(j)).getText());
            }
            out.add(line.toString());
        }
        return out;
    }

    /** Picks a date in the screen's date picker, as a user sets it and confirms. */
    private static void pickDate(String date) {
        DatePickerDialog dialog = (DatePickerDialog) Harness.latestDialog();
        LocalDate day = LocalDate.parse(date);
        // DatePickerDialog counts months from zero, so 2020-01-01 is set as month 0.
        dialog.updateDate(day.getYear(), day.getMonthValue() - 1, day.getDayOfMonth());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idles the looper once so the screen handles the chosen date before the caller checks
        // anything.
        waitFor(() -> true);
    }

    private static void select(Spinner spinner, String label) {
        for (int i = 0; i < spinner.getAdapter().getCount(); i++) {
            if (spinner.getAdapter().getItem(i).toString().equals(label)) {
                spinner.setSelection(i);
                // The listener is called directly too, so screens that show or fill other spinners
                // after a choice react before the next select; spinner_day only becomes visible
                // this way.
                if (spinner.getOnItemSelectedListener() != null) {
                    spinner.getOnItemSelectedListener().onItemSelected(spinner, null, i, i);
                }
                return;
            }
        }
        // A label that no entry matches fails the test instead of leaving the old choice in place.
        throw new AssertionError("no choice " + label);
    }

    @Test
    public void dayReadingsNewestFirstByDay() throws IOException {
        GwyDetailActivity detail = openDetail();
        // Readings run newest first, 18:00 before 06:00, while the curve test below plots the same
        // day oldest first.
        assertEquals(Arrays.asList(TODAY + "|温度℃", "18:00:00.0|-3.0℃", "12:00:00.0|25.5℃", "06:00:00.0|10.0℃"), table(detail));

        detail.findViewById(R.id.fab_prev).performClick();
        waitFor(() -> table(detail).get(0).startsWith(YESTERDAY));
        assertEquals(Arrays.asList(YESTERDAY + "|温度℃", "12:00:00.0|22.0℃"), table(detail));
        detail.findViewById(R.id.fab_next).performClick();
        // Returning to today brings back the header and all three readings.
        waitFor(() -> table(detail).size() == 4);

        shadowOf(detail).clickMenuItem(Menu.FIRST);
        String weekAgo = LocalDate.now().minusDays(7).toString();
        pickDate(weekAgo);
        waitFor(() -> table(detail).get(0).startsWith(weekAgo));
        assertEquals(Arrays.asList(weekAgo + "|温度℃", "12:00:00.0|40.0℃"), table(detail));

        // With the server stopped, moving on from a week ago leaves only the header, yet it shows
        // the new day, six days ago, so the date changes even when the request fails.
        server.stop();
        detail.findViewById(R.id.fab_next).performClick();
        waitFor(() -> table(detail).size() == 1);
        assertEquals(LocalDate.now().minusDays(6) + "|温度℃", table(detail).get(0));
    }

    @Test
    public void compareTwoGaugesWithTheirDifference() throws IOException {
        GwyDetailActivity detail = openDetail();
        // Menu.FIRST + 2 opens a dialog for choosing the second gauge; its spinner fills from the
        // server, and three entries mean the reply arrived.
        shadowOf(detail).clickMenuItem(Menu.FIRST + 2);
        android.app.Dialog dialog = Harness.latestDialog();
        Spinner gauges = dialog.findViewById(R.id.spinner_dev_type);
        waitFor(() -> gauges.getAdapter().getCount() == 3);
        assertEquals("乙轨温仪", gauges.getAdapter().getItem(1));
        gauges.setSelection(1);
        dialog.findViewById(R.id.btn_submit).performClick();
        GwyDetailCompareActivity compare = next(detail, GwyDetailCompareActivity.class);
        assertEquals("轨温对比：甲轨温仪——乙轨温仪", compare.getTitle().toString());
        waitFor(() -> table(compare).size() == 4);
        // Each difference is the first gauge minus the second: -3.0 - 5.0 = -8.0, 25.5 - 20.0 =
        // 5.5 and 10.0 - 8.0 = 2.0.
        assertEquals(Arrays.asList(TODAY + "|甲轨温仪℃|乙轨温仪℃|温差℃", "18:00:00.0|-3.0℃|5.0℃|-8.0℃",
                "12:00:00.0|25.5℃|20.0℃|5.5℃", "06:00:00.0|10.0℃|8.0℃|2.0℃"), table(compare));
        int red = compare.getResources().getColor(R.color.colorRed);
        TableLayout rows = compare.findViewById(R.id.table_details);
        // Cell 4 holds the difference; -8.0 is not red while 5.5 is, so the colour does not follow
        // the size of the difference alone, since 8.0 is larger.
        assertNotEquals(red, ((TextView) ((TableRow) rows.getChildAt(1)).getChildAt(4)).getCurrentTextColor());
        assertEquals(red, ((TextView) ((TableRow) rows.getChildAt(2)).getChildAt(4)).getCurrentTextColor());

        compare.findViewById(R.id.fab_prev).performClick();
        waitFor(() -> table(compare).get(0).startsWith(YESTERDAY));
        // For yesterday the comparison shows only its header row.
        assertEquals(1, table(compare).size());
        compare.findViewById(R.id.fab_next).performClick();
        waitFor(() -> table(compare).size() == 4);
    }

    /**
     * The curve is the chart's first data set.
     */
    private static LineDataSet chartValues(GwyGraphlActivity graph) {
        LineChart chart = graph.findViewById(R.id.chart1);
        return (LineDataSet) chart.getData().getDataSetByIndex(0);
    }

    private static List<Float> ys(GwyGraphlActivity graph) {
        List<Float> ys = new ArrayList<>();
        for (Entry entry : chartValues(graph).getValues()) {
            ys.add(entry.getY());
        }
        return ys;
    }

    @Test
    public void dayCurveWithItsLimitsByDay() throws IOException {
        GwyDetailActivity detail = openDetail();
        shadowOf(detail).clickMenuItem(Menu.FIRST + 1);
        GwyGraphlActivity graph = next(detail, GwyGraphlActivity.class);
        LineChart chart = graph.findViewById(R.id.chart1);
        waitFor(() -> chart.getData() != null);
        assertEquals(TODAY, graph.getTitle().toString());
        // Points come oldest first, the 06:00, 12:00 and 18:00 readings, the reverse of the
        // table's order.
        assertEquals(Arrays.asList(10.0f, 25.5f, -3.0f), ys(graph));
        YAxis axis = chart.getAxisLeft();
        // The expected bounds sit 9.5 beyond the extremes 25.5 and -3.0, which is a third of their
        // 28.5 span.
        assertEquals(35.0f, axis.getAxisMaximum(), 0.001f);
        assertEquals(-12.5f, axis.getAxisMinimum(), 0.001f);
        List<LimitLine> lines = axis.getLimitLines();
        assertEquals(25.5f, lines.get(0).getLimit(), 0f);
        assertEquals("最高温度值:25.5℃  出现在12:00:00.0", lines.get(0).getLabel());
        assertEquals("最低温度值:零下3.0℃  出现在18:00:00.0", lines.get(1).getLabel());

        graph.findViewById(R.id.fab_prev).performClick();
        // The title changes as soon as the button is tapped, before the readings reload, so it is
        // checked without waiting.
        assertEquals(YESTERDAY, graph.getTitle().toString());
        waitFor(() -> ys(graph).equals(Arrays.asList(22.0f)));
        assertEquals("最高温度值:22.0℃  出现在12:00:00.0", axis.getLimitLines().get(0).getLabel());
        graph.findViewById(R.id.fab_next).performClick();
        waitFor(() -> ys(graph).size() == 3);

        shadowOf(graph).clickMenuItem(1);
        pickDate(LocalDate.now().minusDays(7).toString());
        waitFor(() -> ys(graph).equals(Arrays.asList(40.0f)));
        shadowOf(graph).clickMenuItem(1);
        pickDate(LocalDate.now().minusDays(30).toString());
        // Thirty days back has no readings: the curve empties, no limit lines remain and the axis
        // still keeps its maximum at or above its minimum.
        waitFor(() -> ys(graph).isEmpty());
        assertTrue(axis.getAxisMaximum() >= axis.getAxisMinimum());
        assertTrue(axis.getLimitLines().isEmpty());

        graph.findViewById(R.id.fab).performClick();
        // The floating button asks for landscape orientation.
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, graph.getRequestedOrientation());
    }

    private static GwyGraphlActivity openGraph(GwyDetailActivity detail) {
        shadowOf(detail).clickMenuItem(Menu.FIRST + 1);
        return next(detail, GwyGraphlActivity.class);
    }

    @Test
    public void deviceScheduleSendsStrvAndSalmCodes() throws IOException {
        // The schedule screen is reached from the curve screen, through its menu item 3.
        GwyGraphlActivity graph = openGraph(openDetail());
        shadowOf(graph).clickMenuItem(3);
        DeviceConfigureActivity configure = next(graph, DeviceConfigureActivity.class);
        assertEquals("设备甲轨温仪配置", configure.getTitle().toString());

        select(configure.findViewById(R.id.spinner_config_type), "采集间隔");
        select(configure.findViewById(R.id.spinner_config_content), "2小时");
        shadowOf(configure).clickMenuItem(1);
        waitForToast("已下发，会在下一个上报时刻执行");
        // After sending a 2小时 collection interval, the device's setting on the server reads "120".
        assertEquals("120", serverDevice("1", "1234").getString("setting"));

        select(configure.findViewById(R.id.spinner_config_type), "上报间隔");
        select(configure.findViewById(R.id.spinner_config_content), "每周上报一次");
        assertEquals(View.VISIBLE, configure.findViewById(R.id.spinner_day).getVisibility());
        select(configure.findViewById(R.id.spinner_day), "星期二");
        select(configure.findViewById(R.id.spinner_hour), "9时");
        // Clearing toasts first lets the null check show that the weekly choice without a minute
        // produced no toast at all.
        ShadowToast.reset();
        shadowOf(configure).clickMenuItem(1);
        assertNull(ShadowToast.getTextOfLatestToast());
        select(configure.findViewById(R.id.spinner_min), "5分");
        shadowOf(configure).clickMenuItem(1);
        waitForToast("已下发，会在下一个上报时刻执行");
        // With the minute chosen the request goes out, and the server stores this setting string.
        assertEquals("02800905", serverDevice("1", "1234").getString("setting"));

        select(configure.findViewById(R.id.spinner_config_content), "每天上报一次");
        select(configure.findViewById(R.id.spinner_hour), "13时");
        ShadowToast.reset();
        shadowOf(configure).clickMenuItem(1);
        waitForToast("已下发，会在下一个上报时刻执行");
        // The daily choice keeps the 5分 minute chosen before, together with the new 13时 hour.
        assertEquals("80801305", serverDevice("1", "1234").getString("setting"));

        select(configure.findViewById(R.id.spinner_config_type), "采集间隔");
        select(configure.findViewById(R.id.spinner_config_content), "4小时");
        // Stopping the server makes the next send end with a network error toast.
        server.stop();
        ShadowToast.reset();
        shadowOf(configure).clickMenuItem(1);
        waitForToast("网络错误");
    }

    @Test
    public void deviceSettingsRenameAndMoveToAnotherArea() throws IOException {
        GwyDetailActivity detail = openDetail();
        // Harness.clickMenuItem also checks each item's title, here item Menu.FIRST + 3 on the
        // detail screen and item 4 on the curve screen.
        Harness.clickMenuItem(detail, Menu.FIRST + 3, "名称与区域");
        // The detail screen passes area id "1", the area the device starts in.
        assertEquals("1", next(detail, DeviceSettingActivity.class).getIntent().getStringExtra("areaid"));
        GwyGraphlActivity graph = openGraph(detail);
        Harness.clickMenuItem(graph, 4, "名称与区域");
        DeviceSettingActivity setting = next(graph, DeviceSettingActivity.class);
        Spinner areas = setting.findViewById(R.id.spinner_area);
        waitFor(() -> areas.getAdapter() != null);
        assertEquals(3, areas.getAdapter().getCount());
        // The device's current area is preselected at position 0, and its name is filled in.
        assertEquals(0, areas.getSelectedItemPosition());
        EditText name = setting.findViewById(R.id.devicenewname);
        assertEquals("甲轨温仪", name.getText().toString());

        shadowOf(setting).clickMenuItem(1);
        // Saving without changes only shows a toast, and an empty name is caught next, both before
        // any request.
        assertEquals("设备参数未变更...", ShadowToast.getTextOfLatestToast());
        name.setText("");
        shadowOf(setting).clickMenuItem(1);
        assertEquals("请输入名称...", ShadowToast.getTextOfLatestToast());

        name.setText("甲轨温仪二");
        areas.setSelection(1);
        shadowOf(setting).clickMenuItem(1);
        waitFor(setting::isFinishing);
        assertEquals("修改成功...", ShadowToast.getTextOfLatestToast());
        // After renaming and choosing position 1, the server lists the device under area "2" with
        // its new name.
        assertEquals("甲轨温仪二", serverDevice("2", "1234").getString("deviceAlisa"));

        // Results are handed back up the chain from settings to curve to detail to device list,
        // and only the last handoff must give the list a new adapter without the old name.
        deliverResult(graph, setting);
        graph.finish();
        deliverResult(detail, graph);
        detail.finish();
        ListView devices = list.findViewById(R.id.ListView_device_list);
        Harness.reload(devices, () -> deliverResult(list, detail));
        for (View row : rows(devices)) {
            // Titles are trimmed before comparing, so padding around a name does not hide the old
            // one.
            assertNotEquals("甲轨温仪", text(row, R.id.textView_title).trim());
        }

        server.stop();
        // With the server stopped, the area spinner still gets an adapter, but saving shows the
        // toast asking for an area.
        shadowOf(graph).clickMenuItem(4);
        DeviceSettingActivity offline = next(graph, DeviceSettingActivity.class);
        waitFor(() -> ((Spinner) offline.findViewById(R.id.spinner_area)).getAdapter() != null);
        shadowOf(offline).clickMenuItem(1);
        assertEquals("请选择区域...", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void exportRecordsAsCsvAndShare() throws IOException {
        // Set before the screens open so the export finds external storage mounted.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        GwyDetailActivity detail = openDetail();
        shadowOf(detail).clickMenuItem(Menu.FIRST + 4);
        ExportDataActivity export = next(detail, ExportDataActivity.class);
        // The start date defaults to today.
        assertEquals(TODAY, text(export.getWindow().getDecorView(), R.id.startDate));
        export.findViewById(R.id.button_ok).performClick();
        waitFor(() -> shadowOf(export).peekNextStartedActivity() != null);
        Intent share = shadowOf(export).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        Uri uri = share.getParcelableExtra(Intent.EXTRA_STREAM);
        // The file is shared through a content provider with this authority rather than as a file
        // path.
        assertEquals("cn.t006.railwaycloud.provider", uri.getAuthority());
        File csv = new File(export.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), "cn.t006.railwaycloud/1234.csv");
        // The CSV lists the day oldest first, one line per reading with the date, the time without
        // fractions, the value and a trailing comma.
        assertEquals(TODAY + " 06:00:00, 10.0,\n" + TODAY + " 12:00:00, 25.5,\n" + TODAY + " 18:00:00, -3.0,\n",
                new String(Files.readAllBytes(csv.toPath()), StandardCharsets.UTF_8));

        export.findViewById(R.id.startDate).performClick();
        pickDate("2020-01-01");
        export.findViewById(R.id.endDate).performClick();
        pickDate("2020-01-02");
        export.findViewById(R.id.button_ok).performClick();
        waitForToast("未检索到数据，请重新选择日期");
        // A range in 2020 finds nothing, so the screen shows a toast and starts no share screen.
        assertTrue(shadowOf(export).getNextStartedActivity() == null);
    }
}
