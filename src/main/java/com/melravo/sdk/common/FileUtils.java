/*
 * Static wrappers over java.io for deleting, reading, writing, renaming and joining paths. Text is
 * read and written as UTF-8. readTextFile goes through readFile, which sizes a buffer from the
 * file and then drains the stream with readStreamBytes. The delete and directory helpers report
 * failure by returning false, while reads, writes and renames throw IOException.
 */
package com.melravo.sdk.common;

import androidx.annotation.Nullable;

import java.io.BufferedWriter;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStreamWriter;

public class FileUtils {

    public static void deleteFiles(String ...paths) {
        for (String path : paths) {
            FileUtils.deleteFile(path);
        }
    }

    public static String readStreamAsString(InputStream stream, byte[] buffer) throws IOException {
        return new String(readStreamBytes(stream, buffer), "UTF-8");
    }

    public static String readTextFile(String path) throws IOException {
        return readFile(path, (byte[]) null);
    }

    public static boolean fileExists(String path) {
        File file = new File(path);
        return file.exists();
    }

    /**
     * Null paths, missing paths and directories all return false; only regular files are deleted.
     */
    public static boolean deleteFile(String path) {
        if (path == null) {
            return false;
        }
        File file = new File(path);
        if (file.exists() && file.isFile()) {
            return file.delete();
        } else {
            return false;
        }
    }

    /**
     * FileOutputStream opens the file for overwrite, replacing any earlier content. The finally
     * block closes the writer even when writing fails.
     */
    public static void writeFile(String path, String content) throws IOException {
        BufferedWriter writer = new BufferedWriter(
                new OutputStreamWriter(new FileOutputStream(path), "UTF-8"));
        try {
            writer.write(content);
        } finally {
            writer.close();
        }
    }

    /**
     * File.renameTo signals failure only by returning false, so the failure is turned into an
     * IOException naming both paths.
     */
    public static void renameFile(File src, File dst) throws IOException {
        final boolean success = src.renameTo(dst);
        if (!success) {
            throw new IOException("Rename: " + src.getAbsolutePath() + " to: " +
                    dst.getAbsolutePath() + " failed.");
        }
    }

    /**
     * Exactly one separator ends up between the parts: 'a/' with '/b' and 'a' with 'b' both give
     * 'a/b'. Only a single leading separator on the second part is removed.
     */
    public static String joinPath(String first, String second) {
        StringBuilder builder = new StringBuilder(first);
        if (!first.endsWith(File.separator)) {
            builder.append(File.separator);
        }
        if (second.startsWith(File.separator)) {
            builder.append(second.substring(1));
        } else {
            builder.append(second);
        }
        return builder.toString();
    }

    public static String readFile(String path, @Nullable byte[] buf) throws IOException {
        File file = new File(path);
        FileInputStream fis = new FileInputStream(file);
        try {
            if (buf == null) {
                // Without a caller buffer the whole file is read in one chunk. An empty file
                // throws IOException, so callers such as CacheEntry.load treat it like an
                // unreadable file.
                int size = (int) fis.getChannel().size();
                if (size == 0) {
                    throw new IOException("Zero size file: " + file.getAbsolutePath());
                }
                buf = new byte[size];
            }
            return readStreamAsString(fis, buf);
        } finally {
            fis.close();
        }
    }

    /**
     * Reads until end of stream, using buf as the chunk size for each read, and collects the whole
     * content in memory before returning.
     */
    public static byte[] readStreamBytes(InputStream input, byte[] buf) throws IOException {
        ByteArrayOutputStream output = null;
        try {
            output = new ByteArrayOutputStream();
            int read;
            while ((read = input.read(buf, 0, buf.length)) != -1) {
                output.write(buf, 0, read);
            }
            output.flush();
            return output.toByteArray();
        } finally {
            if (output != null) {
                output.close();
            }
        }
    }

    /**
     * Create one or more directories on file system
     * @param path directory path to create
     * @param createParents flag if need to create parent directories too
     * @return true if directory was created successfully
     */
    public static boolean makeDirectory(String path, boolean createParents) {
        // Returns false when the directory already exists as well as when creation fails.
        File dir = new File(path);
        if (createParents) {
            return dir.mkdirs();
        } else {
            return dir.mkdir();
        }
    }
}
