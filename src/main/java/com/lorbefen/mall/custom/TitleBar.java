/*
 * Builds the title row in code rather than from a layout. The constructor reads the XML
 * attributes, creates the three text views through text(), and wires their clicks. The left view
 * prefers a set listener and otherwise finishes the host activity; the right view does nothing
 * until a right listener is set. The setters change text, visibility and listeners afterwards.
 */
package com.lorbefen.mall.custom;

import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lorbefen.mall.R;

/**
 * Title row: back button on the left (finishes the activity unless a listener is set), title in
 * the middle, a text action on the right. XML: app:tb_title, app:tb_rightText, app:tb_showLeft.
 */
public class TitleBar extends RelativeLayout {

    public interface OnLeftClickListener {
        void onLeftClick();
    }

    public interface OnRightClickListener {
        void onRightClick();
    }

    private TextView left;
    private TextView title;
    private TextView right;
    private OnLeftClickListener leftListener;
    private OnRightClickListener rightListener;

    public TitleBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.TitleBar);
        // Converts 12dp of side padding to pixels; at density 2.0 this is 24px.
        int pad = Math.round(12 * getResources().getDisplayMetrics().density);

        left = text("‹", 28, RelativeLayout.ALIGN_PARENT_LEFT, pad);
        // The back button shows unless tb_showLeft is set to false.
        left.setVisibility(typedArray.getBoolean(R.styleable.TitleBar_tb_showLeft, true) ? VISIBLE : GONE);
        left.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // A set listener replaces the default finish; with neither, as in a non-Activity
                // context, the click does nothing.
                if (leftListener != null) {
                    leftListener.onLeftClick();
                } else if (getContext() instanceof Activity) {
                    ((Activity) getContext()).finish();
                }
            }
        });
        // A missing tb_title or tb_rightText attribute gives getString's null as the text.
        title = text(typedArray.getString(R.styleable.TitleBar_tb_title), 18, RelativeLayout.CENTER_IN_PARENT, 0);
        right = text(typedArray.getString(R.styleable.TitleBar_tb_rightText), 15, RelativeLayout.ALIGN_PARENT_RIGHT, pad);
        right.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without a listener the right view is clickable but does nothing.
                if (rightListener != null) rightListener.onRightClick();
            }
        });
        // Recycled only after every attribute has been read.
        typedArray.recycle();
    }

    /**
     * Creates one centred text view, adds it to this layout with the given placement rule, and
     * returns it so the caller can keep a reference.
     */
    private TextView text(String s, int sp, int rule, int pad) {
        TextView view = new TextView(getContext());
        view.setText(s);
        view.setTextSize(TypedValue.COMPLEX_UNIT_SP, sp);
        view.setTextColor(Color.rgb(0x33, 0x33, 0x33));
        view.setGravity(Gravity.CENTER);
        view.setPadding(pad, 0, pad, 0);
        // Full bar height with centred gravity makes the whole height clickable.
        LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
        lp.addRule(rule);
        addView(view, lp);
        return view;
    }

    public void setTitle(String text) {
        title.setText(text);
    }

    public void setRightText(String text) {
        right.setText(text);
    }

    public String getRightText() {
        return right.getText().toString();
    }

    public void hideRight() {
        right.setVisibility(GONE);
    }

    public void showRight() {
        right.setVisibility(VISIBLE);
    }

    public void setOnLeftClickListener(OnLeftClickListener listener) {
        leftListener = listener;
    }

    public void setOnRightClickListener(OnRightClickListener listener) {
        rightListener = listener;
    }
}
