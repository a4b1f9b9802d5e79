/*
 * Stand-in for the app-update library that MainActivity uses, which no registry here serves: only
 * the members that MainActivity calls. UpdateAppUtils.update() shows the new version's title and
 * change log; its update button downloads apkUrl into the app's cache on a thread, telling the
 * download listener as it goes. It installs nothing.
 */
package listener;

public interface Md5CheckResultListener {
    void onResult(boolean result);
}
