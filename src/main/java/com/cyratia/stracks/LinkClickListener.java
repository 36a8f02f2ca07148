/*
 * Opens one of three targets on click, chosen by kind: 0 the project web page, 1 the help page
 * index.html, and any other kind the activity's info file in the file viewer.
 */
package com.cyratia.stracks;

import android.view.View;

final class LinkClickListener implements View.OnClickListener {
    public final int kind;
    final sTracksActivity activity;

    public LinkClickListener(sTracksActivity sTracksActivity, int i) {
        this.kind = i;
        this.activity = sTracksActivity;
    }

    @Override
    public final void onClick(View view) {
        switch (kind) {
        case 0:
            activity.openUrl("http://www.app-homepage.example/tracks");
            return;
        case 1:
            activity.openHelpPage("index.html");
            return;
        default:
            activity.openFileViewer(activity.infoFile);
            return;
        }
    }
}
