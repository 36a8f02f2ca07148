/*
 * Spinner adapter for the configuration activity. The closed view uses textSize (19 by default)
 * and a lighter text color for dialog styles 1 and 3, and can show a greyed hint at the last row.
 * Dropdown rows are 18 sp and, when subtitles were given, show each item with its subtitle in
 * parentheses on a second line.
 */
package com.cyratia.stracks;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import app.dialog.CustomDialogFragment;
import app.ui.ColorSpinnerAdapter;

final class ConfigSpinnerAdapter extends ColorSpinnerAdapter {
   public int selectedIndex = 0;
   String hint = null;
   String[] subtitles;
   int textSize;
   final sTracksConfig configActivity;
   String[] items;

   public ConfigSpinnerAdapter(sTracksConfig configActivity, Context context, String[] items) {
      super(context, items);
      this.configActivity = configActivity;
      this.subtitles = null;
      this.textSize = 19;
      this.items = items;
   }

   @Override
   public final View getDropDownView(int position, View convertView, ViewGroup parent) {
      TextView itemView = super.createItemView(position);
      itemView.setTextSize(18.0F);
      if(this.subtitles != null) {
         // subtitles needs an entry for every index of items; items[2] = "A" with subtitles[2] =
         // "B" shows "A", then "(B)" on the next line.
         itemView.setText(this.items[position] + "\n(" + this.subtitles[position] + ")");
      }

      return itemView;
   }

   @Override
   public final View getView(int position, View convertView, ViewGroup parent) {
      TextView itemView = super.styleView(position, convertView, parent);
      itemView.setTextSize(this.textSize);
      int style = this.configActivity.dialogStyle;
      int[] themes = CustomDialogFragment.themeIds;
      // Styles 1 and 3 get a lighter text color for the closed view; other styles keep the
      // parent's color.
      if(style == 1 || style == 3) {
         itemView.setTextColor(-2236963);
      }

      String hint = this.hint;
      // The hint replaces the row at the last index of the activity's messages, not of items, so
      // both lengths must agree.
      if(hint != null && position == this.configActivity.messages.length - 1) {
         itemView.setText(hint);
         itemView.setTextColor(-3355444);
      }

      return itemView;
   }

   public ConfigSpinnerAdapter(sTracksConfig configActivity, sTracksConfig context, String[] items, String[] subtitles) {
      super(context, items);
      this.configActivity = configActivity;
      this.textSize = 19;
      this.items = items;
      this.subtitles = subtitles;
   }
}
