/*
 * Holds caption styling: font name, colour, scale, underline and typeface, plus background, edge
 * and window colours, an edge effect and a selected language. The default constructor fills in
 * white text with a black background and edge, no edge effect and a transparent window. The copy
 * constructor and getter/setter pairs let callers derive and adjust a style.
 */
package com.symerex.client.mediaengine;

import android.graphics.Color;
import android.graphics.Typeface;

public class CaptionOptions
{
    /**
     * Null by default, as is mTypeface, so readers must handle the absence of a chosen font.
     */
    private String  mFontName;
    /**
     * Colours are packed ARGB ints as used by android.graphics.Color.
     */
    private int     mFontColor;
    /**
     * A default of 1.0f leaves the text at its unscaled size.
     */
    private float   mFontScale;
    private boolean mFontUnderline;
    private Typeface mTypeface;

    private int     mBackgroundColor;
    private int     mEdgeColor;
    private EdgeType mEdgeEffect;
    private int     mWindowColor;

    /**
     * Null until a language is set, meaning none is selected.
     */
    private String  mLanguage;

    /**
     * Edge treatments for caption text, paired with mEdgeColor for the edge's colour.
     */
    public static enum EdgeType
    {
        NONE,
        RAISED,
        DEPRESSED,
        UNIFORM,
        LEFT_DROP_SHADOW,
        RIGHT_DROP_SHADOW
    }

    public CaptionOptions()
    {
        mFontName        = null;
        mFontColor       = Color.WHITE;
        mFontScale       = 1.0f;
        mFontUnderline   = false;
        mTypeface        = null;

        mBackgroundColor = Color.BLACK;
        mEdgeColor       = Color.BLACK;
        mEdgeEffect      = EdgeType.NONE;
        // Color.TRANSPARENT is 0, so the window is invisible unless a colour is set.
        mWindowColor     = Color.TRANSPARENT;

        mLanguage        = null;
    }

    /**
     * A field-by-field copy, so aOpts must not be null; the Typeface reference is shared, not
     * duplicated.
     */
    public CaptionOptions(CaptionOptions aOpts)
    {
        mFontName        = aOpts.mFontName;
        mFontColor       = aOpts.mFontColor;
        mFontScale       = aOpts.mFontScale;
        mFontUnderline   = aOpts.mFontUnderline;
        mTypeface        = aOpts.mTypeface;

        mBackgroundColor = aOpts.mBackgroundColor;
        mEdgeColor       = aOpts.mEdgeColor;
        mEdgeEffect      = aOpts.mEdgeEffect;
        mWindowColor     = aOpts.mWindowColor;

        mLanguage        = aOpts.mLanguage;
    }

    /**
     * Takes every field in declaration order without checks, so null names, typefaces, edge types
     * or languages are stored as given.
     */
    public CaptionOptions(String    aFontName ,
                          int       aFontColor,
                          float     aFontScale,
                          boolean   aFontUnderline,
                          Typeface  aTypeface,
                          int       aBackgroundColor,
                          int       aEdgeColor,
                          EdgeType  aEdgeEffect,
                          int       aWindowColor,
                          String    aLanguage)
    {
        mFontName        = aFontName;
        mFontColor       = aFontColor;
        mFontScale       = aFontScale;
        mFontUnderline   = aFontUnderline;
        mTypeface        = aTypeface;

        mBackgroundColor = aBackgroundColor;
        mEdgeColor       = aEdgeColor;
        mEdgeEffect      = aEdgeEffect;
        mWindowColor     = aWindowColor;

        mLanguage        = aLanguage;
    }

    /**
     * @return the fontName
     */
    public String getFontName()
    {
        return mFontName;
    }

    /**
     * @param aFontName the fontName to set
     */
    public void setFontName(String aFontName)
    {
        this.mFontName = aFontName;
    }

    /**
     * @return the fontColor
     */
    public int getFontColor()
    {
        return mFontColor;
    }

    /**
     * @param aFontColor the fontColor to set
     */
    public void setFontColor(int aFontColor)
    {
        this.mFontColor = aFontColor;
    }

    /**
     * @return the fontScale
     */
    public float getFontScale()
    {
        return mFontScale;
    }

    /**
     * @param aFontScale the fontScale to set
     */
    public void setFontScale(float aFontScale)
    {
        // No range check is made, so zero or negative scales are stored as given.
        this.mFontScale = aFontScale;
    }

    /**
     * @return the fontUnderline
     */
    public boolean isFontUnderlined()
    {
        return mFontUnderline;
    }

    /**
     * @param aFontUnderline the fontUnderline to set
     */
    public void setFontUnderlined(boolean aFontUnderline)
    {
        this.mFontUnderline = aFontUnderline;
    }

    /**
     * @return the backgroundColor
     */
    public int getBackgroundColor()
    {
        return mBackgroundColor;
    }

    /**
     * @param aBackgroundColor the backgroundColor to set
     */
    public void setBackgroundColor(int aBackgroundColor)
    {
        this.mBackgroundColor = aBackgroundColor;
    }

    /**
     * @return the fontEdgeColor
     */
    public int getFontEdgeColor()
    {
        return mEdgeColor;
    }

    /**
     * @param aFontEdgeColor the fontEdgeColor to set
     */
    public void setFontEdgeColor(int aFontEdgeColor)
    {
        this.mEdgeColor = aFontEdgeColor;
    }

    /**
     * @return the edgeEffect
     */
    public EdgeType getEdgeEffect()
    {
        return mEdgeEffect;
    }

    /**
     * @param aEdgeEffect the edgeEffect to set
     */
    public void setEdgeEffect(EdgeType aEdgeEffect)
    {
        // A null value is accepted, so readers of getEdgeEffect cannot assume a constant.
        this.mEdgeEffect = aEdgeEffect;
    }

    /**
     * @return the windowColor
     */
    public int getWindowColor()
    {
        return mWindowColor;
    }

    /**
     * @param aWindowColor the windowColor to set
     */
    public void setWindowColor(int aWindowColor)
    {
        this.mWindowColor = aWindowColor;
    }

    /**
     * @return the typeface
     */
    public Typeface getTypeface()
    {
        return mTypeface;
    }

    /**
     * @param aTypeface the typeface to set
     */
    public void setTypeface(Typeface aTypeface)
    {
        this.mTypeface = aTypeface;
    }

    /**
     * @return the selected language
     */
    public String getSelectedLangauge()
    {
        return mLanguage;
    }

    /**
     * @param aLanguage the language to select
     */
    public void setSelectedLanguage(String aLanguage)
    {
        // The stored value is returned by getSelectedLangauge.
        this.mLanguage = aLanguage;
    }
}
