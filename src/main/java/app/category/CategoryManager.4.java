package app.category;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.URLSpan;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.SeekBar;

import com.cysaro.dronalite.Utils.Utils;
import com.cysaro.dronalite.activities.ListActivity;
import com.cysaro.dronalite.vo.CategoryVO;
import com.cysaro.dronalite.vo.DataVO;
import com.cysaro.dronalite.vo.MetaVO;
import com.cysaro.mondelezphil.R;

import app.db.DBManager;
import app.image.ImageLoader;
import app.image.ImageRequest;
import app.links.UrlClickSpan;
import app.list.ListImageLoader;
import app.notification.AppState;
import app.notification.NotificationHelper;
import app.notification.PlayerViews;
import app.notification.StatusBars;
import app.notification.StringUtils;
import app.tasks.UpdateTask;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.Observable;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds the change flags that parseKnowledgeBase sets, and binds list rows by content type.
 * Observers are not notified anywhere in this class.
 */
public class CategoryManager extends Observable {

    /**
     * Static one-shot switch shared by every instance. When it is true, the next category or
     * action parse marks categoriesChanged and clears it again.
     */
    public static Boolean FALSE_FLAG = false;
    /**
     * categoriesChanged and contentChanged are reset at the start of every parseKnowledgeBase
     * call. categoriesChanged2 is never reset here, so once it is set it stays true for the life
     * of the instance.
     */
    public boolean categoriesChanged, contentChanged, categoriesChanged2;
    public boolean forceRefresh = false;
    public Context context;




    public void bindQuizView(final PlayerViews holder, final DataVO data, ListImageLoader imageLoader, int continueBarWidth, int continueBarMargin, int continueBarWidth69){
        holder.i.setText("" + data.getComments());
        holder.m.setText("" + data.getLikes());
        // Example: continueBarWidth 600 and a last argument of 120 give a width of 480.
        holder.a.getLayoutParams().width = continueBarWidth - continueBarWidth69;

        // Half the bar width, truncated: 601 gives 300.
        holder.u.getLayoutParams().width = (int)(continueBarWidth*0.5);

        String title = Utils.decodeUnicodeEscapes(data.getTitle());

        holder.j.setTypeface(ListActivity.textTypeface);
        holder.v.setTypeface(ListActivity.titleTypeface);

        holder.H.setTypeface(ListActivity.textTypeface);
        holder.I.setTypeface(ListActivity.textTypeface);

        holder.v.setText(title);
        // A null, empty or literal "null" time hides the line below the title.
        if(data.getTime()!=null && !data.getTime().equals("") && !data.getTime().equalsIgnoreCase("null"))
        {
            holder.H.setText(data.getTime());
            try
            {
                int time= Integer.parseInt(data.getTime());
                // Zero or negative counts leave the text as it was, which matters for recycled
                // rows. Non-numeric values fall back to the plural label.
                if(time>1)
                {
                    holder.j.setText(data.getTime()+" "+context.getResources().getString(R.string.no_of_question));
                    holder.I.setText(context.getResources().getString(R.string.no_of_question));
                }
                else  if(time==1)
                {
                    holder.j.setText(data.getTime()+" "+context.getResources().getString(R.string.single_question));
                    holder.I.setText(context.getResources().getString(R.string.single_question));
                }
            }
            catch (NumberFormatException e)
            {
                holder.j.setText(data.getTime()+" "+context.getResources().getString(R.string.no_of_question));
                holder.I.setText(context.getResources().getString(R.string.no_of_question));
            }
        }
        else
        {
            holder.j.setVisibility(View.GONE);
        }

    }

