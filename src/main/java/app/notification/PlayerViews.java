/*
 * Groups public, mutable references to many widgets of one screen layout: text labels, images,
 * layout sections, custom thumbnail views and a seek bar. Code holding one instance reaches each
 * widget through a field. No field is assigned here, so every field is null until other code sets
 * it, and callers must fill the fields before use. The class has only the default constructor and
 * no methods.
 */
package app.notification;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.cysaro.dronalite.custom.ImageThumbLayout;

public class PlayerViews {

	public ImageView bookmarkIcon;
	public RelativeLayout playButtonSection;
	public RelativeLayout overlayRow;
	public RelativeLayout minsReadSection;
	public RelativeLayout commentSection;
	public RelativeLayout recommendUserLayout;
	public RelativeLayout imageLayout;
	public LinearLayout contentColumn;
	public TextView thumbLinkLabel;
	public TextView commentsCountLabel;
	/**
	 * ImageThumbLayout is a custom view type; several fields share it, and the rest use standard
	 * Android widget types.
	 */
	public ImageThumbLayout userImageOne;
	public ImageView recommendIcon;
	public RelativeLayout controlsRow;
	public TextView commentLabel;
	public RelativeLayout bottomBarLayout;
	public TextView modifyDateLabel;
	public TextView slideTwoTitleLabel;
	public TextView minsAgoLabel;
	public ImageThumbLayout commentByUserImage;
	public ImageThumbLayout userImageTwo;
	public TextView likesCountLabel;
	public RelativeLayout userImageSectionTwo;
	public ImageView bottomStripImage;
	public ImageThumbLayout imageThumb;
	public ImageView playIcon;
	public RelativeLayout deleteCardSection;
	public TextView readUnreadLabel;
	/**
	 * The only FrameLayout here; most sections are RelativeLayout, and contentColumn and
	 * bottomLayout are LinearLayout.
	 */
	public FrameLayout imageGallerySection;
	public TextView hoursAgoLabel;
	public RelativeLayout bookmarkSection;
	public TextView typeTagLabel;
	public TextView minsReadOverlayLabel;
	public TextView slideOneTitleLabel;
	public TextView artistLabel;
	public RelativeLayout commentByUserLayout;
	public TextView thumbTitleLabel;
	public TextView commentText;
	public ImageView topStripImage;
	public TextView recommendPlusCountLabel;
	public RelativeLayout commentByUserImageSection;
	public TextView progressLabel;
	public TextView titleLabel;
	public RelativeLayout userImageSectionOne;
	/**
	 * Typed as plain View, so only base View operations are available without a cast;
	 * separatorLine, recommendSeparator and highlightBar are declared the same way.
	 */
	public View listImageOverlay;
	public TextView adminMessageLabel;
	public RelativeLayout topBar;
	public View separatorLine;
	public TextView likesLabel;
	public RelativeLayout bottomBar;
	public RelativeLayout recommendSection;
	public RelativeLayout likesCommentSection;
	public ImageView middleStripImage;
	public TextView bufferingLabel;
	public TextView totalDurationLabel;
	/**
	 * The only SeekBar field; callers use it through the SeekBar API, such as progress and its
	 * listener.
	 */
	public SeekBar progressBar;
	public View recommendSeparator;
	public RelativeLayout likeSection;
	public ImageView notiAppIcon;
	public ImageView likeIcon;
	public ImageView fullScreenIcon;
	public ImageView playAudioIcon;
	public TextView descriptionLabel;
	public RelativeLayout rootLayout;
	public RelativeLayout seekbarRow;
	public RelativeLayout thumbImageSection;
	public RelativeLayout headerSection;
	public TextView questionCountLabel;
	public TextView questionsLabel;
	public ImageView listEndIndicator;
	public LinearLayout bottomLayout;
	public ImageView coverImage;
	public View highlightBar;
	public TextView slideCountLabel;
	public TextView slideUnitLabel;

}
