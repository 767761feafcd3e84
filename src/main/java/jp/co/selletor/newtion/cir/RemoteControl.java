package jp.co.selletor.newtion.cir;

import android.util.Log;

import java.io.IOException;

import jp.co.ntt.east.hardware.IrRemoteController;
import jp.co.ntt.east.hardware.IrRemoteController.Data;

public class RemoteControl {
	/**
	 * send NEC command.
	 * 
	 * @param command
	 *            the data of remote control
	 * @return false if nothing was sent: the controller was not ready or had an I/O error
	 */
	public static boolean sendCommand(byte command) {
		boolean res = false;

		byte[] data = new byte[4];
		// Address byte 0x40 is followed by its complement 0xBF.
		data[0] = (byte) 0x40;
		data[1] = (byte) 0xBF;
		data[2] = command;
		// The last byte is the command's bitwise complement, e.g. 0x12 gives 0xED.
		data[3] = (byte) (~data[2]);

		Data cmd = new Data();
		cmd.setCarrier(130, 130);
		cmd.setPulse(1, 560, 560, 1, 1690, 560);
		cmd.setParameter(9000, 4500, 560);
		// 32 bits cover all four bytes.
		cmd.setData(data, 32);
		cmd.setDuration(1080);
		cmd.setRepeatCount(1); // repeat 1 times.

		IrRemoteController irc = IrRemoteController.getInstance();
		try {
			irc.send(new Data[] { cmd }, 1);
			res = true;
		} catch (IllegalStateException e) {
			res = false;
		} catch (IOException e) {
			res = false;
			Log.e("NewtonTest", e.getMessage());
		}

		return res;
	}
}
