/*
 * Text view that applies a custom font. The constructors that take attributes pass the CustomFont
 * typefont attribute to FontUtil.setCustomFont, and the context-only constructor calls init to
 * pick a Roboto Medium asset instead.
 */
package com.symerex.client.connect.core.ui;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

import com.symerex.client.connect.core.R;

/**
 * Custom TextView which can display custom fonts
 */
public class TextViewEx extends TextView {

	public TextViewEx(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		FontUtil.setCustomFont(this, context, attrs, R.styleable.CustomFont, R.styleable.CustomFont_typefont);
	}

	public TextViewEx(Context context, AttributeSet attrs) {
		super(context, attrs);
		FontUtil.setCustomFont(this, context, attrs, R.styleable.CustomFont, R.styleable.CustomFont_typefont);
	}

	public TextViewEx(Context context) {
		super(context);
		init();
	}

	/**
	 * Initializes the text view
	 */
	private void init() {
		// Skipped in edit mode, so layout previews keep the default typeface; otherwise the italic
		// asset is chosen only when a current typeface exists and is italic.
		if (! isInEditMode()) {
			String medium = "Roboto-Medium.ttf";
			String mediumItalic = "Roboto-MediumItalic.ttf";

			String customFontAssetName;
			if (getTypeface() != null && getTypeface().isItalic()) {
				customFontAssetName = mediumItalic;
			} else {
				customFontAssetName = medium;
			}

			Typeface customFont = FontUtil.getCustomFont(
					getContext(), customFontAssetName);
			setTypeface(customFont);
		}

	}

}
