/*
 * List adapter for the waypoint folder that builds each row in code as an icon followed by a name.
 * A .wpt file shows the .jpg of the same name from the activity's photosDir when that file exists.
 * A .jpg shows itself, other files show a missing-photo image and directories show an open-folder
 * image. Rows are recycled through convertView, so the build branch fixes the child order that the
 * reuse branch relies on.
 */
package com.cyratia.activity;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

final class WayPointAdapter extends ArrayAdapter
{
    final WayPointListActivity activity;
    /**
     * The same list handed to the superclass; getView reads entries from it by position and casts
     * them to File.
     */
    private List files;

    /**
     * Construct a new Waypoint Adapter
     *
     * @param list  the WayPointListActivity instance
     * @param files the waypoint File List
     */
    public WayPointAdapter(WayPointListActivity list, Context context, ArrayList files)
    {
        super(context, android.R.layout.simple_list_item_1, files);
        activity = list;
        this.files = files;
    }

    /**
     * The adapters default view routine.
     *
     * @param position    the List View Position
     * @param convertView a recycled row view or null
     * @param parent      the Parent View Group
     * @return the Child View
     */
    @Override public final View getView(int position, View convertView, ViewGroup parent)
    {
        LinearLayout layout;
        TextView name;
        ImageView icon;

        // A recycled row must have the icon at child 0 and the name at child 1, as built below.
        if (convertView != null)
        { // reuse an old view
            layout = (LinearLayout) convertView;
            icon = (ImageView) layout.getChildAt(0);
            name = (TextView) layout.getChildAt(1);
        }
        else
        {  // create a new view
            layout = new LinearLayout(activity.currentActivity);
            layout.setPadding(0, 5, 0, 5);
            icon = new ImageView(activity.currentActivity);
            icon.setScaleType(ImageView.ScaleType.CENTER_CROP);
            icon.setPadding(5, 5, 5, 5);

            name = new TextView(activity.currentActivity);
            name.setSingleLine(true);
            name.setTextSize(19.0F);
            name.setTextColor(Color.WHITE);
            name.setPadding(20, 5, 5, 5);

            // The icon is fixed at 75 x 75 pixels, and the name gets width 0 with weight 1, so it
            // takes all the remaining width.
            layout.addView(icon, new LinearLayout.LayoutParams(75, 75));
            LinearLayout.LayoutParams nameParams =
                    new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT);
            nameParams.weight = 1;

            layout.addView(name, nameParams);
        }

        File file = (File) files.get(position);
        final String fileName = file.getName();

        // replace removes every ".wpt" in the name, not only the extension; for example "hill.wpt"
        // shows as "hill".
        name.setText(fileName.replace(".wpt", ""));
        if (file.isFile())
        {
            if (fileName.endsWith(".wpt"))
            {
                // A waypoint's photo is found by swapping .wpt for .jpg, so hill.wpt looks for
                // photosDir/hill.jpg.
                File shotFile = new File(activity.photosDir,
                        fileName.replace(".wpt", ".jpg"));
                if (shotFile.isFile())
                    icon.setImageBitmap(BitmapFactory.decodeFile(shotFile.getPath()));
                else
                    icon.setImageResource(R.drawable.track_icon);
            }
            else if (fileName.endsWith(".jpg"))
            {
                // Photos and unknown files get a grey name to set them apart from waypoints.
                name.setTextColor(Color.rgb(140, 140, 140));
                icon.setImageBitmap(BitmapFactory.decodeFile(file.getPath()));
            }
            else
            {
                name.setTextColor(Color.rgb(140, 140, 140));
                icon.setImageResource(R.drawable.photo_missing);
            }
        }
        else
            icon.setImageResource(R.drawable.folder_open);

        return layout;
    }
}
