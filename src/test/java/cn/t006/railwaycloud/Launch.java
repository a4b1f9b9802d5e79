package cn.t006.railwaycloud;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.nio.file.Files;
import java.nio.file.Path;

import cn.t006.railwaycloud.tools.OperConfig;
import standin.StandInServer;

/**
 * The start, run only when named: mvn -q test -Dtest=Launch. Starts the server stand-in on
 * 127.0.0.1:8080 with its own data, points the app at it, starts WelcomeActivity as the launcher
 * does and prints what the screen shows.
 */
@RunWith(RobolectricTestRunner.class)
public class Launch {
    @Test
    public void launch() throws Exception {
        StandInServer server = new StandInServer(Files.readString(Path.of("stubs/server/data.json")));
        server.start(8080);
        try {
            OperConfig config = new OperConfig();
            config.setConfig(RuntimeEnvironment.getApplication(), "protocol", "http");
            config.setConfig(RuntimeEnvironment.getApplication(), "server", "127.0.0.1:8080");
            Activity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
            System.out.println("[" + welcome.getTitle() + "]");
            System.out.print(Harness.screenText(welcome.findViewById(android.R.id.content)));
        } finally {
            server.stop();
        }
    }
}
