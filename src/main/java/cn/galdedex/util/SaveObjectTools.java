/*
 * Stores any Serializable object under a string key by Java-serialising it, Base64-encoding the
 * bytes without line breaks and writing the text into one private preferences file; getObjectData
 * reverses the same steps. Both methods swallow every failure. saveData logs it and leaves the old
 * entry as it was. getObjectData logs it and answers null, so null stands both for an absent key
 * and for data that can no longer be read back.
 */
package cn.galdedex.util;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

/**
 * 保存对象数据: Java-serialised, Base64 in a private SharedPreferences file, one entry per key.
 *
 */
public class SaveObjectTools {

	private static final String PREFS_NAME = "object_data";

	private SharedPreferences preferences;

	public SaveObjectTools(Context context) {
		preferences = context.getSharedPreferences(PREFS_NAME,
				Context.MODE_PRIVATE);
	}

	/**
	 * 保存对象; the object (and all it holds) must be Serializable. Null removes the key.
	 */
	public void saveData(Object obj, String key) {
		if (obj == null) {
			preferences.edit().remove(key).commit();
			return;
		}
		try {
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			ObjectOutputStream oos = new ObjectOutputStream(bos);
			oos.writeObject(obj);
			// Closing before toByteArray flushes the object stream's buffered block data, so the
			// array holds the whole record.
			oos.close();
			String value = Base64.encodeToString(bos.toByteArray(), Base64.NO_WRAP);
			preferences.edit().putString(key, value).commit();
		} catch (Exception e) {
			LogInfo.e("saveData " + key + ": " + e);
		}
	}

	/**
	 * 读取对象; null when the key is absent or the data cannot be read back.
	 */
	public Object getObjectData(String key) {
		String value = preferences.getString(key, null);
		if (value == null) {
			return null;
		}
		try {
			byte[] bytes = Base64.decode(value, Base64.NO_WRAP);
			ObjectInputStream ois = new ObjectInputStream(new ByteArrayInputStream(bytes));
			try {
				return ois.readObject();
			} finally {
				ois.close();
			}
		} catch (Exception e) {
			LogInfo.e("getObjectData " + key + ": " + e);
			return null;
		}
	}
}
