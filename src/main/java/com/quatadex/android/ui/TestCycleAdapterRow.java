/*
 * Row view inflated from layout that fills its name TextView from a TestCycle.
 */
package com.quatadex.android.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quatadex.android.R;
import com.quatadex.android.session.TestCycle;

/**
 * List row showing a test cycle's name.
 */
public class TestCycleAdapterRow extends LinearLayout {

    TextView name;

    public TestCycleAdapterRow(Context context, AttributeSet attrs) {
        // Layout inflation calls this two-argument constructor.
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // The TextView is looked up only once inflation finishes, so setTestCycle before this
        // point would hit a null field.
        name = (TextView) findViewById(R.id.quatadex_testcycle_name);
    }

    public void setTestCycle(TestCycle testCycle) {
        name.setText(testCycle.getName());
    }
}
