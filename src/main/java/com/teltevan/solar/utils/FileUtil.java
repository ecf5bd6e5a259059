package com.teltevan.solar.utils;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.Environment;
import android.util.SparseArray;

import com.teltevan.solar.AppContext;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

/**
 * Parameter files in the app's folders ("params", "params_co", "export"), the folders where WeChat
 * and QQ keep received files, clipboard text, EEPROM dumps and saved key/value settings.
 */
public class FileUtil {

    public static final int IMPORT_WECHAT = 0;
    public static final int IMPORT_QQ = 1;

    private static final Charset UTF_8 = Charset.forName("UTF-8");

    private static File getFolder(String folder) {
        Context context = AppContext.getInstance();
        File root = context.getExternalFilesDir(null);
        if (root == null) {
            root = context.getFilesDir();
        }
        return new File(root, folder);
    }

    /**
     * 保存文件：writes content to folder/fileName (".txt" is added when missing).
     *
     * @return the file's absolute path, or null when it could not be written
     */
    public static String saveFileToStorage(String fileName, String content, String folder) {
        File dir = getFolder(folder);
        if (!dir.exists() && !dir.mkdirs()) {
            return null;
        }
        String name = fileName.endsWith(".txt") ? fileName : fileName + ".txt";
        File file = new File(dir, name);
        OutputStream out = null;
        try {
            out = new FileOutputStream(file);
            out.write(content.getBytes(UTF_8));
            return file.getAbsolutePath();
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        } finally {
            close(out);
        }
    }

    /**
     * 文件列表：absolute paths of the files in folder, oldest first; null when the folder does not
     * exist.
     */
    public static List<String> readFileListFromStorage(String folder) {
        File dir = getFolder(folder);
        File[] files = dir.listFiles();
        if (files == null) {
            return null;
        }
        Arrays.sort(files, new Comparator<File>() {
            @Override
            public int compare(File f1, File f2) {
                int c = Long.compare(f1.lastModified(), f2.lastModified());
                return c != 0 ? c : f1.getName().compareTo(f2.getName());
            }
        });
        List<String> list = new ArrayList<>();
        for (File file : files) {
            if (file.isFile()) {
                list.add(file.getAbsolutePath());
            }
        }
        return list;
    }

    /**
     * 读取文件内容; "" when the file cannot be read.
     */
    public static String readFileFromStorage(String path) {
        String content = readFile(path);
        return content == null ? "" : content;
    }

    /**
     * Reads an EEPROM dump file: one page per line, keyed by line number (129 lines: pages 0..127
     * and the live data). Null when the file cannot be read.
     */
    public static SparseArray<String> readDataFromStorage(String path) {
        String content = readFile(path);
        if (content == null) {
            return null;
        }
        return readDataFromImport(new StringBuffer(content));
    }

    /**
     * Same as readDataFromStorage, for text taken from the clipboard. Blank lines are skipped.
     */
    public static SparseArray<String> readDataFromImport(StringBuffer data) {
        if (data == null) {
            return null;
        }
        SparseArray<String> array = new SparseArray<>();
        int index = 0;
        for (String line : data.toString().split("\n")) {
            String page = line.trim();
            if (page.length() > 0) {
                array.put(index++, page);
            }
        }
        return array;
    }

    /**
     * 剪贴板内容; null when the clipboard holds no text.
     */
    public static StringBuffer clipToStr(Context context) {
        ClipboardManager cm = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        if (cm == null || !cm.hasPrimaryClip()) {
            return null;
        }
        ClipData clip = cm.getPrimaryClip();
        if (clip == null || clip.getItemCount() == 0) {
            return null;
        }
        CharSequence text = clip.getItemAt(0).coerceToText(context);
        return text == null ? null : new StringBuffer(text);
    }

    /**
     * Folder where WeChat (IMPORT_WECHAT) or QQ (IMPORT_QQ) saves received files; the storage
     * root when neither known folder exists.
     */
    public static String getFilePath(int type) {
        String root = Environment.getExternalStorageDirectory().getAbsolutePath();
        String[] dirs;
        if (type == IMPORT_WECHAT) {
            dirs = new String[]{"/Android/data/com.tencent.mm/MicroMsg/Download", "/tencent/MicroMsg/Download"};
        } else {
            dirs = new String[]{"/Android/data/com.tencent.mobileqq/Tencent/QQfile_recv", "/tencent/QQfile_recv"};
        }
        for (String dir : dirs) {
            if (new File(root + dir).isDirectory()) {
                return root + dir;
            }
        }
        return root;
    }

    /**
     * 读取保存的数据; the default's type decides the stored type (see SpUtil).
     */
    public static <T> T readData(String key, T defaultValue) {
        return SpUtil.get(key, defaultValue);
    }

    public static void saveData(String key, String value) {
        SpUtil.put(key, value);
    }

    private static String readFile(String path) {
        File file = new File(path);
        if (!file.isFile()) {
            return null;
        }
        InputStream in = null;
        try {
            in = new FileInputStream(file);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[1024];
            int len;
            while ((len = in.read(buffer)) != -1) {
                out.write(buffer, 0, len);
            }
            return new String(out.toByteArray(), UTF_8);
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        } finally {
            close(in);
        }
    }

    private static void close(java.io.Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }
}
