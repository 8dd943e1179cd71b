package app.category;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.StyleSpan;
import android.view.Display;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;

import com.cysaro.dronalite.Utils.Utils;
import com.cysaro.dronalite.activities.ListActivity;
import com.cysaro.dronalite.vo.DataVO;
import com.cysaro.mondelezphil.R;

import app.images.ImageLoader;
import app.media.ImageRequest;
import app.media.MediaLoader;
import app.notification.AppState;
import app.notification.PlayerViews;
import java.util.Observable;
import org.json.JSONObject;

/**
 * Binds list rows for each content kind onto a shared PlayerViews holder. Holders are reused, so
 * each bind sets visibility explicitly rather than relying on defaults; a view hidden by one bind
 * stays hidden until some later bind shows it again. The context field must be set before any bind
 * that reads resources or loads images, or those calls throw.
 */
public class CategoryManager extends Observable {

    public Context context;

    /**
     * Shows up to two avatar thumbnails plus a "+N" count for the users tied to a row. Plain rows
     * use the recommended-by list; notification rows use the notified-user list and also show the
     * sender's avatar and message. When social features are off or the list is empty, the whole
     * avatar row is hidden.
     */
    public void bindUserAvatars(final Context context, final PlayerViews holder, final DataVO categoryVO, ImageLoader m_image_loader, int m_image_width) {

        if (!categoryVO.isNotification()) {
            // The size() > 0 test also guards the get(0) calls below, so an empty list never
            // reaches the loader.
            if (AppState.getInstance().isSocialEnabled() && categoryVO.getRecommendedBYList().size() > 0) {

                holder.actionRowOne.setVisibility(View.VISIBLE);
                // Always true here given the outer check. Hiding the second slot first means a
                // single recommender shows one avatar even if the holder was reused from a row
                // with two.
                if (categoryVO.getRecommendedBYList().size() >= 1) {
                    holder.actionRowTwo.getLayoutParams().width = m_image_width;
                    holder.actionRowTwo.getLayoutParams().height = m_image_width;
                    // The cache key is the user id joined to the profile file name without its
                    // extension, so a changed picture URL for the same user gets a new cache
                    // entry.
                    m_image_loader.loadImage(holder.thumbnailOne, categoryVO.getRecommendedBYList().get(0).getRecomm_uid() +
                                    Utils.getFileNameWithoutExtension(categoryVO.getRecommendedBYList().get(0).getRecomm_user_profile_url()),
                            categoryVO.getRecommendedBYList().get(0).getRecomm_user_profile_url(),
                            0, 0, 0, 0, false, R.drawable.noperson, false, false, "/ProfileImages");

                    holder.thumbnailOne.setAdjustViewBounds(true);
                    holder.thumbnailOne.setScaleType(ImageView.ScaleType.CENTER_CROP);

                    holder.actionRowThree.setVisibility(View.GONE);
                }

                // The second slot is shown again only when a second entry exists, undoing the GONE
                // set just above.
                if (categoryVO.getRecommendedBYList().size() >= 2) {
                    holder.actionRowThree.getLayoutParams().width = m_image_width;
                    holder.actionRowThree.getLayoutParams().height = m_image_width;
                    m_image_loader.loadImage(holder.thumbnailTwo, categoryVO.getRecommendedBYList().get(1).getRecomm_uid() +
                                    Utils.getFileNameWithoutExtension(categoryVO.getRecommendedBYList().get(1).getRecomm_user_profile_url()),
                            categoryVO.getRecommendedBYList().get(1).getRecomm_user_profile_url(),
                            0, 0, 0, 0, false, R.drawable.noperson, false, false, "/ProfileImages");

                    holder.thumbnailTwo.setAdjustViewBounds(true);
                    holder.thumbnailTwo.setScaleType(ImageView.ScaleType.CENTER_CROP);

                    holder.actionRowThree.setVisibility(View.VISIBLE);
                }

                // Counts users beyond the two drawn thumbnails. For example, 5 recommenders give
                // "+3". With two or fewer the label's text and visibility are left as the reused
                // holder had them.
                if (categoryVO.getRecommendedBYList().size() > 2) {
                    holder.subtitleLabel.setText("+" + (categoryVO.getRecommendedBYList().size() - 2));
                    holder.subtitleLabel.setVisibility(View.VISIBLE);
                }

                holder.subtitleLabel.setTypeface(ListActivity.headingTypeface);
                holder.countLabel.setTypeface(ListActivity.bodyTypeface);

            } else {
                holder.actionRowOne.setVisibility(View.GONE);
            }
        } else {
            if (AppState.getInstance().isSocialEnabled() && categoryVO.getNotificationVo().getNotificationForUserVOList().size() > 0) {
                // 8dp converted to pixels; it enlarges the sender avatar and sets the spacer
                // height so the sender stands out from the recipient thumbnails.
                int padding = Utils.dpToPx(context, 8);
                holder.actionRowOne.setVisibility(View.VISIBLE);
                holder.dividerThree.setVisibility(View.GONE);
                holder.filterRow.setVisibility(View.VISIBLE);
                holder.dividerTwo.getLayoutParams().height=padding;
                holder.subtitleLabel.setBackgroundColor(context.getResources().getColor(R.color.blue));
                holder.menuIcon.setImageResource(R.drawable.comment_white);

                holder.actionRowFour.getLayoutParams().width = m_image_width+padding;
                holder.actionRowFour.getLayoutParams().height = m_image_width+padding;
                m_image_loader.loadImage(holder.thumbnailThree, categoryVO.getNotificationVo().getmNotificationFromUserVO().getmUserId() +
                                Utils.getFileNameWithoutExtension(categoryVO.getNotificationVo().getmNotificationFromUserVO().getmUserProfileUrl()),
                        categoryVO.getNotificationVo().getmNotificationFromUserVO().getmUserProfileUrl(),
                        0, 0, 0, 0, false, R.drawable.noperson, false, false, "/ProfileImages");

                holder.thumbnailThree.setAdjustViewBounds(true);
                holder.thumbnailThree.setScaleType(ImageView.ScaleType.CENTER_CROP);


                // Displays as: name : "message". The bold span below covers exactly the name's
                // length, so it must match the name placed first in this string.
                SpannableString str = new SpannableString(categoryVO.getNotificationVo().getmNotificationFromUserVO().getmUserName()+ " : " + "\"" + categoryVO.getNotificationVo().getmNotificationMessage() + "\"");

                str.setSpan(new StyleSpan(Typeface.BOLD), 0, categoryVO.getNotificationVo().getmNotificationFromUserVO().getmUserName().length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                holder.countLabel.setText(str);

                if (categoryVO.getNotificationVo().getNotificationForUserVOList().size() >= 1) {
                    holder.actionRowTwo.getLayoutParams().width = m_image_width;
                    holder.actionRowTwo.getLayoutParams().height = m_image_width;
                    m_image_loader.loadImage(holder.thumbnailOne, categoryVO.getNotificationVo().getNotificationForUserVOList().get(0).getmUserId() +
                                    Utils.getFileNameWithoutExtension(categoryVO.getNotificationVo().getNotificationForUserVOList().get(0).getmUserProfileUrl()),
                            categoryVO.getNotificationVo().getNotificationForUserVOList().get(0).getmUserProfileUrl(),
                            0, 0, 0, 0, false, R.drawable.noperson, false, false, "/ProfileImages");

                    holder.thumbnailOne.setAdjustViewBounds(true);
                    holder.thumbnailOne.setScaleType(ImageView.ScaleType.CENTER_CROP);

                    holder.actionRowThree.setVisibility(View.GONE);
                }
                if (categoryVO.getNotificationVo().getNotificationForUserVOList().size() >= 2) {
                    holder.actionRowThree.getLayoutParams().width = m_image_width;
                    holder.actionRowThree.getLayoutParams().height = m_image_width;
                    m_image_loader.loadImage(holder.thumbnailTwo, categoryVO.getNotificationVo().getNotificationForUserVOList().get(1).getmUserId() +
                                    Utils.getFileNameWithoutExtension(categoryVO.getNotificationVo().getNotificationForUserVOList().get(1).getmUserProfileUrl()),
                            categoryVO.getNotificationVo().getNotificationForUserVOList().get(1).getmUserProfileUrl(),
                            0, 0, 0, 0, false, R.drawable.noperson, false, false, "/ProfileImages");

                    holder.thumbnailTwo.setAdjustViewBounds(true);
                    holder.thumbnailTwo.setScaleType(ImageView.ScaleType.CENTER_CROP);

                    holder.actionRowThree.setVisibility(View.VISIBLE);
                }



                if (categoryVO.getNotificationVo().getNotificationForUserVOList().size() > 2) {
                    holder.subtitleLabel.setText("+" + (categoryVO.getNotificationVo().getNotificationForUserVOList().size() - 2));
                    holder.subtitleLabel.setVisibility(View.VISIBLE);
                }

                holder.subtitleLabel.setTypeface(ListActivity.headingTypeface);
                holder.countLabel.setTypeface(ListActivity.bodyTypeface);

            } else {
                holder.actionRowOne.setVisibility(View.GONE);
            }
        }
    }


    /**
     * Fills an article row: title, counts, reading time, source, admin message and optional cover
     * image. The image box width is m_image_width - m_image_height, and its height is a quarter of
     * that width on tablets and half on phones.
     */
    public void bindArticle(final PlayerViews holder, final DataVO categoryVO, ImageLoader m_image_loader, int m_image_width, int m_image_height, int imgWidth_emnd) {
        // The complete article information will be displayed
        int width = 0;
        int height;

        String title = Utils.decodeUnicodeEscapes(categoryVO.getTitle());

        holder.badgeRow.setTypeface(ListActivity.detailTypeface);

        holder.messageLabel.setTypeface(ListActivity.detailTypeface);
        holder.captionLabel.setTypeface(ListActivity.headingTypeface);
        holder.noteLabel.setTypeface(ListActivity.detailTypeface);

        holder.retryLabel.setText(title);
        holder.hintLabel.setText("" + categoryVO.getComments());
        holder.errorLabel.setText("" + categoryVO.getLikes());
        holder.captionLabel.setText(title);

        holder.noteLabel.setText(categoryVO.getArticle_source());

        // A missing time, an empty string, or the literal text "null" hides the reading-time badge
        // and its row.
        if (categoryVO.getTime() != null && !categoryVO.getTime().equals("") && !categoryVO.getTime().equalsIgnoreCase("null")) {
            String strMinRead = "";
            try {
                int min = Integer.parseInt(categoryVO.getTime());
                // A value of 0 or below parses but sets no unit, so the badge shows an empty
                // string. A non-numeric value is shown as given, with " mins read" appended.
                if (min > 1) {
                    strMinRead = Integer.parseInt(categoryVO.getTime()) + context.getResources().getString(R.string.min_read1);
                } else if (min == 1) {
                    strMinRead = Integer.parseInt(categoryVO.getTime()) + context.getResources().getString(R.string.min_read);
                }
            } catch (NumberFormatException ex) {
                strMinRead = categoryVO.getTime() + " mins read";
            }
            holder.badgeRow.setText(strMinRead);
            holder.messageLabel.setText(strMinRead);
        } else {
            holder.badgeRow.setVisibility(View.GONE);
            holder.menuRow.setVisibility(View.GONE);
        }
        // The same thumbnail test is repeated further down; both must agree or the bar size and
        // visibility will conflict. This first test is case-sensitive and does not match "NA" in
        // other cases.
        if (!categoryVO.getThumburl().equals("") && !categoryVO.getThumburl().equals("NA") && !categoryVO.getThumburl().equals("null")) {
            holder.homeIcon.setVisibility(View.GONE);
            if (holder.headingLabel != null) {
                holder.headingLabel.setVisibility(View.GONE);
            }
            holder.imageThumb.setVisibility(View.VISIBLE);

            // For example, 1080 - 120 = 960 wide gives a height of 240 on tablets and 480 on
            // phones.
            width = m_image_width - m_image_height;

            holder.bottomBar.getLayoutParams().width = width;
            if (context.getResources().getBoolean(R.bool.isTablet)) {
                height = (width * 4) / 16;
            } else {
                height = (width * 8) / 16;
            }

            holder.bottomBar.getLayoutParams().height = height;
            holder.imageThumb.getLayoutParams().height = height;
        } else {
            // Height is set to 0 so it is defined for the later divider sizing, which runs only on
            // the image path.
            height = 0;
            holder.homeIcon.setVisibility(View.GONE);
            if (holder.headingLabel != null) {
                holder.headingLabel.setVisibility(View.VISIBLE);
            }
            holder.imageThumb.setVisibility(View.GONE);

            holder.bottomBar.setVisibility(View.GONE);
        }

        // Runs whether or not an image is present, so the row widths stay consistent across
        // recycled holders.
        holder.topBar.getLayoutParams().width = m_image_width - imgWidth_emnd;
        holder.contentColumn.getLayoutParams().width = (int) (m_image_width * 0.5);

        // The empty check runs before the null check, so a null admin message would throw before
        // the null check is reached. A real message replaces the title already set on retryLabel.
        if (categoryVO.getAdmin_message().equalsIgnoreCase("") || categoryVO.getAdmin_message() == null || categoryVO.getAdmin_message().equalsIgnoreCase("null")) {
            holder.retryLabel.setVisibility(View.GONE);
        } else {
            holder.retryLabel.setText(categoryVO.getAdmin_message());
        }

        // This is the branch that loads the cover through MediaLoader, with a placeholder shown
        // until the image arrives. The second-slot sizing uses the width and height computed
        // above.
        if (!categoryVO.getThumburl().equals("") && !categoryVO.getThumburl().equalsIgnoreCase("NA") && categoryVO.getThumburl() != null && !categoryVO.getThumburl().equalsIgnoreCase("null")) {
            holder.bottomBar.setVisibility(View.VISIBLE);
            holder.dividerOne.getLayoutParams().width = width;
            holder.dividerOne.getLayoutParams().height = height;

            holder.imageThumb.setVisibility(View.VISIBLE);
            holder.coverImage.setVisibility(View.VISIBLE);

            ImageRequest loader = MediaLoader.with(context).load(categoryVO.getThumburl());
            loader.placeholder(R.drawable.list_video_image_notloaded);
            loader.into(holder.coverImage);

            holder.coverImage.setAdjustViewBounds(true);
            holder.coverImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
        } else {
            holder.imageThumb.setVisibility(View.GONE);
            holder.bottomBar.setVisibility(View.GONE);
            holder.dividerOne.setVisibility(View.GONE);

            holder.sideBar.setVisibility(View.VISIBLE);
        }

        // Embedded content that is not a video shows no reading time
        if ((categoryVO.getSubType() == null || categoryVO.getSubType().length() <= 0 || !categoryVO.getSubType().equalsIgnoreCase("video"))
                && categoryVO.getType().equalsIgnoreCase("embed")) {
            holder.badgeRow.setVisibility(View.GONE);
            holder.menuRow.setVisibility(View.GONE);
        }
    }

    /**
     * Binds an audio row. The badge shows the duration in "min" or "mins" units, while the
     * duration and remaining labels stay hidden.
     */
    public void bindAudioPlayer(final PlayerViews holder, final DataVO categoryVO, ImageLoader m_image_loader, int m_image_width, int m_image_height, int imgWidth_emnd) {
        holder.hintLabel.setText("" + categoryVO.getComments());
        holder.errorLabel.setText("" + categoryVO.getLikes());

        holder.topBar.getLayoutParams().width = m_image_width - imgWidth_emnd;
        holder.contentColumn.getLayoutParams().width = (int) (m_image_width * 0.5);

        String title = Utils.decodeUnicodeEscapes(categoryVO.getTitle());

        holder.badgeRow.setTypeface(ListActivity.detailTypeface);
        holder.captionLabel.setTypeface(ListActivity.headingTypeface);

        holder.captionLabel.setText(title);
        if (categoryVO.getTime() != null && !categoryVO.getTime().equals("") && !categoryVO.getTime().equalsIgnoreCase("null")) {
            try {
                int min = Integer.parseInt(categoryVO.getTime());
                // As in the other binds, a value of 0 or below leaves the badge text unchanged.
                if (min > 1) {
                    holder.badgeRow.setText(Integer.parseInt(categoryVO.getTime()) + " " + "mins");
                } else if (min == 1) {
                    holder.badgeRow.setText(Integer.parseInt(categoryVO.getTime()) + " " + "min");
                }
            } catch (NumberFormatException ex) {
                holder.badgeRow.setText(categoryVO.getTime() + " " + "mins");
            }
        } else {
            holder.badgeRow.setVisibility(View.GONE);
        }

        holder.elapsedLabel.setTypeface(ListActivity.detailTypeface);
        holder.durationLabel.setTypeface(ListActivity.detailTypeface);
        holder.remainingLabel.setTypeface(ListActivity.detailTypeface);

        holder.remainingLabel.setText("" + categoryVO.getTime());

        holder.durationLabel.setVisibility(View.GONE);
        holder.remainingLabel.setVisibility(View.GONE);

        // Swallow touches on the volume row
        holder.volumeRow.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });

