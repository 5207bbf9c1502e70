/*
 * Packs a directory tree into a ZIP archive and unpacks a gallery archive into a chosen folder.
 * createZip walks the tree through the recursive listOnlyFiles and writes one entry per regular
 * file, named relative to the parent of the root directory. extractGallery reads Gallery.zip from
 * a given directory and renames each entry's leading gallery name to the destination folder's
 * name. It refuses entries that resolve outside the destination's parent, and hands each file to
 * createFile, which copies the current entry's bytes and restores its timestamp.
 */
package com.zentera.webload.reporter.utils;

import com.zentera.webload.reporter.model.exceptions.LoadException;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

import org.slf4j.LoggerFactory;

public class ZipUtils {

    /**
     * Entry names keep the root directory's own name. With root /work/out/Gallery, zipRoot is
     * /work/out, so /work/out/Gallery/a/b.xml becomes entry Gallery/a/b.xml. Only files get
     * entries, so empty directories are not stored.
     */
    public static void createZip(File zipFile, File zipRootDir) throws IOException {

        LoggerFactory.getLogger(ZipUtils.class).debug("creating Zip: " + zipFile + " from  " + zipRootDir.getAbsolutePath());

        byte[] buffer = new byte[1024];
        String zipRoot = null;
        if (zipRootDir != null) {
            if (zipRootDir.isDirectory()) {
                zipRoot = zipRootDir.getAbsoluteFile().getParent();
            } else {
                throw new IOException("Specified ZIP root dir is not a valid directory: " + zipRootDir);
            }
        }
        ZipOutputStream zipOutputStream = new ZipOutputStream(new BufferedOutputStream(new FileOutputStream(zipFile)));
        File[] zipRootFiles = zipRootDir.listFiles();

        List<File> allArchivedFiles = listOnlyFiles(zipRootFiles);

        for (File archivedFile : allArchivedFiles) {
            FileInputStream is = new FileInputStream(archivedFile);
            String zipEntryName;
            if (zipRoot != null) {
                String fileAbsolutePath = archivedFile.getAbsolutePath();
                int indexOfRoot = fileAbsolutePath.lastIndexOf(zipRoot);
                if (indexOfRoot == -1) {
                    zipEntryName = fileAbsolutePath;
                } else {
                    zipEntryName = fileAbsolutePath.substring(zipRoot.length() + 1);
                }
            } else {
                zipEntryName = archivedFile.getAbsolutePath();
            }
            ZipEntry zipEntry = new ZipEntry(zipEntryName);
            LoggerFactory.getLogger(ZipUtils.class).debug("adding entry " + zipEntry);
            zipOutputStream.putNextEntry(zipEntry);
            int bytesRead;
            // The 1 KB buffer is reused for every file, so only the bytes actually read are
            // written and a short final read adds no stale data.
            while ((bytesRead = is.read(buffer)) != -1) {
                zipOutputStream.write(buffer, 0, bytesRead);
            }
            is.close();
        }
        zipOutputStream.close();
    }

    /**
     * Flattens a listing depth-first into regular files only, descending into each subdirectory.
     * Null array elements are skipped, and anything that is neither a file nor a directory aborts
     * with an IOException.
     */
    private static List<File> listOnlyFiles(File[] inputFiles) throws IOException {
        List<File> fileList = new ArrayList<File>();
        for (int i = 0; i < inputFiles.length; i++) {
            File aFile = inputFiles[i];
            if (aFile != null) {
                if (aFile.isDirectory()) {
                    LoggerFactory.getLogger(ZipUtils.class).debug("add directory " + aFile);
                    fileList.addAll(listOnlyFiles(aFile.listFiles()));
                } else if (aFile.isFile()) {
                    fileList.add(aFile);
                } else {
                    throw new IOException("File " + aFile.getPath() + " is not a normal file or a directory, cannot create a zip archive");
                }
            }
        }
        return fileList;
    }

