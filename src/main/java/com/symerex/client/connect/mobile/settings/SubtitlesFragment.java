package com.symerex.client.connect.mobile.settings;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.symerex.client.connect.core.media.ClosedCaptionManager;
import com.symerex.client.connect.core.util.ClientConfigManager;
import com.symerex.client.connect.mobile.MainFragment;
import com.symerex.client.connect.mobile.R;

import java.util.ArrayList;

/**
 * This fragment provides closed caption settings.
 * <p/>
 */
public class SubtitlesFragment extends MainFragment {
    
    public static final String TAG = SubtitlesFragment.class.getSimpleName();
    
    private Handler mHandler;

    private LinearLayout mOptionContainer;

    private String[] mLanguageOptions = null;

    private String[] mTextStyleOptions = null;

    private String[] mCaptionContent = null;

    private String[] mFontFamilyOptions = null;

    private String[] mTextBackgroundColorOptions = null;

    private String[] mTextBackgroundOpacityOptions = null;

    private String[] mEdgeTypeOptions = null;

    private Integer[] mCaptionColors;

    private Integer[] mCaptionTextColors;

    private Integer[] mCustomTextBackgroundColors;

    private AlertDialog mCaptionAlert = null;

    private TextView mSampleCaptionTextView;

    private View mSampleCaptionParent;

    private ArrayList<Integer> mAllTextSizes;

    private ClientConfigManager ccm = ClientConfigManager.getInstance();
    
    @Override
    public String getScreenName() {
        return "Settings/Subtitle(CC)";
    }

    @Override
    public void refreshUI(String actionTaken) {
        
    }
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mHandler = new Handler(Looper.getMainLooper());
        
        View view = inflater.inflate(R.layout.fragment_subtitles, container, false);
        
        Resources resources = getResources();

        // TextViews
        mSampleCaptionTextView = (TextView) view.findViewById(R.id.caption_sample);
        mSampleCaptionParent = view.findViewById(R.id.caption_background);
        mOptionContainer = (LinearLayout) view.findViewById(R.id.basic_advance_option_container);

        // String Array
        mLanguageOptions = resources.getStringArray(R.array.subtitle_lang);
        mTextStyleOptions = resources.getStringArray(R.array.subtitle_text_style);
        mCaptionContent = resources.getStringArray(R.array.subtitle_caption);
        mFontFamilyOptions = resources.getStringArray(R.array.subtitle_font_family);
        mTextBackgroundColorOptions = resources.getStringArray(R.array.subtitle_text_background_color);
        mTextBackgroundOpacityOptions = resources.getStringArray(R.array.subtitle_text_background_opacity);
        mEdgeTypeOptions = resources.getStringArray(R.array.subtitle_edge_type);

        // Integer Array
        TypedArray caption_colors = resources.obtainTypedArray(R.array.caption_colors);
        mCaptionColors = new Integer[caption_colors.length()];

        for (int i = 0; i < caption_colors.length(); i++) {
            mCaptionColors[i] = caption_colors.getColor(i, 0);
        }

        // Recycle TypedArray.
        caption_colors.recycle();
        
        TypedArray caption_text_colors = resources.obtainTypedArray(R.array.caption_text_colors);
        mCaptionTextColors = new Integer[caption_text_colors.length()];

        for (int i = 0; i < caption_text_colors.length(); i++) {
            mCaptionTextColors[i] = caption_text_colors.getColor(i, 0);
        }

        // Recycle TypedArray.
        caption_text_colors.recycle();
        
        TypedArray text_background_colors = resources.obtainTypedArray(R.array.text_background_colors);
        mCustomTextBackgroundColors = new Integer[text_background_colors.length()];

        for (int i = 0; i < text_background_colors.length(); i++) {
            mCustomTextBackgroundColors[i] = text_background_colors.getColor(i, 0);
        }

        // Recycle TypedArray.
        text_background_colors.recycle();
        
