/*
 * List row showing a user's name and avatar, with the avatar fetched through the row's own
 * AsyncImageLoader. setUser shows the default picture first and then starts a load. onImageLoaded
 * applies the result only when it belongs to the user currently shown.
 */
package com.quatadex.android.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quatadex.android.R;
import com.quatadex.android.common.User;
import com.quatadex.android.ui.util.AsyncImageLoader;

public class UserListAdapterRow extends LinearLayout implements AsyncImageLoader.Callback {

    /**
     * The user currently bound. onImageLoaded compares against it, so it is set in setUser before
     * any load starts.
     */
    User user;

    ImageView avatar;

    TextView userName;

    AsyncImageLoader imageLoader = new AsyncImageLoader();

    public UserListAdapterRow(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        avatar = (ImageView) findViewById(R.id.quatadex_user_avatar);
        userName = (TextView) findViewById(R.id.quatadex_user_name);
    }

    @Override
    public void onImageLoaded(Bitmap b, String resourceUrl) {
        // A reused row can receive an image loaded for a previous user. The URL check drops that
        // image, and a null bitmap is ignored as well.
        if (null != b && user.getAvatarUrl().equals(resourceUrl)) {
            avatar.setImageBitmap(b);
        }
    }

    public void setUser(User user) {
        this.user = user;

        userName.setText(user.getName());

        // reset avatar to default
        avatar.setImageResource(R.drawable.quatadex_avatar);

        // load avatar image
        if (null != user.getAvatarUrl() && null != imageLoader) {
            imageLoader.loadImage(user.getAvatarUrl(), this);
        }
    }
}
