/*
 * Backs a gallery element with a directory on disk and announces changes through the inherited
 * notifyChanged. The directory is the element's whole identity: getName reads its last path
 * segment, equals and hashCode compare it, and delete, rename, copyFiles and exists all act on it.
 * setDirectory, delete and rename fire their event only after the field or the disk has changed,
 * so listeners observe the new state.
 */
package com.zentera.webload.reporter.model.gallery;

import com.zentera.webload.reporter.model.exceptions.GalleryException;
import com.zentera.webload.reporter.model.interfaces.IGalleryElement;
import com.zentera.webload.reporter.utils.ChangeNotifier;
import com.zentera.webload.reporter.utils.MoreFileUtils;
import com.zentera.webload.reporter.utils.Utils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;

import org.apache.commons.io.FileUtils;
import org.slf4j.LoggerFactory;

public abstract class GalleryElement extends ChangeNotifier implements IGalleryElement {
    
    private File directory;
    
    public GalleryElement(File directory) {
        this.directory = directory;
    }

    /**
     * Shares the same File as the source element, so the two compare equal until one of them is
     * renamed or moved.
     */
    public GalleryElement(GalleryElement element) {
        this.directory = element.directory;
    }

    public File getDirectory() {
        return directory;
    }
    
    public void setDirectory(File directory) {
        File oldDirectory = this.directory;
        this.directory = directory;
        // The event carries both the old and the new File, so a listener can tell where the
        // element moved from.
        notifyChanged("gallery.element.directory_changed", oldDirectory, directory);
    }
    
    @Override
    public String getName() {
        return directory == null ? "" : directory.getName();
    }
    
    @Override
    public void resolve() throws GalleryException {
    }

    /**
     * forceDelete removes the directory together with everything in it. A missing directory only
     * logs a warning and still fires the deleted event. Any other IO failure raises
     * GalleryException and fires no event.
     */
    @Override
    public void delete() throws GalleryException {
        // FileNotFoundException has to be caught before IOException because it is a subclass of
        // it.
        try {
            FileUtils.forceDelete(directory); // Deletes the directory together with its content
        } catch (FileNotFoundException e) {
            LoggerFactory.getLogger(getClass()).warn("Trying to delete element directory that not exist: " + directory, e);
        } catch (IOException e) {
            throw new GalleryException("Error when trying to delete element directory: " + directory, e);
        }
        notifyChanged("gallery.element.deleted", this, null);
    }

    @Override
    public void rename(String newName) throws GalleryException {
        // Renaming to the current name does nothing and fires no event.
        if (directory.getName().equals(newName)) {
            return;
        }
        // The new directory is a sibling under the parent's directory. getParent() must return a
        // GalleryElement, or this cast fails.
        String parentDirectoryPath = ((GalleryElement) getParent()).getDirectory().getAbsolutePath();
        File newDirectory = new File(parentDirectoryPath + File.separator + newName);
        if (newDirectory.exists()) {
            throw new GalleryException("Element with this name already exists " + directory);
        }
        // File.renameTo reports failure by returning false rather than throwing. The field is
        // therefore swapped, and the event fired, only on true, after which getName yields
        // newName.
        if (directory.renameTo(newDirectory)) {
            directory = newDirectory;
            notifyChanged("gallery.element.renamed", this, null);
        } else {
            throw new GalleryException("Error when trying to rename element directory " + directory);
        }
    }

    public void copyFiles(java.io.File destinationDirectory) throws GalleryException {
        // A null or non-directory destination is only logged, so the caller gets no exception and
        // nothing is copied.
        if (destinationDirectory != null && destinationDirectory.isDirectory()) {
            try {
                // The filter skips hidden files and folders; an IO failure is both logged and
                // rethrown as GalleryException.
                MoreFileUtils.copyDirectory(directory, destinationDirectory, Utils.getNotHiddenFilesAndFoldersFilter());
            } catch (IOException e) {
                LoggerFactory.getLogger(getClass()).error("Error when trying to copy files from: "+ directory.getAbsolutePath() + " to " + destinationDirectory.getAbsolutePath(), e);
                throw new GalleryException("Error when trying to copy files from: "+ directory.getAbsolutePath() + " to " + destinationDirectory.getAbsolutePath(), e);
            }
        } else {
            LoggerFactory.getLogger(getClass()).error("Could not copy files, destination is either null or not a directory");
        }
    }
    
    @Override
    public boolean isModifiable() {
        return true;
    }

    public boolean exists() {
        return directory.exists();
    }
    
    @Override
    public String toString() {
        return getClass().getSimpleName() + ":" + getName();
    }
    
    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        result = prime * result + ((directory == null) ? 0 : directory.hashCode());
        return result;
    }

    /**
     * Two elements are equal only when they have the exact same runtime class and wrap equal
     * directories, with two null directories counting as equal. This matches hashCode, which
     * hashes only the directory.
     */
    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        if (getClass() != obj.getClass())
            return false;
        GalleryElement other = (GalleryElement) obj;
        if (directory == null) {
            if (other.directory != null) {
                return false;
            }
        } else if (!directory.equals(other.directory)) {
            return false;
        }
        return true;
    }
}
