/*
 * Renders the menu rows for both lists. Rows with text inflate a cell layout with an icon,
 * sub-item indentation and an optional bottom-list style. Rows with empty text become a bare
 * ImageView of their resource. Unimplemented rows swallow touches and play a fading "coming soon"
 * message. A row titled "Media" opens an installed package or, if it is not installed, a web page.
 * The context is cast to Activity for these actions, and the row list is the caller's own object,
 * so changes the caller makes show up after notifyDataSetChanged.
 */
package com.symerex.client.connect.mobile.menu;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.symerex.client.connect.core.flow.Flow;
import com.symerex.client.connect.core.util.AppUtils;
import com.symerex.client.connect.mobile.R;

import java.util.List;

/**
 * This class contains the adapter and view creation for the rows in the main/bottom menu
 */
public class MenuListAdapter extends BaseAdapter {
  private LayoutInflater inflater = null;
  private Context mContext;
  private List<MenuRowItem> mRowItems;

  /**
   * Stores only the context and inflater; the TypedArray arguments are not read.
   */
  public MenuListAdapter(Context context, TypedArray menuRowText, TypedArray menuRowIcons) {
    mContext = context;
    inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
  }

  public MenuListAdapter(Context context, List<MenuRowItem> menuRowItemList) {
    mContext = context;
    inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    // Keeps the caller's list reference rather than a copy.
    mRowItems = menuRowItemList;
  }

  /**
   * Returns the count of elements in the list.
   */
  @Override
  public int getCount() {
    return mRowItems.size();
  }

  /**
   * Returns the row's text, or its resource ID if the row has no text.
   */
  @Override
  public Object getItem(int position) {
    MenuRowItem rowItem = mRowItems.get(position);
    // Returns a String for text rows and a boxed Integer resource id for icon-only rows.
    return !rowItem.getText().isEmpty() ? rowItem.getText() : rowItem.getResourceId();
  }

  /**
   * Simply retuns the given position as the ID.
   */
  @Override
  public long getItemId(int position) {
    // MenuLayout's click listener relies on this, using the id directly as a list position.
    return position;
  }

  /**
   * Set Animation for Coming soon text
   */
  private void setComingSoon(final View view) {
    // set it to UI Thread
    ((Activity) mContext).runOnUiThread(new Runnable() {
      @Override
      public void run() {
        // The coming-soon text fades out over 2000 ms while the row's menu text fades in over the
        // same span. fillAfter keeps both views at their final alpha instead of snapping back.
        final TextView textView = (TextView) view.findViewById(R.id.cell_txt_comingsoon);
        final TextView textCellMenu = (TextView) view.findViewById(R.id.cell_edit_screen);
        AlphaAnimation animationFadeout = new AlphaAnimation(1.0f, 0.0f);
        final AlphaAnimation animationFadein = new AlphaAnimation(0.0f, 1.0f);
        animationFadeout.setDuration(2000);
        animationFadein.setDuration(2000);

        animationFadeout.setFillAfter(true);
        animationFadein.setFillAfter(true);

        textView.setVisibility(View.VISIBLE);
        textView.startAnimation(animationFadeout);

        // The start callback sets the coming-soon text and starts the fade-in; the end callback
        // removes the text view from layout.
        animationFadeout.setAnimationListener(new Animation.AnimationListener() {
          @Override
          public void onAnimationEnd(Animation animation) {
            textView.setVisibility(View.GONE);
          }

          @Override
          public void onAnimationRepeat(Animation animation) {
          }

          @Override
          public void onAnimationStart(Animation animation) {
            textView.setText(mContext.getResources().getString(R.string.coming_soon));
            textCellMenu.startAnimation(animationFadein);
          }
        });
      }
    });
  }

  @Override
  public View getView(final int position, View convertView, ViewGroup parent) {
    // convertView is not reused: text rows always inflate a new cell and icon rows always build a
    // new ImageView.
    View listItem = convertView;
    MenuRowItem menuRowItem = mRowItems.get(position);
    Resources res = mContext.getResources();

    // Check if we're dealing with a text item instead of an icon
    if (!menuRowItem.getText().isEmpty()) {
      listItem = inflater.inflate(R.layout.menu_list_cell, null);
      if (listItem != null) {
        TextView text_cell_view = (TextView) listItem.findViewById(R.id.cell_edit_screen);
        text_cell_view.setText(menuRowItem.getText());

        ImageView imageView = (ImageView) listItem.findViewById(R.id.cell_icon_screen);
        // Cell icon
        if (menuRowItem.getResourceId() != -1) {
          imageView.setImageDrawable(res.getDrawable(menuRowItem.getResourceId()));
        } else {
          imageView.getLayoutParams().width = res.getDimensionPixelSize((menuRowItem.isSubItem()
              ? R.dimen.submenu_empty_icon_width : R.dimen.menu_empty_icon_width));
        }

        // Text Style
        if (parent.getId() == R.id.bottom_menu_list) {
          text_cell_view.setTextAppearance(mContext, R.style.Menu_BottomCellTextScreen);
        }

        RelativeLayout menuParent = (RelativeLayout) listItem.findViewById(R.id.menu_parent);
        View iconActiveView = listItem.findViewById(R.id.cell_icon_active);
        // Sub-items are indented by left padding and show the active indicator; top-level rows
        // reset both, because the layout may have other values.
        if (menuRowItem.isSubItem()) {
          menuParent.setPadding(res.getDimensionPixelOffset(R.dimen.menu_row_item_left_padding), 0, 0, 0);
          iconActiveView.setVisibility(View.VISIBLE);
        } else {
          menuParent.setPadding(0, 0, 0, 0);
          iconActiveView.setVisibility(View.GONE);
        }

        // unsupported items show a coming soon message
        if (!menuRowItem.isImplemented()) {
          // Add listener for view, on touch
          listItem.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
              // The message plays on finger lift, and returning true consumes every touch event on
              // the row.
              if (event.getActionMasked() == MotionEvent.ACTION_UP) {
                setComingSoon(view);
              }
              return true;
            }
          });
        } else if (menuRowItem.getText().equals("Media")) {
          listItem.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
              // Holds a package name first; the same variable is reused for the download page
              // address when the package is missing.
              String url = "com.symerex.connect.mymedia";
              // If the app is not installed, open its download page.
              if (AppUtils.isPackageInstalled(url, mContext)) {
                Intent launchMediaAppIntent = mContext.getPackageManager().getLaunchIntentForPackage(url);
                Flow.goToExternal((Activity) mContext, launchMediaAppIntent, 0);
              } else {
                url = "http://media-stage.example:1059/android/connect-media-android/";
                Flow.goToExternal((Activity) mContext, url);
              }

            }
          });
        }
      }
    } else {
      /*
       * If the cell text is empty, the row is intended to just be an icon, so set the view to a
       * basic image view with the requested resource ID
       */
      listItem = new ImageView(mContext);
      ((ImageView) listItem).setImageDrawable(res.getDrawable(menuRowItem.getResourceId()));
      ((ImageView) listItem).setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
          ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    return listItem;
  }
}
