// Stand-in for Clans' FloatingActionMenu: its buttons (the children from the layout) show only while
// the menu is open; a round toggle button added last opens and closes it, and with
// setClosedOnTouchOutside(true) a touch beside the buttons closes an open menu.
package com.github.clans.fab;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;

public class FloatingActionMenu extends LinearLayout {

    private FloatingActionButton toggle;
    private boolean opened;
    private boolean closedOnTouchOutside;

    public FloatingActionMenu(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        setGravity(Gravity.BOTTOM | Gravity.END);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        toggle = new FloatingActionButton(getContext(), null);
        toggle.setImageResource(android.R.drawable.ic_input_add);
        toggle.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (opened) {
                    close(true);
                } else {
                    show(true);
                }
            }
        });
        addView(toggle);
        show(false);
    }

    private void show(boolean open) {
        opened = open;
        for (int i = 0; i < getChildCount(); i++) {
            if (getChildAt(i) != toggle) {
                getChildAt(i).setVisibility(open ? VISIBLE : GONE);
            }
        }
    }

    public boolean isOpened() {
        return opened;
    }

    public void close(boolean animate) {
        show(false);
    }

    public void setClosedOnTouchOutside(boolean close) {
        closedOnTouchOutside = close;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (opened && closedOnTouchOutside) {
            if (event.getAction() == MotionEvent.ACTION_UP) {
                close(true);
            }
            return true;
        }
        return super.onTouchEvent(event);
    }
}
