/*
 * Appends text lines to a named file in a "courier" folder on external storage, creating the
 * folder first.
 */
package com.valteria.courier.utils;

import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

public class FileUtil {

    /**
     * 在外部存储的日志文件末尾追加一行
     */
    public static void WriteTxtFile(String content, String fileName) {
        File file = new File(Environment.getExternalStorageDirectory(), "courier" + File.separator + fileName);
        file.getParentFile().mkdirs();
        // The true flag appends instead of overwriting, and try-with-resources closes the writer
        // even when writing fails.
        try (FileWriter writer = new FileWriter(file, true)) {
            writer.write(content + "\n");
        } catch (IOException e) {
            // Write errors are logged only, so the caller gets no signal.
            Log.i("GFH", "写文件失败:" + e.toString());
        }
    }
}
