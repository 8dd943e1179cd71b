/*
 * Holds process-wide mutable state shared across screens: user, auth and push tokens, URLs, the
 * current and selected content items, category and dialog lists, paging numbers and many on/off
 * flags. getInstance creates one instance lazily and then reuses it. Every field is public, so
 * callers can read and write it directly as well as through the paired accessors. Accessors store
 * and return references, never copies, so any list or object handed out is shared by all callers.
 * getDeviceId persists an identifier in SharedPreferences so the same value survives restarts.
 */
package app.notification;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.provider.Settings;
import android.util.TypedValue;

import com.cysaro.dronalite.Utils.Utils;
import com.cysaro.dronalite.activities.DialogThemeActivity;
import com.cysaro.dronalite.vo.CategoryVO;
import com.cysaro.dronalite.vo.ContentVO;
import com.cysaro.dronalite.vo.DataVO;
import com.cysaro.dronalite.vo.MetaVO;
import com.cysaro.dronalite.vo.PendingAccessVO;
import com.cysaro.dronalite.vo.ShareToFeedVO;
import com.cysaro.dronalite.vo.UpgradeVo;

import app.category.StopWatch;
import app.download.DownloadRegistry;
import app.download.UploadRequest;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.Map;
import java.util.UUID;
import java.util.WeakHashMap;

public class AppState {
    /**
     * Public and non-final, so code can read or replace it without going through getInstance; it
     * stays null until the first getInstance call.
     */
    public static AppState instance;
    /**
     * Has no initializer, unlike the other collections, so getDataList returns null until
     * setDataList is called.
     */
    public LinkedList<DataVO> dataList;
    public PendingAccessVO pendingAccess;
    public boolean isConnected;
    public boolean isLocked;
    public StopWatch dataListener;
    public boolean isExpanded;
    /**
     * language, deviceId and currentCid have no initializer and start null, while the other String
     * fields start as empty strings.
     */
    public String language;
    /**
     * currentPage and pageCount are overwritten in the constructor; the other int fields keep
     * Java's default of 0 until a setter runs.
     */
    public int currentPage;
    public int pageCount;
    public int itemCount;
    public int total;
    public int limit;
    public int retryCount;
    public String deviceId;
    public boolean isVisible = false;
    public boolean isPaused = false;
    public boolean isAdShown = false;
    /**
     * These content objects start as empty instances rather than null, so their getters return
     * non-null until a setter stores null.
     */
    public DataVO currentData = new DataVO();
    public DataVO selectedData = new DataVO();
    public String referrer = "";
    public String title = "";
    /**
     * Starts at -1, which lies outside every list position.
     */
    public int selectedIndex = -1;
    /**
     * The three dialog lists are created once and never replaced by this class; their getters hand
     * out these same lists, so an add or remove by any caller changes what every other caller
     * sees.
     */
    public ArrayList<DialogThemeActivity> activeDialogs = new ArrayList<>();
    public ArrayList<DialogThemeActivity> pendingDialogs = new ArrayList<>();
    public ArrayList<DialogThemeActivity> closedDialogs = new ArrayList<>();
    public ContentVO content = new ContentVO();
    public MetaVO meta = new MetaVO();
    public DataVO data = new DataVO();
    public String sourceUrl = "";
    public String baseUrl = "";
    public String storeUrl = "";
    /**
     * Created once per AppState; getTracker always returns this same object, and there is no
     * setter for it.
     */
    public DownloadRegistry tracker = new DownloadRegistry();
    public String userId = "";
    public String authToken = "";
    public String pushToken = "";
    public boolean isSynced = false;
    /**
     * isEnabled is the only boolean here that starts true; every other flag starts false,
     * explicitly or by default.
     */
    public boolean isEnabled = true;
    public boolean isHidden = false;
    public boolean isReady = false;
    public boolean isRated = false;
    public boolean isRegistered = false;
    public boolean isDirty = false;
    public UpgradeVo upgradeInfo = new UpgradeVo();
    public ShareToFeedVO shareToFeed = new ShareToFeedVO();
    /**
     * WeakHashMap drops an entry once its String key is no longer strongly reachable elsewhere, so
     * entries can disappear without an explicit remove; synchronizedMap makes single calls atomic,
     * but iterating over it still requires synchronizing on the map.
     */
    public Map<String, UploadRequest> contentCache = Collections.synchronizedMap(new WeakHashMap<String, UploadRequest>());
    public boolean isDarkMode = false;
    public boolean isTablet = false;
    public boolean isLoaded = false;
    public String appVersion = "";
    public String screenName = "";
    public boolean isMuted = false;
    public boolean premiumUser = false;
    public boolean isPrivate = false;
    public boolean isAllowAutoUpdates = false;
    public boolean isAllowBackup = false;
    public boolean isAllowGps = false;
    public ArrayList<CategoryVO> categories = new ArrayList<>();
    public ArrayList<CategoryVO> subCategories = new ArrayList<>();
    public String locale = "";
    public boolean isInbox = false;
    public boolean isRefreshing = false;
    public String currentCid;
    public boolean isBound = false;
    public boolean isOffline = false;
    public boolean isNotificationMode = false;
    public boolean isCommunityEnabled = false;
    public boolean isKnowledgeFeed = false;
    public boolean isRefreshEnabled = false;
    public boolean isSplashFlow = false;
    public boolean isSettingsVisible = false;
    public boolean openedFromList = false;
    public boolean isLifecycleActive = false;
    public boolean isConnectivityAvailable = false;
    public boolean isAppInForeground = false;
    /**
     * A new random UUID for each AppState object, so it changes with every process because only
     * one instance is kept; unlike the device id it is not persisted.
     */
    public String uniqueId = UUID.randomUUID().toString();

