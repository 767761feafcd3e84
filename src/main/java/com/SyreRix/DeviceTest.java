/*
 * Lists one row per screen class in TESTS and starts the tapped screen for a result, using the
 * row's position as the request code. onActivityResult uses that code to rewrite the same row with
 * Pass or Fail. rows and TESTS share their indexes, and the adapter shows rows directly, so a
 * changed row needs only notifyDataSetChanged.
 */
package com.SyreRix;

import android.app.ListActivity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The launcher: one row per test screen. A tapped row starts its screen and then shows the result
 * it finished with. While a reboot loop runs, the reboot test opens at once.
 */
public class DeviceTest extends ListActivity {
    /**
     * This order sets both the row order and the request codes; RebootTestActivity is at index 13
     * of the 17.
     */
    static final Class<?>[] TESTS = { ADCTestActivity.class, CANTestActivity.class,
            CameraAmlogicTestActivity.class, EthernetTestActivity.class, Ethernet2TestActivity.class,
            EthernetAmlogicTestActivity.class, GPIOTestActivity.class, I2CTestActivity.class,
            M2TestActivity.class, MobileNetTestActivity.class, NPUTestActivity.class,
            PCIETestActivity.class, RTCTestActivity.class, RebootTestActivity.class,
            UARTTestActivity.class, USBDeviceTestActivity.class, UsbHostTestActivity.class };
    List<String> rows = new ArrayList<String>();
    ArrayAdapter<String> adapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        for (Class<?> test : TESTS) {
            rows.add(testName(test));
        }
        adapter = new ArrayAdapter<String>(this, R.layout.item, rows);
        setListAdapter(adapter);
        // When canReboot holds, the reboot screen starts under request code 13, as if its row had
        // been tapped.
        if (RebootTestActivity.canReboot(this)) {
            openTest(Arrays.asList(TESTS).indexOf(RebootTestActivity.class));
        }
    }

    /**
     * Strips "TestActivity" from the simple name, so CameraAmlogicTestActivity gives
     * "CameraAmlogic".
     */
    static String testName(Class<?> test) {
        return test.getSimpleName().replace("TestActivity", "");
    }

    void openTest(int position) {
        startActivityForResult(new Intent(this, TESTS[position]), position);
    }

    @Override
    protected void onListItemClick(ListView l, View v, int position, long id) {
        openTest(position);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any code but RESULT_OK shows Fail, including RESULT_FIRST_USER from the Fail button. A
        // rerun overwrites the earlier result.
        rows.set(requestCode, testName(TESTS[requestCode]) + "    "
                + (resultCode == RESULT_OK ? "Pass" : "Fail"));
        adapter.notifyDataSetChanged();
    }
}
