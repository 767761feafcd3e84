/*
 * Extends the USB host test with a PCIe link check, hooked in through the inherited preData,
 * dealMessage and childTest methods. childTest saves the current result text, deletes any old
 * /mnt/sdcard/pcieInfo.tmp, starts the read_pcie_info system service and schedules message 11 two
 * seconds later. dealMessage then calls testPcieInfo, which reads the LnkSta lines from that file,
 * parses each into a PCIEInfo with speed and width, and shows them below the saved text. On
 * success the Pass and Fail buttons are shown; on either failure, message 2 goes to the inherited
 * handler instead.
 */
package com.SyreRix;

import android.os.Message;
import android.os.SystemService;
import android.util.Log;
import android.view.View;

import com.SyreRix.helper.PCIEInfo;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class PCIETestActivity extends UsbHostTestActivity {
    /**
     * Result text captured in childTest before the PCIe step. appendResultText always rebuilds
     * mResult from it, so each call replaces the previous PCIe text rather than adding to it.
     */
    private String mStrStorageResult;
    /**
     * Set in onDestroy; once it is true, dealMessage ignores every message.
     */
    private boolean mStop;
    private String mPCIEInfoPath;

    @Override
    protected void preData() {
        mStorageType = STORAGE_TYPE.PCIE;
    }

    @Override
    protected void dealMessage(Message msg) {
        if (mStop)
            return;
        switch (msg.what) {
            // This override handles only message 11, which childTest posts; any other code is
            // ignored here.
            case 11:
                testPcieInfo();
                break;

            default:
                break;
        }
        return;
    }

    private void testPcieInfo() {
        // Each matching line comes back with its tabs removed. For example, a line
        // "\t\tLnkSta:\tSpeed 5GT/s, Width x1" becomes "LnkSta:Speed 5GT/s, Width x1".
        List<String> list = readPcieInfoTxt(mPCIEInfoPath, new String[] { "LnkSta:" }, "\t");
        if (list.size() < 1) {
            appendResultText("pcieInfo file txt err");
            mHandler.sendEmptyMessageDelayed(2, 2000L);
            return;
        }
        StringBuilder sb = new StringBuilder();
        for (String infoLine : list) {
            sb.append(infoLine + "\n");
        }
        Log.v("PCIETestActivity", sb.toString());
        appendResultText(sb.toString());
        List<PCIEInfo> infoList = fillPcieInfoTxt(list, "LnkSta:");
        if (infoList.size() < 1) {
            // sb still holds the raw lines, so the error appears after them.
            appendResultText(sb.append("\npcieInfo lnk txt err").toString());
            mHandler.sendEmptyMessageDelayed(2, 2000L);
            return;
        }
        StringBuilder sbInfo = new StringBuilder();
        for(PCIEInfo info : infoList) {
            sbInfo.append("\n");
            sbInfo.append(info.toString());
        }
        appendResultText(sbInfo.toString());
        // The buttons are made visible and clickable only on this success path.
        findViewById(R.id.btn_Pass).setVisibility(View.VISIBLE);
        findViewById(R.id.btn_Pass).setClickable(true);
        findViewById(R.id.btn_Fail).setVisibility(View.VISIBLE);
        findViewById(R.id.btn_Fail).setClickable(true);
    }

    private List<String> readPcieInfoTxt(String filePath, String[] filterTexts, String filterSymbol) {
        List<String> recordList = new ArrayList<>();
        File file = null;
        FileReader fileReader = null;
        BufferedReader bufferedReader = null;
        try {
            file = new File(filePath);
            if (!file.exists()) {
                Log.e("PCIETestActivity", filePath + " not exists");
                return recordList;
            }
            fileReader = new FileReader(file);
            bufferedReader = new BufferedReader(fileReader);
            String record = "";
            while ((record = bufferedReader.readLine()) != null) {
                // Tabs are stripped before matching, so indented lines still match, and startsWith
                // in fillPcieInfoTxt then finds the filter text at position 0.
                record = record.replaceAll("\t", "");
                for (String str : filterTexts) {
                    if (record.contains(str))
                        recordList.add(record);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (fileReader != null)
                try {
                    fileReader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            if (bufferedReader != null)
                try {
                    bufferedReader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
        }
        return recordList;
    }

    /**
     * Builds one PCIEInfo for each line that starts with filterText. Tracing "LnkSta:Speed 5GT/s,
     * Width x1": removing the prefix leaves "Speed 5GT/s, Width x1", and splitting on ", " gives
     * "Speed 5GT/s" and "Width x1", so speed becomes "5GT/s" and width becomes "x1". Parts with
     * neither prefix are skipped, and a matching line with neither part still adds an empty
     * PCIEInfo.
     */
    private List<PCIEInfo> fillPcieInfoTxt(List<String> list, String filterText) {
        List<PCIEInfo> infoList = new ArrayList<>();

        for (String info : list) {
            if (info.startsWith(filterText)) {
                PCIEInfo cPCIEInfo = new PCIEInfo();
                info = info.replace(filterText, "");
                String[] infoParas = info.split(", ");
                for(String s : infoParas) {
                    if (s.startsWith("Speed ")) {
                        s = s.replace("Speed ", "");
                        cPCIEInfo.setStaSpeed(s);
                        continue;
                    }
                    if (s.startsWith("Width ")) {
                        s = s.replace("Width ", "");
                        cPCIEInfo.setStaWidth(s);
                    }
                }
                infoList.add(cPCIEInfo);
            }
        }
        return infoList;
    }

    private void appendResultText(String text) {
        mResult.setText(mStrStorageResult + "\n\n" + text);
    }

    @Override
    protected void childTest() {
        Log.v("PCIETestActivity", "test PCIE info");
        // Snapshot of the text already in mResult; appendResultText places everything after it.
        if (mResult.getText() != null && mResult.getText().toString() != null)
            mStrStorageResult = mResult.getText().toString();
        appendResultText("waiting PCIE info test...");
        mPCIEInfoPath = "/mnt/sdcard/pcieInfo.tmp";
        File file = new File(mPCIEInfoPath);
        // Deleting the old file means that if the service writes nothing, testPcieInfo finds no
        // file and reports an error instead of reading stale data.
        if (file.exists())
            file.delete();
        try {
            // Nothing here waits for the service to finish; the 2000 ms delay is the only gap
            // before the file is read.
            SystemService.start("read_pcie_info");
            mHandler.sendEmptyMessageDelayed(11, 2000L);
        } catch (Exception e) {
            appendResultText("err " + e.getMessage());
            mHandler.sendEmptyMessageDelayed(2, 2000L);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        this.mStop = true;
        // Drops a pending message 11 so that testPcieInfo does not run after the screen is gone;
        // mStop covers any other message code.
        this.mHandler.removeMessages(11);
    }
}
