package com.ixvozo.DBScriptTool.file;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Environment;
import android.view.View;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.nio.channels.FileChannel;

public class FileUtils {

    public final String tag = "FileUtils";

    /**
     * Capture the view
     *
     * @param v The view to be captured
     * @return The Bitmap
     */
    public Bitmap captureView(View v) {
        // RGB_565 keeps no alpha and uses 2 bytes per pixel, so a 1080x1920 view takes 1080*1920*2
        // = 4,147,200 bytes. The size comes from the last measure pass, and a zero width or height
        // makes createBitmap throw.
        Bitmap b = Bitmap.createBitmap(v.getMeasuredWidth(), v.getMeasuredHeight(), Bitmap.Config.RGB_565);
        Canvas c = new Canvas(b);
        v.draw(c);
        try {
            Thread.sleep(20);
        } catch (InterruptedException e) {
        }

        return b;
    }

    public boolean isExternalStorageAvailable() {
        return Environment.getExternalStorageState().equals(
                Environment.MEDIA_MOUNTED);
    }

    /**
     * @param file       Already exists file
     * @param destination destination file, deleted first if present
     * @return true if the file has been copied, false otherwise
     */
    public boolean replaceFile(File file, File destination) {
        try {
            if (file.exists()) {
                // The copy runs whether or not this delete succeeds; its result is only logged.
                if (destination.delete()) {
                    Logger.log(tag, "File deleted (previous)");
                }
                return copyFile(file, destination);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Reached when the source is missing or the copy threw.
        return false;
    }

    public boolean createDirectory(String path) {
        boolean res = false;
        File dir = null;

        if (isExternalStorageAvailable()) {
            dir = new File(Environment.getExternalStorageDirectory()
                    .toString(), path);

            // An existing directory counts as success.
            res = dir.exists();
            if (!res) {
                res = dir.mkdirs();
            }
        }

        return res;
    }

    public boolean deleteFile(String directory, String fileName) {
        boolean res = false;

        // getDirectory creates the directory if it is missing, so even a delete can leave an empty
        // directory behind.
        File dir = getDirectory(directory);

        if (dir != null) {
            File file = new File(dir, fileName);

            try {
                if (file.exists()) {
                    if (file.delete()) {
                        Logger.log(tag, fileName + " File deleted");
                        res = true;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return res;
    }

    /**
     * @param directory Directory from external storage root. The method handles the create process
     * @param fileName  File name created or overwritten
     * @param bitmap    image to store
     * @param quality   @see Bitmap.compress
     * @return True if image bas been saved, false otherwise
     */
    public boolean saveBitmap(String directory, String fileName,
                              Bitmap bitmap, int quality) {
        boolean res = false;

        File dir = getDirectory(directory);

        // A null bitmap returns false without creating or touching the file.
        if (dir != null && bitmap != null) {
            File file = new File(dir, fileName);

            FileOutputStream out;
            try {
                out = new FileOutputStream(file);
                try {
                    // Always encoded as JPEG, whatever extension fileName carries; quality runs
                    // from 0 to 100.
                    bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
                    out.flush();
                } finally {
                    out.close();
                }
                res = true;
            } catch (FileNotFoundException e) {
                e.printStackTrace();
                Logger.log(tag, "Error file not found: " + fileName);
            } catch (IOException e) {
                e.printStackTrace();
                Logger.log(tag, "Error saving file: " + fileName);
            }
        }

        return res;
    }

    /**
     * @param directory Directory from external storage root. The method handles the create process
     * @param fileName  File name created or overwritten
     * @param view      View to be captured
     * @return True if image bas been saved, false otherwise
     */
    public boolean saveView(String directory, String fileName, View view) {
        // 100 is the highest JPEG quality.
        return saveViewWithQuality(directory, fileName, view, 100);
    }

    /**
     * @param directory Directory from external storage root. The method handles the create process
     * @param fileName  File name created or overwritten
     * @param view      View to be captured
     * @param quality   @see Bitmap.compress
     * @return True if image bas been saved, false otherwise
     */
    public boolean saveViewWithQuality(String directory, String fileName, View view, int quality) {
        // The drawing cache must be on before getDrawingCache is read, and it is turned off again
        // afterwards.
        view.setDrawingCacheEnabled(true);
        boolean res = saveBitmap(directory, fileName, Bitmap.createBitmap(view.getDrawingCache()), quality);
        view.setDrawingCacheEnabled(false);
        return res;
    }

    public boolean saveText(String directory, String fileName,
                            String contents) {
        boolean res = false;

        File dir = getDirectory(directory);

        if (dir != null) {
            File file = new File(dir, fileName);

            try {
                if (file.exists()) {
                    if (file.delete()) {
                        Logger.log(tag, fileName
                                + " File deleted (previous)");
                    }
                }

                // Encoded with the platform default charset.
                byte[] bytes = contents.getBytes();

                FileOutputStream out = new FileOutputStream(file);

                try {
                    out.write(bytes);
                } finally {
                    out.close();
                }
                Logger.log(tag, fileName + " File saved");
                res = true;

            } catch (IOException e) {
                e.printStackTrace();
                Logger.log(tag, "Error saving file: " + fileName);
            }
        }

        return res;
    }

    /**
     * Resolves the path under the external storage root, creating missing parents. Returns null
     * when storage is not mounted or creation fails, and callers test for that null.
     */
    public File getDirectory(String directory) {
        File dir = null;
        if (isExternalStorageAvailable()) {
            dir = new File(Environment.getExternalStorageDirectory()
                    .toString(), directory);
            if (!dir.exists()) {
                if (!dir.mkdirs()) {
                    dir = null;
                }
            }
        }
        return dir;
    }

    /**
     * @param source      Source file
     * @param destination Destination file
     * @return true if source file exists and has been copied, else false
     * @throws IOException
     */
    public boolean copyFile(File source, File destination)
            throws IOException {

        boolean res = false;

        if (source.exists()) {
            FileChannel inChannel = new FileInputStream(source).getChannel();
            FileChannel outChannel = null;
            try {
                outChannel = new FileOutputStream(destination).getChannel();
                // Copies the whole source, from position 0 up to its current size.
                inChannel.transferTo(0, inChannel.size(), outChannel);
                Logger.log(tag, "File copied");
            } finally {
                if (inChannel != null) {
                    inChannel.close();
                }
                if (outChannel != null) {
                    outChannel.close();
                }
                // Set in finally, so it reflects the destination after both channels are closed.
                res = destination.exists();
            }
        }

        return res;
    }

    public boolean saveCapturedView(String directory, String fileName,
                                    View view, int quality) {
        return saveBitmap(directory, fileName, captureView(view), quality);
    }

    public String[] listFilesEndingWith(String directory, final String extension) {
        // Starts empty, so an unavailable directory yields a zero-length array and never null.
        String files[] = {};

        File dir = getDirectory(directory);
        if (dir != null) {
            FilenameFilter extensionFilter = new FilenameFilter() {

                @Override
                public boolean accept(File dir, String name) {
                    // Name and extension both go through AppUtils.toLowerCase before the suffix
                    // test. No dot is implied, so extension "sql" also matches "mysql".
                    return AppUtils.toLowerCase(name).endsWith(AppUtils.toLowerCase(extension));
                }
            };

            File[] lstFiles = dir.listFiles(extensionFilter);
            files = new String[lstFiles.length];

            for (int i = 0; i < lstFiles.length; i++) {
                files[i] = lstFiles[i].getName();
            }
        }

        return files;
    }
}
