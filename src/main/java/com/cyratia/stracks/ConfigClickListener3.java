package com.cyratia.stracks;

import android.content.Intent;
import android.view.View;

import com.cyratia.activity.FilePickerActivity;

import app.dialog.CustomDialogFragment;

import java.io.File;

final class ConfigClickListener3 implements View.OnClickListener {
    public final int kind;
    final sTracksConfig config;
    final CustomDialogFragment builder;

    @Override
    public final void onClick(View view) {
        switch (kind) {
            case 0:
                // The view tag holds the page id of the sensor that was tapped.
                int sensorId = (Integer) view.getTag();
                if (config.pageEnabled[sensorId]) {
                    config.resumeRecording();
                    int pos;
                    // Scans forward from the current page to the page with this id, which is
                    // assumed to exist at or after the current position.
                    for (pos = config.pager.getCurrentItem(); config.findVisibleIndex(pos) != sensorId; pos++) {}
                    config.pager.setCurrentItem(pos, false);
                    config.refreshLayout();
                    builder.close();
                    // Also dismisses the enclosing dialog, if there is one, after the builder is
                    // closed.
                    androidx.fragment.app.w_2 dialogFragment = config.currentDialog;
                    if (dialogFragment != null) {
                        dialogFragment.e0();
                    }
                }
                return;
            case 1:
                config.showPageSettings();
                builder.close();
                androidx.fragment.app.w_2 dialogFragment2 = config.currentDialog;
                if (dialogFragment2 != null) {
                    dialogFragment2.e0();
                }
                return;
            default:
                File importFile = config.gpxFolder;
                // importFile is picked here but never used; the picker always starts at
                // baseFolder.
                if (config.useExternalStorage) {
                    importFile = config.gpxExternalFolder;
                }
                Intent intent = new Intent(config, FilePickerActivity.class);
                intent.putExtra("file_path", config.baseFolder.getPath());
                // The request code 9009 identifies this picker result in onActivityResult.
                config.startActivityForResult(intent, 9009);
                builder.close();
                androidx.fragment.app.w_2 dialogFragment3 = config.currentDialog;
                if (dialogFragment3 != null) {
                    dialogFragment3.e0();
                }
                return;
        }
    }

    public ConfigClickListener3(sTracksConfig sTracksConfig, CustomDialogFragment builder, int i) {
        this.kind = i;
        this.config = sTracksConfig;
        this.builder = builder;
    }
}
