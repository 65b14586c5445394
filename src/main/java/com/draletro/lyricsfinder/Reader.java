/*
 * Reads a whole stream as UTF-8 into one string, dropping line breaks because readLine strips
 * them. Any failure returns what was read so far, and the stream is closed if there is one.
 */
package com.draletro.lyricsfinder;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;

public class Reader {
	public String read(InputStream is) {
		BufferedReader reader = null;
		try {
			reader = new BufferedReader(new InputStreamReader(is, "UTF-8"));
		} catch (Exception e1) {
		}
		StringBuilder sb = new StringBuilder();
		String line = null;

		try {
			while ((line = reader.readLine()) != null) {
				sb.append(line);
			}
		} catch (Exception e) {
		} finally {
			try {
				is.close();
			} catch (Exception e) {
			}
		}

		return sb.toString();
	}
}
