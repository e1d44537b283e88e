/*
 * Persists buyBloodNum. saveBlood writes it as one 4-byte big-endian int to the private app file
 * yy_saveBlood through an in-memory buffer, and readBlood reads the whole file back and parses
 * that int. setPay only calls YActivity.onPauseYY and ignores its type argument.
 */
package com.special.related;

import android.content.Context;

import com.special.fy.YActivity;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

public class XPay{
	public static final byte TYPE_0 = 0;
	public static final byte TYPE_1 = 1;
	public static final byte TYPE_2 = 2;

	public static final byte bloodNumMax = 11;//血的格子数

	public static byte roleDeathType;
	private static final boolean[] useSms = { true, true, true };

	private static final boolean[] isRepeated = { false, true, true };

	public static final String[] billingIndex = { "001", "002", "003" };

	private static String[] tip = { "激活游戏6元", "复活角色0.1元",
	"生命2元" };

	public static int buyBloodNum = 0;
	
	public static void setPay(byte type) {
		YActivity.onPauseYY();
	}

	public static void saveBlood() {

		try {
			DataOutputStream dos;
			FileOutputStream fos = YActivity.activity.openFileOutput("yy_saveBlood",
					Context.MODE_PRIVATE);

			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			dos = new DataOutputStream(baos);

			saveGameData(dos);

			// The whole buffer goes out in one write, and MODE_PRIVATE replaces any earlier
			// contents of the file.
			fos.write(baos.toByteArray());
			fos.flush();
			fos.close();
			baos.close();
		} catch (IOException e) {
			e.printStackTrace();
		}

	}

	private static void saveGameData(DataOutputStream dos) {
			try {
				dos.writeInt(buyBloodNum);
			} catch (IOException e) {
				e.printStackTrace();
			}
	}

	public static void readBlood() {
		try {
			DataInputStream dis;
			// A missing file throws FileNotFoundException, and a file shorter than four bytes
			// makes readInt throw EOFException. Both are caught, so buyBloodNum keeps its previous
			// value.
			FileInputStream fis = YActivity.activity.openFileInput("yy_saveBlood");
			byte[] byteArray = new byte[fis.available()];
			fis.read(byteArray);

			ByteArrayInputStream bis = new ByteArrayInputStream(byteArray);
			dis = new DataInputStream(bis);

			readGameData(dis);

			fis.close();
			bis.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	private static void readGameData(DataInputStream dis) {
			try {
				buyBloodNum = dis.readInt();
			} catch (IOException e) {
				e.printStackTrace();
			}
	}
}
