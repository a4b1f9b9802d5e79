/*
 * Single-method callback that receives one string result from a dialog.
 */
package cn.t006.railwaycloud.dialog;

public interface DialogCallback {
    public void onResult(String value);
}
