/*
 * Copies a folder tree into an existing folder with Commons IO, applying an optional filter at
 * every level, and extracts file extensions from names.
 */
package com.zentera.webload.reporter.utils;

import java.io.File;
import java.io.FileFilter;
import java.io.IOException;

import org.apache.commons.io.FileUtils;
import org.slf4j.LoggerFactory;

public class MoreFileUtils {

	public static void copyDirectory(final File sourceFolder,
			final File destinationFolder, FileFilter fileFilter)
					throws IOException {

		// Both folders must already exist as directories; otherwise an IOException is thrown.
		if (sourceFolder != null && destinationFolder != null
				&& sourceFolder.exists() && destinationFolder.exists()
				&& sourceFolder.isDirectory() && destinationFolder.isDirectory()) {

			File[] allFiles;
			// The filter also decides which subfolders are entered, so a filter that rejects
			// directories copies only the top level.
			if (fileFilter != null)
				allFiles = sourceFolder.listFiles(fileFilter);
			else
				allFiles = sourceFolder.listFiles();

			for (File file : allFiles) {
				if (file.isFile()) {
					FileUtils.copyFileToDirectory(file, destinationFolder);
				} else if (file.isDirectory()) {
					File srcSubDir = new File(destinationFolder, file.getName());
					// mkdirs returns false when the folder already exists, so an existing
					// same-named subfolder is accepted.
					if (!srcSubDir.mkdirs() && !srcSubDir.isDirectory()) {
						throw new IOException("Error while trying to create directory " + srcSubDir.getAbsolutePath());
					}
					copyDirectory(file, srcSubDir, fileFilter);
				} else {
					// An entry that is neither a file nor a directory stops copying the rest of
					// this folder without an error.
					LoggerFactory.getLogger(MoreFileUtils.class).error("Unknown file type");
					return;
				}
			}
		} else {
			throw new IOException(
					"Source or destination do not exist/are not a directory");
		}
	}

	/**
	 * "report.tar.gz" gives "gz", "name." gives an empty string, and null or a name without a dot
	 * gives null.
	 */
	public static String getFileExtension (String filename) {
		if (filename!= null) {
			int index = filename.lastIndexOf('.');
			if (index != -1) {
				return filename.substring(index+1);
			}
		}
		return null;
	}
}
