/*
 * Guesses an image format from the file's first ten bytes by checking for the PNG or GIF signature
 * and a JFIF marker; anything else, including a read failure, is reported as jpeg.
 */
package com.welriza.app.util;

import java.io.File;
import java.io.FileInputStream;

public class ImageFileUtils {
	public static String detectFormat(File file) {
		try (FileInputStream fis = new FileInputStream(file)) {
			byte[] buf = new byte[10];
			fis.read(buf, 0, 10);
			if (buf[1] == 'P' && buf[2] == 'N' && buf[3] == 'G') {
				return "png";
			} else if (buf[6] == 'J' && buf[7] == 'F'
					&& buf[8] == 'I' && buf[9] == 'F') {
				return "jpeg";
			} else if (buf[0] == 'G' && buf[1] == 'I' && buf[2] == 'F') {
				return "gif";
			} else {
				return "jpeg";
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return "jpeg";
	}
}
