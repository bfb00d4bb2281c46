package com.brilelia.uikit.component;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * TextView for the icon-font glyph strings. The kit ships no font file, so the glyphs show as the
 * text they are.
 */
public class IconFontTextView extends TextView {

    public IconFontTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
