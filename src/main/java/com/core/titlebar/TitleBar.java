package com.core.titlebar;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * The screen's title bar: a back control and the page's title.
 */
public class TitleBar extends LinearLayout {
    private final Button back;
    private final TextView title;

    public TitleBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        setGravity(Gravity.CENTER_VERTICAL);
        // Child order is fixed: the back control is at 0 and the title at 1. The tests read the
        // children by index.
        back = new Button(context);
        back.setText("Back");
        addView(back);
        title = new TextView(context);
        addView(title);
    }

    public void setTitle(CharSequence text) {
        title.setText(text);
    }

    /** The back control runs the listener. */
    public void setListener(Runnable listener) {
        // Replaces any earlier listener; the clicked view is ignored.
        back.setOnClickListener(v -> listener.run());
    }
}
