package cn.t006.railwaycloud;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;

import cn.t006.railwaycloud.tools.ConnHttp;
import cn.t006.railwaycloud.tools.OperConfig;
import cn.t006.railwaycloud.tools.WebInteractive;
import standin.StandInServer;

/** Starts the server stand-in, points the app at it, and drives screens as a user taps. */
final class Harness {
    static final int PORT = 8080;

    private Harness() {
    }

    /** The stand-in on 127.0.0.1:8080 with the tests' data file, changed first by `edit`. */
    static StandInServer startServer(Consumer<JSONObject> edit) throws IOException {
        String text;
        try (InputStream in = Harness.class.getResourceAsStream("/test-data.json")) {
            text = new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
        JSONObject data = JSON.parseObject(text);
        edit.accept(data);
        StandInServer server = new StandInServer(data.toJSONString());
        server.start(PORT);
        ConnHttp.cookieVal = "";
        OperConfig config = new OperConfig();
        config.setConfig(RuntimeEnvironment.getApplication(), "protocol", "http");
        config.setConfig(RuntimeEnvironment.getApplication(), "server", "127.0.0.1:" + PORT);
        return server;
    }

    static StandInServer startServer() throws IOException {
        return startServer(data -> { });
    }

    /** Logs in through LoginActivity as a user does and opens the area list it starts, loaded. */
    static MainActivity login(String user, String pwd) {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.username)).setText(user);
        ((EditText) login.findViewById(R.id.password)).setText(pwd);
        login.findViewById(R.id.login).performClick();
        waitFor(login::isFinishing);
        MainActivity main = next(login, MainActivity.class);
        waitFor(() -> ((ListView) main.findViewById(R.id.ListView_main_title)).getAdapter() != null);
        return main;
    }

    /** Idles the main looper until the condition holds, as background replies arrive. */
    static void waitFor(BooleanSupplier condition) {
        long deadline = System.currentTimeMillis() + 10_000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > deadline) {
                fail("timed out waiting; last toast: " + ShadowToast.getTextOfLatestToast());
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    static void waitForToast(String text) {
        waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    /** Runs what makes a list screen reload, then waits for its new list. */
    static void reload(ListView list, Runnable action) {
        Object before = list.getAdapter();
        action.run();
        waitFor(() -> list.getAdapter() != before);
    }

    /** Taps the positive button of the support library's latest AlertDialog. */
    static void confirm() {
        ((android.support.v7.app.AlertDialog) latestDialog()).getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> true);
    }

    /** Taps a menu item, which the screen's own menu must add with this title. */
    static void clickMenuItem(Activity screen, int id, String title) {
        RoboMenu menu = new RoboMenu(screen);
        screen.onCreateOptionsMenu(menu);
        assertEquals(title, menu.findItem(id).getTitle().toString());
        shadowOf(screen).clickMenuItem(id);
    }

    /** The screen that `from` started, which must be of the given class, brought up. */
    static <T extends Activity> T next(Activity from, Class<T> type) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertNotNull("no screen started", intent);
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** Hands the finished child's result back to the parent that started it. */
    static void deliverResult(Activity parent, Activity child) {
        shadowOf(parent).receiveResult(child.getIntent(), shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
    }

    /** The rows of a list screen, as its adapter builds them. */
    static List<View> rows(ListView list) {
        List<View> rows = new ArrayList<>();
        for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
            rows.add(list.getAdapter().getView(i, null, list));
        }
        return rows;
    }

    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** What a view shows: the text of each visible TextView, Button and field, one per line. */
    static String screenText(View view) {
        StringBuilder out = new StringBuilder();
        collect(view, out);
        return out.toString();
    }

    private static void collect(View view, StringBuilder out) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            TextView text = (TextView) view;
            CharSequence shown = text.getText().length() > 0 || !(view instanceof EditText) ? text.getText() : "[" + text.getHint() + "]";
            if (shown.length() > 0) {
                out.append(shown).append('\n');
            }
        } else if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), out);
            }
        }
    }

    /** A device as the stand-in now holds it, read with the app's own session. */
    static JSONObject serverDevice(String areaId, String deviceId) {
        String reply = WebInteractive.getUrlHtml("http://127.0.0.1:" + PORT + "/device/getallbyareaid?areaid=" + areaId);
        for (Object device : JSON.parseObject(reply).getJSONArray("content")) {
            if (((JSONObject) device).getString("deviceId").equals(deviceId)) {
                return (JSONObject) device;
            }
        }
        throw new AssertionError("no device " + deviceId);
    }

    static Dialog latestDialog() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertNotNull("no dialog shown", dialog);
        return dialog;
    }
}
