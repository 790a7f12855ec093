package com.selderio.json;

import android.content.Context;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;

/**
 * Writes JSON text to a file under getFilesDir(), the place ReadJSON's readArrayJSON,
 * readObjectJSON and readDataJSON read from.
 */
public class WriteJSON {

	public void write(Context mContext, String _path, String json) {
		Log.d("myasus", "<WriteJSON><write><In>");
		File file = new File(mContext.getFilesDir() + "/" + _path);
		file.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(file)) {
			out.write(json.getBytes(StandardCharsets.UTF_8));
		} catch (IOException e) {
			Log.d("myasus", "<WriteJSON><write><Exception><" + e + ">");
		}
		Log.d("myasus", "<WriteJSON><write><Out>");
	}
}
