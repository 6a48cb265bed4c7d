/*
 * Streams a zip archive one entry at a time, in archive order, and writes each entry under the
 * target folder. Folder entries become directories, and file entries are copied through an 8 KB
 * buffer after their parent folders are made.
 */
package com.valrabex.chat.alpha.util;

import android.content.Context;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * Extracts every entry of a zip archive into a folder, creating sub-folders as needed.
 */
public class UnzipUtil {

	private final String zipFile;
	private final String location;

	public UnzipUtil(String zipFile, String location) {
		this.zipFile = zipFile;
		this.location = location;
	}

	public void unzip(Context context) throws IOException {
		// The finally block below closes the archive even when an entry fails; the IOException
		// still reaches the caller.
		ZipInputStream zin = new ZipInputStream(new FileInputStream(zipFile));
		try {
			byte[] buf = new byte[8192];
			ZipEntry entry;
			while ((entry = zin.getNextEntry()) != null) {
				// The entry name is resolved against location, so "a/b.txt" is written to
				// location/a/b.txt.
				File out = new File(location, entry.getName());
				if (entry.isDirectory()) {
					out.mkdirs();
					continue;
				}
				// An archive need not contain folder entries, so a file's parent folders are
				// created here too.
				if (out.getParentFile() != null)
					out.getParentFile().mkdirs();
				OutputStream os = new BufferedOutputStream(new FileOutputStream(out));
				try {
					int n;
					// read returns -1 at the end of the current entry, which ends this entry's
					// copy but not the loop over entries.
					while ((n = zin.read(buf)) > 0)
						os.write(buf, 0, n);
				} finally {
					os.close();
				}
				zin.closeEntry();
			}
		} finally {
			zin.close();
		}
	}
}
