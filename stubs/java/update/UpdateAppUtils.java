/*
 * Stand-in for the app-update library that MainActivity uses, which no registry here serves: only
 * the members that MainActivity calls. UpdateAppUtils.update() shows the new version's title and
 * change log; its update button downloads apkUrl into the app's cache on a thread, telling the
 * download listener as it goes. It installs nothing.
 */
package update;

import android.app.AlertDialog;
import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import listener.Md5CheckResultListener;
import listener.UpdateDownloadListener;
import model.UiConfig;
import model.UpdateConfig;

public class UpdateAppUtils {
    private static Context context;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private String apkUrl = "";
    private String updateTitle = "";
    private String updateContent = "";
    private UiConfig uiConfig = new UiConfig();
    private UpdateDownloadListener downloadListener;

    /** The context that the dialog is shown in; an Activity. */
    public static void init(Context appContext) {
        context = appContext;
    }

    public static UpdateAppUtils getInstance() {
        return new UpdateAppUtils();
    }

    public UpdateAppUtils apkUrl(String url) {
        apkUrl = url;
        return this;
    }

    public UpdateAppUtils updateTitle(String title) {
        updateTitle = title;
        return this;
    }

    public UpdateAppUtils updateContent(String content) {
        updateContent = content;
        return this;
    }

    public UpdateAppUtils uiConfig(UiConfig config) {
        uiConfig = config;
        return this;
    }

    /** Network type, md5 and notification options: the stand-in acts on none of them. */
    public UpdateAppUtils updateConfig(UpdateConfig config) {
        return this;
    }

    /** Never called back: the feed gives no md5 to check the download against. */
    public UpdateAppUtils setMd5CheckResultListener(Md5CheckResultListener listener) {
        return this;
    }

    public UpdateAppUtils setUpdateDownloadListener(UpdateDownloadListener listener) {
        downloadListener = listener;
        return this;
    }

    public void update() {
        new AlertDialog.Builder(context)
                .setIcon(uiConfig.getUpdateLogoImgRes())
                .setTitle(updateTitle)
                .setMessage(updateContent)
                .setPositiveButton("立即更新", (dialog, which) -> new Thread(this::download).start())
                .setNegativeButton("以后再说", null)
                .show();
    }

    /** Copies apkUrl into the cache folder, reporting whole percents when the length is known. */
    private void download() {
        post(() -> downloadListener.onStart());
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(apkUrl).openConnection();
            long length = connection.getContentLengthLong();
            String name = Uri.parse(apkUrl).getLastPathSegment();
            File target = new File(context.getCacheDir(), name == null ? "update.apk" : name);
            try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(target)) {
                byte[] buffer = new byte[8192];
                long done = 0;
                int lastPercent = -1;
                for (int n; (n = in.read(buffer)) > 0; ) {
                    out.write(buffer, 0, n);
                    done += n;
                    int percent = length > 0 ? (int) (done * 100 / length) : 0;
                    if (percent != lastPercent) {
                        lastPercent = percent;
                        post(() -> downloadListener.onDownload(percent));
                    }
                }
            }
            post(() -> downloadListener.onFinish());
        } catch (Exception e) {
            post(() -> downloadListener.onError(e));
        }
    }

    private void post(Runnable call) {
        if (downloadListener != null) {
            mainHandler.post(call);
        }
    }
}
