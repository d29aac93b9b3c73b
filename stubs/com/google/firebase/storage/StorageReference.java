/*
 * Stand-in for Firebase Storage's StorageReference: a path in the bucket folder <data>/storage/.
 * getFile copies the object into a local file and downloadUrl gives its file: URI; a missing
 * object fails the task with "Object does not exist at location.". Tasks complete on the main
 * looper.
 */
package com.google.firebase.storage;

import android.net.Uri;

import com.google.android.gms.tasks.Task;
import com.google.firebase.StandInData;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

/**
 * Download only: the library's reference also has putFile, getBytes and getMetadata, which are
 * absent here.
 */
public class StorageReference {
    private final FirebaseStorage storage;
    private final String path;

    StorageReference(FirebaseStorage storage, String path) {
        this.storage = storage;
        this.path = path;
    }

    public StorageReference child(String pathString) {
        String p = pathString;
        while (p.startsWith("/")) p = p.substring(1);
        while (p.endsWith("/")) p = p.substring(0, p.length() - 1);
        p = p.replaceAll("/+", "/");
        if (p.isEmpty()) return this;
        return new StorageReference(storage, path.isEmpty() ? p : path + "/" + p);
    }

    /** The full path, starting with "/". */
    public String getPath() {
        return "/" + path;
    }

    private File object() throws StorageException {
        File f = new File(new File(StandInData.dataDir(), "storage"), path);
        if (path.isEmpty() || !f.isFile()) {
            throw new StorageException("Object does not exist at location.", null);
        }
        return f;
    }

    public FileDownloadTask getFile(File destinationFile) {
        return new FileDownloadTask(StandInData.task(() -> {
            File source = object();
            try {
                File dir = destinationFile.getAbsoluteFile().getParentFile();
                if (dir != null) dir.mkdirs();
                Files.copy(source.toPath(), destinationFile.toPath(), StandardCopyOption.REPLACE_EXISTING);
            } catch (IOException e) {
                throw new StorageException("An unknown error occurred, please check the HTTP result code and inner exception for server response.", e);
            }
            return new FileDownloadTask.TaskSnapshot();
        }));
    }

    public Task<Uri> getDownloadUrl() {
        return StandInData.task(() -> Uri.fromFile(object().getAbsoluteFile()));
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof StorageReference && ((StorageReference) o).path.equals(path);
    }

    @Override
    public int hashCode() {
        return path.hashCode();
    }

    @Override
    public String toString() {
        return "gs://stand-in/" + path;
    }
}
