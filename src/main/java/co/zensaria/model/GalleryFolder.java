/*
 * Describes one image folder by ID and name, counting every image added to it while keeping the
 * IDs of only the first few as preview thumbnails; the count and the preview list change only
 * through addPreviewImage.
 */
package co.zensaria.model;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds information about user's images folder.
 *
 */
public class GalleryFolder {
    private static final int PREVIEW_THUMBNAILS_COUNT = 6;
    private String folderId;
    private String folderName;
    private int imageCount;
    private final List<Integer> previewImageIds;

    public GalleryFolder(String folderId, String folderName) {
        this.folderId = folderId;
        this.folderName = folderName;
        this.imageCount = 0;
        previewImageIds = new ArrayList<Integer>(PREVIEW_THUMBNAILS_COUNT);
    }

    public String getFolderId() {
        return folderId;
    }

    public void setFolderId(String folderId) {
        this.folderId = folderId;
    }

    public String getFolderName() {
        return folderName;
    }

    public void setFolderName(String folderName) {
        this.folderName = folderName;
    }

    public int getImageCount() {
        return imageCount;
    }

    public List<Integer> getPreviewImageIds() {
        return previewImageIds;
    }

    /**
     * Each call adds one to the total even once the preview list is full; for example, the eighth
     * image makes imageCount 8 but leaves six preview IDs.
     */
    public void addPreviewImage(Integer imageId) {
        imageCount++;
        if (previewImageIds.size() < PREVIEW_THUMBNAILS_COUNT) {
            previewImageIds.add(imageId);
        }
    }

    @Override
    public String toString() {
        return folderName;
    }
}
