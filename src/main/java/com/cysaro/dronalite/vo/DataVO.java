/*
 * Carries one content item as a flat set of mostly String fields, each with a getter and setter,
 * plus lists of slides, form controls, gallery images, quiz pages and recommenders, and nested
 * PerishableVO, NotificationsFeedsVO and DataVO objects. Every setter stores the reference it
 * receives and every list getter returns the live list, so code holding a DataVO shares its lists
 * with whoever built it. The nested static ThankYouContentVo holds a title and text pair for the
 * item.
 */
package com.cysaro.dronalite.vo;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * One content item as sent by the server and kept in the database as flexjson text. Serializable,
 * since screens pass it in an Intent; everything it holds is Serializable too. Strings start as "",
 * lists start empty and the thank-you holder exists from the start; the other nested objects stay
 * null until set.
 */
public class DataVO implements Serializable {

    /**
     * Slide entries; the leading underscore in the field name carries into the accessors
     * get_slideList and set_slideList and into any serialized key taken from the field or accessor
     * name.
     */
    private ArrayList<SlidesVO> _slideList = new ArrayList<>();
    private String admin_message = "";
    private String appIcon = "";
    private String appId = "";
    private String appNotiTitle = "";
    private String article_source = "";
    /**
     * attempt_count, total_result_count and userPlusCount hold text, not numbers, so any
     * arithmetic needs a parse by the caller.
     */
    private String attempt_count = "";
    private String audioUrl = "";
    private String audio_size = "";
    /**
     * bookMarked, fav and read are separate flags starting false; setting one leaves the others as
     * they are.
     */
    private boolean bookMarked;
    private boolean can_comment;
    private boolean can_email;
    private boolean can_recommend;
    private String category = "";
    /**
     * cid is a String with no uniqueness check here; two DataVO objects may carry the same value.
     */
    private String cid = "";
    /**
     * comments is an int while likes and views are longs, so only likes and views can go past
     * 2147483647.
     */
    private int comments;
    private String contentUrl = "";
    /**
     * Kept as text; no date parsing happens here, so its format is whatever the setter received.
     */
    private String content_downloaddate = "";
    /**
     * Form controls; the list starts empty, but setControl_list(null) makes the getter return
     * null, so code that iterates it relies on callers passing a list.
     */
    private ArrayList<FormBuilderVO> control_list = new ArrayList<>();
    private String date = "";
    private boolean fav;
    private String feedAuthorUserId = "";
    private String feed_id = "";
    private String hiddenPayload = "";
    private String high_size = "";
    private String high_thumb = "";
    private String high_url = "";
    private String html_text = "";
    /**
     * Despite its name this is a list of GalleryImagesVO objects, not a single URL String; the
     * separate low_url, med_url and high_url fields are plain Strings.
     */
    private ArrayList<GalleryImagesVO> image_url = new ArrayList<>();
    private String inbox_id = "";
    private String info = "";
    private boolean is_direct_link;
    private long likes;
    /**
     * The low, med and high variants each have a URL, a size String and, for low and high, a
     * thumb; they are independent, so one can be set while the others stay "".
     */
    private String low_size = "";
    private String low_thumb = "";
    private String low_url = "";
    private String med_size = "";
    private String med_url = "";
    private String modify_date = "";
    private String notiAppData = "";
    /**
     * notiId, notiTimeStamp and notiAppData are plain Strings, filled only by their setters or by
     * deserialization.
     */
    private String notiId = "";
    private String notiTimeStamp = "";
    private boolean notification;
    /**
     * Held as raw String text rather than a parsed list; parsing it is left to readers.
     */
    private String notificationActionDataJsonArray = "";
    private String notificationRedirectTo = "";
    /**
     * notificationVo and perishableVO start null, unlike thankYouContentVo, so readers must check
     * them before use.
     */
    private NotificationsFeedsVO notificationVo;
    private String optionalName = "";
    private String optionalSubName = "";
    private PerishableVO perishableVO;
    private String question_mode = "";
    /**
     * Quiz pages in the order they were added; ArrayList keeps that order and allows duplicates.
     */
    private ArrayList<QuizPagesVO> quizList = new ArrayList<>();
    /**
     * A nested DataVO that starts null; a chain of quizVO references must end in null for
     * serialization to finish.
     */
    private DataVO quizVO;
    private String quiz_mode = "";
    private boolean read;
    /**
     * Recommenders; the list starts empty and keeps duplicates if the same entry is added twice.
     */
    private ArrayList<RecommendedByVO> recommendedBYList = new ArrayList<>();
    /**
     * A long starting at 0; this class only stores it and adds nothing up.
     */
    private long slideWatchedTime;
    private String speaker = "";
    /**
     * subType and textSubtype are separate Strings; setting one leaves the other unchanged.
     */
    private String subType = "";
    private String text = "";
    private String textSubtype = "";
    private String text_from = "";
    private String text_source = "";
    /**
     * Created along with the DataVO, so getThankYouContentVo returns an object without a null
     * check unless setThankYouContentVo was given null.
     */
    private ThankYouContentVo thankYouContentVo = new ThankYouContentVo();
    private String thumburl = "";
    private String time = "";
    private String timeAgo = "";
    /**
     * A long starting at 0, kept apart from the String date, time and timeAgo fields; nothing here
     * keeps them in step.
     */
    private long timeStampInMillSec;
    private String title = "";
    private String total_result_count = "";
    private String type = "";
    private String upNextCid = "";
    private String userPlusCount = "";
    private long views;

