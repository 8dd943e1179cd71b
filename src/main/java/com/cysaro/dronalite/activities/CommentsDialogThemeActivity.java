/*
 * Shows one post's comments and likes in a dialog-styled full-screen overlay and keeps their
 * counts in step with the rest of the app. onCreate reads the post id, user id and starting counts
 * from the intent extras and sizes the bars as a fraction of the display height. It then starts a
 * background likes fetch through the inner CommentsRequestTask and a comments fetch through
 * CommentsTask, and wires taps that switch between the comments and likes panels, toggle the
 * user's like and post a comment. Like changes arrive as a local broadcast handled by
 * LikesUpdateReceiver, which is registered in onResume and removed in onDestroy. The comments and
 * likes lists and the string counters likesCount and commentsCount are shared by the handlers, the
 * adapters and the receiver. On close, setCommentResult returns the counters to the caller.
 */
package com.cysaro.dronalite.activities;

import android.app.ActionBar;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.Xml;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cysaro.dronalite.Utils.Utils;
import com.cysaro.dronalite.pauseResumeLibrary.AbstractAppPauseActivity;
import com.cysaro.dronalite.vo.DataVO;
import com.cysaro.dronalite.vo.LikesCommentsVO;
import com.cysaro.mondelezphil.R;

import app.category.CategoryManager;
import app.db.DBManager;
import androidx.core.graphics.drawable.RoundedBitmapDrawableFactory;
import androidx.core.graphics.drawable.RoundedBitmapDrawable;
import com.bumptech.glide.BitmapTypeRequest;
import com.bumptech.glide.Glide;
import common.imageloader.ImageLoader;
import com.bumptech.glide.request.target.BitmapImageViewTarget;
import app.notification.AppState;
import app.tasks.CommentsTask;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import pl.droidsonroids.gif.GifImageView;

public class CommentsDialogThemeActivity extends AbstractAppPauseActivity {


	/**
	 * Created at the very start of onCreate; CommentsRequestTask posts its JSON through it, so it
	 * must exist before that task runs.
	 */
	public CategoryManager apiClient;

	private static final String TAG = CommentsDialogThemeActivity.class
			.getSimpleName();
	/**
	 * Backing list for CommentsListAdapter. addComment appends to it, and its size drives the
	 * top-bar comment label and decides whether the "be first" hint shows.
	 */
	public ArrayList<LikesCommentsVO> comments;
	public CommentsListAdapter commentsAdapter;
	public ListView commentsListView, likesListView;
	EditText commentEditText;
	RelativeLayout writeCommentSection, sendCommentSection, topBar,
			topBarLikesLayout, insideDownloadSection, closeSectionLikesLayout,
			commentCountSection, topbarCommentSection, commentsSection,
			fullScreen, likesLayout, commentsLayout;
	LinearLayout worthItSection;
	private int displayHeight;
	private int displayWidth;
	TextView topbarCommentsCountTv, topbarLikesTv, likesTopbarLikesTv;
	private Typeface montserratSemiBold;
	private Typeface montserratMedium;

	CommentsTask likesTask;
	GifImageView progressBar;
	ImageView userIcon, likeIcon;
	/**
	 * Counts are held as decimal strings and parsed with Integer.parseInt in many places. They are
	 * replaced in onCreate by the intent extras, so a missing extra makes them null, and parsing
	 * null throws NumberFormatException.
	 */
	public String likesCount = "0", commentsCount = "0", postId, currentUserId,
			channelId;
	/**
	 * When true, the "be first to write a comment" hint is not shown even if the comment count is
	 * zero.
	 */
	boolean fromNotifications = false;
	/**
	 * Chooses the panel shown first: "COMMENT_KF" opens comments and "LIKE_KF" opens likes; any
	 * other value leaves the layout's default visibility.
	 */
	String notificationType = "";

	/**
	 * Backing list for LikesListAdapter. populateLikes rebuilds it from the server, and
	 * LikesUpdateReceiver adds or removes the current user.
	 */
	ArrayList<LikesCommentsVO> likes;
	TextView worthItTv, beFirstToWriteComment, beFirstToLike;
	/**
	 * Built during construction on the main thread, so runnables the receiver posts to it run on
	 * the UI thread.
	 */
	Handler handler = new Handler();
	private LikesUpdateReceiver likesReceiver;

	String authToken = "";

	/**
	 * Sent back untouched as the "listItemPos" result extra, so the caller can locate the row that
	 * opened this dialog.
	 */
	String listItemPosition;

	SharedPreferences prefs;

	/**
	 * Sizes the bars and buttons to 5% of the display height. On a 1920 px tall display each bar
	 * is 96 px, and the close buttons are 96 px wide, so they come out square. The progress bar
	 * sits 96 px plus 20 dp above the bottom, and the panel is the display width less 60 dp.
	 */
	protected void layoutPortrait() {

		displayHeight = getWindowManager().getDefaultDisplay().getHeight();
		displayWidth = getWindowManager().getDefaultDisplay().getWidth();
		topBar.getLayoutParams().height = (int) (displayHeight * 0.05);
		topBarLikesLayout.getLayoutParams().height = (int) (displayHeight * 0.05);
		writeCommentSection.getLayoutParams().height = (int) (displayHeight * 0.05);
		worthItSection.getLayoutParams().height = (int) (displayHeight * 0.05);
		insideDownloadSection.getLayoutParams().width = (int) (displayHeight * 0.05);
		closeSectionLikesLayout.getLayoutParams().width = (int) (displayHeight * 0.05);

		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) progressBar
				.getLayoutParams();
		params.setMargins(0, 0, 0,
				(int) (displayHeight * 0.05) + Utils.dpToPx(this, 20));
		progressBar.setLayoutParams(params);

