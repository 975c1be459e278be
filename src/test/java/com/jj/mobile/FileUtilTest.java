/*
 * Exercises FileUtil against the app's files directory and its assets. Reads prefer a copy in the
 * files directory over the asset of the same path. The write, append, delete and card-record calls
 * act on the files directory.
 */
package com.jj.mobile;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.jj.mobile.common.FileUtil;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The game's file storage. */
@RunWith(RobolectricTestRunner.class)
public class FileUtilTest {

	private final Application app = RuntimeEnvironment.getApplication();

	@Test
	public void filesDirectoryIsReadBeforeAssets() {
		// The asset copy carries surrounding whitespace, hence the trim; the written copy below is
		// read back exactly.
		assertEquals("1001", FileUtil.getFileContent(app, "config/promoter.xml").trim());
		FileUtil.writeToFile(app, "config/", "promoter.xml", "2002");
		assertEquals("2002", FileUtil.getFileContent(app, "config/promoter.xml"));
		assertTrue(FileUtil.isFileExist(app, "config/server_config.xml"));
		assertNull(FileUtil.getFileContent(app, "config/none.xml"));
		assertFalse(FileUtil.isFileExist(app, "config/none.xml"));
	}

	@Test
	public void addAppendsWhileWriteReplacesAndDeleteRemoves() {
		FileUtil.addToFile(app, "log/", "a.txt", "one");
		FileUtil.addToFile(app, "log/", "a.txt", "两");
		assertEquals("one两", FileUtil.readFromFile(new File(app.getFilesDir(), "log/a.txt")));
		FileUtil.writeToFile(app, "log/", "a.txt", "three");
		assertEquals("three", FileUtil.getFileContent(app, "log/a.txt"));
		FileUtil.delFile(app, "log/", "a.txt");
		// After the delete, readFromFile gives an empty string, while getFileContent gives null
		// for a path that exists nowhere.
		assertEquals("", FileUtil.readFromFile(new File(app.getFilesDir(), "log/a.txt")));
	}

	@Test
	public void recordCardKeepsOnlyTheLatestCard() {
		FileUtil.delCardRecordFile(app);
		FileUtil.recordCard("card-1", app);
		FileUtil.recordCard("card-2", app);
		// Each record replaces the file and ends with a newline, so only the second card remains.
		assertEquals("card-2\n", FileUtil.getFileContent(app, "record_card.txt"));
		FileUtil.delCardRecordFile(app);
		assertFalse(new File(app.getFilesDir(), "record_card.txt").exists());
	}

	@Test
	public void parsePathSplitsDirectoryAndName() {
		// Empty segments are dropped and the directory gets a leading slash. A path with no
		// directory gives null for it, and a null path gives two nulls. A trailing slash is
		// ignored, so b becomes the name.
		assertArrayEquals(new String[] {"/a/b", "c.txt"}, FileUtil.parsePath("a//b/c.txt"));
		assertArrayEquals(new String[] {null, "c.txt"}, FileUtil.parsePath("c.txt"));
		assertArrayEquals(new String[] {null, null}, FileUtil.parsePath(null));
		assertArrayEquals(new String[] {"/a", "b"}, FileUtil.parsePath("a/b/"));
	}
}