    public AppState() {
        new ArrayList<>();
        // The text sizes in pixels that screens read through getCurrentPage (titles) and
        // getPageCount (a detail's category name and length).
        currentPage = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 18, Resources.getSystem().getDisplayMetrics());
        // Both conversions multiply by the system display's scaled density and truncate with the
        // int cast; for example, 18 sp at a scale of 2.625 gives 47.25, stored as 47.
        // Resources.getSystem() gives system-wide metrics, not app-specific overrides.
        pageCount = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 14, Resources.getSystem().getDisplayMetrics());
    }

    /**
     * synchronized so that two threads making the first call at the same time cannot each create
     * an instance.
     */
    public static synchronized AppState getInstance() {
        if (instance == null) {
            instance = new AppState();
        }
        return instance;
    }

    public ShareToFeedVO getShareToFeed() {
        return shareToFeed;
    }

    public int getPageCount() {
        return pageCount;
    }

    public void setExpanded(boolean expanded) {
        isExpanded = expanded;
    }

    public int getSelectedIndex() {
        return selectedIndex;
    }

    public void setAdShown(boolean adShown) {
        isAdShown = adShown;
    }

    public int getTotal() {
        return total;
    }

    public void setConnected(boolean connected) {
        isConnected = connected;
    }

    public int getLimit() {
        return limit;
    }

    public void setDataList(LinkedList<DataVO> dataList) {
        this.dataList = dataList;
    }

    public int getRetryCount() {
        return retryCount;
    }

    public void setReferrer(String referrer) {
        this.referrer = referrer;
    }

    public DataVO getSelectedData() {
        return selectedData;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public UpgradeVo getUpgradeInfo() {
        return upgradeInfo;
    }

    public void setCategories(ArrayList<CategoryVO> categories) {
        this.categories = categories;
    }

    public String getStoreUrl() {
        return storeUrl;
    }

    public void setSynced(boolean synced) {
        isSynced = synced;
    }

    public ContentVO getContent() {
        return content;
    }

    public void setMeta(MetaVO meta) {
        this.meta = meta;
    }

    public String getSourceUrl() {
        return sourceUrl;
    }

    public void setLoaded(boolean loaded) {
        isLoaded = loaded;
    }

    public boolean isMuted() {
        return isMuted;
    }

    public void setScreenName(String screenName) {
        this.screenName = screenName;
    }

    public boolean isAllowBackup() {
        return isAllowBackup;
    }

    public void setAllowGps(boolean allowGps) {
        isAllowGps = allowGps;
    }

    public boolean isPremiumUser() {
        return premiumUser;
    }

    public void setAppVersion(String appVersion) {
        this.appVersion = appVersion;
    }

    public boolean isVisible() {
        return isVisible;
    }

    public void setPendingAccess(PendingAccessVO pendingAccess) {
        this.pendingAccess = pendingAccess;
    }

    public boolean isPrivate() {
        return isPrivate;
    }

    public void setTablet(boolean tablet) {
        isTablet = tablet;
    }

    public boolean isAllowAutoUpdates() {
        return isAllowAutoUpdates;
    }

    public void setDirty(boolean dirty) {
        isDirty = dirty;
    }

    public boolean isPaused() {
        return isPaused;
    }

    public void setLocked(boolean locked) {
        isLocked = locked;
    }

    public boolean isExpanded() {
        return isExpanded;
    }

    public void setReady(boolean ready) {
        isReady = ready;
    }

    public boolean isAdShown() {
        return isAdShown;
    }

    public void setRated(boolean rated) {
        isRated = rated;
    }

    public boolean isConnected() {
        return isConnected;
    }

    public boolean isSynced() {
        return isSynced;
    }

    public void setRegistered(boolean registered) {
        isRegistered = registered;
    }

    public boolean isLoaded() {
        return isLoaded;
    }

    public void setHidden(boolean hidden) {
        isHidden = hidden;
    }

    public boolean isAllowGps() {
        return isAllowGps;
    }

    public void setEnabled(boolean enabled) {
        isEnabled = enabled;
    }

    public boolean isTablet() {
        return isTablet;
    }

    public void setDarkMode(boolean darkMode) {
        isDarkMode = darkMode;
    }

    public boolean isDirty() {
        return isDirty;
    }

    public void setSelectedIndex(int selectedIndex) {
        this.selectedIndex = selectedIndex;
    }

    public StopWatch getDataListener() {
        return dataListener;
    }

    public boolean isLocked() {
        return isLocked;
    }

    public void setTotal(int total) {
        this.total = total;
    }

    public int getCurrentPage() {
        return currentPage;
    }

    public boolean isReady() {
        return isReady;
    }

    public void setLimit(int limit) {
        this.limit = limit;
    }

    public String getBaseUrl() {
        return baseUrl;
    }

    public boolean isRated() {
        return isRated;
    }

    public void setRetryCount(int retryCount) {
        this.retryCount = retryCount;
    }

    public String getAuthToken() {
        return authToken;
    }

    public boolean isRegistered() {
        return isRegistered;
    }

    public void setSelectedData(DataVO selectedData) {
        this.selectedData = selectedData;
    }

    public ArrayList<DialogThemeActivity> getClosedDialogs() {
        return closedDialogs;
    }

    public boolean isHidden() {
        return isHidden;
    }

    public void setUpgradeInfo(UpgradeVo upgradeInfo) {
        this.upgradeInfo = upgradeInfo;
    }

    public String getLanguage() {
        return language;
    }

    public boolean isEnabled() {
        return isEnabled;
    }

    public void setStoreUrl(String storeUrl) {
        this.storeUrl = storeUrl;
    }

    public DataVO getCurrentData() {
        return currentData;
    }

    public boolean isDarkMode() {
        return isDarkMode;
    }

    public void setContent(ContentVO content) {
        this.content = content;
    }

    public String getPushToken() {
        return pushToken;
    }

    public void resetMeta() {
        meta = null;
        // Replaces meta with a fresh empty object; code that kept the old MetaVO reference still
        // holds the old contents.
        meta = new MetaVO();
    }

    public void setSourceUrl(String sourceUrl) {
        this.sourceUrl = sourceUrl;
    }

    // returns the stored device id, creating and storing one on first use
    public String getDeviceId(Context context) {
        try {
            // Preferences are checked first, so once an id is stored it wins over the system id on
            // every later call, even if ANDROID_ID changes.
            SharedPreferences sharedPrefs = context.getSharedPreferences("device_id_share_pref", Context.MODE_PRIVATE);
            // Each call overwrites the deviceId field, so reading the field directly before any
            // call yields null.
            deviceId = sharedPrefs.getString("key_device_id", null);
            if(null != deviceId) {
                return deviceId;
            }else {
                // Reached only when nothing is stored yet; takes the platform's ANDROID_ID as the
                // candidate id.
                deviceId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
                // Null, empty or whitespace-only ids are replaced by a random UUID followed by the
                // current time in milliseconds; for example, 36 UUID characters plus 13 digits
                // gives a 49-character id.
                if(deviceId == null || deviceId.isEmpty() || deviceId.trim().length() == 0) {
                    deviceId = UUID.randomUUID().toString() + System.currentTimeMillis();
                }
                SharedPreferences.Editor editor = sharedPrefs.edit();
                editor.putString("key_device_id", deviceId);
                // apply writes in the background; the id is already in the field and is returned
                // at once, so this call does not wait for disk.
                editor.apply();
            }
            return deviceId;
        } catch (Exception e) {
            // Any exception is logged and an empty string is returned, while deviceId may still
            // hold a value assigned before the failure.
            Utils.logException(e, "getDid", "Model");
        }
        return "";
    }

    public void setMuted(boolean muted) {
        isMuted = muted;
    }

    public ArrayList<DialogThemeActivity> getActiveDialogs() {
        return activeDialogs;
    }

    public void setDataListener(StopWatch dataListener) {
        this.dataListener = dataListener;
    }

    public String getLocale() {
        return locale;
    }

    public void setAllowBackup(boolean allowBackup) {
        isAllowBackup = allowBackup;
    }

    public int getItemCount() {
        return itemCount;
    }

    public void setBaseUrl(String baseUrl) {
        this.baseUrl = baseUrl;
    }

    public ArrayList<CategoryVO> getSubCategories() {
        return subCategories;
    }

    public void setAuthToken(String authToken) {
        this.authToken = authToken;
    }

    public DownloadRegistry getTracker() {
        return tracker;
    }

    public String getUserId() {
        return userId;
    }

    public void setLanguage(String language) {
        this.language = language;
    }

    public DataVO getData() {
        return data;
    }

    public void setCurrentData(DataVO currentData) {
        this.currentData = currentData;
    }

    public void setPushToken(String pushToken) {
        this.pushToken = pushToken;
    }

    public LinkedList<DataVO> getDataList() {
        return dataList;
    }

    public void setLocale(String locale) {
        this.locale = locale;
    }

    public String getReferrer() {
        return referrer;
    }

    public void setSubCategories(ArrayList<CategoryVO> subCategories) {
        this.subCategories = subCategories;
    }

    public String getTitle() {
        return title;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public ArrayList<CategoryVO> getCategories() {
        return categories;
    }

    public void setData(DataVO data) {
        this.data = data;
    }

    public MetaVO getMeta() {
        return meta;
    }

    public void setPremiumUser(boolean premiumUser) {
        this.premiumUser = premiumUser;
    }

    public String getScreenName() {
        return screenName;
    }

    public void setVisible(boolean visible) {
        isVisible = visible;
    }

    public String getAppVersion() {
        return appVersion;
    }

    public void setPrivate(boolean aPrivate) {
        isPrivate = aPrivate;
    }

    public PendingAccessVO getPendingAccess() {
        return pendingAccess;
    }

    public void setAllowAutoUpdates(boolean allowAutoUpdates) {
        isAllowAutoUpdates = allowAutoUpdates;
    }

    public ArrayList<DialogThemeActivity> getPendingDialogs() {
        return pendingDialogs;
    }

    public void setPaused(boolean paused) {
        isPaused = paused;
    }

    public void setOffline(boolean offline) {
        isOffline = offline;
    }

    public void setBound(boolean bound) {
        isBound = bound;
    }

    // does nothing
    public void onActivityChanged(Activity activity) {}

    public boolean isInbox() {
        return isInbox;
    }

    public boolean isRefreshing() {
        return isRefreshing;
    }

    public void setRefreshing(boolean refreshing) {
        isRefreshing = refreshing;
    }

    public String getCurrentCid() {
        return currentCid;
    }

    public void setCurrentCid(String currentCid) {
        this.currentCid = currentCid;
    }

    public boolean isBound() {
        return isBound;
    }

    public boolean isOffline() {
        return isOffline;
    }

    public void setItemCount(int itemCount) {
        this.itemCount = itemCount;
    }

    /**
     * isNotificationMode and the flags down to isSplashFlow, like isInbox, have getters but no
     * setters here; they change only through direct writes to their public fields and otherwise
     * stay false.
     */
    public boolean isNotificationMode() {
        return isNotificationMode;
    }

    public boolean isCommunityEnabled() {
        return isCommunityEnabled;
    }

    public boolean isKnowledgeFeed() {
        return isKnowledgeFeed;
    }

    public boolean isRefreshEnabled() {
        return isRefreshEnabled;
    }

    public boolean isSplashFlow() {
        return isSplashFlow;
    }

    /**
     * isSettingsVisible and openedFromList have setters but no getters here; readers use the
     * public fields.
     */
    public void setSettingsVisible(boolean settingsVisible) {
        isSettingsVisible = settingsVisible;
    }

    public void setOpenedFromList(boolean openedFromList) {
        this.openedFromList = openedFromList;
    }

    /**
     * Only records the value; no accessor in this class returns isLifecycleActive or
     * isConnectivityAvailable, so readers use those fields directly.
     */
    public void onLifecycleChanged(boolean active) {
        isLifecycleActive = active;
    }

    public void onConnectivityChanged(boolean available) {
        isConnectivityAvailable = available;
    }

    public boolean isAppInForeground() {
        return isAppInForeground;
    }

    public void setAppInForeground(boolean appInForeground) {
        isAppInForeground = appInForeground;
    }

    public String getUniqueId() {
        return uniqueId;
    }
}
