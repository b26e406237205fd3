/*
 * Mutable position record for a navigated item: list, module and template ids plus module and item
 * positions.
 */
package com.symerex.client.connect.core.modules;

public class NavigationContext {
    public String  mDataListId;
    public String  mModuleId;
    public String  mTemplateId;
    public int    mModulePos;
    public int mItemPos;
}
