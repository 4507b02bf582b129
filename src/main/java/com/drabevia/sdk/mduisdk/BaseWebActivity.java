/*
 * Gives web pages a system file picker. A subclass stores the page's file callback in uploadFiles
 * and calls openFileChooseProcess, and onActivityResult returns the chosen file to it.
 */
package com.drabevia.sdk.mduisdk;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.webkit.ValueCallback;

// 网页页面基类：网页选择文件(<input type=file>)
public class BaseWebActivity extends Activity {
    public static final int REQUEST_FILE_CHOOSER = 100;
    protected ValueCallback<Uri[]> uploadFiles;

    protected void openFileChooseProcess() {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.setType("*/*");
        startActivityForResult(Intent.createChooser(intent, "选择文件"), REQUEST_FILE_CHOOSER);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_FILE_CHOOSER && uploadFiles != null) {
            // A cancel or empty result passes null, which tells the page no file was chosen. The
            // callback is then cleared so it answers only once.
            Uri uri = resultCode == RESULT_OK && data != null ? data.getData() : null;
            uploadFiles.onReceiveValue(uri == null ? null : new Uri[]{uri});
            uploadFiles = null;
        }
    }
}
