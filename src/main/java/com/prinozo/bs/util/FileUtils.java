/*
 * File creation helpers that make parent directories first, plus a query for usable space on a
 * file's partition.
 */
package com.prinozo.bs.util;

import java.io.File;
import java.io.IOException;

public class FileUtils {

	/**
	 * 创建文件（及其所在目录）
	 * 
	 * @param forceNew 文件已存在时是否删除后重建
	 * @return 文件，创建失败时返回null
	 */
	public static File createFile(String filePath, boolean forceNew) {
		File file = new File(filePath);
		if (file.exists()) {
			if (!forceNew) {
				return file;
			}
			file.delete();
		}
		File parent = file.getParentFile();
		if (parent != null) {
			parent.mkdirs();
		}
		try {
			// createNewFile returns false if the file still exists, for example when the delete
			// failed, and then null is returned.
			return file.createNewFile() ? file : null;
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
	}

	public static File createFile(String dir, String name, boolean forceNew) {
		return createFile(new File(dir, name).getPath(), forceNew);
	}

	/**
	 * @return 文件所在分区的可用空间(字节)
	 */
	public static long getFileMaxAvaliableSapce(File file) {
		return file.getUsableSpace();
	}

}