    public void bindFormView(final PlayerViews holder,  final DataVO data, ListImageLoader imageLoader, int continueBarWidth, int continueBarMargin, int continueBarWidth69){

        if(data.getType().equalsIgnoreCase("form"))
            holder.s.setImageResource(R.drawable.ic_form_new);
        else
            holder.s.setImageResource(R.drawable.ic_survey_new);
        holder.i.setText("" + data.getComments());
        holder.m.setText("" + data.getLikes());
        holder.a.getLayoutParams().width = continueBarWidth - continueBarWidth69;

        holder.u.getLayoutParams().width = (int)(continueBarWidth*0.5);

        String title = Utils.decodeUnicodeEscapes(data.getTitle());

        holder.j.setTypeface(ListActivity.textTypeface);
        holder.v.setTypeface(ListActivity.titleTypeface);

        holder.v.setText(title);
        // Same time rules as the quiz row, without the separate count and label views.
        if(data.getTime()!=null && !data.getTime().equals("") && !data.getTime().equalsIgnoreCase("null"))
        {

            try
            {
                int time= Integer.parseInt(data.getTime());
                if(time>1)
                {
                    holder.j.setText(data.getTime()+" "+context.getResources().getString(R.string.no_of_question));
                }
                else  if(time==1)
                {
                    holder.j.setText(data.getTime()+" "+context.getResources().getString(R.string.single_question));
                }
            }
            catch (NumberFormatException e)
            {
                holder.j.setText(data.getTime()+" "+context.getResources().getString(R.string.no_of_question));
            }
        }
        else
        {
            holder.j.setVisibility(View.GONE);
        }

    }

