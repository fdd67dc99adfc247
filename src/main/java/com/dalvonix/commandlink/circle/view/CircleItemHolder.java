/*
 * Drives one post row of the circle feed. The constructor binds its views and installs a nine-grid
 * image adapter and an inner adapter that lists the post's comments; setControlValueByCircle then
 * copies a Circle into those views. The caller has to call setCircleActivity and setCircle before
 * rendering or any tap, because most methods dereference circleActivity and circle without checks.
 * Likes travel from the ivLike tap through doSendLike to CircleService, and a successful reply
 * appends a local like and re-renders the row. Comment, avatar and name taps are forwarded to the
 * activity.
 */
package com.dalvonix.commandlink.circle.view;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.jaeger.ninegridimageview.ItemImageClickListener;
import com.jaeger.ninegridimageview.NineGridImageView;
import com.jaeger.ninegridimageview.NineGridImageViewAdapter;
import com.dalvonix.commandlink.R;
import com.dalvonix.commandlink.board.view.NoticeShowPicActivity;
import com.dalvonix.commandlink.circle.Circle;
import com.dalvonix.commandlink.circle.CircleActivity;
import com.dalvonix.commandlink.circle.CircleComment;
import com.dalvonix.commandlink.circle.Circlelike;
import com.dalvonix.commandlink.model.ComResult;
import com.dalvonix.commandlink.net.CircleService;
import com.dalvonix.commandlink.net.NetUtils;
import com.dalvonix.commandlink.ui.components.ninegrid.Image;
import com.dalvonix.commandlink.utils.DateUtils;

import io.netty.util.internal.StringUtil;

