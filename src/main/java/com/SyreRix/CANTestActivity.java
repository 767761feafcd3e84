/*
 * Runs a CAN bus test through root shell commands and presses Pass or Fail by itself. For each of
 * can0 to can2 that exists under /sys/class/net, it sets the interface to 100 kbit/s, starts
 * candump writing to a file on /sdcard and sends two frames. A channel passes if its dump file is
 * then non-empty. onCreate clears the files, records present channels in final_flag and canTotal,
 * and runs the test twice. It then compares canOK with canTotal and posts a delayed message that
 * clicks Pass or Fail. Clearing a passed channel's flag means the second run retests only channels
 * that have not yet passed.
 */
package com.SyreRix;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.SyreRix.helper.ControlButtonUtil;
import com.SyreRix.helper.SystemUtil;

import java.io.DataOutputStream;
import java.io.File;

public class CANTestActivity extends Activity {

    // (记录需要测试的 can, 第一个元素为 CAN0， 以此类推)
    // 如果某位是1，则对应的CAN需要测试
    int[] final_flag = {0,0,0};//记录can0~can2是否需要测试

    // 测试 CAN 的相关 命令
    String cmd01 = "ip link set can0 down";		// 禁用can0端口
    String cmd02 = "ip link set can0 type can bitrate 100000";  // 设置can0的波特率为100K
    String cmd03 = "ip link set can0 up";		// 启用can0端口
    /**
     * The trailing & keeps candump running in the background, so the same shell can go on to
     * cansend; the dump file it fills is what the pass check reads.
     */
    String cmd04 = "candump can0 > /sdcard/can0.txt &";	// 启动一个进程检查can0的RX，值存入 /sdcard/can0.txt中
    String cmd05 = "cansend can0 123#11111111"; // 通过can0发送一帧ID为123的数据
    String cmd11 = "ip link set can1 down";
    String cmd12 = "ip link set can1 type can bitrate 100000";
    String cmd13 = "ip link set can1 up";
    String cmd14 = "candump can1 > /sdcard/can1.txt &";
    String cmd15 = "cansend can1 123#11111111";
    String cmd21 = "ip link set can2 down";
    String cmd22 = "ip link set can2 type can bitrate 100000";
    String cmd23 = "ip link set can2 up";
    String cmd24 = "candump can2 > /sdcard/can2.txt &";
    String cmd25 = "cansend can2 123#11111111";