    /**
     * A no-argument constructor lets reflection-based readers create the object; the field
     * initializers run then, so keys absent from the input keep "" or an empty list.
     */
    public DataVO() {
    }

    /**
     * Returns the live list, so adding slides through it changes this DataVO directly.
     */
    public ArrayList<SlidesVO> get_slideList() {
        return _slideList;
    }

    public String getAdmin_message() {
        return admin_message;
    }

    public String getAppIcon() {
        return appIcon;
    }

    public String getAppId() {
        return appId;
    }

    public String getAppNotiTitle() {
        return appNotiTitle;
    }

    public String getArticle_source() {
        return article_source;
    }

    public String getAttempt_count() {
        return attempt_count;
    }

    public String getAudio_size() {
        return audio_size;
    }

    public String getAudioUrl() {
        return audioUrl;
    }

    public String getCategory() {
        return category;
    }

    public String getCid() {
        return cid;
    }

    public int getComments() {
        return comments;
    }

    public String getContent_downloaddate() {
        return content_downloaddate;
    }

    public String getContentUrl() {
        return contentUrl;
    }

    public ArrayList<FormBuilderVO> getControl_list() {
        return control_list;
    }

    public String getDate() {
        return date;
    }

    public String getFeed_id() {
        return feed_id;
    }

    public String getFeedAuthorUserId() {
        return feedAuthorUserId;
    }

    public String getHiddenPayload() {
        return hiddenPayload;
    }

    public String getHigh_size() {
        return high_size;
    }

    public String getHigh_thumb() {
        return high_thumb;
    }

    public String getHigh_url() {
        return high_url;
    }

    public String getHtml_text() {
        return html_text;
    }

    /**
     * Returns the stored list itself, not a copy.
     */
    public ArrayList<GalleryImagesVO> getImage_url() {
        return image_url;
    }

    public String getInbox_id() {
        return inbox_id;
    }

    public String getInfo() {
        return info;
    }

    public long getLikes() {
        return likes;
    }

    public String getLow_size() {
        return low_size;
    }

    public String getLow_thumb() {
        return low_thumb;
    }

    public String getLow_url() {
        return low_url;
    }

    public String getMed_size() {
        return med_size;
    }

    public String getMed_url() {
        return med_url;
    }

    public String getModify_date() {
        return modify_date;
    }

    public String getNotiAppData() {
        return notiAppData;
    }

    public String getNotificationActionDataJsonArray() {
        return notificationActionDataJsonArray;
    }

    public String getNotificationRedirectTo() {
        return notificationRedirectTo;
    }

    /**
     * Null until setNotificationVo is called, so callers must check.
     */
    public NotificationsFeedsVO getNotificationVo() {
        return notificationVo;
    }

    public String getNotiId() {
        return notiId;
    }

    public String getNotiTimeStamp() {
        return notiTimeStamp;
    }

    public String getOptionalName() {
        return optionalName;
    }

    public String getOptionalSubName() {
        return optionalSubName;
    }

    public PerishableVO getPerishableVO() {
        return perishableVO;
    }

    public String getQuestion_mode() {
        return question_mode;
    }

    public String getQuiz_mode() {
        return quiz_mode;
    }

    public ArrayList<QuizPagesVO> getQuizList() {
        return quizList;
    }

    /**
     * Returns the shared nested object; changes made through it show in this DataVO.
     */
    public DataVO getQuizVO() {
        return quizVO;
    }

    public ArrayList<RecommendedByVO> getRecommendedBYList() {
        return recommendedBYList;
    }

    public long getSlideWatchedTime() {
        return slideWatchedTime;
    }

    public String getSpeaker() {
        return speaker;
    }

    public String getSubType() {
        return subType;
    }

    public String getText() {
        return text;
    }

    public String getText_from() {
        return text_from;
    }

