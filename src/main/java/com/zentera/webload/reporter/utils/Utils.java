package com.zentera.webload.reporter.utils;

import com.zentera.webload.reporter.Messages;

import java.io.File;
import java.io.FileFilter;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.MessageDialogWithToggle;
import org.eclipse.osgi.util.NLS;
import org.eclipse.ui.PlatformUI;
import org.slf4j.LoggerFactory;

/**
 * Class containing utility methods
 *
 *
 * 
 */

public class Utils {
	/**
	 * Generates a simple File filter accepting files that end with the given
	 * extension
	 * 
	 * @param extension
	 * @return
	 */
	public static FileFilter simpleFileFilter(final String extension) {
		FileFilter fileFilter = new FileFilter() {
			@Override
			public boolean accept(File f) {
				// Plain suffix match with no dot, so "jrxml" also accepts a name like "fooxjrxml";
				// directories are never accepted.
				if (f.isFile() && f.getName().endsWith(extension))
					return true;
				else
					return false;
			}
		};
		return fileFilter;
	}

	/**
	 * generates a file filter for getting only JRXML files
	 * 
	 * @return
	 */
	public static FileFilter getJRXMLFilesFilter() {
		return simpleFileFilter("jrxml");
	}

	/**
	 * 
	 * generates a file filter for getting portfolio files
	 * 
	 * @return
	 */
	public static FileFilter getProtfolioFilesFilter() {
		return simpleFileFilter("portfolio");
	}

	/**
	 * Get a single file with the given extension in the given directory. If
	 * more than one exists, the user is warned and the newest one is returned
	 * 
	 * @param dir
	 *            the directory to look in
	 * @param fileExtension
	 *            extension of the file
	 * @return a single File or null if not found
	 */
	public static File getFile(File dir, String fileExtension) {

		// listFiles returns null when dir is not a readable directory, which is logged and treated
		// the same as no match.
		File[] templateFiles = dir.listFiles(simpleFileFilter(fileExtension));
		if (templateFiles == null) {
			LoggerFactory.getLogger(Utils.class).warn("Error getting files '{}' for direcotry {}", fileExtension, dir);
			return null;
		} else if (templateFiles.length == 0) {
			return null;
		} else if (templateFiles.length == 1) {
			return templateFiles[0];
		} else {
			// Several matches ask the user, and a ticked toggle deletes every older copy, keeping
			// only the newest.
			boolean deleteDuplicate = warnForDuplicate(dir.getName(), fileExtension);
			return getLatestFile(templateFiles, deleteDuplicate);
		}
	}

	/**
	 * warn the user that more than one file with the extension exists in a
	 * specific directory
	 * 
	 * @param directoryName
	 * @param fileExtension
	 * @return true if the duplicate file need to be deleted or not
	 */
	private static boolean warnForDuplicate(String directoryName, String fileExtension) {
		String msg = NLS.bind(Messages.Template_MultipleFiles, directoryName, fileExtension);
		LoggerFactory.getLogger(Utils.class).warn(msg);

		// The toggle text is what the user sees; when ticked, it makes the caller delete files,
		// not merely hide this dialog.
		String toggleMessage = "Don't show this meassege again for this template.";
		String[] dialogButtonLabels = { IDialogConstants.OK_LABEL };
		int defaultIndex = 0;

		MessageDialogWithToggle dialog = new MessageDialogWithToggle(PlatformUI.getWorkbench().getDisplay()
				.getActiveShell(), Messages.application_title, null, msg, MessageDialogWithToggle.WARNING,
				dialogButtonLabels, defaultIndex, toggleMessage, false);
		// Closing the dialog without OK never deletes files, whatever the toggle state.
		if (dialog.open() == MessageDialogWithToggle.OK) {
			if (dialog.getToggleState()) {
				LoggerFactory.getLogger(Utils.class).info("try to delete the duplicate file : " + fileExtension);
				return true;
			} else
				return false;
		} else
			return false;
	}

	public static FileFilter subreportDirectoryFileFilter() {
		FileFilter subreportDirectoryFilter = new FileFilter() {
			@Override
			public boolean accept(File f) {
				// The name comparison ignores case, so "SubReports" and "subreports" both match.
				if (f.isDirectory() && f.getName().toUpperCase().equals("SUBREPORTS"))
					return true;
				else
					return false;
			}
		};
		return subreportDirectoryFilter;
	}

	public static FileFilter getNotHiddenFilesAndFoldersFilter() {
		FileFilter filter = new FileFilter() {
			@Override
			public boolean accept(File file) {
				if (!file.isHidden()) {
					return true;
				} else {
					return false;
				}
			}
		};
		return filter;
	}

	public static FileFilter getNotHiddenFoldersFilter() {
		FileFilter fileFilter = new FileFilter() {
			@Override
			public boolean accept(File f) {
				if (f.isDirectory() && !f.isHidden())
					return true;
				else
					return false;
			}
		};
		return fileFilter;
	}

	public static FileFilter getNotHiddenFilesFilter() {
		FileFilter fileFilter = new FileFilter() {
			@Override
			public boolean accept(File f) {
				// Anything that is not a directory and not a hidden regular file passes, including
				// paths that do not exist.
				if (f.isDirectory())
					return false;
				if (f.isFile() && f.isHidden())
					return false;
				else
					return true;
			}
		};
		return fileFilter;
	}

