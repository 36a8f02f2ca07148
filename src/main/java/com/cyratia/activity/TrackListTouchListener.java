/*
 * Touch handler for the toolbar and menu buttons of the track list screen. It maps the touched
 * view's id to an action number and briefly highlights menu-style buttons on press. On ACTION_DOWN
 * it then opens help, switches the shown folder, starts an upload, opens the track filter dialog
 * or goes back. Folders are recognised by comparing activity.currentDir by reference with
 * trackDir, serverDir, stravaDir and trashDir, so these must be the same File objects. Every event
 * returns true, so the view never handles it itself.
 */
package com.cyratia.activity;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.cyratia.share.activity.WebViewActivity1;
import com.cyratia.stracks.R;
import com.cyratia.widgets.IntegerPicker;

import app.dialog.CustomDialogFragment;

import java.io.File;
import java.util.ArrayList;

final class TrackListTouchListener implements View.OnTouchListener
{
    final GradientDrawable backgroundDrawable;
    final GradientDrawable highlightDrawable;
    final FragmentActivity context;
    final TrackListActivity activity;

    /**
     * Handle Click Events.
     *
     * @param view  the clicked Item
     * @param event the Motion Event
     * @return true if handled
     */
    @Override public final boolean onTouch(View view, MotionEvent event)
    {
        // Every view given this listener must be a TextView, because its label text decides
        // whether a press is highlighted.
        final TextView item = (TextView) view;
        // Until activity.firstLaunch is true, touches are consumed and ignored.
        if (!activity.firstLaunch) return true;

        view.getId();
        // Action numbers: 1 to 4 are the four toolbar folder buttons, 5 is sync, 6 is filter and 7
        // is back. Any other view keeps 0, which opens the help page.
        int id = 0;
        if (item.getId() == R.id.toolbar_button_0) id = 1;
        if (item.getId() == R.id.toolbar_button_1) id = 2;
        if (item.getId() == R.id.toolbar_button_2) id = 3;
        if (item.getId() == R.id.toolbar_button_3) id = 4;
        if (item.getId() == R.id.menu_sync) id = 5;
        if (item.getId() == R.id.menu_filter) id = 6;
        if (item.getId() == R.id.menu_back) id = 7;

        // Dark blue used as the pressed background for ordinary menu buttons.
        int color = Color.rgb(0x20, 0x20, 0x80);
        if (event.getAction() == MotionEvent.ACTION_DOWN)
        {
            // Only action 0 and actions 5 to 7 with visible text are highlighted; the folder
            // buttons 1 to 4 are not. UiUpdateRunnable mode 3 is scheduled on uiHandler 750 ms
            // after the press and receives the item it acts on.
            if ((id > 4 || id == 0) && item.getText().length() > 0)
            {
                // The view with this id gets black text on highlightDrawable; every other
                // highlighted button gets white text on the dark blue colour.
                if (item.getId() == 2131165604)
                {
                    item.setTextColor(Color.BLACK);
                    item.setBackground(highlightDrawable);
                }
                else
                {
                    item.setTextColor(Color.WHITE);
                    item.setBackgroundColor(color);
                }
                activity.uiHandler.postDelayed
                        (new UiUpdateRunnable(this, item, 3),
                                750L);
            }

            switch (id)
            {
                case 0:
                    Intent help = new Intent(context, WebViewActivity1.class);
                    help.putExtra("url", "file:///android_asset/help/track_list.html");
                    // The help page gets a quarter of the screen width as its scale, using integer
                    // division: 1080 gives 270.
                    help.putExtra("scale", activity.screenWidth / 4);
                    activity.startActivity(help);
                    break;
                case 1:
                    activity.setCurrentDir(activity.trackDir, true);
                    break;
                case 2:
                    activity.setCurrentDir(activity.serverDir, true);
                    break;
                case 3:
                    activity.setCurrentDir(activity.stravaDir, true);
                    break;
                case 4:
                    activity.setCurrentDir(activity.trashDir, true);
                    break;
                case 5:
                    {
                        File workingDir = activity.currentDir;

                        // Sync works only from the track, server and stravaDir folders. In any
                        // other folder the press opens the track menu for that folder instead.
                        if (workingDir == activity.trackDir
                                || workingDir == activity.serverDir
                                || workingDir == activity.stravaDir)
                        {
                            // sync counts the configured accounts, a non-empty stracksUser and a
                            // non-empty stravaAccessToken; with none, there is nothing to upload.
                            int sync = 0;
                            if (!activity.stracksUser.equals(""))
                                sync++;
                            if (!activity.stravaAccessToken.equals(""))
                                sync++;

                            if (sync == 0)
                                break;

                            ArrayList<File> sTracksFiles = new ArrayList<>();
                            ArrayList<File> stravaFiles = new ArrayList<>();

                            // trackStatus is indexed in step with fileList. In the track folder,
                            // status 0 goes to both lists, 1 only to stravaFiles, 2 only to
                            // sTracksFiles, and 3 to neither. In the server and stravaDir folders,
                            // every file whose status is not 1 goes to sTracksFiles.
                            for (int i = 0; i < activity.fileList.size(); i++)
                            {
                                File file = (File) activity.fileList.get(i);

                                if (activity.currentDir == activity.trackDir)
                                {
                                    if (activity.trackStatus[i] != 3)
                                    {
                                        if (activity.trackStatus[i] != 1)
                                            sTracksFiles.add(file);
                                        if (activity.trackStatus[i] != 2)
                                            stravaFiles.add(file);
                                    }
                                }
                                else if (activity.trackStatus[i] != 1)
                                    sTracksFiles.add(file);
                            }

                            // Outside the track folder, the collected list goes straight to
                            // showSyncDialog with an empty source label, before the account checks
                            // below.
                            if (activity.currentDir != activity.trackDir)
                            {
                                activity.showSyncDialog(sTracksFiles, "");
                                break;
                            }

                            // Lists for accounts without credentials are emptied, so only usable
                            // targets remain.
                            if (activity.stracksUser.equals(""))
                                sTracksFiles.clear();
                            if (activity.stravaAccessToken.equals(""))
                                stravaFiles.clear();

                            int sTracks = sTracksFiles.size();
                            int strava = stravaFiles.size();
                            // With files for both targets, a chooser lists each with its count: 1
                            // gives "(1 Track)" and 3 gives "(3 Tracks)".
                            // TrackDialogClickListener2 mode 4 receives both lists and this
                            // dialog. If both lists are empty, nothing happens.
                            if (sTracks > 0 && strava > 0)
                            {
                                CustomDialogFragment sourceDialog =
                                        new CustomDialogFragment(activity, activity.uploadLabel);
                                String[] sources =
                                        new String[]
                                                {activity.formatText("sTracks  (%d Track", sTracks)
                                                        + (sTracks != 1 ? "s)" : ")"),
                                                        activity.formatText("Strava  (%d Track", strava)
                                                                + (strava != 1 ? "s)" : ")")};
                                sourceDialog.setItems
                                        (sources,
                                                new TrackDialogClickListener2(activity,
                                                        sTracksFiles,
                                                        stravaFiles,
                                                        sourceDialog,
                                                        4
                                                ));
                                sourceDialog.showDialog(false);
                            }
                            else if (sTracks > 0) // there's only one source left
                            {
                                activity.showSyncDialog(sTracksFiles, "sTracks");
                            }
                            else if (strava > 0) // there's only one source left
                            {
                                activity.showSyncDialog(stravaFiles, "Strava");
                            }
                        }
                        else
                        {
                            activity.showTrackMenu(0, workingDir);
                        }
                        break;
                    }
                case 6:
                    {
                        // The filter dialog is built for every folder except the server and
                        // stravaDir folders; those reload their list with refreshList mode 1 or 2
                        // instead.
                        File workingDir = activity.currentDir;
                        if (workingDir != activity.serverDir
                                && workingDir != activity.stravaDir)
                        {
                            CustomDialogFragment dialog =
                                    new CustomDialogFragment(activity, activity.filterTracksTitle);
                            View menuView = dialog.inflateView(R.layout.dialog_filter_tracks);
                            final TextView removeMessage = menuView.findViewById(R.id.remove_message);
                            // The remove-all box stays hidden and unchecked. Size starts checked,
                            // distance and age start unchecked, and the age box shows
                            // removeAllLabel at 17 sp.
                            final CheckBox checkAll = menuView.findViewById(R.id.remove_all);
                            dialog.styleCheckBox(checkAll);
                            checkAll.setChecked(false);
                            checkAll.setVisibility(View.GONE);
                            final CheckBox checkSize = menuView.findViewById(R.id.remove_size);
                            dialog.styleCheckBox(checkSize);
                            checkSize.setChecked(true);
                            final CheckBox checkDistance = menuView.findViewById(R.id.remove_distance);
                            dialog.styleCheckBox(checkDistance);
                            checkDistance.setChecked(false);
                            final CheckBox checkAge = menuView.findViewById(R.id.remove_age);
                            dialog.styleCheckBox(checkAge);
                            checkAge.setText(activity.removeAllLabel);
                            checkAge.setTextSize(17.0F);
                            checkAge.setChecked(false);

                            // The pickers start at a 25 kb size limit (max 99, hidden), 5 km
                            // distance (max 99) and 30 for age (max 90). TrackFilterListener reads
                            // them together with the check boxes when OK is pressed.
                            final IntegerPicker pickerLimitSize = menuView.findViewById(R.id.picker_limit_size);
                            pickerLimitSize.setLabel(activity.smallerThanLabel);
                            pickerLimitSize.init();
                            pickerLimitSize.setMaxValue(99);
                            pickerLimitSize.setValue(25);
                            pickerLimitSize.setUnit("kb");
                            pickerLimitSize.setVisibility(View.GONE);

                            final IntegerPicker pickerLimitDistance = menuView.findViewById(R.id.picker_limit_distance);
                            pickerLimitDistance.setLabel(activity.shorterThanLabel);
                            pickerLimitDistance.init();
                            pickerLimitDistance.setMaxValue(99);
                            pickerLimitDistance.setValue(5);
                            pickerLimitDistance.setUnit("km");

                            final IntegerPicker pickerLimitAge = menuView.findViewById(R.id.picker_limit_age);
                            pickerLimitAge.setLabel(activity.olderThanLabel);
                            pickerLimitAge.init();
                            pickerLimitAge.setMaxValue(90);
                            pickerLimitAge.setValue(30);
                            pickerLimitAge.setUnit("T.");

                            String title = activity.filterTracksTitle;
                            // Outside the track folder, the folder's name is added in brackets
                            // after two spaces, so the title shows which folder is filtered.
                            if (workingDir != activity.trackDir)
                                title += "  " + "(" + workingDir.getName() + ")";
                            dialog.setTitle(title);

                            // The message announces a move to trash for ordinary folders and
                            // permanent deletion inside the trash folder.
                            if (workingDir != activity.trashDir)
                                removeMessage.setText("\n"
                                        + activity.moveToTrashLabel
                                        + activity.ifLabel
                                        + "\n");
                            else
                                removeMessage.setText("\n"
                                        + activity.deletePermanentlyLabel
                                        + activity.ifLabel
                                        + "\n");

                            dialog.setPositiveButton("OK", new TrackFilterListener(activity,
                                    pickerLimitSize,
                                    pickerLimitDistance,
                                    pickerLimitAge,
                                    checkAge,
                                    checkAll,
                                    checkSize,
                                    checkDistance));
                            dialog.setNegativeButton("Cancel", null);
                            dialog.showDialog(false);
                        }
                        else if (workingDir == activity.serverDir)
                        {
                            activity.refreshList(1, false);
                        }
                        else if (workingDir == activity.stravaDir)
                        {
                            activity.refreshList(2, false);
                        }
                        break;
                    }
                case 7:
                    File workingDir = activity.currentDir;
                    // Back closes the screen from any folder except trash, where it calls
                    // confirmTrashAll with the trash folder instead.
                    if (workingDir != activity.trashDir)
                    {
                        activity.finish();
                    }
                    else
                    {
                        activity.confirmTrashAll(workingDir);
                    }
                    break;
            }
        }
        return true;
    }

    TrackListTouchListener(TrackListActivity _activity,
                           GradientDrawable _highlightDrawable,
                           GradientDrawable _backgroundDrawable,
                           FragmentActivity _context)
    {
        activity = _activity;
        highlightDrawable = _highlightDrawable;
        backgroundDrawable = _backgroundDrawable;
        context = _context;
    }
}
