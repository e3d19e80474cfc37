// Stand-in for TimeSelector (org.feezu.liuli.timeselector), which no registry serves: only the members this app calls.
package org.feezu.liuli.timeselector.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class PickerView extends View {
    public PickerView(Context context) {
        super(context);
    }

    public PickerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