    //检测到的CAN设备数量
    int canTotal = 0 ;
    /**
     * Number of channels whose dump file was non-empty. Only upgradeRootPermission increments it,
     * and it keeps adding across both calls.
     */
    int canOK = 0 ;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.cantest);

        // 删除历史 log 并创建新的 log
        SystemUtil.execRootCmd("rm /sdcard/can0.txt");
        SystemUtil.execRootCmd("rm /sdcard/can1.txt");
        SystemUtil.execRootCmd("rm /sdcard/can2.txt");
        SystemUtil.execRootCmd("touch /sdcard/can0.txt");
        SystemUtil.execRootCmd("touch /sdcard/can1.txt");
        SystemUtil.execRootCmd("touch /sdcard/can2.txt");

        // 检查CAN 设备是否存在
        // 检查CAN0 设备是否存在
        File f1=new File("/sys/class/net/can0");
        // final_flag and canTotal must be set before upgradeRootPermission runs, since it writes
        // commands only for flagged channels.
        if(f1.exists()){
            canTotal++;		//统计CAN 数量
            final_flag[0] = 1 ; // 置 CAN0测试标志为1
        }
        // 检查CAN1 设备是否存在
        File f2=new File("/sys/class/net/can1");
        if(f2.exists()){
            canTotal++;
            final_flag[1] = 1 ;
        }
        // 检查CAN2 设备是否存在
        File f3=new File("/sys/class/net/can2");
        if(f3.exists()){
            canTotal++;
            final_flag[2] = 1 ;
        }
        // 以root权限执行CAN收发测试
        upgradeRootPermission();
        // The second call retests only channels whose flag is still 1. Example: if can0 passed in
        // the first call, only can1 and can2 run again.
        upgradeRootPermission();

        // Example: with can0 and can1 present, canTotal is 2, and Pass is clicked after 1.5 s only
        // if both dump files filled so that canOK is 2; otherwise Fail is clicked.
        if(canTotal == 0) { // 没检测到CAN设备
            handler.sendEmptyMessageDelayed(1,1500);
            ((TextView)findViewById(R.id.canString)).setText("检测CAN数为0,退出测试");
        }else if (canOK == canTotal){ // 所有待测CAN都通过测试
            ((TextView)findViewById(R.id.canString)).setText("CAN测试成功");
            handler.sendEmptyMessageDelayed(0,1500);  // 通过测试后要自动再点击一次按钮，否则就要手动过关
        }else { // 未通过测试
            handler.sendEmptyMessageDelayed(1,1500);
            ((TextView)findViewById(R.id.canString)).setText("CAN测试失败");
        }
        ControlButtonUtil.initControlButtonView(this);
        // The operator cannot pass by hand, but message 0 still clicks the hidden button, since
        // performClick calls the listener whatever the visibility.
        findViewById(R.id.btn_Pass).setVisibility(View.INVISIBLE);
    }

    /**
     * Message 0 is sent when every present channel passed; message 1 is sent when no channel
     * exists or any channel failed.
     */
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:		// 模拟点击 pass 按钮
                    findViewById(R.id.btn_Pass).performClick();
                    break;
                case 1:		// 模拟点击 Fail 按钮
                    findViewById(R.id.btn_Fail).performClick();
                    break;
            }
        };
    };

    /*
     * 系统调用，进行CAN测试
     */
    public boolean upgradeRootPermission() {
        // Writes the scripts of the flagged channels into one su shell, ends it with exit and
        // waits before checking the dump files. If starting su or writing throws, it returns false
        // and skips the checks.
        Process process = null;
        DataOutputStream os = null;
        try {
            // 要执行的命令行指令
            String can0_test =
                    cmd01 + "\n" +
                            cmd02 + "\n" +
                            cmd03 + "\n" +
                            cmd04 + "\n" +
                            cmd05 + "\n" +
                            cmd05 + "\n";
            String can1_test =
                    cmd11 + "\n" +
                            cmd12 + "\n" +
                            cmd13 + "\n" +
                            cmd14 + "\n" +
                            cmd15 + "\n" +
                            cmd15 + "\n";
            String can2_test =
                    cmd21 + "\n" +
                            cmd22 + "\n" +
                            cmd23 + "\n" +
                            cmd24 + "\n" +
                            cmd25 + "\n" +
                            cmd25 + "\n";

            // exit ends the su shell, which lets waitFor return.
            String command = "exit";			// 要执行的命令

            // Everything is written to su's standard input, so all commands run in one root shell,
            // in the order written.
            process = Runtime.getRuntime().exec("su"); 	// 切换到ROOT权限
            // 获取输出流
            os = new DataOutputStream(process.getOutputStream());	// 获取到命令行输出流

            if(final_flag[0] == 1){ // 测试CAN0 时才执行 CAN0 命令
                System.out.println("can测试1");
                os.writeBytes(can0_test);
            }
            if(final_flag[1] == 1){// 测试CAN1 时才执行 CAN1 命令
                System.out.println("can测试2");
                os.writeBytes(can1_test);
            }
            if(final_flag[2] == 1){// 测试CAN2 时才执行 CAN2 命令
                os.writeBytes(can2_test);
            }

            // candump gets a second to write what it heard before the files are checked.
            if(final_flag[0] + final_flag[1] + final_flag[2] > 0){
                os.writeBytes("sleep 1\n");
            }
            os.writeBytes(command + "\n");
            os.flush();
            // This blocks the calling thread, here the UI thread from onCreate, until the shell
            // exits, including the one-second sleep.
            process.waitFor();
        } catch (Exception e) {
            return false;
        } finally {
            try {
                if (os != null) {
                    os.close();
                }
                process.destroy();
            } catch (Exception e) {
            }
        }

        // 显示 CAN设备测试结果
        if(final_flag[0] == 1) {//如果 CAN0 被测试
            File file = new File("/sdcard/can0.txt");
            // Clearing the flag marks the channel as passed, so a later call neither retests it
            // nor counts it again in canOK.
            if (file.exists() && file.length() > 0) {
                System.out.println("java.txt文件大小为: " + file.length());
                ((TextView) findViewById(R.id.can0String)).setText("CAN0测试成功" + file.length());
                final_flag[0] = 0;//通过清零
                canOK++;//can通过数累加
            }
        }
        if(final_flag[1] == 1) {//检测 CAN1 文件大小
            File file = new File("/sdcard/can1.txt");
            if (file.exists() && file.length() > 0) {
                System.out.println("java.txt文件大小为: " + file.length());
                ((TextView) findViewById(R.id.can1String)).setText("CAN1测试成功" + file.length());
                final_flag[1] = 0;
                canOK++;
            }
        }
        if(final_flag[2] == 1) {//如果 CAN2 被测试
            File file = new File("/sdcard/can2.txt");
            if (file.exists() && file.length() > 0) {
                System.out.println("java.txt文件大小为: " + file.length());
                ((TextView) findViewById(R.id.can2String)).setText("CAN2测试成功" + file.length());
                final_flag[2] = 0;//通过清零
                canOK++;
            }
        }

        // true only means the shell ran; the results per channel are in canOK and final_flag.
        return true;
    }

    @Override
    protected void onResume() {
        super.onResume();

    }
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            //不允许响应返回键
            return false;
        }
        return super.dispatchKeyEvent(event);
    }


}