        mAllTextSizes = new ArrayList<Integer>();
        mAllTextSizes.add(R.dimen.very_small_sp);
        mAllTextSizes.add(R.dimen.small_sp);
        mAllTextSizes.add(R.dimen.normal_sp);
        mAllTextSizes.add(R.dimen.large_sp);
        mAllTextSizes.add(R.dimen.very_large_sp);
        
        /* Initialize Static Default Selections that presently persisted on
         * ClosedCaptionManager.java
         */
        ClosedCaptionManager.DEFAULT_SELECTION_LANGUAGE = ccm.getInt("CONFIG_SUBTITLE_LANGUAGE", 0);
        ClosedCaptionManager.DEFAULT_SELECTION_TEXT_STYLE = ccm.getInt("CONFIG_SUBTITLE_TEXT_STYLE", 2);
        ClosedCaptionManager.DEFAULT_SELECTION_CAPTION_STYLE = ccm.getInt("CONFIG_SUBTITLE_CAPTION_STYLE",
        		0);
		
		boolean isCustomTheme = false;
		
        // If Option was previously on Custom mode prior exiting the App!
        if (ClosedCaptionManager.DEFAULT_SELECTION_CAPTION_STYLE == 4) {
            isCustomTheme = true;
        }
		
		invalidateCaption(isCustomTheme);
		
        // Creates settings views (section headers, advanced option etc)
        createOptionViews(isCustomTheme);
        
