/*
 * Implements the side drawer menu view. Once inflated, onFinishInflate binds the child views and
 * sets the sign-in button state. It then builds menuRowItemList from parallel resource arrays and
 * hands that same list object to a MenuListAdapter, so later rebuilds only need
 * notifyDataSetChanged. A row click closes the drawer and passes the chosen MenuRowItem to the
 * hosting BaseMobileActivity. This means setDrawerLayout must be called before the user can tap,
 * and the context must be that activity type. Menu rows carry string types derived from their
 * titles, and invalidateMenuActiveState uses those types to keep the checked row in step with the
 * screen shown.
 */
package com.symerex.client.connect.mobile.menu;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.net.Uri;
import android.support.annotation.StringDef;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.DrawerLayout;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.symerex.client.connect.core.AppManager;
import com.symerex.client.connect.core.login.Login;
import com.symerex.client.connect.mobile.BaseMobileActivity;
import com.symerex.client.connect.mobile.R;
import com.symerex.client.util.MobiUtil;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.ArrayList;
import java.util.List;

import rx.functions.Action0;

/**
 * This custom component represents the side menu component containing a menu list and the sign-in and
 * switch-user buttons.
 * Methods are available to set the menu's active state.
 */
public class MenuLayout extends RelativeLayout {
  /**
   * Holds menuRowItemList by reference, so refilling that list and calling notifyDataSetChanged is
   * enough to redraw the rows.
   */
  private MenuListAdapter mAdapter;
  ListView menuItemList;
  private Button mSignInButton;
  private TextView mSecondaryAuthNameTextView;
  private Button mSwitchUserButton;
  private ImageView mProfileImageView;

  /**
   * Main list rows in display order; fillMenu numbers them with a running counter, so each row's
   * getIndex equals its list position.
   */
  private List<MenuRowItem> menuRowItemList;
  /**
   * Filled only by fillBottomMenu, and read by the bottom-list branch of clickListener.
   */
  private List<MenuRowItem> bottomMenuRowItemList;

  /**
   * Set through setDrawerLayout; every click handler here closes it first, so it must be assigned
   * before any row or button is tapped.
   */
  private DrawerLayout mDrawerLayout;
  private Context mContext = null;
  /**
   * Stays -1 until a main-list click or a successful setSelectedRow records a position.
   */
  private int mSelectedRowIndex = -1;
  /**
   * Position of the home tab title in the menu_row_array resource, counting skipped "Media"
   * entries; -1 until fillMenu finds that title.
   */
  private int mFeaturedMenuIndex = -1;

  /**
   * Type strings stored on each MenuRowItem; invalidateMenuActiveState compares them
   * case-insensitively.
   */
  public static final String FEATURED_FRAGMENT = "FeaturedFragment";
  public static final String FEATURED_MUSIC_FRAGMENT = "FeaturedMusicFragment";
  public static final String VIDEO_FRAGMENT = "VideoFragment";
  public static final String MUSIC_FRAGMENT = "MusicFragment";
  public static final String SERVICES_FRAGMENT = "ServicesFragment";
  public static final String GAMES_FRAGMENT = "GamesFragment";
  public static final String APPS_FRAGMENT = "AppsFragment";
  public static final String CHANNEL_B_FRAGMENT = "ChannelBFragment";
  public static final String SPANISH_FRAGMENT = "FeaturedSpanishFragment";
  public static final String FAVORITES_FRAGMENT = "FavoritesFragment";

  public static final String SETTINGS_ACTIVITY = "SettingsActivity";
  public static final String GAME_ACTIVITY = "GameActivity";
  public static final String SHOP_ACTIVITY = "ShopActivity";
  public static final String EASTER_EGG_SETTINGS = "EasterEggSettings";
  public static final String LOG_OUT = "LogOut";
  public static final String INVALID = "Invalid";



  /**
   * Lint-only constraint on menu type strings; SOURCE retention means it has no effect at runtime.
   */
  @StringDef({FEATURED_FRAGMENT, FEATURED_MUSIC_FRAGMENT, VIDEO_FRAGMENT, MUSIC_FRAGMENT, SERVICES_FRAGMENT,
      GAMES_FRAGMENT, APPS_FRAGMENT, CHANNEL_B_FRAGMENT, SPANISH_FRAGMENT, SETTINGS_ACTIVITY, GAME_ACTIVITY,
      SHOP_ACTIVITY, EASTER_EGG_SETTINGS, LOG_OUT, INVALID, FAVORITES_FRAGMENT})
  @Retention(RetentionPolicy.SOURCE)
  public @interface MenuType {
  }

