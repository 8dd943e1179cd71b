package app.category;
import android.content.Context;

import com.cysaro.dronalite.Utils.Utils;
import com.cysaro.dronalite.activities.ListActivity;
import com.cysaro.dronalite.custom.ImageThumbLayout;
import com.cysaro.dronalite.vo.DataVO;
import com.cysaro.dronalite.vo.FormBuilderVO;
import com.cysaro.dronalite.vo.GalleryImagesVO;
import com.cysaro.dronalite.vo.GridRowVO;
import com.cysaro.dronalite.vo.NotificationForContentVO;
import com.cysaro.dronalite.vo.NotificationForUserVO;
import com.cysaro.dronalite.vo.NotificationFromUserVO;
import com.cysaro.dronalite.vo.NotificationsFeedsVO;
import com.cysaro.dronalite.vo.OptionsVO;
import com.cysaro.dronalite.vo.PerishableVO;
import com.cysaro.dronalite.vo.QuizPagesVO;
import com.cysaro.dronalite.vo.RecommendedByVO;
import com.cysaro.dronalite.vo.SlidesVO;
import com.cysaro.mondelezphil.R;

import app.db.DBManager;
import app.image.ImageLoader;
import app.notification.AppState;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedList;
import java.util.Observable;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CategoryManager extends Observable {
	public Context context;

	/**
	 * Builds one DataVO from a content, inbox or notification JSON object. When fromCache is true
	 * the result is also added to list and its bookmark and favourite flags are taken from the
	 * inbox cache. Otherwise it is saved through DBManager, except for push-notification display
	 * and migration. Any exception in the body is logged and the partly filled vo is returned, so
	 * callers never get null from this method.
	 */
	public DataVO parseContent(LinkedList<DataVO> list , JSONObject es,
			String cid, boolean fromCache, boolean ignore_in_db,
			boolean onLongPressMarkRead, String contentSource, String from)
			throws JSONException {
		DataVO vo = null;

		vo = new DataVO();
		try {
			if (es!=null&&es.has("redirect_to")){
				vo.setNotificationRedirectTo(es.optString("redirect_to"));
			}
			if (es!=null&&es.has("hidden_payload")){
				vo.setHiddenPayload(es.optString("hidden_payload"));
			}
			if (es!=null&&es.has("action_data")){
				JSONArray jsonArray = es.optJSONArray("action_data");
				if(jsonArray!=null&&jsonArray.length()>0){
					vo.setNotificationActionDataJsonArray(jsonArray.toString());
				}
			}
			// set when an inbox notification arrives as a new link; such an item is not added to the inbox list
			boolean isAppUpgrade = false;
				
				// Inbox and push payloads wrap the real content, so the envelope fields are read
				// first and es is then replaced by the inner object. Every read after this block
				// sees the unwrapped object, not the envelope.
				if (from.equalsIgnoreCase("ContentInbox.aspx") || from.equalsIgnoreCase("Push_Notification_Content_Showing")) {
					if(es.has("modify_date"))
						vo.setModify_date(es.optString("modify_date"));
					// pushDate is read after modify_date, so when both are present pushDate wins.
					if (es.has("pushDate")) vo.setModify_date(es.optString("pushDate"));
					if(es.has("Inbox_id"))
						vo.setInbox_id(es.optString("Inbox_id")
							);
					String contentFrom="";
					if(es.has("content_from") ) {
						contentFrom = es.optString("content_from");
					}
					if(es.has("is_read")) {
						vo.setRead(es.optBoolean("is_read"));
					}
					if(es.has("recomm_data")) {
						JSONArray ja = es.optJSONArray("recomm_data");

						// ja comes from optJSONArray, so a recomm_data value that is not an array
						// gives null here and the outer catch ends the parse.
						for (int i = 0; i < ja.length(); i++) {
							JSONObject e = ja.getJSONObject(i);
							RecommendedByVO recommendedByVO = new RecommendedByVO();
							recommendedByVO.setRecomm_uid(e.optString("recomm_uid"));
							recommendedByVO.setRecomm_user_name(e.optString("recomm_user_name"));
							recommendedByVO.setRecomm_user_profile_url(e.optString("recomm_user_profile_url"));
							vo.getRecommendedBYList().add(recommendedByVO);
						}
					}
					
					// This is a static field on ListActivity, so each parse overwrites it with the
					// latest Inbox_id. When the key is absent it becomes the empty string.
					ListActivity.inboxId = (es.optString("Inbox_id"));
					
					if (es.optString("module_type") != null
							&& es.optString("module_type").equalsIgnoreCase(
									"CONTENT") ) {
						// If content_json is missing, es becomes null. The first es.has call below
						// then throws, and the outer catch returns the envelope-only vo.
						es = es.optJSONObject("content_json");
						
					} else if (es.optString("module_type") != null
							&& es.optString("module_type").equalsIgnoreCase(
									"NOTI")) {
						vo.setNotification(true);
						if (es.has("noti_json")) {
								es = es.optJSONObject("noti_json");

								NotificationForContentVO nfc = null;
								NotificationFromUserVO nfu = null;

								if (es.has("noti_for_content")) {
									final JSONObject noti_for_content = es
											.optJSONObject("noti_for_content");
									vo.setCid(noti_for_content.optString("cid"));
									vo.setTitle(noti_for_content.optString("content_title"));
									vo.setType(noti_for_content.optString("content_type"));
									nfc = new NotificationForContentVO(vo.getCid(), vo.getTitle(), vo.getType());
								} else {
									nfc = new NotificationForContentVO();
								}

								if (es.has("noti_from_user")) {
									final JSONObject noti_from_user = es.optJSONObject("noti_from_user");
									nfu = new NotificationFromUserVO(noti_from_user.optString("uid"), noti_from_user.optString("user_name"), noti_from_user.optString("user_profile_url"));
								} else {
									nfu = new NotificationFromUserVO();
								}

								NotificationForUserVO nfuser = new NotificationForUserVO();
								ArrayList<NotificationForUserVO> nfuserList = new ArrayList<NotificationForUserVO>();

								if (es.has("noti_for_user")) {
									final JSONArray noti_for_user_array = es.optJSONArray("noti_for_user");
									for (int i = 0; i < noti_for_user_array.length(); i++) {

										final JSONObject obj = noti_for_user_array.getJSONObject(i);
										nfuser = new NotificationForUserVO(obj.optString("uid"), obj.optString("user_name"), obj.optString("user_profile_url"));
										nfuserList.add(nfuser);
									}
								}

								final String noti_id = es.optString("noti_id");
								final String noti_date = es.optString("noti_date");
								final String noti_type = es.optString("noti_type");
								final String noti_message = es.optString("noti_message");

								NotificationsFeedsVO notificationsFeedsVO = new NotificationsFeedsVO(noti_id , noti_date , noti_type , noti_message, nfc, nfu, nfuser);
								notificationsFeedsVO.setNotificationForUserVOList(nfuserList);
								vo.setNotificationVo(notificationsFeedsVO);
							}
						// contentFrom is checked only on the NOTI branch. A NEW_LINK inbox item
						// sets isAppUpgrade, which keeps it out of list when served from cache.
						if(contentFrom!=null && contentFrom.equalsIgnoreCase("NEW_LINK")) {
							isAppUpgrade = true;
						}
					}
				}

				// Notification items skip every content field below. They carry only the envelope
				// and the NotificationsFeedsVO built above.
				if (!vo.isNotification()) {
					// This stores the caller's source tag (from), not a count taken from the JSON.
					vo.setTotal_result_count(from);
					vo.setAdmin_message(es.optString("admin_message"));
					// For inbox items, modify_date was already set from the envelope, or from
					// pushDate. Reading it again from the inner content would overwrite that
					// value.
					if (!from.equalsIgnoreCase("ContentInbox.aspx")) {
						vo.setModify_date(es.optString("modify_date"));
					}
					vo.setFav(es.optBoolean("fav"));
					vo.setBookMarked(es.optBoolean("bookMarked"));
					vo.setTimeAgo(AppState.getInstance().getCurrentData().getTimeAgo());
					vo.setTimeStampInMillSec(System.currentTimeMillis());
					try {
						if (es.has("like_count")) {
							vo.setLikes(es.optInt("like_count"));
						}else {
							vo.setLikes(es.optInt("likes"));
						}
						
					} catch (Exception e) {
						
						Utils.logException(e, "", "");
					}

					vo.setType(es.optString("type"));
					// A non-empty cid argument overrides the cid in the JSON. Nested quiz parsing
					// relies on this by passing the quiz's own cid.
					if(!cid.equals(""))
					{
						vo.setCid(cid);
				}
				else
					{
						vo.setCid(es.optString("cid"));
					}
				if(es.has("can_recommend")) {
					String canRecommend = es.optString("can_recommend");
					// Only "1"/"true" and "0" are recognised. Any other value leaves the flag at
					// the DataVO default.
					if(canRecommend.equals("1") || canRecommend.equals("true")) {
						vo.setCan_recommend(true);
					} else if(canRecommend.equals("0")) {
						vo.setCan_recommend(false);
					}
				}
				if(es.has("can_comment")) {
					String canComment = es.optString("can_comment");
					if(canComment.equals("1") || canComment.equals("true")) {
						vo.setCan_comment(true);
					} else if(canComment.equals("0")) {
						vo.setCan_comment(false);
					}
				}

				if (!es.has("author")) {
					vo.setSpeaker(es.optString("speaker"));
				} else {
					vo.setSpeaker(es.optString("author"));
				}
				vo.setCategory(es.optString("category"));
				vo.setTitle(es.optString("title"));

				if(es.has("perish")) {
					final JSONObject perish = es.optJSONObject("perish");
						final PerishableVO perishableVO = new PerishableVO();
						perishableVO.setPerishOn(perish.optString("perish_on"));
						perishableVO.setPerishAfter(perish.optString("perish_after"));

						if(perish.has("delete_on_perish")){
							perishableVO.setDelete_on_perish(perish.optBoolean("delete_on_perish"));
						}else{
							// When delete_on_perish is absent, perishing content is deleted by
							// default.
							perishableVO.setDelete_on_perish(true);
						}
						vo.setPerishableVO(perishableVO);
				}

				if (es.optString("description") != null
						&& !es.optString("description").equals("")
						&& !es.optString("description").equalsIgnoreCase("NA")) {
					vo.setInfo(es.optString("description"));
					}
					// info is applied after description, so a usable info value replaces
					// description. "NA" and empty strings count as absent here and in the similar
					// checks below.
					if (!es.optString("info").equals("")
							&& !es.optString("info").equalsIgnoreCase(
									"NA")) {
						vo.setInfo(es.optString("info"));
					}
					
					if (es.optString("html_text") != null
							&& !es.optString("html_text").equals("")
							&& !es.optString("html_text").equalsIgnoreCase(
									"NA")) {
						vo.setHtml_text(es.optString("html_text"));
					}
					

					if (!es.has("length")) {
						vo.setTime(es.optString("time"));
					} else {
						vo.setTime(es.optString("length"));
					}

					
					try {
						// A missing or non-numeric view gives a NumberFormatException. It is
						// caught so that views keeps its default and parsing goes on.
						vo.setViews(Long.parseLong(es.optString("view")));
					} catch (Exception e) {
						
						Utils.logException(e, "", "");
					}
					try {
						if (es.has("comment_count")) {
							vo.setComments(es.optInt("comment_count"));
						}else {
							vo.setComments(es.optInt("comments"));
						}
					} catch (Exception e) {
						
						Utils.logException(e, "", "");
					}
					// Records the date this item was parsed, not a date taken from the JSON.
					vo.setDate(Utils.formatDate(new Date(), this.context.getResources().getString(R.string.standard_date_format)));
					ImageLoader imageLoader = null;
					// vo.getType() is assumed non-null here. optString returns "" for a missing
					// type, so no type branch matches and only the common fields are set.
					if (vo.getType().equalsIgnoreCase("v")) {

						JSONObject videonode = es
								.optJSONObject("video_url");
						if (videonode != null) {
							vo.setHigh_url(videonode.optString("high_url"));
							vo.setMed_url(videonode.optString("med_url"));
							vo.setLow_url(videonode.optString("low_url"));
							vo.setHigh_size(videonode
									.optString("high_size"));
							vo.setMed_size(videonode.optString("med_size"));
							vo.setLow_size(videonode.optString("low_size"));
							vo.setAudioUrl(videonode.optString("audio_url"));
							vo.setAudio_size(videonode.optString("audio_size"));
						}
						else{
							vo.setHigh_url(es.optString("high_url"));
							vo.setMed_url(es.optString("med_url"));
							vo.setLow_url(es.optString("low_url"));
							vo.setHigh_size(es.optString("high_size"));
							vo.setMed_size(es.optString("med_size"));
							vo.setLow_size(es.optString("low_size"));
							vo.setAudioUrl(es.optString("audioUrl"));
							vo.setAudio_size(es.optString("audio_size"));
						}

						JSONObject thumbnailNode = es
								.optJSONObject("thumbnail_url");
						// The nested thumbnail_url object is applied first, preferring high_thumb
						// over low_thumb. Flat low_thumb and then high_thumb keys override it, so
						// a flat high_thumb always wins.
						if (thumbnailNode != null) {
							vo.setHigh_thumb(thumbnailNode.optString("high_thumb"));
							vo.setLow_thumb(thumbnailNode.optString("low_thumb"));
							if (!vo.getHigh_thumb().equals("")
									&& !vo.getHigh_thumb()
											.equalsIgnoreCase("NA")) {
								vo.setThumburl(vo.getHigh_thumb());
							} else {
								vo.setThumburl(vo.getLow_thumb());
							}
						}
						if(es.has("low_thumb")){
							String low_thumb = es.optString("low_thumb");
							if(!low_thumb.equals("") && !low_thumb.equalsIgnoreCase("NA")){
								vo.setThumburl(low_thumb);
							}
						}
						if(es.has("high_thumb")){
							String high_thumb = es.optString("high_thumb");
							if(!high_thumb.equals("") && !high_thumb.equalsIgnoreCase("NA")){
								vo.setThumburl(high_thumb);
							}
						}

						// Because of operator precedence, this means empty OR ("NA" AND has
						// thumburl). An empty thumburl is retried even when the key is missing,
						// and optString then yields "" again.
						if (vo.getThumburl().equals("") || (vo.getThumburl().equalsIgnoreCase("NA")
								&& es.has("thumburl"))) {
							String thumburl = es.optString("thumburl");
							if(!thumburl.equals("") && !thumburl.equalsIgnoreCase("NA")){
								vo.setThumburl(thumburl);
							}
						}
						// Starts loading the thumbnail into a throwaway view, presumably to warm
						// the image cache. ignore_in_db, which nested quiz parsing sets, skips it.
						if (!ignore_in_db) {
							imageLoader = new ImageLoader(this.context);
							ImageThumbLayout view = new ImageThumbLayout(
									this.context);
							view.setPath("");
							imageLoader.load(view, cid,
									vo.getThumburl(), 0, 0,
									0,
									291, false, 0, true);
						}

					} else if (vo.getType().equalsIgnoreCase("pdf")) {
						JSONObject pdfNode = es.optJSONObject("pdf_url");
						if (pdfNode != null) {
							// PDF location and size are stored in the audio fields. Any code that
							// reads PDF data must use getAudioUrl/getAudio_size.
							vo.setAudioUrl(pdfNode.optString("pdf_url"));
							vo.setAudio_size(pdfNode.optString("pdf_size"));
						}
					} else if (vo.getType().equalsIgnoreCase("audio")) {

						JSONObject audioNode = es
								.optJSONObject("audio_url");
						if (audioNode != null) {
							vo.setAudioUrl(audioNode.optString("audio_url"));
							vo.setAudio_size(audioNode.optString("audio_size"));
						}else{
							vo.setAudioUrl(es.optString("audioUrl"));
							vo.setAudio_size(es.optString("audio_size"));
						}
						vo.setContentUrl(vo.getAudioUrl());
					} else if (vo.getType().equalsIgnoreCase("p")) {
						JSONArray slideList = null;
						// Two key names are accepted: server payloads use slide_data, and cached
						// objects use _slideList. slide_data wins when both are present.
						if (es.has("slide_data")||es.has("_slideList")){
							if (es.has("slide_data"))
								slideList = es
									.getJSONArray("slide_data");
							else  {
								slideList = es.getJSONArray("_slideList");
							}
							if (slideList != null) {
								imageLoader = new ImageLoader(
										this.context);
								for (int j = 0; j < slideList.length(); j++) {
									JSONObject slide = (JSONObject) slideList
											.get(j);
									SlidesVO vo2 = new SlidesVO();
									if (slide.has("slide_title")) {
										vo2.setSlideTitle(slide
											.optString("slide_title"));
									}else if (slide.has("slideTitle")) {
										vo2.setSlideTitle(slide
												.optString("slideTitle"));
									}
									if (slide.has("slide_image_url")) {
										vo2.setSlideImageUrl(slide
												.optString("slide_image_url"));
									}else if (slide.has("slideImageUrl")) {
										vo2.setSlideImageUrl(slide
												.optString("slideImageUrl"));
									}
									if (slide.has("slide_text")) {
										if (!slide.optString("slide_text").equals("") && !slide.optString("slide_text").equalsIgnoreCase("NA"))
											vo2.setSlideText(slide
													.optString("slide_text"));
									}else if (slide.has("slideText")) {
										vo2.setSlideText(slide
												.optString("slideText"));
									}
									if (slide.has("slide_html") && !slide.optString("slide_html").equals("") && !slide.optString("slide_html").equalsIgnoreCase("NA")) {
										vo2.setSlide_html(slide.optString("slide_html"));
									}
								// Slide ids are "<cid>_<index>", for example cid 42 gives 42_0,
								// 42_1 and so on. They depend on array order, so reordering slides
								// changes the ids.
								vo2.setId(vo.getCid() + "_" + j);
								vo.get_slideList().add(vo2);
								if (!ignore_in_db) {
									Utils.addSlideThumb(this.context,
											vo2, vo,
											292,
											imageLoader);
								}
							 }
						  }
						}
						if (es.has("quiz")){
							JSONObject quiz = es.optJSONObject("quiz");
							if (quiz != null && quiz.optString("cid") != null && quiz.optString("cid").length() > 0) {
								String quizStr = quiz.optString("cid");
								// A presentation can embed a quiz. It is parsed recursively with
								// ignore_in_db=true, so no thumbnails load for it, and
								// onLongPressMarkRead=false. Because list is passed through and
								// fromCache is inherited, a cached parse also adds the quiz to
								// list.
								vo.setQuizVO(parseContent(list, quiz, quizStr,
										fromCache, true, false, contentSource,
										from));
							}
						}

					} else if (vo.getType().equalsIgnoreCase("q")
							|| vo.getType().equalsIgnoreCase("s")) {
						JSONObject questionObj = null;
						if (es.has("quiz_data") || es.has("quizList") || es.has("survey_data")) {
							// -2 is left in place when attempt_count is missing, empty, "null" or
							// "0". That value is what gets stored for the quiz's attempt limit.
							int attemptcount = -2;
							JSONArray questions = null;
							if(es.has("quiz_data")) {
								questionObj = es.optJSONObject("quiz_data");
							} else if(es.has("survey_data")) {
								questionObj = es.optJSONObject("survey_data");
							}
							if (questionObj != null) {
								if (vo.getType().equalsIgnoreCase("q")) {
									vo.setQuiz_mode(questionObj
											.optString("quiz_mode"));
									vo.setQuestion_mode(questionObj
											.optString("question_mode"));
									vo.setAttempt_count(questionObj
											.optString("attempt_count"));

									if (questionObj
											.optString("attempt_count") != null
											&& !questionObj.optString(
													"attempt_count")
													.equals("null")
											&& !questionObj.optString(
													"attempt_count").equals("")
											&& !questionObj.optString(
													"attempt_count").equals("0")) {
										// A non-numeric attempt_count throws
										// NumberFormatException. It is not caught locally, so the
										// whole parse stops in the outer catch.
										attemptcount = Integer
												.parseInt(questionObj
														.optString("attempt_count"));

									}
									// -1 from the database means no record yet, so one is
									// inserted. An existing record is updated only when the stored
									// count is larger, which means the limit can only go down
									// here. Cache replays never write.
									int count = DBManager.getInstance()
											.getQuizAttemptCount(vo.getCid());
									if (count == -1 && !fromCache) {
										DBManager.getInstance()
												.insertQuizAttemptCount(cid,
														attemptcount);
									} else if (count > attemptcount
											&& !fromCache) {
										DBManager.getInstance()
												.updateQuizAttemptCount(cid,
														attemptcount);
									}
								}else if(vo.getType().equalsIgnoreCase("s")) {
									vo.setQuestion_mode(questionObj.optString("survey_mode"));
								}
								// Server-format questions use snake_case keys and plain-string
								// options. Option index k is the option's position in the array.
								questions = questionObj.optJSONArray("question");
								if (questions != null) {
									ImageLoader il = new ImageLoader(
											this.context);
									for (int i = 0; i < questions.length(); i++) {
										JSONObject question = (JSONObject) questions
												.get(i);
										QuizPagesVO quizPagesVO = new QuizPagesVO();
										quizPagesVO.setQuestion(question.optString("question_text"));
										quizPagesVO.setQnurl(question
												.optString("question_image_url"));
										quizPagesVO.setqType(question
												.optString("question_type"));
										// Question ids are "<cid>_<i>", for example cid 42 gives
										// 42_0. The id is set again after the options are filled
										// in, with the same value.
										quizPagesVO.setId(vo.getCid() + "_" + i);
										if (question.has("option")){
											JSONArray options = question.optJSONArray("option");
											if(options != null) {
												for (int k = 0; k < options
														.length(); k++) {
													OptionsVO optionsVO = new OptionsVO();
													optionsVO.set_O(options
															.optString(k));
													optionsVO.setIndex(k);
													quizPagesVO
															.getOptionList()
															.add(optionsVO);
												}
											}
										}
										if(question.has("correct_option")) {
											JSONArray correctOptions = question
												.getJSONArray("correct_option");
											if(correctOptions!=null) {
												for (int r = 0; r < correctOptions
														.length(); r++) {
													OptionsVO optionsVO = new OptionsVO();
													optionsVO.set_O(correctOptions
															.optString(r));
													quizPagesVO
															.getCorrectOptionList()
															.add(optionsVO);
												}
											}
										}
										quizPagesVO.setIndex(question
												.optInt("question_display_index"));
										quizPagesVO.setId(vo.getCid() + "_" + i);
										vo.getQuizList().add(quizPagesVO);
									}
								}
							} else if(es.has("quizList")) {
								if(vo.getType().equalsIgnoreCase("q")) {
									vo.setQuiz_mode(es.optString("quiz_mode"));
									vo.setQuestion_mode(es
										.optString("question_mode"));
									vo.setAttempt_count(es
										.optString("attempt_count"));
									// questionObj is only set in the branch above, so it is always
									// null here and the else branch is the one that runs.
									if (questionObj != null) {
										if (questionObj.optString(
												"attempt_count") != null
												&& !questionObj.optString(
														"attempt_count")
														.equals("null")
												&& !es.optString(
														"attempt_count")
														.equals("")
												&& !questionObj.optString(
														"attempt_count").equals(
														"0")) {
											attemptcount = Integer
													.parseInt(es
															.optString("attempt_count"));

										}
									} else {
										// Unlike the server branch, a missing or empty
										// attempt_count here throws NumberFormatException, which
										// aborts the parse.
										attemptcount = Integer
												.parseInt(es
														.optString("attempt_count"));
									}

									int count = DBManager.getInstance()
											.getQuizAttemptCount(vo.getCid());
									if (count == -1 && !fromCache) {
										DBManager.getInstance()
												.insertQuizAttemptCount(cid,
														attemptcount);
									} else if (count > attemptcount
											&& !fromCache) {
										DBManager.getInstance()
												.updateQuizAttemptCount(cid,
														attemptcount);
									}
								}
								else {
									vo.setQuestion_mode(es
											.optString("question_mode"));
								}
								questions = es.optJSONArray("quizList");
								if (questions != null) {
									for (int i = 0; i < questions.length(); i++) {
										JSONObject question = (JSONObject) questions
												.get(i);
										QuizPagesVO quizPagesVO = new QuizPagesVO();
										quizPagesVO.setQuestion(question.optString("question"));
										quizPagesVO.setQnurl(question.optString("qnurl"));
										quizPagesVO.setqType(question.optString("qType"));
										quizPagesVO.setId(vo.getCid() + "_" + i);
										if (question.has("optionList")) {
											JSONArray options = question.optJSONArray("optionList");
											if (options != null) {
												for (int k = 0; k < options.length(); k++) {
													OptionsVO optionsVO = new OptionsVO();
													try {
														// A malformed option is logged and skipped, so the
														// option list can end up shorter than the JSON
														// array.
														JSONObject jobj = new JSONObject(options.optString(k));
														optionsVO.set_O(jobj.optString("_O"));
														optionsVO.set_R(jobj.optString("_R"));
														optionsVO.setIndex(jobj.optInt("index"));
														quizPagesVO.getOptionList().add(optionsVO);
													} catch (Exception e) {
														Utils.logException(
																e,
																"enterShortDATAInContentVO",
																"JsonServices");
													}
												}
											}
										}
										if(question.has("correctOptionList")) {
											JSONArray correctOptions = question.getJSONArray("correctOptionList");
											if(correctOptions!=null) {
												for(int r=0;r<correctOptions.length();r++) {
													OptionsVO optionsVO = new OptionsVO();
													optionsVO.set_O(correctOptions.optString(r));
													quizPagesVO.getCorrectOptionList().add(optionsVO);
												}
											}
										}
										if(question.has("anslist")) {
											JSONArray _anslist = question.getJSONArray("anslist");
											if(_anslist!=null) {
												for(int r=0;r<_anslist.length();r++) {
													// getInt throws on a non-numeric entry, and the
													// outer catch then ends the whole parse.
													quizPagesVO.getAnslist().add(_anslist.getInt(r));
												}
											}
										}
										if(question.has("subAns")) {
											if(!question.optString("subAns").equals("")){
												quizPagesVO.setSubAns(question.optString("subAns"));
											}
										}
										quizPagesVO.setIndex(question.optInt("index"));
										quizPagesVO.setId(vo.getCid()+"_"+i);
										vo.getQuizList().add(quizPagesVO);
									}
								}
							}
						}
					} else if (vo.getType().equalsIgnoreCase("e")){
						vo.setOptionalName(this.context.getResources().getString(R.string.event));
						vo.setSpeaker(es.optString("from"));
						vo.setTime(es.optString("time"));
					}
					else if (vo.getType().equalsIgnoreCase("n")){

						vo.setOptionalName(this.context.getResources().getString(R.string.newsletter));
						if (es.has("image_url")){
							JSONArray images = es.getJSONArray("image_url");
							if (images != null) {
								for (int i = 0; i < images.length(); i++) {
									GalleryImagesVO image = new GalleryImagesVO();
									try{
										// Each entry may be an object with image_url or a bare URL
										// string. When JSON parsing fails, the raw string is used
										// as the URL.
										JSONObject jobj = new JSONObject(images.optString(i));
										image.setImage_url(jobj.optString("image_url"));
										vo.getImage_url().add(image);
									} catch (JSONException e){
										image.setImage_url(images.optString(i));
										vo.getImage_url().add(image);
									}
									// Only the first image fills an empty thumbnail. An existing
									// thumburl is kept.
									if(vo.getThumburl().equals("")) {
										vo.setThumburl(image.getImage_url());
									}
								}
							}
						}
					}


					else if (vo.getType().equalsIgnoreCase("ig")) {

						vo.setOptionalName(this.context.getResources().getString(R.string.image_gallery));
						if (es.has("image_url")){
						JSONArray images = es.getJSONArray("image_url");
						if (images != null) {
							imageLoader = new ImageLoader(this.context);
							for (int i = 0; i < images.length(); i++) {
								// A gallery entry that is not an object throws ClassCastException,
								// which aborts the parse. Gallery images must be objects.
								JSONObject image = (JSONObject) images.get(i);
								GalleryImagesVO vo3 = new GalleryImagesVO();
								vo3.setImage_disp_index(image.optString("image_display_index"));
								vo3.setImage_caption(image
										.optString("image_caption"));
								vo3.setImage_url(image.optString("image_url"));
								vo3.setImage_id(image.optString("image_id"));
								vo3.setImage_thumb_url(image.optString("image_thumb_url"));
								vo3.setIndex(i);
	                            // Image 0 becomes the thumbnail first. The scan below may replace
	                            // it with the first non-empty, non-"NA" URL.
	                            if(i == 0){
	                                vo.setThumburl(vo3.getImage_url());
	                            }
								// Gallery image ids use a dot, "<cid>.<i>" (for example 42.0),
								// unlike the underscore used for slides and questions.
								vo3.setId(vo.getCid() + "." + i);
								vo.getImage_url().add(vo3);
								if (!ignore_in_db) {
									Utils.addImageThumb(this.context, vo3, vo,
											292, imageLoader);
								}
							}
						} else {
							vo.setOptionalSubName(this.context.getResources().getString(R.string.image_gallery));
						}
						} else {
							vo.setOptionalSubName(this.context.getResources().getString(R.string.image_gallery));
						}

						// the first usable image becomes the thumbnail
						try {
							for (int i = 0; i < vo.getImage_url().size(); i++) {
								// The null check comes after equals, so a null URL would throw
								// first. The try/catch only logs that case and leaves the
								// thumbnail as it is.
								if (vo.getImage_url().get(i).getImage_url().equals("") || vo.getImage_url().get(i).getImage_url().equalsIgnoreCase("NA") || vo.getImage_url().get(i).getImage_url() == null){
									continue;
								}
								else {
									vo.setThumburl(vo.getImage_url().get(i).getImage_url());
									break;
								}
							}
						} catch (Exception e) {
							Utils.logException(e, "", "");
						}
						// Unlike the other types, this preload runs even when ignore_in_db is
						// true.
						imageLoader = new ImageLoader(this.context);
						ImageThumbLayout view = new ImageThumbLayout(
								this.context);
						view.setPath("");
						imageLoader.load(view, cid,
								vo.getThumburl(), 0, 0,
								0,
								291, false, 0, true);
					} else if (vo.getType().equalsIgnoreCase("embed")) {
						if (es.has("embed_data")) {
							JSONObject embed_data = es.optJSONObject("embed_data");
							// getString throws when embed_image_url (or thumburl below) is
							// missing, and the whole parse then ends. A thumbnail is required for
							// embeds.
							vo.setThumburl(embed_data.getString("embed_image_url"));
							vo.setContentUrl(embed_data.optString("embed_source_url"));
							vo.setArticle_source(embed_data.optString("embed_provider"));
						}else{
							vo.setThumburl(es.getString("thumburl"));
							vo.setContentUrl(es.optString("contentUrl"));
							vo.setArticle_source(es.optString("article_source"));
						}
						if (!ignore_in_db) {
							ImageLoader il = new ImageLoader(this.context);
							ImageThumbLayout view = new ImageThumbLayout(this.context);
							view.setPath("");
							il.load(view, cid, vo.getThumburl(), 0, 0,
									0,
									291, false, 0, true);
						}
					} else if (vo.getType().equalsIgnoreCase("article")) {
						if(es.has("image_url")){
							JSONArray image_url = es.optJSONArray("image_url");
							if(image_url != null && image_url.length() > 0){
								for(int i = 0; i < image_url.length(); i++){
									GalleryImagesVO item = new GalleryImagesVO();
									try{
									JSONObject image = new JSONObject(image_url.optString(i));
									item.setImage_url(image.optString("image_url"));
										vo.getImage_url().add(item);
									}
									catch (JSONException e){
										item.setImage_url(image_url.optString(i));
										vo.getImage_url().add(item);
									}
									if(vo.getThumburl().equals("")) {
										vo.setThumburl(item.getImage_url());
									}
								}
							} else {
								if(es.has("thumburl"))
									vo.setThumburl(es.optString("thumburl"));
							}
						}
						if(es.has("source_url"))
							vo.setContentUrl(es.optString("source_url"));
						else
							vo.setContentUrl(es.optString("contentUrl"));

						if(es.has("article_provider"))
							vo.setArticle_source(es.optString("article_provider"));
						else
							vo.setArticle_source(es.optString("article_source"));
						if (!ignore_in_db) {
							ImageLoader il = new ImageLoader(this.context);
							ImageThumbLayout view = new ImageThumbLayout(this.context);
							view.setPath("");
							il.load(view, cid, vo.getThumburl(), 0, 0,
									0,
									291, false, 0, true);
						}
					} else if (vo.getType().equalsIgnoreCase("text")) {
						JSONObject textData = es.optJSONObject("text_data");
						if(textData != null){
							vo.setText(textData.optString("text"));
							vo.setText_from(textData.optString("text_from"));
							vo.setText_source(textData.optString("text_source"));
							vo.setTitle(vo.getText());
						}
						if(es.has("sub_type")){
							vo.setTextSubtype(es.optString("sub_type"));

							if(!vo.getTextSubtype().equals("null") && !vo.getTextSubtype().equals("") && es.optJSONObject("noti_data") != null){
								JSONObject notiData = es.optJSONObject("noti_data");
								// parseInt throws when noti_id is missing or not numeric, which
								// aborts the parse before anything is inserted.
								Integer notiId = Integer.parseInt(notiData.optString("noti_id"));
								vo.setNotiId(notiData.optString("noti_id"));
								vo.setAppId(notiData.optString("app_id"));
								vo.setNotiTimeStamp(notiData.optString("noti_time_stamp"));
								vo.setNotiAppData(notiData.optString("app_data"));
								vo.setAppNotiTitle(notiData.optString("app_title"));
								DBManager.getInstance().insertAppNotification(notiId, notiData.optString("app_id"), notiData.optString("app_data"),notiData.optString("noti_time_stamp"));

								JSONObject iconObj = notiData.optJSONObject("app_icon");
									// The icon density is chosen from the store URL setting. Any
									// value other than ldpi, mdpi or hdpi falls back to xhdpi. A
									// missing app_icon object throws here.
									if (AppState.getInstance().getStoreUrl().equalsIgnoreCase("ldpi")){
										vo.setAppIcon(iconObj.optString("ldpi"));
									}else if(AppState.getInstance().getStoreUrl().equalsIgnoreCase("mdpi")){
										vo.setAppIcon(iconObj.optString("mdpi"));
									}else if (AppState.getInstance().getStoreUrl().equalsIgnoreCase("hdpi")){
										vo.setAppIcon(iconObj.optString("hdpi"));
									}else{
										vo.setAppIcon(iconObj.optString("xhdpi"));
									}

							}
						}
					}
					else if (vo.getType().equalsIgnoreCase("form")) {
						JSONObject formcontent=null;
						if(es.has("form_content") || es.has("control_list")){

							if(es.has("form_content")) {
								if(es.optJSONObject("form_content") != null){
									formcontent = es.optJSONObject("form_content");
								}else{
									formcontent = null;
								}
							}else{
								// Without form_content, control_list is read straight from es,
								// which is the shape of the cached object.
								formcontent = es;
							}
							if(formcontent!=null) {
								if(formcontent.has("control_list")) {
									JSONArray fbenxclArray = formcontent.optJSONArray("control_list");
									for (int k = 0; k < fbenxclArray.length(); k++) {
										JSONObject childcont = fbenxclArray.getJSONObject(k);
										FormBuilderVO formvo = new FormBuilderVO();
										formvo.setCid(childcont.optString("cid"));
										formvo.setType(childcont.optString("type"));
										formvo.setHeader(childcont.optString("header"));
										formvo.setPlace_holder(childcont.optString("place_holder"));
										formvo.setHelp_text(childcont.optString("help_text"));
										formvo.setTooltip_text(childcont.optString("tooltip_text"));
										// required defaults to true and include_other defaults to
										// false when the key is absent.
										formvo.setRequired(childcont.optBoolean("required", true));
										formvo.setInclude_other(childcont.optBoolean("include_other", false));
										formvo.setInclude_other_text(childcont.optString("include_other_text"));
										if (childcont.has("option_list")) {
											JSONArray options = childcont.optJSONArray("option_list");
											for (int m = 0; m < options.length(); m++) {
												OptionsVO optionsVO = new OptionsVO();
												try {
													// Each option may be an object with _O or a plain
													// string. The catch falls back to the raw string.
													optionsVO.set_O(new JSONObject(options.get(m).toString()).optString("_O"));
												} catch (Exception e) {

													optionsVO.set_O(options.optString(m));
												}
												optionsVO.setIndex(m);
												formvo.getOption_list().add(optionsVO);
											}

											try {
												if (formvo.getOption_list().size() > 0) {
													String LastOption = formvo.getOption_list().get(formvo.getOption_list().size() - 1).get_O();
													// An "other" option is appended only when the last
													// option is neither the custom text nor "Others".
													// This keeps repeat parses of cached forms from
													// adding it twice.
													if (!LastOption.equals(formvo.getInclude_other_text()) && !LastOption.equals("Others")) {
														if (formvo.isInclude_other()) {
															if (formvo.getType().equalsIgnoreCase("radio") || formvo.getType().equalsIgnoreCase("checkbox")) {
																OptionsVO optionsVO = new OptionsVO();
																if (formvo.getInclude_other_text() != null && !formvo.getInclude_other_text().equals("") && !formvo.getInclude_other_text().equalsIgnoreCase("null")) {
																	optionsVO.set_O(formvo.getInclude_other_text());
																} else {
																	optionsVO.set_O("Others");
																}
																// The appended option gets index options.length(),
																// one past the last parsed option. For example, 3
																// options gives index 3.
																optionsVO.setIndex(options.length());
																formvo.getOption_list().add(optionsVO);
															}
														}


													}
												} else {
													if (formvo.isInclude_other()) {
														if (formvo.getType().equalsIgnoreCase("radio") || formvo.getType().equalsIgnoreCase("checkbox")) {
															OptionsVO optionsVO = new OptionsVO();
															if (formvo.getInclude_other_text() != null && !formvo.getInclude_other_text().equals("") && !formvo.getInclude_other_text().equalsIgnoreCase("null")) {
																optionsVO.set_O(formvo.getInclude_other_text());
															} else {
																optionsVO.set_O("Others");
															}
															optionsVO.setIndex(options.length());
															formvo.getOption_list().add(optionsVO);
														}
													}
												}
											} catch (Exception e) {
												if (formvo.isInclude_other()) {
													if (formvo.getType().equalsIgnoreCase("radio") || formvo.getType().equalsIgnoreCase("checkbox")) {
														OptionsVO optionsVO = new OptionsVO();
														if (formvo.getInclude_other_text() != null && !formvo.getInclude_other_text().equals("") && !formvo.getInclude_other_text().equalsIgnoreCase("null")) {
															optionsVO.set_O(formvo.getInclude_other_text());
														} else {
															optionsVO.set_O("Others");
														}
														optionsVO.setIndex(options.length());
														formvo.getOption_list().add(optionsVO);
													}
												}

											}

										}

										if (childcont.has("selected_index")) {
											// Checkbox controls store several selected indexes
											// from an array. Every other type stores a single int,
											// which is 0 when the value is not numeric.
											if (formvo.getType().equalsIgnoreCase("checkbox")) {
												JSONArray selectedIndexes = childcont.optJSONArray("selected_index");
												for (int m = 0; m < selectedIndexes.length(); m++) {
													formvo.getSelected_index().add(selectedIndexes.optInt(m));
												}
											} else {
												formvo.getSelected_index().add(childcont.optInt("selected_index"));
											}
										}

										if (childcont.has("row")) {
											JSONArray rows = childcont.optJSONArray("row");
											for (int i = 0; i < rows.length(); i++) {
												JSONObject rowStr = rows.optJSONObject(i);
												GridRowVO rowVO = new GridRowVO();
												rowVO.setValue(rowStr.optString("value"));
												formvo.getRow().add(rowVO);
											}
										}

										if (childcont.has("column")) {
											JSONArray columnArray = childcont.optJSONArray("column");
											for (int z = 0; z < columnArray.length(); z++) {
												OptionsVO optionsVO = new OptionsVO();
												try {
													optionsVO.set_O(new JSONObject(columnArray.get(z).toString()).optString("_O"));
												} catch (Exception e) {

													optionsVO.set_O(columnArray.optString(z));
												}
												optionsVO.setIndex(z);
												// Grid columns are added to the same option_list as
												// ordinary options, after any "other" entry.
												formvo.getOption_list().add(optionsVO);
											}

										}


										vo.getControl_list().add(formvo);

									}
								}
							}
						}
						if(es.has("thankyou_content") || es.has("thankYouContentVo")) {
							JSONObject thankyou =null;
							if(es.has("thankyou_content"))
								thankyou =es.optJSONObject("thankyou_content");
							else
								thankyou = es.optJSONObject("thankYouContentVo");
							if (thankyou != null) {
								vo.getThankYouContentVo().setTitle(thankyou.optString("title"));
								vo.getThankYouContentVo().setText(thankyou.optString("text"));
							}
						}
					}
				if(es.has("content_downloaddate"))
					vo.setContent_downloaddate(es.optString("content_downloaddate"));
				if(es.has("is_direct_link")){
					String isDirect = es.optString("is_direct_link");
					if(isDirect.equals("0") || isDirect.equals("false"))
						vo.setIs_direct_link(false);
					else if(isDirect.equals("1") || isDirect.equals("true"))
						vo.setIs_direct_link(true);
				}
				if(es.has("can_email")){
					String isAllowEmail = es.optString("can_email");
					if(isAllowEmail.equals("1") || isAllowEmail.equals("true"))
						vo.setCan_email(true);
				}
				if (es.has("next_cid")) {
					vo.setUpNextCid(es.optString("next_cid"));
				}

	}

			// With fromCache, nothing is written to the database. The vo goes into the caller's
			// list and is returned.
			if (fromCache) {
				if (from.equals("ContentInbox.aspx")) {
					// Inbox items keep duplicates and skip NEW_LINK items. Other sources move an
					// existing entry to the end.
					if (!isAppUpgrade) {
						list.add(vo);
					}
				} else {
					if (Utils.containsCid(list, vo.getCid())) {
						// remove(vo) relies on DataVO equality. Without a matching equals, this
						// removes nothing and the cid ends up in the list twice.
						list.remove(vo);
						list.add(vo);
					} else {
						list.add(vo);
					}
				}
				DataVO dataVO = DBManager.getInstance().getInboxCache(vo.getCid());
				// An inbox-cache miss that returns null throws here. The outer catch then returns
				// vo without the cached flags.
				boolean bmark = dataVO.isBookMarked();
				boolean fav = dataVO.isFav();
				vo.setBookMarked(bmark);
				vo.setFav(fav);
				return vo;
			} else {
			 // Migration rewrites data stored under an old cid and returns without saving through
			 // saveData.
			 if(from.equals("Migration_Action_Received")) {
				Utils.replaceOldCidData(vo);
				return vo;
			} else if(!from.equals("Push_Notification_Content_Showing")) {
				DBManager.getInstance().saveData(vo);
			}
			// For the download action, video and audio rows go in with progress "-1", and then a
			// content-URL row with "100". PDFs are not added to the downloads list.
			if( from.equals("my_download_called")) {
				if (vo.getType().equalsIgnoreCase("v")) {
					String _32kbps_cid_url = vo.getMed_url();
					DBManager.getInstance().saveVideoDownloading(cid, "-1", "false", _32kbps_cid_url, Utils.formatDownloadDate(vo.getContent_downloaddate()));

				}else if (vo.getType()
						.equalsIgnoreCase("audio")) { 
					String cid_urls = vo.getAudioUrl();
					DBManager.getInstance().saveVideoDownloading(cid, "-1", "false", cid_urls, Utils.formatDownloadDate(vo.getContent_downloaddate()));
					
				}
				String download_url = vo.getContentUrl();
				DBManager.getInstance().saveVideoDownloading(cid, "100", "false", download_url,Utils.formatDownloadDate(vo.getContent_downloaddate()));
				if (!vo.getType().equalsIgnoreCase("pdf")) {
					DBManager.getInstance().insertToSaveToDownloads(vo.getCid(), vo, 0L, 1L);
					return vo;
				}
			}
			return vo;
		}

		} catch (Exception e) {

			// Any exception in the parse, including those thrown on purpose by getString or
			// parseInt above, lands here. The method then returns whatever was filled in before
			// the failure.
			Utils.logExceptionDetails(9087, "Error in enterShortDATAInContentVO (JsonServices)  VideoScreenActivity_New :" + e.toString(), AppState.getInstance().getAppLogDeviceID(this.context), context, e);
		}
		return vo;
	}

}
