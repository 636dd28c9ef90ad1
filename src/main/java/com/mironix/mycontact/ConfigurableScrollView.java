/*
 * A ScrollView that, when bringing a child into view, pads its bottom and lengthens each nonzero
 * scroll by a settable offset.
 */
package com.mironix.mycontact;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.widget.ScrollView;

public class ConfigurableScrollView extends ScrollView {
    private int scrollOffset = 100;

    public ConfigurableScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected int computeScrollDeltaToGetChildRectOnScreen(Rect rect) {
        // Grows the target 50 pixels downward, so the base scroll also reveals space beneath it.
        rect.bottom += 50;
        // A delta of 0 stays 0; 30 with offset 100 becomes 130.
        int scrollDelta =super.computeScrollDeltaToGetChildRectOnScreen(rect);
        // Extend the scroll by the offset, keeping its direction
        return (int) Math.signum(scrollDelta) * (Math.abs(scrollDelta) + scrollOffset);
    }

    public void setScrollOffset(int offset){
        this.scrollOffset = offset;
    }
}
