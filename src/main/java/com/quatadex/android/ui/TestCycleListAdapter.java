/*
 * Adapter that binds a list of TestCycle objects to reused TestCycleAdapterRow views. Item ids
 * come from each cycle's own id. The raw list must hold only TestCycle elements, because both
 * getItemId and getView cast them.
 */
package com.quatadex.android.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.quatadex.android.R;
import com.quatadex.android.session.TestCycle;

import java.util.List;

public class TestCycleListAdapter extends BaseAdapter {

    private final static String TAG = TestCycleListAdapter.class.getSimpleName();

    private final LayoutInflater layoutInflater;

    private List cycles;

    public TestCycleListAdapter(Context context, List cycles) {
        super();

        this.layoutInflater = LayoutInflater.from(context);
        this.cycles = cycles;
    }

    @Override
    public int getCount() {
        return cycles.size();
    }

    @Override
    public Object getItem(int position) {
        return cycles.get(position);
    }

    @Override
    public long getItemId(int position) {
        TestCycle testCycle = (TestCycle) cycles.get(position);
        return testCycle.getId();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TestCycleAdapterRow v;

        // A row is reused when one is offered. The root of the quatadex_testcycle layout must be a
        // TestCycleAdapterRow for the cast below to work.
        if (convertView == null) {
            convertView = layoutInflater.inflate(R.layout.quatadex_testcycle, parent, false);
        }
        v = (TestCycleAdapterRow) convertView;

        v.setTestCycle((TestCycle) cycles.get(position));
        return convertView;
    }

}