    public String getText_source() {
        return text_source;
    }

    public String getTextSubtype() {
        return textSubtype;
    }

    /**
     * Returns the held object itself, so setting its title or text changes what this DataVO
     * carries.
     */
    public ThankYouContentVo getThankYouContentVo() {
        return thankYouContentVo;
    }

    public String getThumburl() {
        return thumburl;
    }

    public String getTime() {
        return time;
    }

    public String getTimeAgo() {
        return timeAgo;
    }

    public long getTimeStampInMillSec() {
        return timeStampInMillSec;
    }

    public String getTitle() {
        return title;
    }

    public String getTotal_result_count() {
        return total_result_count;
    }

    public String getType() {
        return type;
    }

    public String getUpNextCid() {
        return upNextCid;
    }

    public String getUserPlusCount() {
        return userPlusCount;
    }

    public long getViews() {
        return views;
    }

    public boolean isBookMarked() {
        return bookMarked;
    }

    public boolean isCan_comment() {
        return can_comment;
    }

    public boolean isCan_email() {
        return can_email;
    }

    public boolean isCan_recommend() {
        return can_recommend;
    }

    public boolean isFav() {
        return fav;
    }

    public boolean isIs_direct_link() {
        return is_direct_link;
    }

    public boolean isNotification() {
        return notification;
    }

    public boolean isRead() {
        return read;
    }

    /**
     * Stores the given list itself; later changes by the caller show here.
     */
    public void set_slideList(ArrayList<SlidesVO> _slideList) {
        this._slideList = _slideList;
    }

    public void setAdmin_message(String admin_message) {
        this.admin_message = admin_message;
    }

