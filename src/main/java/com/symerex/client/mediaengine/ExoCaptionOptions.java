package com.symerex.client.mediaengine;

import android.view.accessibility.CaptioningManager;

/**
 * @brief Class to hold caption settings to be use by the player on Android
 */
public class ExoCaptionOptions extends CaptionOptions
{
    /**
     * Platform caption style kept next to the base options; only the font scale is copied into the
     * base class.
     */
    private CaptioningManager.CaptionStyle mStyle;

    /**
     * @brief Initialise the caption option with the caption style to be used.
     * 
     * @param aStyle  : Caption style 
     * @param aFontScale : font scale
     */
    public ExoCaptionOptions(CaptioningManager.CaptionStyle aStyle, float aFontScale)
    {
        super();
        // Set after super() so it replaces the default scale of 1.0.
        super.setFontScale(aFontScale);
        mStyle = aStyle;
    }
    
    /**
     * @brief Returns the caption style.
     * 
     * @return CaptionStyle
     */
    public CaptioningManager.CaptionStyle getStyle()
    {
        return mStyle;
    }
}
