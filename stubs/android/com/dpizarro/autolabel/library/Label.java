// Stand-in for the AutoLabelUI library (no registry here serves it): one label, styled by the
// settings, with a cross after its text when they ask for one.
package com.dpizarro.autolabel.library;

import android.content.Context;
import android.util.TypedValue;
import android.widget.LinearLayout;
import android.widget.TextView;

public class Label extends LinearLayout {
    private final String text;

    Label(Context context, String text, AutoLabelUISettings settings) {
        super(context);
        this.text = text;
        TextView textView = new TextView(context);
        textView.setText(settings.showCross ? text + "  \u00d7" : text);
        textView.setTextColor(settings.textColor);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, settings.textSize);
        addView(textView);
        setBackgroundResource(settings.backgroundResource);
        setPadding(settings.labelPadding, settings.labelPadding, settings.labelPadding, settings.labelPadding);
    }

    public String getText() {
        return text;
    }
}