    public void setAppIcon(String appIcon) {
        this.appIcon = appIcon;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public void setAppNotiTitle(String appNotiTitle) {
        this.appNotiTitle = appNotiTitle;
    }

    public void setArticle_source(String article_source) {
        this.article_source = article_source;
    }

    public void setAttempt_count(String attempt_count) {
        this.attempt_count = attempt_count;
    }

    public void setAudio_size(String audio_size) {
        this.audio_size = audio_size;
    }

    public void setAudioUrl(String audioUrl) {
        this.audioUrl = audioUrl;
    }

    public void setBookMarked(boolean bookMarked) {
        this.bookMarked = bookMarked;
    }

    public void setCan_comment(boolean can_comment) {
        this.can_comment = can_comment;
    }

    public void setCan_email(boolean can_email) {
        this.can_email = can_email;
    }

    public void setCan_recommend(boolean can_recommend) {
        this.can_recommend = can_recommend;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public void setCid(String cid) {
        this.cid = cid;
    }

    public void setComments(int comments) {
        this.comments = comments;
    }

    public void setContent_downloaddate(String content_downloaddate) {
        this.content_downloaddate = content_downloaddate;
    }

    public void setContentUrl(String contentUrl) {
        this.contentUrl = contentUrl;
    }

    public void setControl_list(ArrayList<FormBuilderVO> control_list) {
        this.control_list = control_list;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public void setFav(boolean fav) {
        this.fav = fav;
    }

    public void setFeed_id(String feed_id) {
        this.feed_id = feed_id;
    }

    public void setFeedAuthorUserId(String feedAuthorUserId) {
        this.feedAuthorUserId = feedAuthorUserId;
    }

    public void setHiddenPayload(String hiddenPayload) {
        this.hiddenPayload = hiddenPayload;
    }

    public void setHigh_size(String high_size) {
        this.high_size = high_size;
    }

    public void setHigh_thumb(String high_thumb) {
        this.high_thumb = high_thumb;
    }

    public void setHigh_url(String high_url) {
        this.high_url = high_url;
    }

    public void setHtml_text(String html_text) {
        this.html_text = html_text;
    }

    public void setImage_url(ArrayList<GalleryImagesVO> image_url) {
        this.image_url = image_url;
    }

    public void setInbox_id(String inbox_id) {
        this.inbox_id = inbox_id;
    }

    public void setInfo(String info) {
        this.info = info;
    }

    public void setIs_direct_link(boolean is_direct_link) {
        this.is_direct_link = is_direct_link;
    }

    /**
     * Accepts any long, with no lower bound.
     */
    public void setLikes(long likes) {
        this.likes = likes;
    }

    public void setLow_size(String low_size) {
        this.low_size = low_size;
    }

    public void setLow_thumb(String low_thumb) {
        this.low_thumb = low_thumb;
    }

    public void setLow_url(String low_url) {
        this.low_url = low_url;
    }

    public void setMed_size(String med_size) {
        this.med_size = med_size;
    }

    public void setMed_url(String med_url) {
        this.med_url = med_url;
    }

    public void setModify_date(String modify_date) {
        this.modify_date = modify_date;
    }

    public void setNotiAppData(String notiAppData) {
        this.notiAppData = notiAppData;
    }

    public void setNotification(boolean notification) {
        this.notification = notification;
    }

    public void setNotificationActionDataJsonArray(String notificationActionDataJsonArray) {
        this.notificationActionDataJsonArray = notificationActionDataJsonArray;
    }

    public void setNotificationRedirectTo(String notificationRedirectTo) {
        this.notificationRedirectTo = notificationRedirectTo;
    }

    public void setNotificationVo(NotificationsFeedsVO notificationVo) {
        this.notificationVo = notificationVo;
    }

    public void setNotiId(String notiId) {
        this.notiId = notiId;
    }

    public void setNotiTimeStamp(String notiTimeStamp) {
        this.notiTimeStamp = notiTimeStamp;
    }

    public void setOptionalName(String optionalName) {
        this.optionalName = optionalName;
    }

    public void setOptionalSubName(String optionalSubName) {
        this.optionalSubName = optionalSubName;
    }

    /**
     * Stores the reference as given; passing null returns the field to its starting state.
     */
    public void setPerishableVO(PerishableVO perishableVO) {
        this.perishableVO = perishableVO;
    }

    public void setQuestion_mode(String question_mode) {
        this.question_mode = question_mode;
    }

    public void setQuiz_mode(String quiz_mode) {
        this.quiz_mode = quiz_mode;
    }

    /**
     * Stores the caller's list without copying.
     */
    public void setQuizList(ArrayList<QuizPagesVO> quizList) {
        this.quizList = quizList;
    }

    /**
     * Accepts any DataVO, including this one; serializers follow the reference, so it must not
     * lead back to an object already in the chain.
     */
    public void setQuizVO(DataVO quizVO) {
        this.quizVO = quizVO;
    }

    public void setRead(boolean read) {
        this.read = read;
    }

    public void setRecommendedBYList(ArrayList<RecommendedByVO> recommendedBYList) {
        this.recommendedBYList = recommendedBYList;
    }

    public void setSlideWatchedTime(long slideWatchedTime) {
        this.slideWatchedTime = slideWatchedTime;
    }

    public void setSpeaker(String speaker) {
        this.speaker = speaker;
    }

    public void setSubType(String subType) {
        this.subType = subType;
    }

    public void setText(String text) {
        this.text = text;
    }

    public void setText_from(String text_from) {
        this.text_from = text_from;
    }

    public void setText_source(String text_source) {
        this.text_source = text_source;
    }

    public void setTextSubtype(String textSubtype) {
        this.textSubtype = textSubtype;
    }

    /**
     * Replaces the holder created at construction; passing null removes the object readers
     * otherwise find present.
     */
    public void setThankYouContentVo(ThankYouContentVo thankYouContentVo) {
        this.thankYouContentVo = thankYouContentVo;
    }

    public void setThumburl(String thumburl) {
        this.thumburl = thumburl;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public void setTimeAgo(String timeAgo) {
        this.timeAgo = timeAgo;
    }

    /**
     * Any long is accepted, including 0 and negatives.
     */
    public void setTimeStampInMillSec(long timeStampInMillSec) {
        this.timeStampInMillSec = timeStampInMillSec;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setTotal_result_count(String total_result_count) {
        this.total_result_count = total_result_count;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setUpNextCid(String upNextCid) {
        this.upNextCid = upNextCid;
    }

    public void setUserPlusCount(String userPlusCount) {
        this.userPlusCount = userPlusCount;
    }

    /**
     * Any long, including negatives, is stored as given.
     */
    public void setViews(long views) {
        this.views = views;
    }

    /**
     * Title and text shown after a form or quiz is sent; both start as "".
     */
    public static class ThankYouContentVo implements Serializable {

        /**
         * Static, so an instance holds no reference to an enclosing DataVO and can be built or
         * serialized on its own; it implements Serializable itself because a DataVO reaches it
         * through thankYouContentVo.
         */
        private String text = "";
        private String title = "";

        /**
         * The no-argument constructor leaves both Strings as "", so a holder read back with
         * missing keys shows empty text rather than null.
         */
        public ThankYouContentVo() {
        }

        /**
         * Returns "" until setText runs.
         */
        public String getText() {
            return text;
        }

        public String getTitle() {
            return title;
        }

        public void setText(String text) {
            this.text = text;
        }

        /**
         * Stores the value as given; null is kept, unlike the "" it starts with.
         */
        public void setTitle(String title) {
            this.title = title;
        }
    }
}