        // Installing empty callbacks replaces any listener left on a reused holder; it does not
        // react to seeking.
        holder.progressBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            }
        });

    }

    /**
     * Binds an image row. Here getTime is treated as an image count, shown with the singular or
     * plural string.
     */
    public void bindImage(final PlayerViews holder, final DataVO categoryVO, ImageLoader m_image_loader, int m_image_width, int m_image_height, int imgWidth_emnd) {
        holder.hintLabel.setText("" + categoryVO.getComments());
        holder.errorLabel.setText("" + categoryVO.getLikes());

        holder.topBar.getLayoutParams().width = m_image_width - imgWidth_emnd;
        holder.contentColumn.getLayoutParams().width = (int) (m_image_width * 0.5);

        String title = Utils.decodeUnicodeEscapes(categoryVO.getTitle());

        holder.badgeRow.setTypeface(ListActivity.detailTypeface);
        holder.captionLabel.setTypeface(ListActivity.headingTypeface);

        holder.captionLabel.setText(title);
        if (categoryVO.getTime() != null && !categoryVO.getTime().equals("") && !categoryVO.getTime().equalsIgnoreCase("null")) {
            try {
                int min = Integer.parseInt(categoryVO.getTime());
                if (min > 1) {
                    holder.badgeRow.setText(Integer.parseInt(categoryVO.getTime()) + " " + context.getResources().getString(R.string.image));
                } else if (min == 1) {
                    holder.badgeRow.setText(Integer.parseInt(categoryVO.getTime()) + " " + context.getResources().getString(R.string.img));
                }
            } catch (NumberFormatException ex) {
                holder.badgeRow.setText(categoryVO.getTime() + " " + context.getResources().getString(R.string.image));
            }
        } else {
            holder.badgeRow.setVisibility(View.GONE);
        }

        int width;

        // Casting context to Activity means the image bind needs an Activity context. The frame
        // spans the display width at 4:16 on tablets and 9:16 on phones; for example, 1080 wide
        // gives 270 or 607.
        if (!categoryVO.getThumburl().equals("") && !categoryVO.getThumburl().equals("NA")) {
            Display display = ((Activity) context).getWindowManager().getDefaultDisplay();
            width = display.getWidth();

            int height;
            if (context.getResources().getBoolean(R.bool.isTablet)) {
                holder.coverFrame.getLayoutParams().width = width;
                height = (width * 4) / 16;
            } else {
                holder.coverFrame.getLayoutParams().width = width;
                height = (width * 9) / 16;
            }

            holder.coverFrame.getLayoutParams().height = height;
        }
        // getThumburl() is dereferenced before its null check, so the null test never protects
        // anything. The literal "null" is excluded only here, not in the sizing block above.
        if (!categoryVO.getThumburl().equals("") && !categoryVO.getThumburl().equalsIgnoreCase("NA") && categoryVO.getThumburl() != null && !categoryVO.getThumburl().equalsIgnoreCase("null")) {
            holder.bottomBar.setVisibility(View.VISIBLE);
            holder.coverImage.setVisibility(View.VISIBLE);

            ImageRequest loader = MediaLoader.with(context).load(categoryVO.getThumburl());
            loader.placeholder(R.drawable.list_video_image_notloaded);
            loader.into(holder.coverImage);
            holder.coverImage.setAdjustViewBounds(true);
            holder.coverImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
        } else {
            holder.bottomBar.setVisibility(View.GONE);
        }
    }

    /**
     * Notification row about a content item: it hides the usual article parts and shows only the
     * title on a light panel with green accents. Any view hidden here stays hidden for a reused
     * holder until another bind shows it.
     */
    public void bindContentNotification(final PlayerViews holder, final DataVO categoryVO, ImageLoader m_image_loader, int m_image_width, int m_image_height, int imgWidth_emnd) {
        String title = Utils.decodeUnicodeEscapes(categoryVO.getNotificationVo().getmNotificationForContentVO().getmContentTitle());

        holder.footerLabel.setVisibility(View.GONE);
        holder.retryLabel.setVisibility(View.GONE);
        holder.noteLabel.setVisibility(View.GONE);
        holder.badgeRow.setVisibility(View.GONE);
        holder.menuRow.setVisibility(View.GONE);
        holder.bottomBar.setVisibility(View.GONE);
        holder.contentColumn.setVisibility(View.GONE);
        holder.dividerOne.setVisibility(View.GONE);
        holder.captionLabel.setText(title);
        holder.captionLabel.setTypeface(ListActivity.headingTypeface);
        holder.captionLabel.setTextColor(Color.BLACK);
        holder.sideBar.setBackgroundColor(Color.parseColor("#f5f5f5"));
        holder.sideBar.setVisibility(View.VISIBLE);

        holder.topBar.getLayoutParams().width = m_image_width - imgWidth_emnd;
        // Same width formula as the article image box, applied to the avatar row.
        holder.actionRowOne.getLayoutParams().width = m_image_width - m_image_height;

        holder.shareIcon.setBackgroundColor(Color.parseColor("#04b368"));
        holder.backIcon.setBackgroundColor(Color.parseColor("#04b368"));
        holder.highlightBar.setBackgroundColor(Color.parseColor("#04b368"));
    }

    /**
     * The audio info badge shows the stored size text as given, with no parsing.
     */
    public void bindAudioInfo(final PlayerViews holder, final DataVO categoryVO, ImageLoader m_image_loader, int m_image_width, int m_image_height, int imgWidth_emnd) {
        holder.hintLabel.setText("" + categoryVO.getComments());
        holder.errorLabel.setText("" + categoryVO.getLikes());

        holder.topBar.getLayoutParams().width = m_image_width - imgWidth_emnd;
        holder.contentColumn.getLayoutParams().width = (int) (m_image_width * 0.5);

        String title = Utils.decodeUnicodeEscapes(categoryVO.getTitle());

        holder.badgeRow.setTypeface(ListActivity.detailTypeface);
        holder.captionLabel.setTypeface(ListActivity.headingTypeface);

        holder.captionLabel.setText(title);

        holder.badgeRow.setText(categoryVO.getAudio_size());
    }

    /**
     * Reads the "android" object and returns its "mobile" or "tablet" flag according to the
     * device's isTablet resource. A missing "android" object or any other failure is logged and
     * yields true, so the item stays enabled. A flag that is absent or is not "true" (ignoring
     * case) counts as false. The "desktop" value is parsed but never used.
     */
    public final boolean isEnabledForDevice(JSONObject json) {
        boolean enabled = false;
        try {
            JSONObject enabledMap = json.optJSONObject("android");
            boolean mobile = Boolean.parseBoolean(enabledMap.optString("mobile"));
            boolean tablet = Boolean.parseBoolean(enabledMap.optString("tablet"));
            boolean desktop = Boolean.parseBoolean(enabledMap.optString("desktop"));

            boolean isTablet = context.getResources().getBoolean(R.bool.isTablet);

            enabled = !isTablet ? mobile : tablet;
        } catch (Exception ex) {
            Utils.logException(ex, "", "");

            enabled = true;
        }
        return enabled;
    }

    public void bindSlides(final PlayerViews holder, final DataVO categoryVO, ImageLoader m_image_loader, int m_image_width, int m_image_height, int imgWidth_emnd) {
        holder.hintLabel.setText("" + categoryVO.getComments());
        holder.errorLabel.setText("" + categoryVO.getLikes());

        holder.topBar.getLayoutParams().width = m_image_width - imgWidth_emnd;
        holder.contentColumn.getLayoutParams().width = (int) (m_image_width * 0.5);

        String title = Utils.decodeUnicodeEscapes(categoryVO.getTitle());

        holder.badgeRow.setTypeface(ListActivity.detailTypeface);
        holder.captionLabel.setTypeface(ListActivity.headingTypeface);

        holder.titleLabel.setTypeface(ListActivity.detailTypeface);

        holder.artistLabel.setTypeface(ListActivity.detailTypeface);

        // A slide list with fewer than two entries throws on get(1); the catch logs it and leaves
        // the second label as it was, though the first label has already been set. Titles that are
        // empty or "NA" (in any case) hide their label.
        try {
            if (!categoryVO.get_slideList().get(0).getSlideTitle().equals("") && !categoryVO.get_slideList().get(0).getSlideTitle().equalsIgnoreCase("NA"))
                holder.titleLabel.setText(categoryVO.get_slideList().get(0).getSlideTitle());
            else
                holder.titleLabel.setVisibility(View.GONE);

            if (!categoryVO.get_slideList().get(1).getSlideTitle().equals("") && !categoryVO.get_slideList().get(1).getSlideTitle().equalsIgnoreCase("NA"))
                holder.artistLabel.setText(categoryVO.get_slideList().get(1).getSlideTitle());
            else
                holder.artistLabel.setVisibility(View.GONE);

        } catch (Exception ex) {
            Utils.logException(ex, "", "");
        }

        holder.captionLabel.setText(title);
        // Here the time value is the slide count; it also fills the large count label, whose unit
        // always uses the plural string.
        if (categoryVO.getTime() != null && !categoryVO.getTime().equals("") && !categoryVO.getTime().equalsIgnoreCase("null")) {
            try {
                int min = Integer.parseInt(categoryVO.getTime());
                if (min > 1) {
                    holder.badgeRow.setText(Integer.parseInt(categoryVO.getTime()) + " " + context.getResources().getString(R.string.slides));
                } else if (min == 1) {
                    holder.badgeRow.setText(Integer.parseInt(categoryVO.getTime()) + " " + context.getResources().getString(R.string.slide));
                }
            } catch (NumberFormatException ex) {
                holder.badgeRow.setText(categoryVO.getTime() + " " + context.getResources().getString(R.string.slides));
            }

            holder.slideCountLabel.setText(categoryVO.getTime());
            holder.slideUnitLabel.setText(context.getResources().getString(R.string.slides));
        } else {
            holder.badgeRow.setVisibility(View.GONE);
        }
    }
}
