/*
 * Lets the user pick a paired Bluetooth device. On creation the paired list is shown in a dialog
 * that cannot be cancelled. Tapping an entry saves its address through
 * commonFunctions.updateBluetoothMAC, shows a confirmation and closes the activity. With no paired
 * devices it instead shows an information toast and opens the system Bluetooth settings.
 */
package com.obnovia.main;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;

import com.obnovia.R;
import com.obnovia.utils.Comms.Bluetooth;
import com.obnovia.utils.Views.Toast_Dynamic;
import com.obnovia.utils.commonFunctions;

import java.util.ArrayList;

/**
 * The type Bluetooth main.
 */
public class Bluetooth_Main extends AppCompatActivity {

    @Override
    public void onBackPressed() {
        finish();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.bluetooth__main);

        Bluetooth_Main activity = this;

        // Each entry's text must hold the device name and address separated by a newline, because
        // the click handler splits it that way.
        ArrayList deviceList = Bluetooth.getPairedDevices();
        commonFunctions.getBluetoothMAC(activity);

        if(deviceList.size() > 0){
            Dialog dialog = new Dialog(this);
            dialog.setContentView(R.layout.bluetooth_lv_list_devices);
            dialog.setTitle("Select Device");
            // Not cancelable, so the dialog closes only after a device is picked.
            dialog.setCancelable(false);
            dialog.getWindow().setBackgroundDrawable(
                    getResources().getDrawable(R.drawable.rounded_corner));

            // Init List View
            ListView lv = (ListView) dialog.findViewById(R.id.listview_bt);
            // The divider fades from transparent to orange and back, drawn one pixel high.
            GradientDrawable gradientDrawable = new GradientDrawable(
                    GradientDrawable.Orientation.RIGHT_LEFT, new int[] {0, 0xFFFF6A00, 0});
            lv.setDivider(gradientDrawable);
            lv.setDividerHeight(1);

            //Add content
            lv.setAdapter(new ArrayAdapter(this, android.R.layout.simple_list_item_1, deviceList));
            lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                    // The text is split on the newline: part 0 is the name shown in the toast, and
                    // part 1 is the address that gets stored.
                    String info = deviceList.get(i).toString();
                    String nameTemp = info.split("\n")[0];
                    String addressTemp = info.split("\n")[1];
                    commonFunctions.updateBluetoothMAC(addressTemp, (Context) activity);
                    dialog.dismiss();
                    Toast_Dynamic.successMessage((Context) activity, nameTemp + " - "+ addressTemp);
                    finish();
                }
            });
            dialog.show();
        }
        else
        {
            Toast_Dynamic.informationMessage(this, getResources().getString(R.string.toast_bluetooth_paired));
            // The activity stays open after launching settings, and the list is built only in
            // onCreate, so returning here does not refresh it.
            Intent intent = new Intent("android.settings.BLUETOOTH_SETTINGS");
            startActivity(intent);
        }


    }
}
