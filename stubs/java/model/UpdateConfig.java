/*
 * Stand-in for the app-update library that MainActivity uses, which no registry here serves: only
 * the members that MainActivity calls. UpdateAppUtils.update() shows the new version's title and
 * change log; its update button downloads apkUrl into the app's cache on a thread, telling the
 * download listener as it goes. It installs nothing.
 */
package model;

/** Options that the stand-in does not act on: it checks no network type, md5 or notification. */
public class UpdateConfig {
    public void setCheckWifi(boolean checkWifi) {
    }

    public void setNeedCheckMd5(boolean needCheckMd5) {
    }

    public void setNotifyImgRes(int notifyImgRes) {
    }
}