		fullScreen.getLayoutParams().width = displayWidth
				- Utils.dpToPx(this, 60);

	}

	/**
	 * Same as layoutPortrait but at 8% of the display height. For a 1080 px height, 1080 * 0.08 =
	 * 86.4, which truncates to 86 px. Phones use this sizing too, even though they are locked to
	 * portrait.
	 */
	protected void layoutLandscape() {

		displayHeight = getWindowManager().getDefaultDisplay().getHeight();
		displayWidth = getWindowManager().getDefaultDisplay().getWidth();
		topBar.getLayoutParams().height = (int) (displayHeight * 0.08);
		topBarLikesLayout.getLayoutParams().height = (int) (displayHeight * 0.08);
		writeCommentSection.getLayoutParams().height = (int) (displayHeight * 0.08);
		worthItSection.getLayoutParams().height = (int) (displayHeight * 0.08);
		insideDownloadSection.getLayoutParams().width = (int) (displayHeight * 0.08);
		closeSectionLikesLayout.getLayoutParams().width = (int) (displayHeight * 0.08);

		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) progressBar
				.getLayoutParams();
		params.setMargins(0, 0, 0,
				(int) (displayHeight * 0.08) + Utils.dpToPx(this, 20));
		progressBar.setLayoutParams(params);

		fullScreen.getLayoutParams().width = displayWidth
				- Utils.dpToPx(this, 60);

	}

	/**
	 * Listens for like-state changes, list refreshes and the app-wide close action. The receiver
	 * is unregistered only in onDestroy.
	 */
	public void registerLikesReceiver() {
		IntentFilter filter = new IntentFilter();
		filter.setPriority(1);
		filter.addAction("action_update_likes_views");
		filter.addAction("action_update_likes_views_on_list");
		filter.addAction("finish_all_activities_close_app");
		Utils.registerLocalReceiver(this, filter, likesReceiver);
	}

	/**
	 * URL-encodes the comment as UTF-8, so spaces become '+' and non-ASCII characters become %XX
	 * escapes; getView reverses this with URLDecoder. If UTF-8 were reported unsupported, the text
	 * is returned as typed.
	 */
	private String encodeComment(String text) {
		try {
			return URLEncoder.encode(text, Xml.Encoding.UTF_8.name());
		} catch (UnsupportedEncodingException e) {
			return text;
		}
	}

	/**
	 * Writes the current counters into the launching intent, into AppState's current data and into
	 * a local broadcast. A non-numeric comment count leaves the "commentsCount" extra out. A
	 * non-numeric like count sends 0. For the broadcast, a null or empty comment count becomes 0.
	 */
	public void setCommentResult(int commentCount) {
		// Reuses the launch intent as the result, so the caller also gets back the extras it sent.
		Intent i = getIntent();
		i.putExtra("listItemPos", listItemPosition);
		int commentsCountint, likes;

		try {
			commentsCountint = Integer.parseInt(commentsCount);
			i.putExtra("commentsCount", commentsCountint);
			AppState.getInstance().getCurrentData().setComments(commentsCountint);

		} catch (NumberFormatException e) {
		}
		try {
			likes = Integer.parseInt(likesCount);
			AppState.getInstance().getCurrentData().setLikes(likes);
			i.putExtra("likesCount", likes);

		} catch (NumberFormatException e) {
			likes = 0;
			i.putExtra("likesCount", likes);
		}

		Bundle b = new Bundle();
		commentsCountint = !TextUtils.isEmpty(commentsCount) ? Integer
				.parseInt(commentsCount) : 0;
		b.putInt("commentsCount", commentsCountint);
		b.putString("cid",postId);
		Utils.sendLocalBroadcast("action_update_comment_count", this, b);

		// Result code 11 carries the intent built above back to the launching activity.
		setResult(11, i);
	}

	/**
	 * When Utils.commentsOpened is set, the flag is cleared and the activity finishes without
	 * setting a result or playing the zoom-out transition. Otherwise the counts are returned
	 * first.
	 */
	@Override
	public void onBackPressed() {
		if (Utils.commentsOpened) {
			Utils.commentsOpened = false;
			finish();

		} else {
			setCommentResult(-1);
			finish();
			overridePendingTransition(0, R.anim.zoom_out);
			super.onBackPressed();
		}
	}

	/**
	 * Re-applies the bar sizing for the new orientation; any other orientation value leaves the
	 * sizes unchanged.
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// Checks the orientation of the screen
		if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
			layoutLandscape();
		} else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
			layoutPortrait();
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		try {
			super.onCreate(savedInstanceState);

			apiClient=new CategoryManager(this);


			// Window features must be requested before setContentView, which Android enforces by
			// throwing, so this has to stay ahead of the layout inflation below.
			getWindow().requestFeature(Window.FEATURE_NO_TITLE);

			getWindow().setBackgroundDrawableResource(R.drawable.bg_dialog_trans);

			comments = new ArrayList<LikesCommentsVO>();
			AppState.getInstance().getMeta().getApplicationVO();

			// Phones are locked to portrait; tablets follow rotation.
			if (!getResources().getBoolean(R.bool.isTablet)) {

				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

			}
			likesReceiver = new LikesUpdateReceiver();
			// Each key that is missing from the extras leaves its field null, apart from
			// fromNotifications, which defaults to false.
			if (getIntent().getExtras() != null) {
				String titleStr = getIntent().getExtras().getString("title");
				currentUserId = getIntent().getExtras().getString("uid");
				postId = getIntent().getExtras().getString("cid");
				channelId = getIntent().getExtras().getString("channel_id");
				likesCount = getIntent().getExtras().getString("likesCount");
				commentsCount = getIntent().getExtras()
						.getString("commentsCount");
				listItemPosition = getIntent().getExtras().getString(
						"listItemPosition");
				fromNotifications = getIntent().getExtras().getBoolean(
						"fromNotifications", false);
				try {
					notificationType = getIntent().getExtras().getString(
							"notificationType");

				} catch (Exception e) {

				}

				// Normalised to "" so the equals checks that pick the starting panel cannot hit a
				// null.
				if (notificationType == null)
					notificationType = "";
			}

			setContentView(R.layout.dialog_comments);

			topBar = (RelativeLayout) findViewById(R.id.topBar);
			topBarLikesLayout = (RelativeLayout) findViewById(R.id.topBarLikesLayout);
			writeCommentSection = (RelativeLayout) findViewById(R.id.writeCommentSection);
			likesLayout = (RelativeLayout) findViewById(R.id.likesLayout);
			commentsLayout = (RelativeLayout) findViewById(R.id.commentsLayout);
			topbarCommentSection = (RelativeLayout) findViewById(R.id.topbarCommentSection);
			commentsSection = (RelativeLayout) findViewById(R.id.commentsSection);
			worthItSection = (LinearLayout) findViewById(R.id.worthItSection);
			topbarCommentsCountTv = (TextView) findViewById(R.id.topbarcommentscount_tv);
			topbarLikesTv = (TextView) findViewById(R.id.topbarLikes);
			likesTopbarLikesTv = (TextView) findViewById(R.id.topbarLikes_1);
			userIcon = (ImageView) findViewById(R.id.user_icon);
			beFirstToWriteComment = (TextView) findViewById(R.id.beFirstToWriteComment);
			beFirstToLike = (TextView) findViewById(R.id.beFirstToLike);

			// A count of zero or below shows the matching hint. A non-numeric comment count is
			// logged and also skips the likes check, because both checks share this try.
			try {
				if (Integer.parseInt(commentsCount) <= 0 && !fromNotifications) {
					beFirstToWriteComment.setVisibility(View.VISIBLE);
				}
				if (Integer.parseInt(likesCount) <= 0) {
					beFirstToLike.setVisibility(View.VISIBLE);
				}
			} catch (NumberFormatException e) {
				Utils.logException(e, "onCreate", TAG);
			}
			likeIcon = (ImageView) findViewById(R.id.iv_like);
			worthItTv = (TextView) findViewById(R.id.txtWorthIt);
			insideDownloadSection = (RelativeLayout) findViewById(R.id.inside_downloadSection);
			closeSectionLikesLayout = (RelativeLayout) findViewById(R.id.closeSection_likesLayout);

			sendCommentSection = (RelativeLayout) findViewById(R.id.sendCommentSection);
			commentCountSection = (RelativeLayout) findViewById(R.id.comment_count_section);
			fullScreen = (RelativeLayout) findViewById(R.id.fullScreen);

			commentsListView = (ListView) findViewById(R.id.listViewComments);
			likesListView = (ListView) findViewById(R.id.listViewLikes);
			progressBar = (GifImageView) findViewById(R.id.progressbar);
			commentEditText = (EditText) findViewById(R.id.txtComment);

			// Tablets size for their current orientation. Phones are forced to portrait but
			// deliberately get the 8% landscape sizing.
			if (getResources().getBoolean(R.bool.isTablet)) {
				if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
					layoutLandscape();
				} else if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
					layoutPortrait();
				}
			} else {
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
				layoutLandscape();
			}
			if (commentsListView.getAdapter() != null) {
				commentsListView.setSelection(comments.size());
				((BaseAdapter) commentsListView.getAdapter())
						.notifyDataSetChanged();

			}
			// Not attached here; the send handler attaches it to commentsListView when the comment
			// list is empty.
			commentsAdapter = new CommentsListAdapter();

			insideDownloadSection
					.setBackgroundResource(R.drawable.button_pressed);

			closeSectionLikesLayout
					.setBackgroundResource(R.drawable.button_pressed);
			commentCountSection.setBackgroundResource(R.drawable.button_pressed);
			sendCommentSection.setBackgroundResource(R.drawable.button_pressed);
			commentsSection.setBackgroundResource(R.drawable.button_pressed);
			topbarCommentSection.setBackgroundResource(R.drawable.button_pressed);
			topbarCommentsCountTv.setTypeface(ListActivity.regularFont);

			Utils.logByLevel("d", "comments count=", "="+commentsCount);

			topbarCommentsCountTv.setText(commentsCount + " " +
						getResources().getString(
								R.string.CommentsDialog_comments));
			topbarLikesTv.setTypeface(ListActivity.mediumFont);
			likesTopbarLikesTv.setTypeface(ListActivity.mediumFont);
			worthItTv.setTypeface(ListActivity.mediumFont);
			beFirstToWriteComment
					.setTypeface(ListActivity.regularFont);
			beFirstToLike.setTypeface(ListActivity.regularFont);

			commentEditText.setTypeface(ListActivity.lightFont);

			String profileImageUrl = AppState.getInstance().getMeta()
					.getUserVO().getUser_profile_image();
			// The profile image is loaded as a bitmap, and the overridden setResource wraps it in
			// a circular RoundedBitmapDrawable, so the user's icon always appears round. The
			// placeholder covers the time until it arrives.
			profileImageUrl = !TextUtils.isEmpty(AppState.getInstance()
					.getMeta().getUserVO().getUser_profile_image()) ? AppState
					.getInstance().getMeta().getUserVO()
					.getUser_profile_image()
					: profileImageUrl;

			BitmapTypeRequest<String> loadRequest = Glide
					.with(this).load(profileImageUrl).asBitmap();
			loadRequest.dontAnimate();
			loadRequest.placeholder(R.drawable.default_profile_round);
			loadRequest.into(new BitmapImageViewTarget(userIcon) {
				@Override
				public void setResource(Bitmap resource) {

					RoundedBitmapDrawable roundedDrawable = RoundedBitmapDrawableFactory
							.create(CommentsDialogThemeActivity.this.getResources(), resource);
					roundedDrawable.setCircular(true);
					userIcon.setImageDrawable(roundedDrawable);

				}
			});
			userIcon.setAdjustViewBounds(true);
			userIcon.setScaleType(ImageView.ScaleType.CENTER_CROP);

			// Plural label only above one, so 0 and 1 both use the "like" string. For example, "5"
			// becomes "5 " plus worth_its.
			if (Integer.parseInt(likesCount) > 1) {
				topbarLikesTv.setText(likesCount + " "
						+ getResources().getString(R.string.worth_its));
				likesTopbarLikesTv.setText(likesCount + " "
						+ getResources().getString(R.string.worth_its));
			} else {
				topbarLikesTv.setText(likesCount + " "
						+ getResources().getString(R.string.like));
				likesTopbarLikesTv.setText(likesCount + " "
						+ getResources().getString(R.string.like));
			}

			worthItSection.setClickable(false);

			// Fetch the likes to check whether the current user has liked this post
			CommentsRequestTask likeCountTask = new CommentsRequestTask();
			likeCountTask.executeOnExecutor(
					AsyncTask.THREAD_POOL_EXECUTOR, new String[] { postId,
							"getLikes" });
			// The starting like state comes from the local bookmark database and is mirrored into
			// AppState's current data. The worth-it tap reads that mirror to decide whether to
			// like or unlike.
			if (DBManager.getInstance().isBookmarkFavourite(postId)) {
				worthItTv.setText(getApplicationContext().getResources()
						.getString(R.string.liked));

				AppState.getInstance().getCurrentData().setFav(true);

				likeIcon.setImageResource(R.drawable.ic_like_filled);
			} else {

				worthItTv.setText(getApplicationContext().getResources()
						.getString(R.string.worth_it));
				AppState.getInstance().getCurrentData().setFav(false);

				likeIcon.setImageResource(R.drawable.ic_like_outline);
			}
			if (notificationType.equals("COMMENT_KF")) {
				commentsLayout.setVisibility(View.VISIBLE);
				likesLayout.setVisibility(View.GONE);
			} else if (notificationType.equals("LIKE_KF")) {
				likesLayout.setVisibility(View.VISIBLE);
				commentsLayout.setVisibility(View.GONE);
			}
			// Both close buttons behave alike: return the counts, finish, and play the zoom-out
			// exit.
			closeSectionLikesLayout.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {

					setCommentResult(-1);
					finish();
					overridePendingTransition(0, R.anim.zoom_out);

				}
			});

			insideDownloadSection.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {

					setCommentResult(-1);
					finish();
					overridePendingTransition(0, R.anim.zoom_out);

				}
			});
			commentCountSection.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {

				}
			});

			// Switches to the likes panel. It hides the keyboard, drops the hint once likes exist,
			// and slides the panel in. Likes are fetched through CommentsTask only while the likes
			// list has no adapter; later taps only call notifyDataSetChanged on commentsAdapter.
			topbarCommentSection.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {

					commentsLayout.setVisibility(View.GONE);
					likesLayout.setVisibility(View.VISIBLE);
					try {
						InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
						imm.hideSoftInputFromWindow(getWindow().getDecorView()
								.getWindowToken(), 0);
						if (Integer.parseInt(likesCount) > 0) {
							beFirstToLike.setVisibility(View.GONE);
						}
					} catch (Exception e) {

					}
					likesLayout
							.setAnimation(AnimationUtils
									.loadAnimation(
											CommentsDialogThemeActivity.this,
											R.anim.slide_in_left));

					if (likesListView.getAdapter() == null) {
						likesTask = (CommentsTask) new CommentsTask(CommentsDialogThemeActivity.this).executeOnExecutor(
								AsyncTask.THREAD_POOL_EXECUTOR, new String[] { postId,
										"getLikes" });
					} else {
						commentsAdapter.notifyDataSetChanged();
					}

				}
			});

			// Returns to the comments panel. The hint is hidden first and re-shown only when no
			// comments are loaded.
			commentsSection.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					beFirstToWriteComment.setVisibility(View.GONE);
					try {
						if (comments.size() <= 0) {
							beFirstToWriteComment.setVisibility(View.VISIBLE);
						}
					} catch (Exception e) {

					}
					likesLayout.setVisibility(View.GONE);
					likesLayout.setAnimation(AnimationUtils.loadAnimation(
							CommentsDialogThemeActivity.this,
							R.anim.slide_out_right));
					commentsLayout.setVisibility(View.VISIBLE);

				}
			});

			// Sends "1" to like when the cached state is not favourite, and "0" to unlike
			// otherwise. The token is looked up from the database by device id. The progress bar
			// stays visible until LikesUpdateReceiver handles "action_update_likes_views"; both of
			// its branches hide it.
			worthItSection.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {

					authToken = DBManager.getInstance().getChannelId(
							AppState.getInstance().getDeviceId(
									getApplicationContext()),
							getApplicationContext());
					Utils.logByLevel("d","is fav==", "=="+AppState.getInstance().getCurrentData().isFav());
					progressBar.setVisibility(View.VISIBLE);

						if(beFirstToLike.getVisibility()==View.VISIBLE){
							beFirstToLike.setVisibility(View.GONE);
						}

					if (!AppState.getInstance().getCurrentData().isFav()) {

						Utils.sendLikeRequest(CommentsDialogThemeActivity.this,
								AppState.getInstance().getBaseUrl(),
								currentUserId, authToken, "1", "setLike");

					} else if (AppState.getInstance().getCurrentData().isFav()) {

						Utils.sendLikeRequest(CommentsDialogThemeActivity.this,
								AppState.getInstance().getBaseUrl(),
								currentUserId, authToken, "0", "setLike");

					}

				}
			});

			// Adds the typed comment locally at once, then posts it in the background. The user id
			// stored on the local entry is the last path segment of the profile image URL:
			// ".../pics/a.png" gives "a.png". If reading the profile image fails, that becomes ""
			// and the image becomes "default_profile".
			sendCommentSection.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					String imageName;
					String userImage;
					try {
						 userImage = AppState.getInstance().getMeta().getUserVO()
								.getUser_profile_image();

						imageName = userImage.substring(userImage
								.lastIndexOf('/') + 1);
					} catch (Exception e) {
						imageName = "";
						userImage = "default_profile";
					}

					try {
						InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
						imm.hideSoftInputFromWindow(getWindow().getDecorView()
								.getWindowToken(), 0);
					} catch (Exception e) {

					}
					// Blank or whitespace-only input is ignored and the text stays in the box; the
					// same happens when the network is unusable.
					if (commentEditText.getText().toString().trim().equals(""))
						return;

					if (Utils.isNetworkUsable(getApplicationContext())) {

						LikesCommentsVO likeCommentVO = new LikesCommentsVO();

						String comment = commentEditText.getText().toString();

						// Both branches build the same entry. The empty-list branch first attaches
						// the adapter to the list. The formatted timestamp is replaced with "now",
						// which getView renders as the just-posted label rather than a computed
						// time-ago.
						if (comments.size() != 0) {
							likeCommentVO.setUser_comment(encodeComment(comment));

							try {
								String currentDateTimeString = new SimpleDateFormat(
										"yyyy-MM-dd HH:mm:ss").format(new Date());
								likeCommentVO.setUser_profile_url(userImage);
								likeCommentVO.setUser_id(imageName);
								likeCommentVO.setComment_id("");
								likeCommentVO.setComment_date(currentDateTimeString);
								 likeCommentVO.setComment_date("now");

							} catch (Exception e) {
								likeCommentVO.setComment_date("");
							}
							likeCommentVO.setComment_by_user(AppState.getInstance()
									.getMeta().getUserVO().getName());
							commentsAdapter.addComment(likeCommentVO);
							commentsListView.setSelection(comments.size());
						} else {
							commentsListView.setAdapter(commentsAdapter);
							likeCommentVO.setUser_comment(encodeComment(comment));

							likeCommentVO.setComment_id("");
							try {
								likeCommentVO
										.setComment_date(new SimpleDateFormat(
												"yyyy-MM-dd HH:mm:ss")
												.format(new Date()));
								 likeCommentVO.setComment_date("now");
							} catch (Exception e) {
								likeCommentVO.setComment_date("");
							}
							likeCommentVO.setComment_by_user(AppState.getInstance()
									.getMeta().getUserVO().getName());
							likeCommentVO.setUser_profile_url(userImage);
							likeCommentVO.setUser_id(imageName);
							commentsAdapter.addComment(likeCommentVO);
							commentsListView.setSelection(comments.size());
						}

						// The comment count in the local feed row is raised by one before the
						// server call, so other screens reading the database see the new total at
						// once.
						DataVO currentDataVO = DBManager.getInstance()
								.getKnowledgeFeed(postId);
						if (currentDataVO != null) {
							Utils.logByLevel("d","if datavo not null", ""+currentDataVO.toString());
							Utils.logByLevel("d","currentcomments", "="+currentDataVO.getComments());
							currentDataVO.setComments(currentDataVO.getComments() + 1);
							DBManager.getInstance().updateKnowledgeFeed(
									postId, currentDataVO);
						}

						// The server gets the raw text, while the local entry holds the
						// URL-encoded form that getView decodes.
						likesTask = (CommentsTask) new CommentsTask(CommentsDialogThemeActivity.this, true).executeOnExecutor(
								AsyncTask.THREAD_POOL_EXECUTOR, new String[] {
										postId, "addComment", comment });

						commentEditText
								.setText("");
						// Keeps commentsCount in step, so setCommentResult returns the new total.
						// For example, "4" becomes "5".
						int comCount = Integer.parseInt(commentsCount);
						comCount++;
						commentsCount = Integer.toString(comCount);
					}

				}
			});

			Typeface likesTf = Typeface.createFromAsset(getAssets(),
					"Montserrat_Light.ttf");
			// These fonts are assigned after the adapters exist, but the adapters read them only
			// in getView, which runs after onCreate has set them.
			montserratSemiBold = Typeface.createFromAsset(getAssets(),
					"Montserrat_SemiBold.ttf");
			montserratMedium = Typeface.createFromAsset(getAssets(),
					"Montserrat_Medium.ttf");
			likes = new ArrayList<LikesCommentsVO>();

			// Requests the post's comment list in the background.
			CommentsTask commentTasks = (CommentsTask) new CommentsTask(this)
					.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,
							new String[] { postId, "getComments" });

			// Scroll the comments list to its last item once it has been laid out
			commentsListView.postDelayed(new Runnable() {

                @Override
                public void run() {
                    commentsListView.setSelection(commentsListView.getCount());
                }
            }, 500);

			// Pairs with the zoom_out exit used when the dialog closes.
			overridePendingTransition(R.anim.zoom_in, 0);
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);

			getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN);
			getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
			getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
			ActionBar bar = getActionBar();
			if (bar != null) {
				bar.hide();
			}

		} catch (Exception e) {
			// Any failure during setup is logged with device details, and the activity stays with
			// whatever had been set up before the exception.
			Utils.logExceptionDetails(9079, "Error in CommentsDialogThemeActivity:"+e.toString(), AppState.getInstance().getDeviceId(this), this, e);
		}
	}



	/**
	 * One row per entry in comments. Each call inflates a fresh row and ignores convertView.
	 */
	public class CommentsListAdapter extends BaseAdapter {

		LayoutInflater inflater = LayoutInflater
				.from(CommentsDialogThemeActivity.this);

		public CommentsListAdapter() {
			new ImageLoader(CommentsDialogThemeActivity.this);
		}

		/**
		 * Unlike the intent-supplied commentsCount, the top-bar label here is taken from the list
		 * size. With three comments it reads "3 " plus the comments string, and the empty-list
		 * hint is removed.
		 */
		public void addComment(LikesCommentsVO comment) {
			try {
				comments.add(comment);
				notifyDataSetChanged();
				topbarCommentsCountTv.setText(comments.size() + " "
						+ getResources().getString(
								R.string.CommentsDialog_comments));
				if (beFirstToWriteComment.getVisibility() == View.VISIBLE) {
					beFirstToWriteComment.setVisibility(View.GONE);
				}

			} catch (Exception e) {
				Utils.logException(e, "onPostExecute", TAG);

			}
		}

		@Override
		public int getCount() {
			return comments.size();
		}

		@Override
		public Object getItem(int position) {

			return comments.get(position);
		}


		@Override
		public long getItemId(int position) {

			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			try {
				LikesCommentsVO likeCommentVO = (LikesCommentsVO) getItem(position);
				convertView = inflater.inflate(
						R.layout.comments_item_layout_new, null);

				TextView commentText = (TextView) convertView
						.findViewById(R.id.user_commentText);
				TextView hoursAgo = (TextView) convertView
						.findViewById(R.id.hoursAgo);
				View listseperator = convertView
						.findViewById(R.id.listSeperator);
				// The last row has no separator under it.
				if (position == comments.size() - 1)
					listseperator.setVisibility(View.GONE);
				else
					listseperator.setVisibility(View.VISIBLE);
				ImageView userIcon = (ImageView) convertView
						.findViewById(R.id.imageicon);
				RelativeLayout imageLayout = (RelativeLayout) convertView
						.findViewById(R.id.imageLayout);

				userIcon.setVisibility(View.VISIBLE);
				commentText.setTypeface(montserratSemiBold);
				hoursAgo.setTypeface(montserratMedium);
				// A null, empty or "now" date shows the just-posted label; any other value is
				// turned into a relative time by Utils.getTimeAgo.
				if (likeCommentVO.getComment_date() != null
						&& likeCommentVO.getComment_date().length() > 0
						&& !likeCommentVO.getComment_date().equalsIgnoreCase(
								"now")) {

					String dateStr = Utils.getTimeAgo(
							CommentsDialogThemeActivity.this,
							likeCommentVO.getComment_date());
					hoursAgo.setText(dateStr);
				} else {
					hoursAgo
							.setText("1 "
									+ getResources().getString(
											R.string.One_sec_ago));
				}
				SpannableString spanString = null;
				try {
					// The stored comment is URL-decoded as UTF-8. If the decoder reports the
					// encoding as unsupported or rejects the text, the raw text is shown instead.
					spanString = new SpannableString(
							likeCommentVO.getComment_by_user()
									+ " : "
									+ URLDecoder.decode(
											likeCommentVO.getUser_comment(),
											Xml.Encoding.UTF_8.name()));
				} catch (UnsupportedEncodingException | IllegalArgumentException e) {
					spanString = new SpannableString(
							likeCommentVO.getComment_by_user() + " : "
									+ likeCommentVO.getUser_comment());
				}

				// The span covers the name plus " :". For "Ann" that is indices 0 to 5, giving
				// "Ann :", so only the author prefix is tinted. With a null name the text starts
				// with "null : " and is not tinted.
				if (likeCommentVO.getComment_by_user() != null) {
					ForegroundColorSpan title_color = new ForegroundColorSpan(
							getResources().getColor(R.color.title_color_1));
					spanString.setSpan(title_color, 0, likeCommentVO
							.getComment_by_user().length() + 2,
							Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				}

				commentText.setText(spanString);

				// An empty or "NA" URL (case-insensitive) loads the bundled default picture. A
				// null URL throws here, and the catch returns the partly filled row.
				if (likeCommentVO.getUser_profile_url().equalsIgnoreCase(
						"")
						|| likeCommentVO.getUser_profile_url()
								.equalsIgnoreCase("NA")) {
					BitmapTypeRequest<Integer> loadRequest = Glide
							.with(CommentsDialogThemeActivity.this)
							.load(R.drawable.default_profile_round).asBitmap();
					loadRequest.dontAnimate();
					loadRequest.placeholder(R.drawable.default_profile_round);
					loadRequest.into(new BitmapImageViewTarget(userIcon) {
						@Override
						public void setResource(Bitmap resource) {

							RoundedBitmapDrawable roundedDrawable = RoundedBitmapDrawableFactory
									.create(CommentsDialogThemeActivity.this.getResources(), resource);
							roundedDrawable.setCircular(true);
							userIcon.setImageDrawable(roundedDrawable);

						}
					});

				} else {

					BitmapTypeRequest<String> loadRequest = Glide
							.with(CommentsDialogThemeActivity.this)
							.load(likeCommentVO.getUser_profile_url())
							.asBitmap();
					loadRequest.dontAnimate();
					loadRequest
							.placeholder(R.drawable.default_profile_round);
					loadRequest.into(new BitmapImageViewTarget(userIcon) {
						@Override
						public void setResource(Bitmap resource) {

							RoundedBitmapDrawable roundedDrawable = RoundedBitmapDrawableFactory
									.create(CommentsDialogThemeActivity.this.getResources(), resource);
							roundedDrawable.setCircular(true);
							userIcon.setImageDrawable(roundedDrawable);

						}
					});
					userIcon.setAdjustViewBounds(true);
					userIcon.setScaleType(ImageView.ScaleType.CENTER_CROP);
				}

				convertView.setOnClickListener(new OnClickListener() {
					public void onClick(View v) {

					}
				});

			} catch (Exception e) {
				// On failure the row that was inflated so far is returned, or the incoming
				// convertView if inflation itself failed.
				Utils.logException(e, "getView", TAG);
			}
			return convertView;
		}

	}

	@Override
	protected void onDestroy() {

		// Unregisters the receiver that onResume registered.
		Utils.unregisterLocalReceiver(this, likesReceiver);
		super.onDestroy();

	}

	@Override
	public void onPause() {
		// Pause bookkeeping is done before the superclass pause.
		Utils.handleActivityPause(this);

		 super.onPause();
	}

	@Override
	public void onResume() {
		// Keeps the keyboard hidden when the dialog comes back, then registers the likes receiver
		// and runs the pause/resume handling with the shared preferences file.
		getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);


		Utils.initializeTracker();
		registerLikesReceiver();

		prefs = getSharedPreferences(
				"pause_resume_info_Pref", Context.MODE_PRIVATE);
		Utils.handlePauseResume(this, prefs);
		super.onResume();
	}

	/**
	 * Rebuilds likes from the server array, mapping like_id, user_name, uid and user_profile_url
	 * onto the entry fields. Duplicates are skipped through LikesCommentsVO.equals. If any uid,
	 * trimmed and compared case-insensitively, matches currentUserId, the post is marked favourite
	 * in AppState and bookmarked with the current count (0 if non-numeric). An array without the
	 * user never clears the liked state. A null array does nothing.
	 */
	public void populateLikes(JSONArray jsonArray) {
		if (jsonArray != null) {
			try {

				boolean isUserSet = false;
				likes.clear();
				for (int i = 0; i < jsonArray.length(); i++) {
					JSONObject jobj;
					jobj = jsonArray.getJSONObject(i);
					LikesCommentsVO likevo = new LikesCommentsVO();
					likevo.setComment_id(jobj.optString("like_id"));
					likevo.setComment_by_user(jobj.optString("user_name"));
					likevo.setUser_id(jobj.optString("uid"));
					likevo.setUser_profile_url(jobj
							.optString("user_profile_url"));
					if (!likes.contains(likevo))
						likes.add(likevo);
					if (likes.get(i).getUser_id().trim()
							.equalsIgnoreCase(currentUserId)) {
						isUserSet = true;

					}
				}
				if (isUserSet) {

					AppState.getInstance().getCurrentData().setFav(true);
					try {
						DBManager.getInstance().saveBookmark(postId, 1,
								Integer.parseInt(likesCount));
					} catch (Exception e) {
						DBManager.getInstance()
								.saveBookmark(postId, 1, 0);

					}
					worthItTv.setText(getApplicationContext().getResources()
							.getString(R.string.liked));

					likeIcon.setImageResource(R.drawable.ic_like_filled);

				}
				// The adapter is attached on the first call; later calls only refresh it.
				if (likesListView.getAdapter() == null) {
					likesListView.setAdapter(new LikesListAdapter());
				} else {
					((BaseAdapter) likesListView.getAdapter())
							.notifyDataSetChanged();
				}

				likesListView.setSelection(likes.size());

				// Labels change here only when the server list is larger than the stored count.
				// With likesCount "2" and three entries, both labels read "3 " plus worth_its and
				// likesCount becomes "3".
				if (likes.size() > Integer.parseInt(likesCount)) {
					int likescnt = likes.size();
					if (likes.size() > 1) {
						topbarLikesTv.setText(likescnt + " "
								+ getResources().getString(R.string.worth_its));
						likesTopbarLikesTv.setText(likescnt
								+ " "
								+ getResources()
										.getString(R.string.worth_its));
					} else {
						topbarLikesTv.setText(likescnt + " "
								+ getResources().getString(R.string.like));
						likesTopbarLikesTv.setText(likescnt + " "
								+ getResources().getString(R.string.like));
					}
					likesCount = Integer.toString(likes.size());

				}

				// The hint goes away as soon as the server reports any like.
				if (jsonArray.length() > 0) {
					beFirstToLike.setVisibility(View.GONE);

				}
			} catch (Exception e) {
				Utils.logException(e, "setLikes", TAG);
			}

		}

	}

	/**
	 * Reuses the comment row layout for names only. It hides the time, moves the text block to the
	 * right of the image, centres it vertically with 10 dp padding on the left and bottom, and
	 * tints the whole name.
	 */
	class LikesListAdapter extends BaseAdapter {

		LayoutInflater inflater = LayoutInflater
				.from(CommentsDialogThemeActivity.this);

		public LikesListAdapter() {
			new ImageLoader(CommentsDialogThemeActivity.this);
		}

		@Override
		public int getCount() {
			return likes.size();
		}

		@Override
		public Object getItem(int position) {

			return likes.get(position);
		}

		@Override
		public long getItemId(int position) {

			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			try {
				LikesCommentsVO likeCommentVO = (LikesCommentsVO) getItem(position);
				convertView = inflater.inflate(
						R.layout.comments_item_layout_new, null);

				TextView commentText = (TextView) convertView
						.findViewById(R.id.user_commentText);
				TextView hoursAgo = (TextView) convertView
						.findViewById(R.id.hoursAgo);
				RelativeLayout commentSection = (RelativeLayout) convertView
						.findViewById(R.id.commentSection);

				hoursAgo.setVisibility(View.GONE);
				View listseperator = convertView
						.findViewById(R.id.listSeperator);
				if (position == likes.size() - 1)
					listseperator.setVisibility(View.GONE);
				else
					listseperator.setVisibility(View.VISIBLE);
				ImageView userIcon = (ImageView) convertView
						.findViewById(R.id.imageicon);
				RelativeLayout imageLayout = (RelativeLayout) convertView
						.findViewById(R.id.imageLayout);

				RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
						RelativeLayout.LayoutParams.WRAP_CONTENT,
						RelativeLayout.LayoutParams.WRAP_CONTENT);
				params.addRule(RelativeLayout.CENTER_VERTICAL);
				params.addRule(RelativeLayout.RIGHT_OF,
						R.id.imageLayout);
				commentSection.setLayoutParams(params);
				commentSection.setPadding(Utils.dpToPx(CommentsDialogThemeActivity.this,10), 0, 0, Utils.dpToPx(CommentsDialogThemeActivity.this,10));

				userIcon.setVisibility(View.VISIBLE);
				commentText.setTypeface(montserratSemiBold);
				hoursAgo.setTypeface(montserratMedium);
				commentText.setTextColor(getResources().getColor(
						R.color.title_color_1));
				commentText.setText(likeCommentVO.getComment_by_user());

				if (likeCommentVO.getUser_profile_url().equalsIgnoreCase(
						"")
						|| likeCommentVO.getUser_profile_url()
								.equalsIgnoreCase("NA")) {
					BitmapTypeRequest<Integer> loadRequest = Glide
							.with(CommentsDialogThemeActivity.this)
							.load(R.drawable.default_profile_round).asBitmap();
					loadRequest.dontAnimate();
					loadRequest.placeholder(R.drawable.default_profile_round);
					loadRequest.into(new BitmapImageViewTarget(userIcon) {
						@Override
						public void setResource(Bitmap resource) {

							RoundedBitmapDrawable roundedDrawable = RoundedBitmapDrawableFactory
									.create(CommentsDialogThemeActivity.this.getResources(), resource);
							roundedDrawable.setCircular(true);
							userIcon.setImageDrawable(roundedDrawable);

						}
					});

				} else {

					BitmapTypeRequest<String> loadRequest = Glide
							.with(CommentsDialogThemeActivity.this)
							.load(likeCommentVO.getUser_profile_url())
							.asBitmap();
					loadRequest.dontAnimate();
					loadRequest
							.placeholder(R.drawable.default_profile_round);
					loadRequest.into(new BitmapImageViewTarget(userIcon) {
						@Override
						public void setResource(Bitmap resource) {

							RoundedBitmapDrawable roundedDrawable = RoundedBitmapDrawableFactory
									.create(CommentsDialogThemeActivity.this.getResources(), resource);
							roundedDrawable.setCircular(true);
							userIcon.setImageDrawable(roundedDrawable);

						}
					});
					userIcon.setAdjustViewBounds(true);
					userIcon.setScaleType(ImageView.ScaleType.CENTER_CROP);
				}

				convertView.setOnClickListener(new OnClickListener() {
					public void onClick(View v) {

					}
				});

			} catch (Exception e) {
				Utils.logException(e, "getView", TAG);
			}
			return convertView;
		}

	}


	/**
	 * Handles the like-toggle broadcast by flipping the state that the local bookmark database
	 * holds at that moment, not the requested one. The UI changes are posted to handler so they
	 * run on the main thread. The close action finishes this dialog.
	 */
	public class LikesUpdateReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			try {
				if (intent.getAction().equals("action_update_likes_views")) {

					// The like count is read from an int extra "like_count" inside a nested Bundle
					// under the "bundle" key.
					Bundle b = intent.getExtras().getBundle("bundle");
					final int likeCount = b.getInt("like_count");
					// The post is not yet favourite, so it is recorded as liked with the broadcast
					// count before the UI switches to the liked state.
					if (!DBManager.getInstance().isBookmarkFavourite(postId)) {
						Utils.updateLikes(context, postId,
								1, likeCount);
						handler.post(new Runnable() {
							public void run() {
								progressBar.setVisibility(View.GONE);
								// Starts true and turns false if the current user is already
								// listed, so the user is appended at most once.
								boolean isUserSet = true;
								for (int i = 0; i < likes.size(); i++) {

									if (likes
											.get(i)
											.getUser_id()
											.trim()
											.equalsIgnoreCase(
													currentUserId)) {
										isUserSet = false;

									}
								}

								worthItTv
										.setText(getApplicationContext()
												.getResources().getString(
														R.string.liked));

								likeIcon
										.setImageResource(R.drawable.ic_like_filled);

								if (isUserSet) {
									LikesCommentsVO likevo = new LikesCommentsVO();
									likevo.setComment_id(currentUserId);
									likevo.setComment_by_user(AppState
											.getInstance().getMeta()
											.getUserVO().getName());
									likevo.setUser_id(currentUserId);
									likevo
											.setUser_profile_url(AppState.getInstance()
													.getMeta().getUserVO()
													.getUser_profile_image());
									likes.add(likevo);
									if (beFirstToLike.getVisibility() == View.VISIBLE) {
										beFirstToLike.setVisibility(View.GONE);
									}

								}


								// Label pluralised from the list size after the change, and
								// likesCount set to match so later comparisons use it.
								if (likes.size() > 1) {
									topbarLikesTv.setText(likes.size()
											+ " "
											+ getResources()
													.getString(
															R.string.worth_its));
									likesTopbarLikesTv.setText(likes.size()
											+ " "
											+ getResources()
													.getString(
															R.string.worth_its));
								} else {
									topbarLikesTv
											.setText(likes.size()
													+ " "
													+ getResources()
															.getString(
																	R.string.like));
									likesTopbarLikesTv
											.setText(likes.size()
													+ " "
													+ getResources()
															.getString(
																	R.string.like));
								}
								likesCount = Integer.toString(likes.size());
								if (((BaseAdapter) likesListView
										.getAdapter()) != null) {
									((BaseAdapter) likesListView
											.getAdapter())
											.notifyDataSetChanged();
									likesListView
											.setSelection(likes.size());
								} else {
									likesListView
											.setAdapter(new LikesListAdapter());

								}


							}
						});

					} else if (
							DBManager.getInstance()
									.isBookmarkFavourite(postId)) {
						// The post was favourite, so it is recorded as unliked and the current
						// user's entries are removed from likes.
						Utils.updateLikes(context, postId,
								0, likeCount);
						handler.post(new Runnable() {
							public void run() {
								progressBar.setVisibility(View.GONE);
								worthItTv.setText(getApplicationContext()
										.getResources().getString(
												R.string.worth_it));
								likeIcon
										.setImageResource(R.drawable.ic_like_outline);
								for (int i = 0; i < likes.size(); i++) {

									if (likes
											.get(i)
											.getUser_id()
											.trim()
											.equalsIgnoreCase(
													currentUserId)) {
										likes.remove(i);

									}
								}

								if (likes.size() > 1) {
									topbarLikesTv.setText(likes.size()
											+ " "
											+ getResources()
													.getString(
															R.string.worth_its));
									likesTopbarLikesTv.setText(likes.size()
											+ " "
											+ getResources()
													.getString(
															R.string.worth_its));
								} else {
									topbarLikesTv
											.setText(likes.size()
													+ " "
													+ getResources()
															.getString(
																	R.string.like));
									likesTopbarLikesTv
											.setText(likes.size()
													+ " "
													+ getResources()
															.getString(
																	R.string.like));
								}
								likesCount = Integer.toString(likes.size());

								// Showing the hint again once the last like is gone mirrors the
								// check in onCreate.
								if (likes.size() <= 0) {
									beFirstToLike.setVisibility(View.VISIBLE);
								}

								if (((BaseAdapter) likesListView
										.getAdapter()) != null) {
									((BaseAdapter) likesListView
											.getAdapter())
											.notifyDataSetChanged();

								} else {
									likesListView
											.setAdapter(new LikesListAdapter());

								}


							}
						});

					}
				}
				// Checked separately from the likes action, so the app-wide close broadcast
				// finishes this dialog too.
				if (intent.getAction().equals("finish_all_activities_close_app")) {
					finish();
				}
			} catch (Exception e) {
				Utils.logExceptionDetails(9079, "Error in onReceive CommentsDialogThemeActivity:"+e.toString(), AppState.getInstance().getDeviceId(CommentsDialogThemeActivity.this), CommentsDialogThemeActivity.this, e);
			}
		}
	}


	/**
	 * Posts one request to the community endpoint and hands the reply to the UI thread. params[0]
	 * is the post id and params[1] the request type, and an optional params[2] is sent as
	 * user_comment for "addComment" or like_status otherwise. For {postId, "getLikes"} the body is
	 * {"type":"getLikes","data":{channel_id, uid, cid}}.
	 */
	class CommentsRequestTask extends AsyncTask<String, String, String> {

		@Override
		protected void onPreExecute() {

		}

		@Override
		protected String doInBackground(String... params) {

			String jsonRequeststring = null;
			String jsonResponseString = null;
			// creating json object for the request object.
			JSONObject reqObj = new JSONObject();
			try {
				JSONObject dataObj = new JSONObject();
				reqObj.put("type", params[1]);
				dataObj.put("channel_id", channelId);
				// The uid in the request comes from the database by device id, not from the
				// currentUserId extra.
				dataObj.put(
						"uid",
						DBManager.getInstance().getUserIdByDevice(
								AppState.getInstance().getDeviceId(
										getApplicationContext())));
				dataObj.put("cid", params[0]);

				if (params.length == 3) {
					if (params[1].equalsIgnoreCase("addComment")) {
						dataObj.put("user_comment", params[2]);
					} else {
						dataObj.put("like_status", params[2]);
					}

				}
				reqObj.put("data", dataObj);
				jsonRequeststring = reqObj.toString();
				Utils.logByLevel("d","comments request", ""+ reqObj.toString());
			} catch (JSONException e) {
				Utils.logException(e, "", "");
			}

			// then make a post request to the given 'url' with the above json
			// object.
			if (jsonRequeststring != null) {

				try {
					if (Utils.isNetworkUsable(CommentsDialogThemeActivity.this)) {
						jsonResponseString = apiClient
								.postRequest(
										jsonRequeststring,
										"Community.aspx",
										276);
						if (jsonResponseString != null) {
							Utils.logByLevel("d","response:", ""+ jsonResponseString);
						}
					} else {
						// The "offline" marker lets onPostExecute tell no network apart from a
						// failed request, which leaves the result null.
						jsonResponseString = "offline";
					}
				} catch (Exception e) {
					Utils.logExceptionDetails(9079, "Error in GetLikeCountTask CommentsDialogThemeActivity: Community.aspx  "+ e.toString(), AppState.getInstance().getDeviceId(CommentsDialogThemeActivity.this), CommentsDialogThemeActivity.this, e);
					Utils.logException(e, "", "");
				}
			}
			return jsonResponseString;
		}

		/**
		 * A null or "offline" reply is ignored. Only a reply containing "likes_list" updates
		 * anything, and JSON errors are swallowed.
		 */
		@Override
		protected void onPostExecute(String response) {
			try {
				if (response != null) {
					if (!response.equalsIgnoreCase("offline")) {
						final JSONObject json = new JSONObject(response);

						if (json.has("likes_list")) {
							JSONArray jsonArray = json
									.getJSONArray("likes_list");
							populateLikes(jsonArray);

							if (jsonArray != null) {

								// Relabels from the array length even when populateLikes left the
								// labels alone. For example, 1 gives "1 like", 0 gives "0 like"
								// and 4 gives "4 " plus worth_its; likesCount then matches the
								// server.
								int likescnt = jsonArray.length();
								if (likescnt > 1) {
									topbarLikesTv.setText(likescnt
											+ " "
											+ getResources()
													.getString(
															R.string.worth_its));
									likesTopbarLikesTv.setText(likescnt
											+ " "
											+ getResources()
													.getString(
															R.string.worth_its));
								} else {
									topbarLikesTv
											.setText(likescnt
													+ " "
													+ getResources()
															.getString(
																	R.string.like));
									likesTopbarLikesTv
									.setText(likescnt
											+ " "
											+ getResources()
													.getString(
															R.string.like));
								}
								likesCount = Integer.toString(jsonArray
										.length());

							}
						}
					}
				}
			} catch (Exception e) {

			}
		}
	}

}
