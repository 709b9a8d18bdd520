/*
 * Reads and writes UTF-8 text files under the app's files directory, resolving every name against
 * a path captured once in the constructor.
 */
package com.zenririo.sixnineke.entity;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 应用私有目录中的文件读写，文件名相对于 getFilesDir()，其他应用读不到
 */
public class FileHelper {

	private final String filesPath;

	public FileHelper(Context context) {
		// The trailing slash lets a file name be appended directly to this path.
		filesPath = context.getFilesDir().getPath() + "/";
	}

	/**
	 * 创建文件，文件已存在时直接返回
	 */
	public File createFile(String fileName) throws IOException {
		File file = new File(filesPath + fileName);
		if (!file.exists()) {
			file.createNewFile();
		}
		return file;
	}

	/**
	 * 写入文件，覆盖原有内容
	 */
	public void writeFile(String content, String fileName) throws IOException {
		FileOutputStream out = new FileOutputStream(filesPath + fileName);
		try {
			out.write(content.getBytes("UTF-8"));
		} finally {
			out.close();
		}
	}

	/**
	 * 读取文件内容，读不到时返回空串
	 */
	public String readFile(String fileName) {
		try {
			FileInputStream in = new FileInputStream(filesPath + fileName);
			try {
				// The buffer is sized from available(). If the read returns -1 for an empty file,
				// length 0 is used instead, so the result is an empty string.
				byte[] buffer = new byte[in.available()];
				int length = in.read(buffer);
				return new String(buffer, 0, Math.max(length, 0), "UTF-8");
			} finally {
				in.close();
			}
		} catch (IOException e) {
			return "";
		}
	}
}
