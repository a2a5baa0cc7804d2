// Stand-in for Vitamio's io.vov.vitamio.Vitamio: un7Z extracts a 7z archive with commons-compress.
package io.vov.vitamio;

import android.util.Log;

import org.apache.commons.compress.archivers.sevenz.SevenZArchiveEntry;
import org.apache.commons.compress.archivers.sevenz.SevenZFile;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public class Vitamio {
	private static final String TAG = "Vitamio";

	/** Extracts every entry of the archive under destDir; false when there is no archive or it can't be read. */
	public static boolean un7Z(String archivePath, String destDir, String arg) {
		if (archivePath == null) {
			return false;
		}
		try (SevenZFile archive = SevenZFile.builder().setFile(archivePath).get()) {
			byte[] buf = new byte[8192];
			for (SevenZArchiveEntry entry; (entry = archive.getNextEntry()) != null;) {
				File target = new File(destDir, entry.getName());
				if (entry.isDirectory()) {
					target.mkdirs();
					continue;
				}
				target.getParentFile().mkdirs();
				try (OutputStream out = new FileOutputStream(target)) {
					for (int n; (n = archive.read(buf)) != -1;) {
						out.write(buf, 0, n);
					}
				}
			}
			return true;
		} catch (IOException e) {
			Log.e(TAG, "un7Z " + archivePath + ": " + e);
			return false;
		}
	}
}
