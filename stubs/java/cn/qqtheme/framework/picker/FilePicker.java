// A stand-in for the AndroidPicker library, written for this app.
package cn.qqtheme.framework.picker;

import android.app.Activity;
import android.app.Dialog;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

/**
 * Lists a folder in a dialog at the bottom: sub-folders (entered on tap) and the files with an
 * allowed extension. Tapping a file closes the dialog and hands its path to the listener.
 */
public class FilePicker {
    public enum Mode {
        File
    }

    public interface OnFilePickListener {
        void onFilePicked(String currentPath);
    }

    private final Activity activity;
    private final Mode mode;
    private boolean showHideDir = true;
    private String[] allowExtensions;
    private OnFilePickListener onFilePickListener;
    private String filePath;
    private File rootDir;
    private final List<File> entries = new ArrayList<>();
    private ArrayAdapter<String> adapter;
    private TextView pathView;
    private Dialog dialog;

    public FilePicker(Activity activity, Mode mode) {
        this.activity = activity;
        this.mode = mode;
    }

    public void setShowHideDir(boolean showHideDir) {
        this.showHideDir = showHideDir;
    }

    public void setAllowExtensions(String[] allowExtensions) {
        this.allowExtensions = allowExtensions;
    }

    public void setOnFilePickListener(OnFilePickListener onFilePickListener) {
        this.onFilePickListener = onFilePickListener;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public void showAtBottom() {
        pathView = new TextView(activity);
        adapter = new ArrayAdapter<>(activity, android.R.layout.simple_list_item_1);
        ListView list = new ListView(activity);
        list.setAdapter(adapter);
        list.setOnItemClickListener((parent, view, position, id) -> {
            File file = entries.get(position);
            if (file.isDirectory()) {
                load(file);
            } else {
                dialog.dismiss();
                if (onFilePickListener != null) {
                    onFilePickListener.onFilePicked(file.getAbsolutePath());
                }
            }
        });

        LinearLayout content = new LinearLayout(activity);
        content.setOrientation(LinearLayout.VERTICAL);
        content.addView(pathView);
        content.addView(list, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                activity.getResources().getDisplayMetrics().heightPixels / 2));

        rootDir = new File(filePath);
        load(rootDir);

        dialog = new Dialog(activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(content);
        Window window = dialog.getWindow();
        window.setGravity(Gravity.BOTTOM);
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        dialog.show();
    }

    /** Lists dir: ".." (above the starting folder only), then folders, then allowed files. */
    private void load(File dir) {
        entries.clear();
        adapter.clear();
        pathView.setText(dir.getAbsolutePath());
        if (!dir.equals(rootDir) && dir.getParentFile() != null) {
            entries.add(dir.getParentFile());
            adapter.add("..");
        }
        File[] files = dir.listFiles();
        if (files == null) {
            return;
        }
        Arrays.sort(files, (a, b) -> a.getName().compareToIgnoreCase(b.getName()));
        for (File file : files) {
            if (file.isDirectory() && (showHideDir || !file.getName().startsWith("."))) {
                entries.add(file);
                adapter.add(file.getName() + "/");
            }
        }
        for (File file : files) {
            if (file.isFile() && isAllowed(file.getName())) {
                entries.add(file);
                adapter.add(file.getName());
            }
        }
    }

    private boolean isAllowed(String name) {
        if (allowExtensions == null || allowExtensions.length == 0) {
            return true;
        }
        String lower = name.toLowerCase(Locale.ROOT);
        for (String extension : allowExtensions) {
            if (lower.endsWith("." + extension.toLowerCase(Locale.ROOT))) {
                return true;
            }
        }
        return false;
    }
}
