package com.teltevan.solar.ui.dialog;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import androidx.core.content.FileProvider;
import androidx.fragment.app.FragmentActivity;

import java.io.File;

/**
 * Hands an exported file on to another device. The content goes to the clipboard, where the
 * clipboard option of the import dialogs reads it back, and the system share chooser opens for
 * the file (e.g. to WeChat or QQ, whose download folders the import dialogs browse).
 */
public class FileExportDialog {

    public static void show(FragmentActivity activity, String path, String content) {
        File file = new File(path);
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        clipboard.setPrimaryClip(ClipData.newPlainText(file.getName(), content));

        Intent send = new Intent(Intent.ACTION_SEND);
        send.setType("text/plain");
        send.putExtra(Intent.EXTRA_SUBJECT, file.getName());
        send.putExtra(Intent.EXTRA_TEXT, content);
        try {
            // Other apps may only read the file through a content uri of the app's FileProvider.
            Uri uri = FileProvider.getUriForFile(activity, activity.getPackageName() + ".fileprovider", file);
            send.putExtra(Intent.EXTRA_STREAM, uri);
            send.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        } catch (IllegalArgumentException e) {
            // The file lies outside the provider's paths: only the text is shared.
        }
        activity.startActivity(Intent.createChooser(send, file.getName()));
    }
}