	/**
	 * Get a File filter that filters out anything that isn't a directory
	 * 
	 * @return a file filter
	 */
	public static FileFilter getDirectoryFilter() {
		FileFilter dirOnlyFilter = new FileFilter() {
			public boolean accept(File file) {
				return file.isDirectory() ? true : false;
			}
		};
		return dirOnlyFilter;
	}

	/**
	 * Recursively walk a directory tree and return a List of all Files found
	 * hidden folders will be filtered
	 * 
	 * 
	 * 
	 * @param aStartingDir
	 *            is a valid directory, which can be read.
	 * 
	 */
	public static List<File> getFileListing(File aStartingDir) throws FileNotFoundException {
		validateDirectory(aStartingDir);
		List<File> result = new ArrayList<File>();

		File[] filesAndDirs = aStartingDir.listFiles(getNotHiddenFilesAndFoldersFilter());
		// validateDirectory does not prove listFiles succeeds; a null here would throw
		// NullPointerException.
		List<File> filesDirs = Arrays.asList(filesAndDirs);
		Iterator<File> filesIter = filesDirs.iterator();
		File file = null;
		while (filesIter.hasNext()) {
			file = filesIter.next();
			result.add(file);
			// Any non-file entry is recursed into, and the recursive call throws if that entry is
			// not a readable directory.
			if (!file.isFile()) {
				// must be a directory
				// recursive call!
				List<File> deeperList = getFileListing(file);
				result.addAll(deeperList);
			}
		}
		return result;
	}

	/**
	 * Sort the given array according to modification date of the files and
	 * optionally delete all but the last one
	 * 
	 * @param files
	 * @param deleteDuplicate
	 * @return the newest file of the array
	 */
	public static File getLatestFile(File[] files, boolean deleteDuplicate) {
		// Sorts the caller's array in place, oldest first, so the last element is the newest;
		// files with equal dates keep their relative order.
		Arrays.sort(files, getFileDateComparator());
		if (deleteDuplicate) {
			// Skips the last index, so the newest file is never deleted; failed deletes are
			// ignored.
			for (int i = 0; i < files.length - 1; i++)
				files[i].delete();
		}
		// An empty array throws ArrayIndexOutOfBoundsException.
		return files[files.length - 1];

	}

	/**
	 * @return a comparator ordering files by modification date, oldest first
	 */
	public static Comparator<File> getFileDateComparator() {
		return new Comparator<File>() {

			@Override
			public int compare(File o1, File o2) {
				return Long.compare(o1.lastModified(), o2.lastModified());
			}
		};
	}

	/**
	 * Directory is valid if it exists, does not represent a file, and can be
	 * read.
	 */
	public static void validateDirectory(File aDirectory) throws FileNotFoundException {
		if (aDirectory == null) {
			throw new IllegalArgumentException("Directory should not be null.");
		}
		if (!aDirectory.exists()) {
			throw new FileNotFoundException("Directory does not exist: " + aDirectory);
		}
		if (!aDirectory.isDirectory()) {
			throw new IllegalArgumentException("Is not a directory: " + aDirectory);
		}
		if (!aDirectory.canRead()) {
			throw new IllegalArgumentException("Directory cannot be read: " + aDirectory);
		}
	}

	/**
	 * @param sourceFile
	 *            to check if it contain portfolio templates
	 * @return
	 */
	public static boolean isPortfolioDirectory(File sourceFile) {
		// A non-directory makes listFiles return null, so this throws NullPointerException.
		File[] protfolios = sourceFile.listFiles(Utils.getProtfolioFilesFilter());
		if (protfolios.length > 0) {
			return true;
		}
		return false;
	}

	/**
	 * @param sourceFile
	 * @return true if the directory contains jasper, system.xml or jrxml files
	 */
	public static boolean isTemplateDirectory(File sourceFile) {
		FileFilter templateFileFilter = new FileFilter() {
			@Override
			public boolean accept(File f) {
				// Suffix tests only, so any name ending in "jasper", "jrxml" or "system.xml"
				// counts.
				if (f.isFile()
						&& (f.getName().endsWith("jasper") || f.getName().endsWith("system.xml") || f.getName()
								.endsWith("jrxml")))
					return true;
				else
					return false;
			}
		};

		File[] templateFiles = sourceFile.listFiles(templateFileFilter);
		if (templateFiles.length > 0) {
			return true;
		}
		return false;
	}

	/**
	 * check if all the directories inside this directory are template
	 * directories
	 * 
	 * @param sourceCategoryFile
	 * @return true if all the directories are templates Directory
	 */
	public static boolean isCategoryDirectory(File sourceCategoryFile) {
		File[] CategoryFiles = sourceCategoryFile.listFiles(getDirectoryFilter());

		// A directory with no subdirectories counts as a category; a null listing throws.
		for (int i = 0; i < CategoryFiles.length; i++) {
			if (!isTemplateDirectory(CategoryFiles[i].getAbsoluteFile())) {
				return false;
			}
		}

		return true;
	}

}
