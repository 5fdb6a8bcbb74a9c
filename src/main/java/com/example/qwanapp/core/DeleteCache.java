/*
 * Deletes the file at a path if it exists; the result of delete is ignored.
 */
package com.example.qwanapp.core;

import java.io.File;

public class DeleteCache
{
	// 删除缓存文件，不存在则不处理
	public static void deleteFile(String path)
	{
		File file = new File(path);
		if (file.exists())
		{
			file.delete();
		}
	}
}