        return view;
    }

    /**
     * Handles caption appearance after by user
     * <p/>
     * This method controls caption, background color, font family, opacity ...
     * etc by user. And invalidate current view with new theme.
     * 
     * @param isCustomTheme changes for Custom theme
     */
    private void invalidateCaption(boolean isCustomTheme) {
        // Change caption text size
        mSampleCaptionTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(mAllTextSizes
                .get(ClosedCaptionManager.DEFAULT_SELECTION_TEXT_STYLE)));

        // Basic and no option selected? yes? Apply basic option till "Custom"
        // not set
        if (isCustomTheme == false) {
            // Check Caption option selected? With basic option
            int backgroundColor = 0;
            int txtColor = 0;
            // Only indexes 0 to 3 set colors here. Any other value leaves both at 0, and
            // getColor(0) then fails with a resource-not-found exception.
            switch (ClosedCaptionManager.DEFAULT_SELECTION_CAPTION_STYLE) {
            case 0: {
                txtColor = R.color.white;
                backgroundColor = R.color.black;
                break;
            }
            case 1: {
                txtColor = R.color.black;
                backgroundColor = R.color.white;
                break;
            }
            case 2: {
                txtColor = R.color.yellow;
                backgroundColor = R.color.black;

                break;
            }
            case 3: {
                txtColor = R.color.yellow;
                backgroundColor = R.color.blue;
                break;
            }
            }// End Switch

            // Apply overall setting with no option selected!
            mSampleCaptionTextView.setTextColor(getResources().getColor(txtColor));
            mSampleCaptionParent.setBackgroundColor(getResources().getColor(backgroundColor));
            mSampleCaptionTextView.setTypeface(Typeface.DEFAULT);
            // The stored index picks an entry of the opacity string array, which is parsed as a
            // percentage; an entry of "75" gives alpha 0.75. A non-numeric entry throws
            // NumberFormatException here.
            mSampleCaptionTextView.setAlpha(Float.valueOf(mTextBackgroundOpacityOptions[ClosedCaptionManager.DEFAULT_SELECTION_TEXT_OPACITY]) / 100f);
            mSampleCaptionParent.setAlpha(Float.valueOf(mTextBackgroundOpacityOptions[ClosedCaptionManager.DEFAULT_SELECTION_BACKGROUND_OPACITY]) / 100f);
            mSampleCaptionTextView.setShadowLayer(0, 0, 0, Color.WHITE);

            // Setting caption background too!
            setCaptionBackgroundSize();
        }
        else { // Custom Mode selected! Apply custom setting with available
               // option selected!

            // On Custom Option always applies default option to it.
            resetDefaults();

            // Apply custom settings
            mSampleCaptionTextView.setTextColor(mCustomTextBackgroundColors[ClosedCaptionManager.DEFAULT_SELECTION_TEXT_COLOR]);
            mSampleCaptionParent.setBackgroundColor(mCustomTextBackgroundColors[ClosedCaptionManager.DEFAULT_SELECTION_BACKGROUND_COLOR]);
            mSampleCaptionParent.setAlpha(Float.valueOf(mTextBackgroundOpacityOptions[ClosedCaptionManager.DEFAULT_SELECTION_BACKGROUND_OPACITY]) / 100f);
            mSampleCaptionTextView.setAlpha(Float.parseFloat(mTextBackgroundOpacityOptions[ClosedCaptionManager.DEFAULT_SELECTION_TEXT_OPACITY]) / 100f);

            // Choose caption option by user!
            switch (ClosedCaptionManager.DEFAULT_SELECTION_FONT_FAMILY) {
            case 0: {
                mSampleCaptionTextView.setTypeface(Typeface.DEFAULT);
                break;
            }
            case 1: {
                mSampleCaptionTextView.setTypeface(Typeface.SANS_SERIF);
                break;
            }
            case 2: {
                mSampleCaptionTextView.setTypeface(Typeface.create("sans-serif-condensed", Typeface.NORMAL));
                break;
            }
            case 3: {
                mSampleCaptionTextView.setTypeface(Typeface.SERIF);
                break;
            }
            case 4: {
                mSampleCaptionTextView.setTypeface(Typeface.MONOSPACE);
                break;
            }
            }// End Font Family Switch

            // Choose Edge type
            switch (ClosedCaptionManager.DEFAULT_SELECTION_EDGE_TYPE) {
            // Shadow colour -1 is 0xFFFFFFFF, opaque white. A radius of 0 removes the shadow
            // layer.
            case 0: {
                mSampleCaptionTextView.setShadowLayer(0, 0, 0, Color.WHITE);
            }
                break;
            case 1: {
                mSampleCaptionTextView.setShadowLayer(1.5f, 2, -2, Color.WHITE);
            }
                break;
            case 2: {
                mSampleCaptionTextView.setShadowLayer(2f, 1f, 1f, Color.WHITE);
            }
                break;
            case 3: {
                mSampleCaptionTextView.setShadowLayer(1f, -1f, -1f, Color.WHITE);
            }
                break;
            case 4: {
                mSampleCaptionTextView.setShadowLayer(1f, 1f, 1f, Color.WHITE);
            }
                break;
            }

            // Setting caption background too!
            setCaptionBackgroundSize();
        }// End Custom Setting!

    }// End invalidate caption

    /**
     * Captions size changes based on text size 
     */
    private void setCaptionBackgroundSize() {
        // Posted to the main looper so the size is copied after the text view has been laid out
        // with its new text size; read immediately, getHeight and getWidth can still hold the old
        // size, or zero before the first layout.
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                // Setting caption background.
                ViewGroup.LayoutParams viewFlowLayout = mSampleCaptionParent.getLayoutParams();
                viewFlowLayout.height = mSampleCaptionTextView.getHeight();
                viewFlowLayout.width = mSampleCaptionTextView.getWidth();
                // setting
                mSampleCaptionParent.setLayoutParams(viewFlowLayout);
            }
        });
    }// End Caption background!

    /**
     * This method creates views dynamically based on data provided
     * <p/>
     * Each option view is tagged with its title to identify it on selection.
     * @param isCustomSelected changes for options with custom settings
     */
    private void createOptionViews(boolean isCustomSelected) {
        // Custom Option Selected
        ArrayList<Options> options = new Options().getOptions(isCustomSelected);
        
        if (mOptionContainer != null) {
            // Removing all views
            mOptionContainer.removeAllViews();
            
            // Inflater
            LayoutInflater inflater = LayoutInflater.from(getActivity());
            
            for (final Options model : options) {
                // Check and inflate Advance Header
                View optionView = null;
                // Headers are matched by their display title, so two option titles that share a
                // string with a header would be taken as a header.
                if (model.mOptionTitle.equals(getString(R.string.basic_section_header))) {
                    optionView = inflater.inflate(R.layout.fragment_subtitles_section_header, null, false);
                    ((TextView) optionView.findViewById(R.id.section_header)).setText(R.string.basic_section_header);
                }
                else if (isCustomSelected && model.mOptionTitle.equals(getString(R.string.custom_section_header))) {
                    optionView = inflater.inflate(R.layout.fragment_subtitles_section_header, null, false);
                    ((TextView) optionView.findViewById(R.id.section_header)).setText(R.string.custom_section_header);
                }
                else {
                    // Options marked custom are dropped unless custom mode is on; basic options
                    // are always shown.
                    if (!(model.mIsCustomOption && !isCustomSelected)) { // Skip Custom option if not selected!
                        optionView = inflater.inflate(R.layout.fragment_subtitles_options, null, false);
                        ((TextView) optionView.findViewById(R.id.option_title)).setText(model.mOptionTitle);
                        ((TextView) optionView.findViewById(R.id.option_value)).setText(model.mOptionValue);
                        optionView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // The tag is set to the option title below before the view is
                                // added, so the click handler can tell which option was tapped.
                                if (v.getTag().equals(getString(R.string.language))) {
                                    showOptions(mLanguageOptions, SubtitleOptions.LANGUAGE,
                                            ClosedCaptionManager.DEFAULT_SELECTION_LANGUAGE,
                                            getString(R.string.language));
                                }
                                else if (v.getTag().equals(getString(R.string.text_size))) {
                                    showOptions(mTextStyleOptions, SubtitleOptions.TEXT_SIZE,
                                            ClosedCaptionManager.DEFAULT_SELECTION_TEXT_STYLE,
                                            getString(R.string.text_size));
                                }
                                else if (v.getTag().equals(getString(R.string.caption_style))) {
                                    showCaptionOptions(getString(R.string.caption_style),
                                            SubtitleOptions.CAPTION_STYLE, mCaptionColors, mCaptionTextColors,
                                            mCaptionContent);
                                }
                                else if (v.getTag().equals(getString(R.string.font_family))) {
                                    showOptions(mFontFamilyOptions, SubtitleOptions.FONT_FAMILY,
                                            ClosedCaptionManager.DEFAULT_SELECTION_FONT_FAMILY,
                                            getString(R.string.font_family));
                                }
                                else if (v.getTag().equals(getString(R.string.text_color))) {
                                    // Load textColor
                                    showCaptionOptions(getString(R.string.text_color), SubtitleOptions.TEXT_COLOR,
                                            mCustomTextBackgroundColors, null, mTextBackgroundColorOptions);
                                }
                                else if (v.getTag().equals(getString(R.string.text_opacity))) {
                                    // Load textOpacity
                                    showCaptionOptions(getString(R.string.text_opacity), SubtitleOptions.TEXT_OPACITY,
                                            null, null, mTextBackgroundOpacityOptions);
                                }
                                else if (v.getTag().equals(getString(R.string.edge_type))) {
                                    // Load edgeType
                                    showCaptionOptions(getString(R.string.edge_type), SubtitleOptions.EDGE_TYPE, null,
                                            null, mEdgeTypeOptions);
                                }
                                else if (v.getTag().equals(getString(R.string.background_color))) {
                                    // background_color
                                    showCaptionOptions(getString(R.string.background_color),
                                            SubtitleOptions.BACKGROUND_COLOR, mCustomTextBackgroundColors, null,
                                            mTextBackgroundColorOptions);
                                }
                                else if (v.getTag().equals(getString(R.string.background_opacity))) {
                                    // background_opacity
                                    showCaptionOptions(getString(R.string.background_opacity),
                                            SubtitleOptions.BACKGROUND_OPACITY, null, null,
                                            mTextBackgroundOpacityOptions);
                                }
                            }
                        });
                    }
                }

                // Adding view!
                if (optionView != null) {
                    // Tag to view to identify it on selection!
                    optionView.setTag(model.mOptionTitle);
                    mOptionContainer.addView(optionView);
                }
            }// End for loop!
        }
    }// End add views

    /**
     * This method shows a dialog for option items
     * 
     * @param items options list
     * @param which which is selected for which options
     * @param chosen what is present selection
     * @param title options title
     */
    private void showOptions(final String[] items, final SubtitleOptions which, int chosen, String title) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this.getActivity());
        // The current index is shown as checked; a tap saves the choice at once and closes the
        // dialog, with no confirm step.
        builder.setSingleChoiceItems(items, chosen, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int position) {
                processChosenOption(position, which);
                dialog.cancel();
            }
        });

        builder.setTitle(title);
        builder.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {                
                dialog.dismiss();                
            }
        });
        builder.create().show();
    }// End Show dialog!

    /**
     * show caption menu to select option
     * 
     * @param title options title name
     * @param capOpt options item enum to setup any options
     * @param styleColor options color 
     * @param textColor options text color
     * @param text options text to show on dialog
     */

    private void showCaptionOptions(String title, final SubtitleOptions capOpt, Integer[] styleColor,
            Integer[] textColor, String[] text) {
        // builder
        final Activity activity = getActivity();
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);

        // Inflate and set the layout for the dialog
        LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
        View layout = inflater.inflate(R.layout.fragment_setting_subtitle_caption, (ViewGroup) activity
                .findViewById(R.id.layout_root));

        // Grid User interface
        GridView gridview = (GridView) layout.findViewById(R.id.subtitle_caption_grid);
        // Null color arrays are passed for options that have no swatches, such as opacity and edge
        // type.
        gridview.setAdapter(new SettingSubtitleCaptionAdapter(activity, styleColor, textColor, text, capOpt));
        gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                processChosenOption(position, capOpt);
                // mCaptionAlert holds only the latest caption dialog; it is the one that contains
                // this grid.
                mCaptionAlert.dismiss();
            }
        });

        builder.setTitle(title);
        builder.setView(layout);
        builder.setNegativeButton(activity.getString(R.string.cancel), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.dismiss();
            }
        });

        mCaptionAlert = builder.create();
        mCaptionAlert.show();
    }// End show caption options

    /**
     * This handles the dialog callback from option list selected by user
     * <p/>
     * It process selected option performed by user. This process set's overall
     * {@link ClosedCaptionManager} static selection chosen by user.
     * 
     * @param chosen chosen index
     * @param which which enumeration are selected by dialog
     */

    private void processChosenOption(int chosen, SubtitleOptions which) {

        // Selects Default or Advance Settings
        boolean isAdvance = (ClosedCaptionManager.DEFAULT_SELECTION_CAPTION_STYLE == 4);
        switch (which) {
        case LANGUAGE: {
            ccm.setSetting("CONFIG_SUBTITLE_LANGUAGE", String.valueOf(chosen), true);
            ClosedCaptionManager.DEFAULT_SELECTION_LANGUAGE = chosen;
            break;
        }
        case TEXT_SIZE: {
            ccm.setSetting("CONFIG_SUBTITLE_TEXT_STYLE", String.valueOf(chosen), true);
            ClosedCaptionManager.DEFAULT_SELECTION_TEXT_STYLE = chosen;
            break;
        }
        case CAPTION_STYLE: {
            // Prior caption selected?
            if (ClosedCaptionManager.DEFAULT_SELECTION_CAPTION_STYLE != chosen) {
                ccm.setSetting("CONFIG_SUBTITLE_CAPTION_STYLE", String.valueOf(chosen), true);
                ClosedCaptionManager.DEFAULT_SELECTION_CAPTION_STYLE = chosen;

                // Reset options every time new option set here!
                resetOptions();

                // Its advance option append it!
                isAdvance = chosen == 4 ? true : false;
            }
            else {
                return; // same presets not supposed to be set! good user!
            }
            break;
        }
        case FONT_FAMILY: {
            ccm.setSetting("CONFIG_SUBTITLE_FONT_FAMILY", String.valueOf(chosen), true);
            ClosedCaptionManager.DEFAULT_SELECTION_FONT_FAMILY = chosen;
            break;
        }
        case TEXT_COLOR: {
            ccm.setSetting("CONFIG_SUBTITLE_TEXT_COLOR", String.valueOf(chosen), true);
            ClosedCaptionManager.DEFAULT_SELECTION_TEXT_COLOR = chosen;
            break;
        }
        case TEXT_OPACITY: {
            ccm.setSetting("CONFIG_SUBTITLE_TEXT_OPACITY", String.valueOf(chosen), true);
            ClosedCaptionManager.DEFAULT_SELECTION_TEXT_OPACITY = chosen;
            break;
        }
        case EDGE_TYPE: {
            ccm.setSetting("CONFIG_SUBTITLE_EDGE_TYPE", String.valueOf(chosen), true);
            ClosedCaptionManager.DEFAULT_SELECTION_EDGE_TYPE = chosen;
            break;
        }
        case BACKGROUND_COLOR: {
            ccm.setSetting("CONFIG_SUBTITLE_BACKGROUND_COLOR", String.valueOf(chosen), true);
            ClosedCaptionManager.DEFAULT_SELECTION_BACKGROUND_COLOR = chosen;
            break;
        }
        case BACKGROUND_OPACITY: {
            ccm.setSetting("CONFIG_SUBTITLE_BACKGROUND_OPACITY", String.valueOf(chosen), true);
            ClosedCaptionManager.DEFAULT_SELECTION_BACKGROUND_OPACITY = chosen;
            break;
        }
        } // End Switch

        // Creates view for advance options
        createOptionViews(isAdvance);

        // Invalidates current view to display persisted preference
        invalidateCaption(isAdvance);

    }// end process option

    /**
     * Reset options
     * <p/>
     * Reset custom options whenever the caption style changes.
     */
    private void resetOptions() {
        // Restore persisted custom options to their defaults
        ccm.setSetting("CONFIG_SUBTITLE_FONT_FAMILY", "0", true);
        ccm.setSetting("CONFIG_SUBTITLE_TEXT_COLOR", "0", true);
        ccm.setSetting("CONFIG_SUBTITLE_TEXT_OPACITY", "3", true);
        ccm.setSetting("CONFIG_SUBTITLE_EDGE_TYPE", "0", true);
        ccm.setSetting("CONFIG_SUBTITLE_BACKGROUND_COLOR", "3", true);
        ccm.setSetting("CONFIG_SUBTITLE_BACKGROUND_OPACITY", "3", true);

        // Init and invalidates static options!
        resetDefaults();

    }

    /**
     * Init Current settings
     * <p/>
     * Initializes current defaults preference to {@link ClosedCaptionManager}
     */
    private void resetDefaults() {
        // Reset global persisted option to overall {@link
        // ClosedCaptionManager} textual options
        ClosedCaptionManager.DEFAULT_SELECTION_FONT_FAMILY = ccm.getInt("CONFIG_SUBTITLE_FONT_FAMILY", 0);
        ClosedCaptionManager.DEFAULT_SELECTION_TEXT_COLOR = ccm.getInt("CONFIG_SUBTITLE_TEXT_COLOR", 0);
        ClosedCaptionManager.DEFAULT_SELECTION_BACKGROUND_COLOR = ccm.getInt("CONFIG_SUBTITLE_BACKGROUND_COLOR", 3);
        ClosedCaptionManager.DEFAULT_SELECTION_TEXT_OPACITY = ccm.getInt("CONFIG_SUBTITLE_TEXT_OPACITY", 3);
        ClosedCaptionManager.DEFAULT_SELECTION_BACKGROUND_OPACITY = ccm.getInt(
                "CONFIG_SUBTITLE_BACKGROUND_OPACITY", 3);
        ClosedCaptionManager.DEFAULT_SELECTION_EDGE_TYPE = ccm.getInt("CONFIG_SUBTITLE_EDGE_TYPE", 0);

    }// End Reset

    /**
     * Defines all Subtitle and Advance Options that user has!
     */
    public enum SubtitleOptions {
        LANGUAGE, TEXT_SIZE, CAPTION_STYLE, FONT_FAMILY, TEXT_COLOR, TEXT_OPACITY, EDGE_TYPE, BACKGROUND_COLOR, BACKGROUND_OPACITY;
    }

    /**
     * This class defines options title and value.
     * <p/>
     * Add options here with defined enum at list.
     * 
     */
    private class Options {

        private String mOptionTitle;

        private String mOptionValue;

        private boolean mIsCustomOption = false;

        /**
         * Options model default constructor
         */
        private Options() {
            // Default
        }

        /**
         * Options model for title and value
         */
        private Options(String title, String value, boolean isAdvanceOption) {
            mOptionTitle = title;
            mOptionValue = value;
            mIsCustomOption = isAdvanceOption;
        }

        /**
         * Handles options for model!
         * <p/>
         * Builds the full list of section headers and options with their current values.
         * 
         * @param isAdvanceOption does it have custom options or not?
         */
        private ArrayList<Options> getOptions(boolean isAdvanceOption) {
            // This will be constructed on demand based on user selections
            ArrayList<Options> optionsSet = new ArrayList<Options>();

            // Subtitle options header
            Options headerModelBasic = new Options(getString(R.string.basic_section_header), null, true);
            optionsSet.add(headerModelBasic); // Header title + values

            // Language options
            Options languageModel = new Options(getString(R.string.language), mLanguageOptions[ClosedCaptionManager.DEFAULT_SELECTION_LANGUAGE], false);
            optionsSet.add(languageModel); // Language options

            // Text size
            Options textStyleModel = new Options(getString(R.string.text_size), mTextStyleOptions[ClosedCaptionManager.DEFAULT_SELECTION_TEXT_STYLE], false);
            optionsSet.add(textStyleModel); // Text style options

            // Caption style
            Options captionStyleModel = new Options(getString(R.string.caption_style), mCaptionContent[ClosedCaptionManager.DEFAULT_SELECTION_CAPTION_STYLE], false);
            optionsSet.add(captionStyleModel); // Caption style

            // Advance options
            Options headerModel = new Options(getString(R.string.custom_section_header), null, true);
            optionsSet.add(headerModel);
            
            // Font family
            Options fontFamilyModel = new Options(getString(R.string.font_family), mFontFamilyOptions[ClosedCaptionManager.DEFAULT_SELECTION_FONT_FAMILY], true);
            optionsSet.add(fontFamilyModel); // Font Family options

            // TEXT COLOR
            Options textColorModel = new Options(getString(R.string.text_color),
                    mTextBackgroundColorOptions[ClosedCaptionManager.DEFAULT_SELECTION_TEXT_COLOR], true);
            optionsSet.add(textColorModel); // TEXT COLOR options

            // Edge type
            Options edgeTypeModel = new Options(getString(R.string.edge_type), mEdgeTypeOptions[ClosedCaptionManager.DEFAULT_SELECTION_EDGE_TYPE], true);
            optionsSet.add(edgeTypeModel); // Edge Type options

            // Text Opacity
            Options textOpacityModel = new Options(getString(R.string.text_opacity),
                    mTextBackgroundOpacityOptions[ClosedCaptionManager.DEFAULT_SELECTION_TEXT_OPACITY]+getString(R.string.percentage_symbol), true);
            optionsSet.add(textOpacityModel); // Text Opacity options

            // Text Background COLOR
            Options backgroundColorModel = new Options(getString(R.string.background_color),
                    mTextBackgroundColorOptions[ClosedCaptionManager.DEFAULT_SELECTION_BACKGROUND_COLOR], true);
            optionsSet.add(backgroundColorModel); // Background COLOR options

            // Text background Opacity
            Options backgroundOpacityModel = new Options(getString(R.string.background_opacity),
                    mTextBackgroundOpacityOptions[ClosedCaptionManager.DEFAULT_SELECTION_BACKGROUND_OPACITY]+getString(R.string.percentage_symbol), true);
            optionsSet.add(backgroundOpacityModel); // background Opacity options

            return optionsSet;
        }
    }// End Class Options!

}
