/*
 * Lists the users from an identify response and logs in as the one tapped, or at once as the
 * configured default user. setIdentifyResponse should run before show, since show binds the
 * adapter it builds. A started login swaps the list for a progress view of that user. saveState
 * and restoreState carry the scroll position and that user across a detach, so the progress view
 * comes back.
 */
package com.quatadex.android.dialog;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.quatadex.android.MyApplication;
import com.quatadex.android.R;
import com.quatadex.android.common.User;
import com.quatadex.android.config.Configuration;
import com.quatadex.android.protocol.identify.IdentifyResponse;
import com.quatadex.android.ui.UserListAdapterRow;
import com.quatadex.android.ui.UsersListAdapter;
import com.quatadex.android.ui.util.AsyncImageLoader;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * This Dialog allows a tester to log in by tapping one of the listed accounts.
 */
@SuppressLint("ViewConstructor")
public class QuickLoginDialog extends LoginDialog

implements AdapterView.OnItemClickListener
{

    public QuickLoginDialog(final Context context)
    {
        super(context, R.layout.quatadex_login_quick);
    }

    User getDefaultUser(final List users)
    {
        if (null == users)
            return null;
        Configuration conf = MyApplication.mConfiguration;

        if (TextUtils.isEmpty(conf.getDefaultUser()))
            return null;

        Iterator it = users.iterator();
        while (it.hasNext())
        {
            User user = (User) it.next();

            if (conf.getDefaultUser().compareToIgnoreCase(user.getEmail()) == 0)
                return user;
        }

        return null;
    }

    @Override
    public void onItemClick(AdapterView< ? > adapterView, View view, int position, long id)
    {
        // The position indexes users directly, which holds because the adapter was built from this
        // same list.
        User user = (User) users.get(position);

        performQuickLogin(user);
    }

    @Override
    void performQuickLogin(final User user)
    {
        // Progress view first, then pending image loads are cancelled, before the superclass runs
        // the login.
        showProgress(user);
        imageLoader.cancel();
        super.performQuickLogin(user);
    }

    /**
     * Bundle keys: TOP is the pixel offset of the first visible row, LASTPOSITION its index, USER
     * the in-progress user as JSON.
     */
    public static final String TOP = "top";
    public static final String LASTPOSITION = "lastposition";
    public static final String USER = "user";
    List users = new ArrayList();
    ListView usersList;
    UsersListAdapter adapter;
    TextView subheaderTextView;
    LinearLayout progressContainer;
    UserListAdapterRow progressUserView;
    AsyncImageLoader imageLoader = new AsyncImageLoader();
    /**
     * Set once a login starts; saveState writes USER only when it is non-null.
     */
    User progressUser = null;

    @Override
    protected void restoreState(Bundle state)
    {
        super.restoreState(state);

        // Missing keys read as 0, so a bundle without them scrolls to the top.
        int top = state.getInt(TOP);
        int p = state.getInt(LASTPOSITION);
        usersList.setSelectionFromTop(p, top);
        String jsonUser = state.getString(USER);
        if (jsonUser != null)
        {
            progressUser = User.fromString(jsonUser);
            showProgress(progressUser);
        }
    }

    @Override
    protected Bundle saveState()
    {
        Bundle state = super.saveState();
        state.putInt(LASTPOSITION, usersList.getFirstVisiblePosition());
        // The first child is the top visible row; its top is negative when partly scrolled off,
        // and an empty list falls back to 0.
        View v = usersList.getChildAt(0);
        int top = (v == null) ? 0 : v.getTop();
        state.putInt(TOP, top);
        if (progressUser != null)
            state.putString(USER, progressUser.toJSONObject().toString());
        return state;
    }

    @Override
    public void setIdentifyResponse(IdentifyResponse identifyResponse)
    {
        super.setIdentifyResponse(identifyResponse);

        users = identifyResponse.getUsers();

        adapter = new UsersListAdapter(getContext(), users);
    }

    @Override
    public void show()
    {

        super.show();

        usersList = (ListView) findViewById(R.id.quatadex_login_users_list);
        usersList.setAdapter(adapter);
        usersList.setOnItemClickListener(this);
        User defaultUser = null;
        if ((defaultUser = getDefaultUser(this.users)) != null)
        {
            performQuickLogin(defaultUser);
        }
    }

    void showProgress(final User progressUser)
    {
        this.progressUser = progressUser;
        // Views are looked up each time because a rotation rebuild replaces them.
        usersList = (ListView) findViewById(R.id.quatadex_login_users_list);
        usersList.setVisibility(View.GONE);
        progressUserView = (UserListAdapterRow) findViewById(R.id.quatadex_login_progress_user);
        progressUserView.setUser(progressUser);
        progressContainer = (LinearLayout) findViewById(R.id.quatadex_login_progress_container);
        progressContainer.setVisibility(View.VISIBLE);
        subheaderTextView = (TextView) findViewById(R.id.quatadex_header_quick_subheader);
        subheaderTextView.setText(R.string.quatadex_login_progress);
    }

}
