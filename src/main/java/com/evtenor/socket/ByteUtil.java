/*
 * Converts objects to and from bytes with standard Java serialization; both methods print failures
 * and return null instead of throwing.
 */
package com.evtenor.socket;

import android.util.Log;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

public class ByteUtil {
	private static final String TAG = ByteUtil.class.getSimpleName();

	public static byte[] toByteArray(Object obj) {
		byte[] bytes = null;
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		try {
			ObjectOutputStream oos = new ObjectOutputStream(bos);
			oos.writeObject(obj);
			oos.flush();
			// Taken after flush so that data still buffered inside the ObjectOutputStream has
			// reached bos. A non-serializable object raises an IOException here, and the result
			// stays null.
			bytes = bos.toByteArray();
			oos.close();
			bos.close();
		} catch (IOException ex) {
			Log.e(TAG, "请检查是否序列化");
			ex.printStackTrace();
		}
		return bytes;
	}

	public static Object ByteToObject(byte[] bytes) {
		Object obj = null;
		try {
			ByteArrayInputStream bi = new ByteArrayInputStream(bytes);
			ObjectInputStream oi = new ObjectInputStream(bi);

			obj = oi.readObject();
			bi.close();
			oi.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return obj;
	}
}