    /**
     * zipGallery is the directory holding Gallery.zip, and outPutDir names the gallery folder to
     * produce. Files are written under that folder's parent, and the folder's last name replaces
     * the archive's top-level name.
     */
    public static void extractGallery(String zipGallery, String outPutDir) throws IOException, LoadException {

        LoggerFactory.getLogger(ZipUtils.class).debug("start extract Gallery from zip file: {}  to folder:  {}", zipGallery, outPutDir);

        File zipFile = new File(zipGallery, "Gallery.zip");

        if (!zipFile.exists()) {
            throw new LoadException("Could not find zipped gallery at " + zipGallery);
        }
        File galleryDir = new File(outPutDir);
        String userGalleryName = galleryDir.getName();

        if (!galleryDir.getParentFile().exists()) {
            throw new LoadException("destination folder doesn't exist");
        }

        outPutDir = galleryDir.getParentFile().getAbsolutePath() + File.separator;
        // The canonical form resolves .. and symbolic links, so the containment check below
        // compares real locations.
        File destinationDir = galleryDir.getParentFile().getCanonicalFile();

        FileInputStream fileInputStream = new FileInputStream(zipFile);
        ZipInputStream zipInputStream = new ZipInputStream((fileInputStream));
        ZipEntry entry = null;
        int countEntry = 0;

        try {
            if ((entry = zipInputStream.getNextEntry()) != null) {
                do {
                    String entryName = entry.getName();
                    if (!"Gallery".equalsIgnoreCase(userGalleryName)) {
                        // Replaces the first match of the regex Gallery* with the target name; for
                        // example, entry Gallery/a.xml with target MyGallery becomes
                        // MyGallery/a.xml. A target named Gallery, in any letter case, leaves
                        // names unchanged.
                        entryName = entryName.replaceFirst("Gallery*", userGalleryName);
                    }
                    if (!entry.isDirectory()) {
                        long lastModified;
                        // getTime returns -1 when the entry carries no timestamp, and the current
                        // time is used instead.
                        if (entry.getTime() == -1) {
                            lastModified = System.currentTimeMillis();
                        } else {
                            lastModified = entry.getTime();
                        }

                        String fileName = outPutDir + entryName;
                        // Path.startsWith compares whole name elements, so an entry such as
                        // ../x.xml, whose canonical path leaves the destination, is rejected
                        // before any byte is written, with the archive stream closed first.
                        if (!new File(fileName).getCanonicalFile().toPath().startsWith(destinationDir.toPath())) {
                            zipInputStream.close();
                            throw new LoadException("Zip entry is outside of the destination folder: " + entry.getName());
                        }
                        createFile(zipInputStream, fileName, lastModified);
                        // Only file entries are counted; folders come into being through
                        // createFile.
                        countEntry++;
                    }
                } while ((entry = zipInputStream.getNextEntry()) != null);
            } else {
                // An archive with no entries at all is treated as not being a ZIP file.
                throw new LoadException("Given file is not a Compressed one");
            }
        } finally {
            zipInputStream.close();
        }

        LoggerFactory.getLogger(ZipUtils.class).info("Gallery extracted from zip file to folder: {} .Number of files Extracted : {}", outPutDir, countEntry);

    }

    /**
     * Copies only until the current entry ends, since ZipInputStream.read returns -1 at an entry
     * boundary. Missing parent folders are created first, and the modification time is set after
     * the output stream is closed.
     */
    private static void createFile(InputStream is, String absoluteFileName, long lastModified) throws IOException {
        File file = new File(absoluteFileName);
        if (!file.getParentFile().exists())
            file.getParentFile().mkdirs();
        OutputStream out = new FileOutputStream(absoluteFileName);
        byte[] buf = new byte[1024];
        int len = 0;
        while ((len = is.read(buf)) > 0) {
            out.write(buf, 0, len);
        }
        out.close();

        file.setLastModified(lastModified);
    }
}
