/*
 * Checks the span count that AutofitRecyclerView sets on its staggered layout manager when
 * measured at a given width with or without columnWidth.
 */
package com.evvivan.playserviceshelp.control;

import static org.junit.Assert.assertEquals;

import android.util.AttributeSet;
import android.view.View.MeasureSpec;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AutofitRecyclerViewTest {

    private static int spansAtWidth(AttributeSet attrs, int width) {
        AutofitRecyclerView view = new AutofitRecyclerView(RuntimeEnvironment.getApplication(), attrs);
        view.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(500, MeasureSpec.EXACTLY));
        return view.getStaggeredLayoutManager().getSpanCount();
    }

    @Test
    public void columnsFitTheWidth() {
        AttributeSet columnWidth = Robolectric.buildAttributeSet()
                .addAttribute(android.R.attr.columnWidth, "100px").build();
        // 350 px over 100 px columns gives 3 by integer division. 60 px fits none and still gives
        // 1, not 0, and with no columnWidth the count stays 1 even at 1000 px.
        assertEquals(3, spansAtWidth(columnWidth, 350));
        assertEquals(1, spansAtWidth(columnWidth, 60));
        assertEquals(1, spansAtWidth(Robolectric.buildAttributeSet().build(), 1000));
    }
}
