package com.symerex.client.connect.mobile.menu;

/**
 * Holds one menu row. Flags are ints where 1 means true and any other value means false.
 */
public class MenuRowItem {
  private int mResourceId;
  private String mText;
  private int mImplemented;
  private int mIndex;
  private int mSubItem = 0;
  private String mType;

  /**
   * Creates a new menu row item.
   * 
   * @param resourceId the ID of a resource if the item is instead an icon or drawable
   * @param text the text for the row
   * @param implemented if is available or not coming soon items
   * @param index item index in list
   * @param subItem 1 if the row is a sub item
   * @param type String defining an Activity or Fragment
   */
  public MenuRowItem(int resourceId, String text, int implemented, int index, int subItem, String type) {
    mResourceId = resourceId;
    mText = text;
    mImplemented = implemented;
    // The index is the row's position among the rows shown, and selection uses it as a list
    // position.
    mIndex = index;
    mSubItem = subItem;
    mType = type;
  }

  /**
   * Returns the value of the icon resource ID.
   */
  public int getResourceId() {
    return mResourceId;
  }

  /**
   * Returns the text for the menu item
   */
  public String getText() {
    return mText;
  }

  /**
   * Returns true if a feature is implemented.
   */
  public boolean isImplemented() {
    return mImplemented == 1;
  }

  public int getIndex() {
    return mIndex;
  }

  public boolean isSubItem() {
    return mSubItem == 1;
  }

  public String getType() {
    return mType;
  }
}
