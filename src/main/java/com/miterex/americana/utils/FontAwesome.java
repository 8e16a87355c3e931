package com.miterex.americana.utils;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.Log;

import androidx.appcompat.widget.AppCompatTextView;

/**
 * TextView that draws Font Awesome glyphs (its text is a glyph string such as @string/add_circle).
 * The font is loaded once from the assets; without it the view keeps the default font.
 */
public class FontAwesome extends AppCompatTextView {

    private static final String TAG = "FontAwesome";
    private static final String FONT_ASSET = "fontawesome-webfont.ttf";

    private static Typeface sTypeface;
    private static boolean sLoadFailed;

    public FontAwesome(Context context) {
        super(context);
        init(context);
    }

    public FontAwesome(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public FontAwesome(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        Typeface typeface = getFontAwesomeTypeface(context);
        if (typeface != null) {
            setTypeface(typeface);
        }
    }

    private static synchronized Typeface getFontAwesomeTypeface(Context context) {
        if (sTypeface == null && !sLoadFailed) {
            try {
                sTypeface = Typeface.createFromAsset(context.getAssets(), FONT_ASSET);
            } catch (RuntimeException e) {
                // Asset missing or unreadable: remember it, so it is not retried for every view.
                sLoadFailed = true;
                Log.w(TAG, "cannot load " + FONT_ASSET, e);
            }
        }
        return sTypeface;
    }
}
