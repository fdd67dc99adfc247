/*
 * Holds one comment row. The constructor binds the two text views, and setCirclement fills them
 * from a CircleComment. A tap on the user name opens that user's circle through the activity.
 * setCirclement must have run before a tap, because the click reads the stored comment.
 */
package com.dalvonix.commandlink.circle.view;

import android.view.View;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.dalvonix.commandlink.R;
import com.dalvonix.commandlink.circle.CircleActivity;
import com.dalvonix.commandlink.circle.CircleComment;

public class CircleItemCommentHolder {
    public Unbinder unbinder;
    private CircleActivity circleActivity;

    private CircleComment circlement;

    @BindView(R.id.tvCommentUser)
    TextView tvCommentUser;
    @BindView(R.id.tvCommentContent)
    TextView tvCommentContent;

    public void setCirclement(CircleComment circlement) {
        this.circlement = circlement;
        tvCommentUser.setText(circlement.getUsername());
        tvCommentContent.setText(circlement.getComment());
    }

    public void setCircleActivity(CircleActivity circleActivity) {
        this.circleActivity = circleActivity;
    }


    /**
     * Binding runs inside the constructor, so the view must contain both ids or construction
     * fails.
     */
    public CircleItemCommentHolder(View view) {
        this.unbinder = ButterKnife.bind(this, view);
    }

    @OnClick(R.id.tvCommentUser)
    public void  openSelfCircle()
    {
        // Without an activity the tap does nothing; with one, the comment's user id, name and
        // avatar URL are passed on with false as the last argument.
        if(circleActivity !=null)
        {
            circleActivity.openSelfCircle(circlement.getUserID(),circlement.getUsername(),circlement.getAvatarurl(),false);
        }
    }

}
