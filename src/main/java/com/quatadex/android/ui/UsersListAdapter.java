/*
 * ArrayAdapter that shows User objects in UserListAdapterRow views inflated from quatadex_user.
 */
package com.quatadex.android.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import com.quatadex.android.R;
import com.quatadex.android.common.User;

import java.util.List;

public class UsersListAdapter extends ArrayAdapter {

    public UsersListAdapter(Context context, List users) {
        super(context, R.layout.quatadex_user, users);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        UserListAdapterRow row;

        // Reuses convertView when present. Either way, setUser rebinds the name and starts a new
        // avatar load.
        if (convertView == null) {
            row = (UserListAdapterRow) LayoutInflater.from(getContext()).inflate(R.layout.quatadex_user, parent, false);
        } else {
            row = (UserListAdapterRow) convertView;
        }
        row.setUser((User) getItem(position));

        return row;
    }
}