    public void bindTextView(final PlayerViews holder, final DataVO data, ListImageLoader imageLoader, int continueBarWidth, int continueBarMargin, int continueBarWidth30, Context context) {

        holder.i.setText("" + data.getComments());
        holder.m.setText("" + data.getLikes());

        holder.a.getLayoutParams().width = continueBarWidth - continueBarWidth30;
        holder.u.getLayoutParams().width = (int)(continueBarWidth*0.5);



        String title = Utils.decodeUnicodeEscapes(data.getTitle());


        if(!data.getTextSubtype().equalsIgnoreCase("app_noti"))
        {

            holder.p.setTypeface(ListActivity.titleTypeface);

            // An empty or literal "null" title hides the view. A title is shown only after its
            // Unicode escapes are decoded.
            if(!data.getTitle().equalsIgnoreCase("") && data.getTitle()!= null && !data.getTitle().equalsIgnoreCase("null"))
            {
                holder.p.setText(title);
            }
            else
            {
                holder.p.setVisibility(View.GONE);

            }

                // Rebuilds the text so that each link opens through UrlClickSpan instead of the
                // default handler.
                try {
                    holder.p.setMovementMethod(LinkMovementMethod.getInstance());
                    CharSequence text = holder.p.getText();
                    if (text instanceof Spannable) {
                        int end = text.length();
                        Spannable sp = (Spannable) holder.p.getText();
                        URLSpan[] urls = sp.getSpans(0, end, URLSpan.class);
                        SpannableStringBuilder style = new SpannableStringBuilder(text);
                        // Removes every span, not just links. Only the link ranges get a span
                        // again.
                        style.clearSpans();
                        // replace each link span with one that opens the link in the app
                        for (URLSpan url : urls) {
                             UrlClickSpan clickSpan = new UrlClickSpan(url.getURL(), this.context);

                            // Offsets are taken from the old spannable. They match because the
                            // builder holds the same characters.
                            style.setSpan(clickSpan, sp.getSpanStart(url),
                                    sp.getSpanEnd(url),
                                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                        }
                        holder.p.setText(style);
                    }
                }
                catch(Exception e){
                    Utils.handleException(e,"","");

                }


        }
        else if(data.getTextSubtype().equalsIgnoreCase("app_noti"))
        {

            // Notification-style text rows hide this view and use the title and subtitle views
            // instead.
            holder.f0.setVisibility(View.GONE);

            //bottom text view
            holder.j.setTypeface(ListActivity.textTypeface);


            holder.v.setTypeface(ListActivity.titleTypeface);


            if(!data.getTitle().equalsIgnoreCase("") && data.getTitle()!=null && !data.getTitle().equalsIgnoreCase("null"))
            {
                holder.v.setText(title);
            }
            else
            {
                holder.v.setVisibility(View.GONE);
            }

            if(!data.getAppNotiTitle().equalsIgnoreCase("") && data.getAppNotiTitle()!=null && !data.getAppNotiTitle().equalsIgnoreCase("null"))
            {
                holder.j.setText(data.getAppNotiTitle());
            }
            else
            {
                holder.j.setVisibility(View.GONE);

            }


            // "NA", empty and literal "null" mean there is no icon. The placeholder stays visible
            // while the image loads.
            if(!data.getAppIcon().equals("") && !data.getAppIcon().equalsIgnoreCase("NA") && data.getAppIcon()!=null && (!data.getAppIcon().equalsIgnoreCase("null"))) {
                final ImageRequest request = ImageLoader.with(context).load(data.getAppIcon());
                request.placeholder(R.drawable.categoryimage);
                request.into(holder.s);
                holder.s.setAdjustViewBounds(true);
                holder.s.setScaleType(ImageView.ScaleType.CENTER_CROP);
            }
        }


    }

    public void bindVideoView(final PlayerViews holder, final DataVO data, ListImageLoader imageLoader, final int continueBarWidth, int continueBarMargin, final int continueBarWidth48){

        holder.i.setText("" + data.getComments());
        holder.m.setText("" + data.getLikes());


        holder.a.getLayoutParams().width = continueBarWidth - continueBarWidth48;
        holder.V.getLayoutParams().width = (continueBarWidth - continueBarMargin);
        holder.u.getLayoutParams().width = (int)(continueBarWidth*0.5);


        String title = Utils.decodeUnicodeEscapes(data.getTitle());

        holder.j.setTypeface(ListActivity.textTypeface);
        holder.v.setTypeface(ListActivity.titleTypeface);
        holder.v.setText(title);
        if(data.getTime()!=null && !data.getTime().equals("") && !data.getTime().equalsIgnoreCase("null"))
        {

            try
            {
                int time = Integer.parseInt(data.getTime());
                if(time>1)
                {
                    // Both branches use the same unit label. Zero or negative leaves the text as
                    // it was.
                    holder.j.setText(time+" "+context.getResources().getString(R.string.mins));
                }
                else  if(time==1)
                {
                    holder.j.setText(time+" "+context.getResources().getString(R.string.mins));
                }
            }
            catch (NumberFormatException e)
            {
                holder.j.setText(data.getTime()+" "+context.getResources().getString(R.string.mins));
            }
        }
        else
        {
            holder.j.setVisibility(View.GONE);

        }

        holder.L.setTypeface(ListActivity.textTypeface);
        holder.M.setTypeface(ListActivity.textTypeface);
        holder.N.setTypeface(ListActivity.textTypeface);

        // Shows the raw time string, including "null" or an empty value.
        holder.N.setText(""+data.getTime());

        // This check uses the thumbnail URL from before the high/low choice below.
        if(!data.getThumburl().equals("") && !data.getThumburl().equals("NA"))
        {
            holder.b.getLayoutParams().width = continueBarWidth - continueBarMargin;

            // Thumbnail height is half the available width on phones and a quarter on tablets. For
            // example, a width of 640 gives 320 or 160.
            int  thumbnail_height = (continueBarWidth - continueBarMargin)*8/16;
            if(context.getResources().getBoolean(R.bool.isTablet))
                thumbnail_height =  (continueBarWidth - continueBarMargin)*4/16;

            holder.b.getLayoutParams().height = thumbnail_height;


            holder.R.getLayoutParams().height = thumbnail_height;

        }
        else
        {
            holder.b.setVisibility(View.GONE);
        }


        //check if high or low thumbnail available
        if(!data.getHigh_thumb().equals("") && !data.getHigh_thumb().equalsIgnoreCase("NA"))
        {
            // Overwrites the item's thumbnail URL, so later binds of the same item see the chosen
            // value.
            data.setThumburl(data.getHigh_thumb());
        }
        else
        {
            data.setThumburl(data.getLow_thumb());
        }

        if(!data.getThumburl().equals("") && !data.getThumburl().equalsIgnoreCase("NA") && data.getThumburl()!=null && (!data.getThumburl().equalsIgnoreCase("null")))
        {
            holder.b.setVisibility(View.VISIBLE);
            holder.r.setVisibility(View.VISIBLE);

            final  ImageRequest request = ImageLoader.with(context).load(data.getThumburl());
            request.placeholder(R.drawable.list_video_image_notloaded);
            request.into(holder.r);
            holder.r.setAdjustViewBounds(true);
            holder.r.setScaleType(ImageView.ScaleType.CENTER_CROP);
        }
        else
        {
            holder.b.setVisibility(View.GONE);
        }



        // Consumes every touch so that this view does not pass taps through.
        holder.K.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });

