/*
 * After a failed Wi-Fi connection, offers to open system Wi-Fi settings when a vendor
 * network-switching setting is on. showWifiAssistDialog checks RomInfo.isMiui with
 * data_and_wifi_roam first, otherwise isEmui with smart_network_switching; a value of 1 shows a
 * dialog whose positive button opens the settings and whose negative button only dismisses it. Any
 * other value, including -1 when the key is absent, shows nothing.
 */
package app.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;

public class WifiAssistDialog {
    public static void goWifiSettings() {
        openWifiSettings();
    }

    public static void openWifiSettings() {
        Intent intent = new Intent("android.settings.WIFI_SETTINGS");
        // Starting an activity from the Application context requires FLAG_ACTIVITY_NEW_TASK.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        AppHolder.getApplication().startActivity(intent);
    }

    public static void showWifiAssistDialog(Activity activity) {
        // This branch returns even without showing a dialog, so a device flagged both ways never
        // reaches the isEmui check.
        if (RomInfo.isMiui()) {
            if (RomInfo.getDataAndWifiRoam() == 1) {
                // setCancelable(false) means Back or an outside tap cannot close the dialog; only
                // its buttons do.
                new AlertDialog.Builder(activity).setTitle("提示").setMessage("连接失败，请关闭 WLAN助理 功能后重新尝试连接！").setPositiveButton("去关闭", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        WifiAssistDialog.goWifiSettings();
                        dialog.dismiss();
                    }
                }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }).setCancelable(false).show();
            }
            return;
        }
        if (RomInfo.isEmui()) {
            if (RomInfo.getSmartNetworkSwitch() == 1) {
                new AlertDialog.Builder(activity).setTitle("提示").setMessage("连接失败，请关闭 WLAN+ 功能后重新尝试连接！").setPositiveButton("去关闭", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        WifiAssistDialog.goWifiSettings();
                        dialog.dismiss();
                    }
                }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }).setCancelable(false).show();
            }
            return;
        }
    }
}
