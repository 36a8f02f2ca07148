/*
 * Supplies this app's drawables for the home, overflow-menu and back icons to the shared file
 * explorer activity, and inherits everything else from it.
 */
package com.cyratia.activity;

import com.cyratia.share.activity.FileExplorerActivity;
import com.cyratia.stracks.R;

public class FilePickerActivity extends FileExplorerActivity
{
  @Override
  protected final int getHomeIconRes()
  {
    return R.drawable.ic_action_home;
  }

  @Override
  protected final int getMenuIconRes()
  {
    return R.drawable.ic_action_overflow;
  }

  @Override
  protected final int getBackIconRes()
  {
    return R.drawable.ic_action_go;
  }
}
