/*
 * Click handler for entries in a config picker dialog, with the action chosen by kind. Kind 0
 * moves the pager to a visible sensor page, kind 1 opens the tile download dialog, and other kinds
 * launch the file picker with request code 9009. Every branch that acts then closes the builder
 * dialog and dismisses the config's picker dialog if one is set.
 */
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
                // The view's tag must be an Integer sensor index; for a sensor not set in
                // visibleMask the click does nothing and both dialogs stay open.
                int sensorId = (Integer) view.getTag();
                if (config.visibleMask[sensorId]) {
                    config.resumeRecording();
                    int pos;
                    // Scans forward from the current item until findVisibleIndex maps a position
                    // to this sensor, so some position at or after the current one must map to
                    // sensorId.
                    for (pos = config.pager.getCurrentItem(); config.findVisibleIndex(pos) != sensorId; pos++) {}
                    config.pager.setCurrentItem(pos, false);
                    config.refreshLayout();
                    builder.close();
                    CustomDialogFragment dialogFragment = config.pickerDialog;
                    if (dialogFragment != null) {
                        dialogFragment.dismiss();
                    }
                }
                return;
            case 1:
                config.showTileDownloadDialog();
                builder.close();
                CustomDialogFragment dialogFragment2 = config.pickerDialog;
                if (dialogFragment2 != null) {
                    dialogFragment2.dismiss();
                }
                return;
            default:
                File importFile = config.gpxFolder;
                // importFile is picked here but never used; the picker always starts at
                // the app folder.
                if (config.useExternalStorage) {
                    importFile = config.gpxExternalFolder;
                }
                Intent intent = new Intent(config, FilePickerActivity.class);
                // The picker starts at the program folder, which needs config to be an sTracksInit
                // at runtime; its result comes back under request code 9009.
                intent.putExtra("file_path", ((sTracksInit) config).programFolder.getPath());
                config.startActivityForResult(intent, 9009);
                builder.close();
                CustomDialogFragment dialogFragment3 = config.pickerDialog;
                if (dialogFragment3 != null) {
                    dialogFragment3.dismiss();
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
