/*
 * Stand-in for the app-update library that MainActivity uses, which no registry here serves: only
 * the members that MainActivity calls. UpdateAppUtils.update() shows the new version's title and
 * change log; its update button downloads apkUrl into the app's cache on a thread, telling the
 * download listener as it goes. It installs nothing.
 */
package model;

/** The dialog's look: its logo is shown as the dialog's icon; the stand-in has one plain layout. */
public class UiConfig {
    private int updateLogoImgRes;

    public void setUpdateLogoImgRes(int updateLogoImgRes) {
        this.updateLogoImgRes = updateLogoImgRes;
    }

    public int getUpdateLogoImgRes() {
        return updateLogoImgRes;
    }

    public void setUiType(String uiType) {
    }
}