  // OnItemClicklistener for the menu items
  private final AdapterView.OnItemClickListener clickListener = new AdapterView.OnItemClickListener() {
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
      // The drawer closes on every click, whichever list it came from.
      mDrawerLayout.closeDrawers();

      // The same listener serves both lists, so the parent id decides which list is indexed. The
      // id argument equals the position because MenuListAdapter.getItemId returns the position. A
      // main-list click records the row as selected; a bottom-list click clears its checked state
      // so no bottom row stays highlighted.
      if (parent.getId() == R.id.menu_list) {
        // set the selected row on click of the item
        mSelectedRowIndex = menuRowItemList.get((int) id).getIndex();
        ((BaseMobileActivity) mContext).selectItem(menuRowItemList.get((int) id));
      } else if (parent.getId() == R.id.bottom_menu_list) {
        ((BaseMobileActivity) mContext).selectItem(bottomMenuRowItemList.get((int) id));
        ((ListView) parent).clearChoices();
      }
    }
  };

  /**
   * Each constructor keeps the context, which click handlers later cast to BaseMobileActivity.
   */
  public MenuLayout(Context context) {
    super(context);
    mContext = context;
  }

  public MenuLayout(Context context, AttributeSet attrs) {
    super(context, attrs);
    mContext = context;
  }

  public MenuLayout(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
    mContext = context;
  }

  public void setDrawerLayout(DrawerLayout drawerLayout) {
    mDrawerLayout = drawerLayout;
  }

  @Override
  protected void onFinishInflate() {
    super.onFinishInflate();

    // The inflated layout must contain all five ids; later calls use these references without null
    // checks.
    menuItemList = (ListView) findViewById(R.id.menu_list);
    mSecondaryAuthNameTextView = (TextView) findViewById(R.id.secondary_auth_id);
    mSignInButton = (Button) findViewById(R.id.sign_in_button);
    mSwitchUserButton = (Button) findViewById(R.id.switch_user_button);
    mProfileImageView = (ImageView) findViewById(R.id.account_image);

    // Skipped in the layout editor preview, where the login and resource lookups below are not run
    // and the list stays without an adapter.
    if (!isInEditMode()) {
      // The list must exist before fillMenu fills it and before the adapter captures the
      // reference.
      menuRowItemList = new ArrayList<>();
      updateMenuSignInState();
      setUpSignInBtnListener();
      setUpSwitchUserBtnListener();
      fillMenu();
      // The adapter is created after fillMenu so it starts with the populated rows.
      mAdapter = new MenuListAdapter(mContext, menuRowItemList);
      menuItemList.setAdapter(mAdapter);
      menuItemList.setOnItemClickListener(clickListener);
    }
  }

  /**
   * This method marks the appropriate menu row item as active.
   * 
   * @param typeStr type of menu row item
   */
  public void invalidateMenuActiveState(String typeStr) {
    // Returns the first row whose type matches typeStr, ignoring case. Both the home tab and
    // browse titles map to FEATURED_FRAGMENT, so any featured match is redirected to the home row.
    // For example, with the home tab at position 0 and a browse row later, "featuredfragment"
    // always selects 0.
    int rowIndex = -1;
    for (MenuRowItem rowItem : menuRowItemList) {
      if (rowItem.getType().equalsIgnoreCase(typeStr)) {
        // We manually set the selected item to the Featured category
        // Since the user may select a subcategory item from featured, for example
        if ((mFeaturedMenuIndex >= 0) && (rowItem.getType().equalsIgnoreCase(menuRowItemList.get(mFeaturedMenuIndex).getType()))) {
          rowIndex = mFeaturedMenuIndex;
        } else {
          rowIndex = rowItem.getIndex();
        }
        break;
      }
    }

    // An unknown type leaves the current selection unchanged.
    if (rowIndex >= 0) {
      setSelectedRow(rowIndex);
    }
  }

  /**
   * Get the one row in the list that is selected.
   */
  public int getSelectedRowIndex() {
    return mSelectedRowIndex;
  }

  /**
   * Given an item index, set the selected item in the list view. If the row's index is out of range
   * for the adapter, no row is checked.
   * 
   * @param id index for the item row
   */
  public void setSelectedRow(int id) {
    // id must be a valid position in menuRowItemList, or List.get throws. The row's stored index
    // is then checked against the adapter count before it is checked and recorded.
    int index = menuRowItemList.get(id).getIndex();

    ListView listView = (ListView) findViewById(R.id.menu_list);
    if (index >= 0 && index < mAdapter.getCount()) {
      listView.setItemChecked(index, true);
      mSelectedRowIndex = index;
    }
  }

  /**
   * Reapplies the sign-in display and rebuilds the rows in place in the shared list, then tells
   * the adapter to redraw.
   */
  public void updateMenu() {
    updateMenuSignInState();
    fillMenu();
    mAdapter.notifyDataSetChanged();
  }

  private void setUpSignInBtnListener() {
    mSignInButton.setOnClickListener(new OnClickListener() {
      @Override
      public void onClick(View v) {
        // Closes the drawer before the login flow takes over the screen.
        mDrawerLayout.closeDrawers();
        Login.forceInteractiveLoginSequence((BaseMobileActivity) mContext, new Action0() {
          @Override
          public void call() {
            // Runs when the login sequence invokes its callback, refreshing the button for
            // whatever login state now applies.
            MenuLayout.this.updateMenuSignInState();
          }
        });
      }
    });
  }

  private void setUpSwitchUserBtnListener() {
    mSwitchUserButton.setOnClickListener(new OnClickListener() {
      @Override
      public void onClick(View v) {
        mDrawerLayout.closeDrawers();
        Login.forceInteractiveLoginSequence((BaseMobileActivity) mContext, new Action0() {
          @Override
          public void call() {
            // After switching users, the auth type picks which signed-in display to show; the auth
            // type is read through AppManager's context rather than mContext.
            if (Login.getAuthType(AppManager.getContext()) == Login.AuthType.FACEBOOK) {
              updateMenuWithFacebookInfo();
            } else {
              updateMenuWithCarrierInfo();
            }
          }
        });

      }
    });
  }

  /**
   * Shows the signed-in secondary account: the arrow is removed and the button becomes
   * non-clickable. The display name appears, or blank text if it fails MobiUtil.isValid, and a 100
   * by 100 profile picture is requested.
   */
  private void updateMenuWithFacebookInfo() {
    mSignInButton.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
    mSignInButton.setTextColor(ContextCompat.getColor(mContext, R.color.menu_signin_text_color));
    mSignInButton.setClickable(false);

    String userDisplayName = Login.getSecondaryAccountDisplayName(mContext);
    Uri facebookProfilePicture = Login.getSecondaryAccountProfilePictureUri(mContext, 100, 100);

    mSecondaryAuthNameTextView.setVisibility(VISIBLE);
    mSecondaryAuthNameTextView.setText(MobiUtil.isValid(userDisplayName) ? userDisplayName : "");
    mSignInButton.setText(mContext.getString(R.string.menu_signed_in));
    mSignInButton.setTextColor(ContextCompat.getColor(mContext, R.color.menu_signin_status_text_color));
    mProfileImageView.setImageURI(facebookProfilePicture != null ? facebookProfilePicture : null);
  }

  /**
   * Method to change UI of signIn button in menu screen
   */
  private void updateMenuWithCarrierInfo() {
    // Inserts the carrier_name string into the signed-in-with-carrier format string.
    mSignInButton.setText(mContext.getString(R.string.menu_signed_in_with_carrier,
        mContext.getString(R.string.carrier_name)));
    mSignInButton.setClickable(false);
    mSignInButton.setTextColor(ContextCompat.getColor(mContext, R.color.menu_signin_status_text_color));
    mSignInButton.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
    // Hides the account name and clears any picture left from a secondary-account display.
    mSecondaryAuthNameTextView.setVisibility(GONE);
    mProfileImageView.setImageURI(null);
  }

  /**
   * Method to change UI of signIn button in menu screen
   */
  private void updateMenuWithAnonymousInfo() {
    // This is the only state that makes the sign-in button clickable and adds its arrow drawable,
    // so its listener acts only while signed out.
    mSignInButton.setText(mContext.getString(R.string.menu_sign_in));
    mSignInButton.setClickable(true);
    mSignInButton.setTextColor(ContextCompat.getColor(mContext, R.color.menu_signin_text_color));
    mSignInButton.setCompoundDrawablesWithIntrinsicBounds(null, null,
        getResources().getDrawable(R.drawable.signin_arrow), null);
    mSecondaryAuthNameTextView.setVisibility(GONE);
    mProfileImageView.setImageURI(null);
  }

  /**
   * Chooses one of three displays. Logged in with CARRIER auth gives the carrier text; logged in
   * with any other auth type gives the secondary-account display; not logged in gives the
   * anonymous sign-in prompt. Switch user is visible only when the user is logged in and the
   * secondary auth is supported. For example, a carrier login with support enabled shows the
   * carrier text plus the switch-user button.
   */
  private void updateMenuSignInState() {
    boolean bIsLoggedIn = Login.isUserLoggedIn(mContext);
    boolean bSecondaryAuthSupported = Login.isFacebookSupported(mContext);

    if (bIsLoggedIn) {
      if (Login.getAuthType(mContext) == Login.AuthType.CARRIER) {
        updateMenuWithCarrierInfo();
      } else {
        updateMenuWithFacebookInfo();
      }
    } else {
      updateMenuWithAnonymousInfo();
    }

    if (bSecondaryAuthSupported && bIsLoggedIn) {
      mSwitchUserButton.setVisibility(VISIBLE);
    } else {
      mSwitchUserButton.setVisibility(GONE);
    }
  }

  private void fillMenu() {
    // i walks the resource arrays while j counts only the rows actually added, so row indexes stay
    // contiguous even when entries are skipped.
    int j = 0;
    // The four arrays are read in parallel by i; the implemented and sub-item arrays must be at
    // least as long as menu_row_array.
    TypedArray menuRowText = getResources().obtainTypedArray(R.array.menu_row_array);
    TypedArray menuRowIcons = getResources().obtainTypedArray(R.array.menu_icons_array);
    int[] menuRowImplemented = getResources().getIntArray(R.array.menu_row_implemented);
    int[] menuRowIsSubItem = getResources().getIntArray(R.array.menu_row_subitem);

    // Make sure list is empty before we add anything
    menuRowItemList.clear();
    // Without the clear, each updateMenu call would append a second copy of every row.
    for (int i = 0; i < menuRowText.length(); i++) {
      // Media entry is skipped from the list
      String text = menuRowText.getString(i);

      // For titles [home tab, "Media", videos tab], two rows are added with indexes 0 and 1. The
      // videos row reads its icon and flags from array position 2.
      if (!text.equals("Media")) {
        // Store which item click on menu row is a featured item
        if (mContext.getString(R.string.home_tab).equals(text)) {
          // Stores the array position i, not the row index j; if the home tab is absent, the
          // earlier value is kept.
          mFeaturedMenuIndex = i;
        }

        // Titles with no mapping get INVALID.
        String type = getTypeFromMenuTitle(text);
        // Add all other options
        menuRowItemList.add(new MenuRowItem(menuRowIcons.getResourceId(i, -1), text,
            menuRowImplemented[i], j++, menuRowIsSubItem[i], type));
      }
    }
    // Releases the TypedArrays; the plain int arrays need no recycling.
    menuRowText.recycle();
    menuRowIcons.recycle();
  }

  /**
   * Returns the associated fragment/activity type for a menu title. This method should be used only for
   * manipulating menu elements.
   * If any fragments are added to the menu, they should also be added here.
   * 
   * @param title menu item title
   * @return the menu type, or INVALID if the title is unknown
   */
  private String getTypeFromMenuTitle(String title) {
    // Compares the title exactly, case-sensitively, against localized string resources, and the
    // first branch that matches wins. Both home_tab and menu_browse_text yield FEATURED_FRAGMENT.
    String type = INVALID;
    Resources resources = mContext.getResources();

    if (resources.getString(R.string.home_tab).equals(title) || resources.getString(R.string.menu_browse_text).equals(title)) {
      type = FEATURED_FRAGMENT;
    } else if (resources.getString(R.string.videos_tab).equals(title)) {
      type = VIDEO_FRAGMENT;
    } else if (resources.getString(R.string.music_tab).equals(title)) {
      type = MUSIC_FRAGMENT;
    } else if (resources.getString(R.string.featured_music_tab).equals(title)) {
      type = FEATURED_MUSIC_FRAGMENT;
    } else if (resources.getString(R.string.services_tab).equals(title)) {
      type = SERVICES_FRAGMENT;
    } else if (resources.getString(R.string.games_tab).equals(title)) {
      type = GAMES_FRAGMENT;
    } else if (resources.getString(R.string.apps_tab).equals(title)) {
      type = APPS_FRAGMENT;
    } else if (resources.getString(R.string.channelB_tab).equals(title)) {
      type = CHANNEL_B_FRAGMENT;
    } else if (resources.getString(R.string.featured_spanish_tab).equals(title)) {
      type = SPANISH_FRAGMENT;
    } else if (resources.getString(R.string.favorites_tab).equals(title)) {
      type = FAVORITES_FRAGMENT;
    } else if (resources.getString(R.string.menu_shop_text).equals(title)) {
      type = SHOP_ACTIVITY;
    } else if (resources.getString(R.string.menu_settings_text).equals(title)) {
      type = SETTINGS_ACTIVITY;
    } else if (resources.getString(R.string.menu_game_text).equals(title)) {
      type = GAME_ACTIVITY;
    } else if (resources.getString(R.string.menu_esteregg_settings_text).equals(title)) {
      type = EASTER_EGG_SETTINGS;
    } else if (resources.getString(R.string.menu_logout_text).equals(title)) {
      type = LOG_OUT;
    }

    return type;
  }

  /**
   * Builds the bottom list from three parallel arrays, keeping only positions whose visibility
   * flag is 1. Each row's index is its array position, with implemented set to 1 and sub-item set
   * to 0. For visibility [1, 0, 1], rows get indexes 0 and 2 but list positions 0 and 1.
   */
  @Deprecated
  private void fillBottomMenu() {
    ListView bottomMenuList = (ListView) findViewById(R.id.bottom_menu_list);
    TypedArray bottomMenuRowIcons = getResources().obtainTypedArray(R.array.bottom_menu_icons_array);
    TypedArray bottomMenuRowText = getResources().obtainTypedArray(R.array.bottom_menu_row_array);
    int[] bottomMenuRowVisibility = getResources().getIntArray(R.array.bottom_menu_row_visibility);

    // An empty text array leaves bottomMenuRowItemList unset and the bottom list without an
    // adapter or listener.
    if (bottomMenuRowText.length() > 0) {
      bottomMenuRowItemList = new ArrayList<>();
      for (int i = 0; i < bottomMenuRowText.length(); i++) {
        if (bottomMenuRowVisibility.length > i && bottomMenuRowVisibility[i] == 1) {
          Context context = getContext();
          MenuRowItem menuRowItem;

          // The icon falls back to -1 when the icons array is shorter or its entry fails
          // MobiUtil.isValid. At the configured logout position, the text becomes sign out or sign
          // in depending on login state, while the type is still derived from the original title.
          menuRowItem = new MenuRowItem(bottomMenuRowIcons.length() > i
              && MobiUtil.isValid(bottomMenuRowIcons.getString(i)) ? bottomMenuRowIcons
              .getResourceId(i, -1) : -1, i == getResources().getInteger(R.integer.bottom_menu_logout_option) ? Login.isUserLoggedIn(context)
              ? context.getString(R.string.action_sign_out)
              : context.getString(R.string.action_sign_in) : bottomMenuRowText.getString(i), 1, i, 0,
              getTypeFromMenuTitle(bottomMenuRowText.getString(i)));
          bottomMenuRowItemList.add(menuRowItem);
        }
      }
      // The adapter and click listener are attached only if at least one row passed the visibility
      // check.
      if (!bottomMenuRowItemList.isEmpty()) {
        bottomMenuList.setAdapter(new MenuListAdapter(mContext, bottomMenuRowItemList));
        bottomMenuList.setOnItemClickListener(clickListener);
      }
    }
  }
}