import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class CircleItemHolder {
    public Unbinder unbinder;

    @BindView(R.id.contentLayout)
    RelativeLayout contentLayout;
    @BindView(R.id.ivFriendImage)
    ImageView ivFriendImage;
    @BindView(R.id.tvFriendName)
    TextView tvFriendName;
    @BindView(R.id.tvFriendCircleContent)
    TextView tvFriendCircleContent;
    @BindView(R.id.ngiv_images)
    NineGridImageView ngiv_images;
    @BindView(R.id.tvFriendSendTime)
    TextView tvFriendSendTime;
    @BindView(R.id.ivLike)
    ImageView ivLike;
    @BindView(R.id.ivComment)
    ImageView ivComment;

    @BindView(R.id.likePanel_tvlikes)
    TextView likePanel_tvlikes;
    @BindView(R.id.likesPanel)
    LinearLayout likesPanel;

    @BindView(R.id.lvComment)
    ListView lvComment;

    Circle circle = null;

    /**
     * Looked up by string name from NetUtils when the holder is created and cast to CircleService;
     * only doSendLike uses it.
     */
    CircleService circleService = (CircleService) NetUtils.getNetService("CircleService");

    CircleActivity circleActivity = null;

    /**
     * Feeds the nine-grid view: each cell's image is loaded through the activity, and a tap on a
     * cell opens the full picture screen.
     */
    private NineGridImageViewAdapter<Image> mAdapter = new NineGridImageViewAdapter<Image>() {
        @Override
        protected void onDisplayImage(Context context, ImageView imageView, Image s) {
            // circleActivity must already be set when cells are displayed, since every image load
            // goes through it.
            circleActivity.LoadPictureToImageViewByUrl(s.getUrl(), imageView);
        }

        @Override
        protected ImageView generateImageView(Context context) {
            return super.generateImageView(context);
        }


        @Override
        protected void onItemImageClick(Context context, ImageView imageView, int index, List<Image> list) {
            Intent it = new Intent(circleActivity, NoticeShowPicActivity.class);
            List<Image> images = circle.getImages();
            // The index is checked against the holder's own circle images, not against the list
            // passed in; with 3 images, index 3 launches nothing.
            if (images != null && images.size() > index) {
                // The picture screen receives the tapped image's URL and a fixed title string
                // under these two keys.
                it.putExtra("picturePath", images.get(index).getUrl());
                it.putExtra("pictureName", "图片详情");
                circleActivity.startActivity(it);
            }
        }


    };

    /**
     * Avatar and name taps both open the poster's own circle with identical arguments, using
     * sendID as the user id.
     */
    @OnClick(R.id.ivFriendImage)
    void openSelfCircle() {
        circleActivity.openSelfCircle(circle.getSendID(), circle.getUsername(), circle.getAvatarurl(), false);
    }

    @OnClick(R.id.tvFriendName)
    void openSelfCircleToo() {
        circleActivity.openSelfCircle(circle.getSendID(), circle.getUsername(), circle.getAvatarurl(), false);
    }

    public CircleItemHolder(View view) {
        // Binding must come first, because the following lines use ngiv_images and lvComment,
        // which are null until bound.
        this.unbinder = ButterKnife.bind(this, view);
        ngiv_images.setAdapter(mAdapter);
        ngiv_images.setItemImageClickListener(new ItemImageClickListener<String>() {
            @Override
            public void onItemImageClick(Context context, ImageView imageView, int index, List<String> list) {
            }
        });
        // There is one comment adapter per holder. It reads comments from whatever circle is
        // current, so after a new circle is set, a notifyDataSetChanged call is enough to refresh
        // the list.
        commentAdapter = new CircleCommentAdapter();


        lvComment.setAdapter(commentAdapter);
    }

    public int getItemHight() {
        // Returns the measured height, which is 0 until contentLayout has gone through a measure
        // pass.
        return contentLayout.getMeasuredHeight();
    }


    public void setCircleActivity(CircleActivity circleActivity) {
        this.circleActivity = circleActivity;
    }

    public Circle getCircle() {
        return circle;
    }

    /**
     * Only stores the post; the views change only when setControlValueByCircle is called.
     */
    public void setCircle(Circle circle) {
        this.circle = circle;
    }

    @OnClick(R.id.ivLike)
    public void doLike() {
        // A tap before any circle is set is ignored.
        if (circle != null)
            doSendLike();
    }


    @OnClick(R.id.ivComment)
    public void doComment() {
        // Hands the current post to the activity's showCommentPanel; this holder does not send or
        // add the comment itself.
        circleActivity.showCommentPanel(circle);
    }

    /**
     * Rewrites every bound view from circle and sets both sides of each show/hide and icon choice.
     * List rows are reused, so a view may still show the previous post.
     */
    public void setControlValueByCircle() {
        ivFriendImage.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        circleActivity.LoadPictureToImageViewByUrl(circle.getAvatarurl(), ivFriendImage);
        tvFriendName.setText(circle.getUsername());
        tvFriendCircleContent.setText(circle.getContent());
        List<Image> images = circle.getImages();
        if (images != null)
            ngiv_images.setImagesData(images);
        // GONE is set when there are no images and VISIBLE otherwise, so a recycled row shows the
        // grid again.
        if (null == images || images.size() <= 0) {
            ngiv_images.setVisibility(View.GONE);
        } else {
            ngiv_images.setVisibility(View.VISIBLE);
        }
        // Shows the post's update time, converted to display text by DateUtils.
        tvFriendSendTime.setText(DateUtils.convertTimeText(circle.getUpdatetime()));

        String likenames = circle.getLikenames();
        // With non-empty likenames and the current user among the likers, the icon is liked and
        // the names panel is shown. With null or empty likenames, the icon is always like and the
        // panel is hidden, without asking isUserLiked.
        if (!StringUtil.isNullOrEmpty(likenames)) {
            likePanel_tvlikes.setText(likenames);
            likesPanel.setVisibility(View.VISIBLE);
            if (circle.isUserLiked(circleActivity.getCurrUserId()))
                ivLike.setBackgroundResource(R.drawable.liked);
            else {
                ivLike.setBackgroundResource(R.drawable.like);
            }
        } else {
            ivLike.setBackgroundResource(R.drawable.like);
            likesPanel.setVisibility(View.GONE);
        }

        if (circle.getComments() != null && circle.getComments().size() > 0) {
            lvComment.setVisibility(View.VISIBLE);
            // Refreshing here also runs the override below, which passes the comment list to the
            // activity for resizing.
            commentAdapter.notifyDataSetChanged();
        } else {
            lvComment.setVisibility(View.GONE);
        }
    }

    CircleCommentAdapter commentAdapter;

    /**
     * Lists the comments of the holder's current circle. It keeps no copy, so each call reads
     * circle.getComments() afresh.
     */
    class CircleCommentAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            // With no circle the list is empty; once a circle is set, its getComments() must be
            // non-null for the count to be read.
            if (circle == null)
                return 0;
            return circle.getComments().size();
        }

        @Override
        public Object getItem(int position) {
            if (circle == null) {
                return 0;
            }
            return circle.getComments().get(position);
        }

        @Override
        public long getItemId(int position) {
            // Every row reports id 0.
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            CircleComment circlement = circle.getComments().get(position);
            CircleItemCommentHolder holder = null;
            // Standard view reuse: a new row is inflated and its CircleItemCommentHolder is stored
            // in the tag, while a reused row takes its holder back from the tag.
            if (null == convertView) {
                convertView = LayoutInflater.from(circleActivity).inflate(R.layout.circle_comment_item, parent, false);
                holder = new CircleItemCommentHolder(convertView);
                convertView.setTag(holder);
            } else {
                holder = (CircleItemCommentHolder) convertView.getTag();
            }
            // Both setters run on every call, since a reused holder still carries the previous
            // comment and activity.
            holder.setCirclement(circlement);
            holder.setCircleActivity(circleActivity);
            return convertView;
        }

        @Override
        public void notifyDataSetChanged() {
            super.notifyDataSetChanged();
            // After the base class has notified observers, every refresh hands this adapter and
            // lvComment to the activity's resetListViewHight.
            circleActivity.resetListViewHight(this, lvComment);
        }

    }

    public void doSendLike() {
        // Checks locally first: a user already among the likers gets a toast, and no request is
        // sent.
        if (circle.isUserLiked(circleActivity.getCurrUserId())) {
            circleActivity.showToast("已经赞过");
        } else {
            // Sends the post id as a string, the current user id and an empty third argument.
            // enqueue runs the call asynchronously and reports back through the callback below.
            Call<ComResult> call = circleService.likecircle(String.valueOf(circle.getId()), circleActivity.getCurrUserId(), "");
            call.enqueue(new Callback<ComResult>() {
                @Override
                public void onResponse(Call<ComResult> call, Response<ComResult> response) {
                    // Only a response with code "0" adds a local like and refreshes the row.
                    ComResult comResult = response.body();
                    if (comResult == null || !"0".equals(comResult.getCode())) {
                        circleActivity.showToast("点赞失败");
                        return;
                    }
                    Circlelike circlelike = new Circlelike();
                    circlelike.setUsername(circleActivity.getCurrUsername());
                    circlelike.setUserID(circleActivity.getCurrUserId());
                    // The new like is added only to the in-memory post, and the row is then
                    // redrawn from it without querying the server again.
                    circle.getLikes().add(circlelike);
                    setControlValueByCircle();

                }

                @Override
                public void onFailure(Call<ComResult> call, Throwable t) {
                    // Network or conversion failures show the same toast as a rejected response
                    // and leave the post unchanged.
                    circleActivity.showToast("点赞失败");
                }
            });


        }
    }


}