        holder.P.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int i, boolean b) {

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

            holder.Q.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                }
            });

    }

    /**
     * The literal "offline" result, in any case, skips the whole refresh and sends no broadcast. A
     * null or non-JSON result throws inside the try and is only logged.
     */
    public  void attachTo(final String result, final CategoryManager categoryManager) {

        try {
            if (!result.equalsIgnoreCase("offline")) {
                JSONObject json = new JSONObject(result);
                MetaVO metaVO = AppState.getInstance().getMeta();
                if (json.optJSONObject("app_meta") != null)
                    metaVO.setApplicationVO(Utils.parseAppVo(json, context, metaVO));
                DBManager.getInstance().updateMetaData(metaVO);
                // Content is reloaded after the meta data has been written, so loadContent reads
                // the updated meta.
                AppState.getInstance().setContent(categoryManager.loadContent(context));

                boolean mpinenabled = metaVO.getApplicationVO().isMpinEnabled();
                // When the mPIN is switched off, any stored mPIN for this device is overwritten
                // with an empty string.
                if (!mpinenabled) {
                    String mPin = DBManager.getInstance().getMpinFromDB(AppState.getInstance().getDeviceId(context));
                    if (mPin != null && !StringUtils.isEmpty(mPin)) {
                        DBManager.getInstance().updateMpin(AppState.getInstance().getDeviceId(context), "");

                    }
                }

                // Sent only when every step above succeeded, since an exception jumps straight to
                // the handler.
                Utils.sendLocalBroadcast("action_app_meta_finished", context, null);
            }
        } catch (Exception e) {
            Utils.handleException(e, "onPostExecute", context.getClass().getSimpleName());
        }
    }

    /**
     * Picks the binder from the item type, upper-cased to match the enum names. An unknown type
     * throws IllegalArgumentException and is swallowed, so that row is left unbound and
     * bindCommonViews is skipped as well.
     */
    public void bindItemView(View view, DataVO data, String label, ListImageLoader imageLoader, Context context, boolean enabled, PlayerViews holder, int continueBarWidth, int continueBarMargin, int continueBarWidth30, int iconWidth) {
        try {
            Utils.TypeEnumaration type = Utils.TypeEnumaration.valueOf(data.getType().toUpperCase());
            // In notification mode, items flagged as notifications use the notification layout
            // whatever their own type is.
            Utils.TypeEnumaration viewType = data.isNotification() && AppState.getInstance().isNotificationMode()
                    ? Utils.TypeEnumaration.valueOf("NOTIFICATION") : type;
            switch (viewType) {
                case TEXT:
                    bindTextView(holder, data, imageLoader, continueBarWidth, continueBarMargin, continueBarWidth30, context);
                    break;
                case S:
                case FORM:
                    bindFormView(holder, data, imageLoader, continueBarWidth, continueBarMargin, continueBarWidth30);
                    break;
                case Q:
                    bindQuizView(holder, data, imageLoader, continueBarWidth, continueBarMargin, continueBarWidth30);
                    break;
                case AUDIO:
                    bindAudioPlayer(holder, data, imageLoader, continueBarWidth, continueBarMargin, continueBarWidth30);
                    break;
                case V:
                    bindVideoView(holder, data, imageLoader, continueBarWidth, continueBarMargin, continueBarWidth30);
                    break;
                case IG:
                    bindImage(holder, data, imageLoader, continueBarWidth, continueBarMargin, continueBarWidth30);
                    break;
                case P:
                    bindSlides(holder, data, imageLoader, continueBarWidth, continueBarMargin, continueBarWidth30);
                    break;
                case PDF:
                    bindAudioInfo(holder, data, imageLoader, continueBarWidth, continueBarMargin, continueBarWidth30);
                    break;
                case N:
                case ARTICLE:
                    bindArticle(holder, data, imageLoader, continueBarWidth, continueBarMargin, continueBarWidth30);
                    holder.t.setText("Article");
                    break;
                case EMBED:
                    bindArticle(holder, data, imageLoader, continueBarWidth, continueBarMargin, continueBarWidth30);
                    holder.t.setText("Embed");
                    break;
                case NOTIFICATION:
                    bindContentNotification(holder, data, imageLoader, continueBarWidth, continueBarMargin, continueBarWidth30);
                    holder.t.setText("Message");
                    break;
                default:
                    break;
            }
            // Common views are bound after the type-specific binder, so they can override what the
            // binder set.
            bindCommonViews(context, holder, data, imageLoader, iconWidth);
        } catch (Exception e) {
            // an item that cannot be bound is left as it is
        }
    }

    /**
     * Returns the same list it was given, possibly with the finished item added at the front.
     */
    public LinkedList<DataVO> handleDownloadComplete(DataVO data, LinkedList<DataVO> contentList, boolean skipNotify) {
        // Outside notification mode the view is refreshed before any checks, even when the
        // download is not finished.
        if (!AppState.getInstance().isNotificationMode()) {
            Bundle bundle = new Bundle();
            bundle.putString("array_changed", "array_changed");
            Utils.sendLocalBroadcast("refresh_view", this.context, bundle);
        }
        try {
            // Content id "0" is never announced. Progress must be exactly 100.
            if (!skipNotify && !data.getCid().equalsIgnoreCase("0") && DBManager.getInstance().getDownloadProgress(data.getCid()) == 100) {
                if (AppState.getInstance().isNotificationMode() && !DBManager.getInstance().recordExists(data.getCid(), "data", "_cid")) {
                    // Added at the top only if the item is not already stored in the data table.
                    // This avoids a duplicate row.
                    contentList.add(0, data);
                    Bundle bundle = new Bundle();
                    bundle.putString("array_changed", "array_changed");
                    Utils.sendLocalBroadcast("refresh_view", this.context, bundle);
                }
                // PDF downloads finish without a status bar message.
                if (!data.getType().equalsIgnoreCase("pdf")) {
                    NotificationHelper.showNotification(context, context.getResources().getString(R.string.download_complete),
                            data.getTitle() + " " + this.context.getResources().getString(R.string.find_in_my_downloads), 11,
                            0, true, "");
                }
            }
        } catch (Exception e) {
            Utils.handleException(e, "", "");
        }
        return contentList;
    }

    public void startUpdateTask(Context context, Bundle extras) {
        new UpdateTask(this, context, extras).execute(new Void[0]);
    }

    
    /**
     * Returns true only when categoriesChanged2 is set. Only that path saves the meta data and
     * sends the follow-up broadcasts. A category or action entry that is not a JSONObject makes
     * the cast fail. A missing or malformed array throws JSONException to the caller.
     */
    public  boolean parseKnowledgeBase(JSONObject obj, Context context) throws JSONException {
        categoriesChanged = false;
        contentChanged = false;
        boolean categoryEmpty = false;
        boolean actionEmpty = false;
        JSONObject kbJsObj = obj.optJSONObject("knowledge_base");

        // Needs a "knowledge_base" object; optJSONObject returns null when it is absent, and this
        // line would then throw.
        AppState.getInstance().getMeta().getApplicationVO().setCatListType(kbJsObj.optString("cat_list_type"));
        if (kbJsObj.has("category")) {
            ArrayList<CategoryVO> catArray = new ArrayList<>();
            JSONArray catJsonArray = kbJsObj.getJSONArray("category");
            // An empty "category" array counts as empty. A missing array leaves categoryEmpty
            // false.
            categoryEmpty = catJsonArray.length() < 1 ? true : false;
            MetaVO oldVO = DBManager.getInstance().getMetaData();
            // Entries not enabled for this device are dropped before parsing. Hidden categories
            // are parsed but not kept.
            for (int index = 0; index < catJsonArray.length(); index++) {
                JSONObject catJsonObj;
                catJsonObj = (JSONObject) catJsonArray.get(index);
                boolean isEnabledForDevice = isEnabledForDevice(catJsonObj.optJSONObject("supported_platform"));
                if (isEnabledForDevice) {
                    CategoryVO categoryVO = parseCategory(catJsonObj, oldVO.getCategoryarray());
                    if (!categoryVO.isHide())
                        catArray.add(categoryVO);
                }
            }
            // Change is detected by count only. A list with the same number of visible categories
            // but different entries is not flagged here.
            if (catArray.size() != oldVO.getCategoryarray().size())
                categoriesChanged = true;
            // If the category section is present, it uses up the one-shot flag, so the action
            // section below will not see it.
            if (FALSE_FLAG) {
                categoriesChanged = true;
                FALSE_FLAG = false;
            }
            // Sorted before being stored, so AppState and Utils.appMeta hold the same ordered
            // list.
            Utils.sortCategories(catArray);

            AppState.getInstance().getMeta().setCategoryarray(catArray);

            Utils.appMeta.setCategoryarray(catArray);

        }
        if (kbJsObj.has("action_button")) {
            ArrayList<CategoryVO> catArray = new ArrayList<>();
            JSONArray catJsonArray = kbJsObj.getJSONArray("action_button");
            actionEmpty = catJsonArray.length() < 1 ? true : false;
            MetaVO oldVO = DBManager.getInstance().getMetaData();
            for (int index = 0; index < catJsonArray.length(); index++) {
                JSONObject catJsonObj = (JSONObject) catJsonArray.get(index);
                boolean isEnabledForDevice = isEnabledForDevice(catJsonObj.optJSONObject("supported_platform"));
                if (isEnabledForDevice) {
                    CategoryVO categoryVO = parseActionButton(catJsonObj, oldVO.getActionarray());
                    if (!categoryVO.isHide())
                        catArray.add(categoryVO);
                    // Every enabled action button is appended, including hidden ones. The list is
                    // not cleared here, so repeated parses keep adding to it.
                    Utils.categoryList.add(categoryVO);
                }
            }
            // Compares the stored buttons with the newly visible ones, so a hidden button is
            // treated the same as a deleted one.
            Utils.deleteZipsOfDeletedCategories(oldVO.getActionarray(), catArray, context);
            if (catArray.size() != oldVO.getActionarray().size())
                categoriesChanged = true;
            if (FALSE_FLAG) {
                categoriesChanged = true;
                FALSE_FLAG = false;
            }
            Utils.sortCategories(catArray);
            AppState.getInstance().getMeta().setActionarray(catArray);
            Utils.appMeta.setActionarray(catArray);

        }


        // Set only when both arrays are present and both are empty. A missing array never counts
        // as empty.
        if (actionEmpty && categoryEmpty) {
            categoriesChanged2 = true;

        }



        // Runs on every parse, whether or not anything changed.
        StatusBars.setShowCustomHomeScreen(context, forceRefresh);

        if (categoriesChanged2) {
            // The meta data is saved before any broadcast, so receivers read the new categories.
            DBManager.getInstance().insertMetaData(AppState.getInstance().getMeta());
            // Images are requested only when the count changed and at least one category or action
            // remains. Otherwise receivers get the plain finished broadcast.
            if ((categoriesChanged) && (AppState.getInstance().getMeta().getCategoryarray().size() > 0 || AppState.getInstance().getMeta().getActionarray().size() > 0)) {
                Utils.sendLocalBroadcast("action_download_images", context, null);
                contentChanged = true;
            } else {
                Utils.sendLocalBroadcast("action_update_finished", context, null);
            }

            // contentChanged is only set by the image branch above, so the grid update always
            // follows an image download request.
            if (contentChanged) {
                Utils.sendLocalBroadcast("action_update_Grid", context, null);
            }
            return true;
        }

        return false;
    }


    /**
     * Only ever shows the bar; false does nothing. The context must be an Activity, or the cast
     * throws.
     */
    public final void showProgress(boolean show, final ProgressBar progressBar) {

            if (show) {
                    ((Activity) context).runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (progressBar != null) {
                                progressBar.setVisibility(View.VISIBLE);
                            }
                        }
                    });
            }
    }



    public  void parseContentList(LinkedList<DataVO> contentList, JSONArray jsonArray, Context context, boolean contentVisible, boolean fetchChildContent) throws JSONException {
        // Appends without clearing and passes no paging values.
        parseContentArray(contentList, jsonArray, context, contentVisible, fetchChildContent, false, null, null);
    }

    public void submitNotificationAction(Context context, int notiId, String actionId, String requestId, String contentId, boolean groupAction, boolean showNotification, ProgressBar progressBar, boolean stopService) {
        Utils.logByLevel("d", "Notification Actions", "submitNotificationAction called");
        new NotificationActionTask(context, notiId, actionId, requestId, contentId, groupAction, showNotification, progressBar, stopService).execute(new Void[0]);
    }

    public  void parseContentArray(LinkedList<DataVO> contentList, JSONArray jsonArray, Context context, boolean contentVisible, boolean fetchChildContent, boolean parsingRequired, String limit, String offset) throws JSONException {
        // A full parse clears the list first. Otherwise the entries are added to what is already
        // there.
        if (parsingRequired) {
            contentList.clear();
        }
        for (int index = 0; index < jsonArray.length(); index++) {
            JSONObject jsonObj;
            jsonObj = (JSONObject) jsonArray.get(index);
            if (jsonObj != null) {
                loadCategory(contentList, jsonObj, context, limit, offset, parsingRequired);
            }
        }
    }

}
