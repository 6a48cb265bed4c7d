/*
 * Builds a zip holding a folder entry, a themes.json and a three-byte image, then unpacks it with
 * DownloadingService.unzip into a temporary folder. It checks the text of themes.json and the size
 * of the image after unpacking.
 */
package com.valrabex.chat.alpha.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.valrabex.chat.alpha.service.DownloadingService;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * A downloaded theme archive is unpacked by DownloadingService with its file contents, so the
 * theme loader can read themes.json from the folder.
 */
@RunWith(RobolectricTestRunner.class)
public class ThemeUnzipTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void downloadedThemeIsExtractedWithContents() throws Exception {
		File zip = tmp.newFile("theme.zip");
		ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip));
		// A folder entry carries no data; the entries that follow are files inside it.
		out.putNextEntry(new ZipEntry("ocean/"));
		out.putNextEntry(new ZipEntry("ocean/themes.json"));
		out.write("{\"name\":\"ocean\"}".getBytes("UTF-8"));
		out.putNextEntry(new ZipEntry("ocean/img/bg_chatroom.png"));
		out.write(new byte[] { 1, 2, 3 });
		out.close();
		File dest = tmp.newFolder("unziptheme");

		DownloadingService service = Robolectric.setupService(DownloadingService.class);
		// The service is created through Robolectric so unzip runs on a set-up instance; it must
		// return true.
		assertTrue(service.unzip(zip.getPath(), dest.getPath()));

		assertEquals("{\"name\":\"ocean\"}", new String(Files.readAllBytes(new File(dest, "ocean/themes.json").toPath()), "UTF-8"));
		// A length of 3 shows the image bytes were written, not just an empty file created.
		assertEquals(3, new File(dest, "ocean/img/bg_chatroom.png").length());
	}
}
