/*
 * Keeps one encrypted local document store, pulls documents into it from a remote database named
 * by stored connection details, and answers JSON queries over it. initialize opens the store,
 * builds an index, creates a main-thread handler and calls startReplication, which builds a
 * filtered pull replicator; startPullReplication later starts it. During a pull,
 * ReplicationChangeListener appends each written document to the static changedDocs list. When the
 * pull completes or fails, the listener clears pullActive, posts sendChangeBroadcasts to the main
 * thread and notifies the object given to setLock. The query methods turn a JSON string into
 * nested maps and lists, run it on the store and return the non-deleted bodies as a JSONArray.
 */
package app.cloudant;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.cloudant.sync.documentstore.DocumentStoreException;
import com.cloudant.sync.documentstore.DocumentStoreNotOpenedException;
import com.cloudant.sync.event.Subscribe;
import com.cloudant.sync.event.notifications.DocumentModified;
import com.cloudant.sync.event.notifications.ReplicationCompleted;
import com.cloudant.sync.event.notifications.ReplicationErrored;
import com.cloudant.sync.query.FieldSort;
import com.cloudant.sync.query.QueryException;
import com.cloudant.sync.replication.Replicator;
import com.cysaro.dronalite.Utils.Utils;
import com.cysaro.dronalite.vo.CategoryVO;

import com.cloudant.sync.documentstore.Database;
import com.cloudant.sync.documentstore.DocumentRevision;
import com.cloudant.sync.documentstore.DocumentStore;
import com.cloudant.sync.documentstore.encryption.AndroidKeyProvider;
import app.db.DBManager;
import app.notification.AppState;
import app.constants.AppConstants;
import com.cloudant.sync.query.Query;
import com.cloudant.sync.query.QueryResult;
import com.cloudant.sync.replication.PullFilter;
import com.cloudant.sync.replication.ReplicatorBuilder;

import java.io.File;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import net.sqlcipher.database.SQLiteDatabase;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CloudantManager {

	/**
	 * Whichever context reaches the first getInstance call is kept and used for database paths,
	 * keys, device lookup and broadcasts.
	 */
	public Context context;
	/**
	 * Null until initialize succeeds; isUninitialized checks only this field, and the query
	 * methods need it set before they run.
	 */
	public DocumentStore store;
	/**
	 * Set true just before a pull starts; the listener's finish or reset sets it false again.
	 */
	public boolean pullActive = false;
	public ReplicationChangeListener replicationChangeListener;
	public Replicator pullReplicator;
	/**
	 * Id of the currently loaded plugin as text. While it is null, sendChangeBroadcasts does
	 * nothing, and it must parse as an int for a broadcast to go out.
	 */
	public String pluginId = null;
	public SyncCallback listener;
	/**
	 * Supplied through setLock; wakeWaiters notifies it on each finish and each reset.
	 */
	public Object lock;
	/**
	 * Created in initialize on the main looper. finish and restartReplicationDelayed post through
	 * it, so it must exist before either runs.
	 */
	public Handler handler;

	/**
	 * Static, so every instance shares one list; startPullReplication empties it before each pull
	 * starts.
	 */
	public static ArrayList<DocumentRevision> changedDocs = new ArrayList<DocumentRevision>();

	public static CloudantManager instance = null;

	public CloudantManager(Context context){
		this.context = context;
	}

	/**
	 * Synchronized so two threads cannot both create an instance; the context argument is ignored
	 * once an instance exists.
	 */
	public static synchronized CloudantManager getInstance(Context context){
		if(instance == null)
		{
			instance = new CloudantManager(context);
		}

		return instance;
	}

	public boolean isPullActive() {
		return pullActive;
	}

	public void setEnabled(boolean enabled) {
	}

    /**
     * Stops any running pull before building a new one, so a single replicator is registered at a
     * time. The replicator is built here but only started in startPullReplication.
     */
    public void startReplication() throws URISyntaxException {
        stopReplication();
        URI cloudantUri = this.buildDatabaseUri();

        JSONObject selector = new JSONObject();
        try {
            // The channel selector goes under the key selector, and the pull filter below reads it
            // back as JSON text.
            selector.put("selector", buildChannelFilter());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Utils.logByLevel("e","CloudantManager", "selector query: "+selector.toString());

    // The token is read once per setup, so a token stored later takes effect only when
    // startReplication runs again.
    String token = bearerToken();

            ReplicatorBuilder.Pull pullBuilder = ReplicatorBuilder.pull()
                    .from(cloudantUri)
                    .to(store)
                    .filter(new PullFilter("_selector", Collections.singletonMap("selector", selector.optString("selector"))))
                    .addRequestInterceptors(new AuthInterceptor(token));

        pullReplicator = pullBuilder.build();

        replicationChangeListener =
                new ReplicationChangeListener(
                        store.database(),
                        handler,
                        listener
                );
        // The listener is registered on two buses: the replicator's bus delivers completion and
        // error events, and the database's bus delivers each document write.
        pullReplicator.getEventBus().register(replicationChangeListener);

        store.database()
                .getEventBus()
                .register(replicationChangeListener);

        Utils.logByLevel("e", "CloudantManager",
                "Set up replicators for URI:" + cloudantUri.toString());
    }

	/**
	 * A null dbName makes the call do nothing. Otherwise whatever the last pull collected is
	 * broadcast at once, and the same replicator is restarted on the handler's thread after
	 * delaySecs times 1000 ms; for example, 5 secs gives a 5000 ms delay.
	 */
	public void restartReplicationDelayed(String dbName, int delaySecs){
		if (dbName != null) {
			sendChangeBroadcasts();
			handler.postDelayed(new Runnable() {

				@Override
				public void run() {
					startPullReplication();
				}
			}, (delaySecs*1000));

			Utils.logByLevel("e", "CloudantManager",
					"Restarting replication in " + delaySecs + " secs");
		}
	}

    /**
     * Does nothing unless stored connection details exist. Any exception is logged and not thrown.
     */
    public void startPullReplication() {
        try {
            JSONArray arrCouchDbDetails = DBManager.getInstance().getCouchDbDetails();
            if (arrCouchDbDetails != null && arrCouchDbDetails.length() > 0) {

                // Safety: Ensure DB is initialized
                if (this.isUninitialized()) {
                    // initialize also builds the replicator, so pullReplicator is set below once
                    // the store opens.
                    this.initialize();
                }

                // Clear previous batch tracking
                changedDocs.clear();

                if (pullReplicator != null) {
                    // Set before the start, so a pull that ends at once leaves it cleared
                    this.setPullActive(true);
                    pullReplicator.start();
                    Utils.logByLevel("e", "CloudantManager",
                            "Cloudant Pull replication started");
                } else {
                    this.setPullActive(false);
                    Utils.logByLevel("e", "CloudantManager",
                            "Pull replication not set up correctly");
                }
            }
        } catch (Exception e) {
            Utils.logException(e, "startPullReplication()", "CloudantManager");
        }
    }

    public void stopReplication() {
        if (pullReplicator != null) {
            pullReplicator.stop();
        }
    }

    public final URI buildDatabaseUri() throws URISyntaxException {
        JSONArray couchDBDetails = DBManager.getInstance().getCouchDbDetails();
        String url = null;
        String port = null;
        String protocol = "https";

        String database = null;
        if (couchDBDetails != null && couchDBDetails.length() > 0) {
            JSONObject couchInfo = couchDBDetails.optJSONObject(0);
            if (couchInfo != null) {
                database = couchInfo.optString("database_name");
                String rawUrl = couchInfo.optString("url");
                // Without :// in the stored url, protocol keeps its https default, and url and
                // port stay null.
                if (rawUrl.contains("://")) {
                    String[] urlArray = rawUrl.split("://");
                    if (urlArray.length > 1) {
                        protocol = urlArray[0];
                        url = urlArray[1];

                        // Splitting on every colon keeps only pieces 0 and 1, as host and port.
                        if (url.contains(":")) {
                            urlArray = url.split(":");
                            if (urlArray.length > 1) {
                                url = urlArray[0];
                                port = urlArray[1];
                                // Throws NumberFormatException, which leaves this method, when the
                                // port text is not a whole number.
                                Integer.parseInt(port);
                            }
                        }
                    }
                }
            }
        }

        protocol.equals("http");

        String dbUrl = protocol + "://" + url + (port == null ? "" : ":" + port) + "/" + database;

        // Throws URISyntaxException when the assembled text is not a valid URI; startReplication
        // passes it on to its caller.
        return new URI(dbUrl);
    }

    /**
     * Returns Bearer, a space and the first entry's access_token. A missing token still gives the
     * prefix and space; missing details or any other exception give an empty string.
     */
    public static String bearerToken() {
        String access_token = "";
        try {
            JSONArray couchDetails = DBManager.getInstance().getCouchDbDetails();
            access_token = couchDetails.getJSONObject(0).optString("access_token");
            access_token = "Bearer " + access_token;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return access_token;
    }

	/**
	 * reset runs first so the replicator is stopped before the CloudantDB database path is
	 * deleted. Failures are only logged.
	 */
	public void deleteAllDatabases() {
		try {

			reset();
			File f = context.getApplicationContext()
					.getDatabasePath("CloudantDB");


			Utils.deleteDatabaseFile(f);


		} catch (Exception e) {
			Utils.logException(e, "deleteAllCouchBaseDatabases", "CloudantManager");
		}
	}
	/**
	 * Stops the replicator, clears pullActive and wakes one waiting thread. It also clears the
	 * plugin id, which makes sendChangeBroadcasts a no-op.
	 */
	public void reset() {
		this.stopReplication();
		this.setPullActive(false);
		this.wakeWaiters();
		this.setPluginId(null);
	}

	/**
	 * Returns null for null, empty or malformed JSON; otherwise it returns the nested map built by
	 * toMap.
	 */
	public final Map<String, Object> parseJsonMap(String json) {
		Map<String, Object> result = null;
		try {
			if (json != null && json.length() > 0) {
				result = toMap(new JSONObject(json));
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return result;
	}


	/**
	 * A null or malformed query string becomes a null query map, which is passed on unchanged.
	 */
	public Object queryDocuments(
			String jsonQuery,
			int page,
			int pageSize,
			String tableType,
			JSONArray fields,
			JSONArray sortList) {

		Map<String, Object> queryMap = parseJsonMap(jsonQuery);

		return queryData(
				queryMap,
				page,
				pageSize,
				tableType,
				fields,
				sortList);
	}

	/**
	 * Returns a JSONArray of result bodies, or a JSONObject holding a data message when the query
	 * engine throws QueryException. A DocumentStoreException leaves result null, so an empty array
	 * comes back.
	 */
	public Object queryData(
			Map<String, Object> query,
			int page,
			int pageSize,
			String tableType,
			JSONArray fields,
			JSONArray sortFields) {

		// Either helper returns null when its input is absent or empty.
		List<String> shownFields = getListOfFields(tableType, fields);
		List<FieldSort> sortedFields = getSortFields(sortFields);

		QueryResult result = null;
		JSONObject error = new JSONObject();

		try {

			Utils.logByLevel("e", "CloudantManager",
					"Total Docs " + store.database().getDocumentCount());

			Utils.logByLevel("e", "CloudantManager", "QueryStart");
			result = store.query().find(
					query,
					page,
					pageSize,
					shownFields,
					sortedFields
			);

			Utils.logByLevel("e", "CloudantManager", "QueryStop");

		} catch (QueryException e) {
			Utils.logException(e, "fnGetCloudantDBData", "CloudantManager");

			try {
				// put returns the same object, so in this case the caller gets a JSONObject
				// instead of the usual JSONArray.
				return error.put("data", "Please check the sorting keys, requested field not indexed");
			} catch (JSONException e1) {
				e1.printStackTrace();
			}
		} catch (DocumentStoreException e) {
			e.printStackTrace();
		}

		JSONArray docArray = new JSONArray();

		if (result != null) {

			try {

				for (DocumentRevision doc : result) {

					// Deleted revisions are dropped, so fewer documents than pageSize can come
					// back.
					if (!doc.isDeleted()) {

						JSONObject json = DocumentJsonConverter.toJson(doc);

						if (json != null) {
							docArray.put(json);
						}
					}
				}

			} catch (Exception e) {
				Utils.logException(e, "fnGetCloudantDBData", "CloudantManager");
			}
		}

		return docArray;
	}

    /**
     * Requires this device's channel, sync true and at least one $or branch on plugin and
     * environment. For example, with two configured environments and one plain category whose
     * envList is [a], $or holds three filters: plugin 0 for each environment, then the category id
     * with a.
     */
    public final JSONObject buildChannelFilter() {

        String deviceId = AppState.getInstance()
                .getDeviceId(context);

        // parseInt throws when the stored channel id is not numeric. That happens before the try,
        // so the exception goes to the caller.
        int channelId = Integer.parseInt(
                DBManager.getInstance().getChannelId(deviceId, context));

        JSONObject selector = new JSONObject();

        try {

            selector.put("channel_id", channelId);
            selector.put("sync", true);

            JSONArray orArray = new JSONArray();

            // Channel-level documents use plugin id 0, added once for each configured environment.
            for (int j = 0; j < AppConstants.getEnvironments().length; j++) {
                orArray.put(buildPluginFilter("0",
                        AppConstants.getEnvironments()[j]));
            }

            ArrayList<CategoryVO> actionArray =
                    AppState.getInstance().getMeta().getActionarray();

            for (int i = 0; i < actionArray.size(); i++) {

                // A folderview entry acts as a container: its nested actions are filtered instead
                // of the entry itself, and only one level deep.
                if (actionArray.get(i).getDescription()
                        .equalsIgnoreCase("folderview")) {

                    ArrayList<CategoryVO> nestedActions =
                            actionArray.get(i).getActionarray();

                    for (int k = 0; k < nestedActions.size(); k++) {
                        addCategoryFilters(nestedActions.get(k), orArray);
                    }

                } else {
                    addCategoryFilters(actionArray.get(i), orArray);
                }
            }

            // If anything in the try throws, the selector keeps the keys set before the failure,
            // and $or may be absent.
            selector.put("$or", orArray);

        } catch (Exception e) {
            Utils.logException(e,
                    "fnGetFilterJsonObject()",
                    "CloudantManager");
        }

        return selector;
    }

    /**
     * A pluginId that is not a number leaves the filter empty, because parseInt throws before
     * either key is set.
     */
    public final JSONObject buildPluginFilter(String pluginId,
                                         String env) {

        JSONObject filter = new JSONObject();

        try {
            filter.put("plugin_id",
                    Integer.parseInt(pluginId));

            filter.put("env",
                    Utils.mapSuffixToEnvironment(env));

        } catch (Exception e) {
            Utils.logException(e,
                    "fnGetIndividualPluginFilterObject",
                    "Utils");
        }

        return filter;
    }

	/**
	 * Returns at once when store is already set. The order of steps matters: startReplication at
	 * the end needs both store and handler in place.
	 */
	public final void initialize() {

		try {

			if (!this.isUninitialized()) {
				return;
			}

			Utils.logByLevel("e", "CloudantManager", "Starting Initialize");

			// 1. Database directory for the document store
			File dbBaseDir =
					context.getApplicationContext().getDatabasePath("CloudantDB");

			// 2. Load the SQLCipher native libraries
			SQLiteDatabase.loadLibs(context);

			AndroidKeyProvider config =
					new AndroidKeyProvider(
							context,
							"CloudantDB",
							"CloudantDBIdentifier"
					);

			// 3. Open the DocumentStore
			store = DocumentStore.getInstance(
					new File(dbBaseDir, "couchdb"),
					config
			);

			// 4. Set up the query index
			Query queryEngine = store.query();

			String indexName = "cloudantIndex_new";

			try {
				// The index covers table_id, table_type, plugin_id and row_seq, the fields
				// getDocument queries on. queryData's error message covers a sort the index cannot
				// serve.
				queryEngine.createJsonIndex(
						Arrays.asList(
								new FieldSort("table_id"),
								new FieldSort("table_type"),
								new FieldSort("plugin_id"),
								new FieldSort("row_seq")
						),
						indexName
				);
			} catch (Exception ignore) {
				// Index creation failures are only logged
				Utils.logException(ignore, "fnInitialize", "CloudantManager");
			}

			Utils.logByLevel("e", "CloudantManager",
					"Set up database at " + dbBaseDir.getAbsolutePath());

			// 5. Main-thread handler, which the replication's listener is given
			handler = new Handler(Looper.getMainLooper());

			// 6. Start replication
			startReplication();

			Utils.logByLevel("e", "CloudantManager",
					"CloudantManager set up " + dbBaseDir.getAbsolutePath());

		} catch (URISyntaxException | DocumentStoreNotOpenedException e) {
			Utils.logException(e, "CloudantManager()", "CloudantManager");
		} catch (Exception e) {
			Utils.logException(e, "CloudantManager()", "CloudantManager");
		}
	}

	/**
	 * notify, not notifyAll, wakes a single waiting thread. Nothing happens if setLock was never
	 * called.
	 */
	public void wakeWaiters() {
		if (lock != null) {
			synchronized (lock) {
				lock.notify();
			}
		}
	}

	/**
	 * Reads the static changedDocs and sends up to two local broadcasts, each with a JSON array of
	 * bodies under changed_data. A document counts only if it has plugin_id and env, and env
	 * matches the saved device's environment, ignoring case. With pluginId 7, documents with
	 * plugin_id 0, 7 and 9 go to the channel list, the micro-app list and neither list.
	 */
	public final void sendChangeBroadcasts() {
		if (pluginId == null) {
			return;
		}
		String env = Utils.mapSuffixToEnvironment(Utils.savedDeviceId);
		if (env != null) {

			try {
				int pluginIdInt = Integer.parseInt(pluginId);

				JSONArray channelDocs = new JSONArray();
				JSONArray microAppDocs = new JSONArray();

				// Loop through all changed docs and process them all
				if (changedDocs != null && changedDocs.size() > 0) {
					for (int i = 0; i < changedDocs.size(); i++) {
						JSONObject changedJsonObj = DocumentJsonConverter
								.toJson(changedDocs.get(i));
						if (changedJsonObj != null
								&& changedJsonObj.has("plugin_id")
								&& changedJsonObj.has("env")) {
							// Get individual doc plugin id and environment type
							final int docPluginId = changedJsonObj
									.optInt("plugin_id");
							final String docEnv = changedJsonObj
									.optString("env");

							// Ensure the doc belongs to current environment
							if (env.equalsIgnoreCase(docEnv)) {
								// check whether plugin id is 0 - channel doc
								if (docPluginId == Integer.parseInt("0")) {
									channelDocs.put(changedJsonObj);
								}
								// check whether plugin id is same - currently
								// loaded micro app doc
								else if (docPluginId == pluginIdInt) {
									microAppDocs.put(changedJsonObj);
								}
							}
						}
					}
				}

				// Send broadcast with the updated docs
				if (channelDocs.length() > 0) {
					Bundle channelBundle = new Bundle();
					channelBundle.putString("changed_data", String.valueOf(channelDocs));
					Utils.sendLocalBroadcast("channeldocumentupdated", context, channelBundle);
					Utils.logByLevel("e", "CloudantManager",
							"Channel document update BroadCast sent, Total Document changed: " + channelDocs.length());
				}
				if (microAppDocs.length() > 0) {
					Bundle microappBundle = new Bundle();
					microappBundle.putString("changed_data", String.valueOf(microAppDocs));
					Utils.sendLocalBroadcast("currentmicroappdocumentupdated", context, microappBundle);
					Utils.logByLevel("e", "CloudantManager",
							"MicroApp document update BroadCast sent, Total Document changed: " + microAppDocs.length());
				}
				if (channelDocs.length() == 0 && microAppDocs.length() == 0) {
					Utils.logByLevel("e", "CloudantManager",
							"No update trigger sent");
				}
			} catch (Exception exp) {
				Utils.logException(exp, "fnProcessDocsForTriggerOnSyncCompletion",
						"CouchDBManager");
			}
		}
	}

	/**
	 * Adds filters to query based on category/action info
	 */
	public final void addCategoryFilters(CategoryVO actionobj, JSONArray orArray) {
		if (actionobj == null || orArray == null) {
			return;
		}


		if (actionobj.getEnvList() != null && !actionobj.getEnvList().isEmpty()) {
			for (int a = 0; a < actionobj.getEnvList().size(); a++) {
				orArray.put(buildPluginFilter(actionobj.getCategoryId(),
						actionobj.getEnvList().get(a)));
			}
		} else if (actionobj.getCategoryId() != null
				&& !actionobj.getCategoryId().isEmpty()) {
			orArray.put(buildPluginFilter(actionobj.getCategoryId(), ""));
		}

	}


	public void setLock(Object lock) {
		this.lock = lock;
	}

	public void setPullActive(boolean pullActive) {
		this.pullActive = pullActive;
	}


	/**
	 * On the database's bus it collects the documents the pull writes; on the replicator's bus it
	 * ends the pull when it completes or fails: the flag is cleared, the changes are broadcast on
	 * the handler's thread and the waiting worker is woken.
	 */
	public class ReplicationChangeListener {
		/**
		 * finish posts the broadcast through this handler, so it runs on the handler's thread
		 * rather than the thread that delivered the event.
		 */
		public final Handler handler;

		public ReplicationChangeListener(
				Database database,
				Handler handler,
				SyncCallback callback
		) {
			this.handler = handler;
		}

		@Subscribe
		public void onDocumentModified(DocumentModified event) {
			// Each write is appended, so a document changed twice in one pull appears twice in the
			// list.
			changedDocs.add(event.newDocument);
		}

		@Subscribe
		public void onComplete(ReplicationCompleted event) {
			finish();
		}

		@Subscribe
		public void onError(ReplicationErrored event) {
			// errorInfo becomes the cause of a new Exception so the shared logger can record it.
			Utils.logException(new Exception(event.errorInfo), "onError", "CloudantManager");
			finish();
		}

		public void finish() {
			// Cleared before waiters are woken, so a woken thread already sees the pull as ended.
			setPullActive(false);
			handler.post(new Runnable() {
				@Override
				public void run() {
					sendChangeBroadcasts();
				}
			});
			wakeWaiters();
		}
	}

	/**
	 * Converts the array recursively, turning objects into maps and arrays into lists; other
	 * values are kept as they are. A null or empty array gives an empty list.
	 */
	public final List<Object> toList(JSONArray array){
		List<Object> list = new ArrayList<>();

		if(array == null || array.length() <= 0){
			return list;
		}
		else {
			for (int a=0;a<array.length();a++){
				Object value = array.opt(a);

				if(value instanceof JSONObject){
					list.add(toMap((JSONObject) value));
				}
				else if(value instanceof JSONArray){
					list.add(toList((JSONArray) value));
				}
				else {
					list.add(value);
				}
			}
		}

		return list;
	}


	/**
	 * Does the same as toList for objects, so together they yield the plain maps and lists passed
	 * to find. A null json throws inside the try, and an empty map comes back.
	 */
	public final Map<String, Object> toMap(JSONObject json) {

		Map<String, Object> result = new HashMap<>();

		try {
			Iterator<String> keys = json.keys();

			while (keys.hasNext()) {
				String key = keys.next();
				Object value = json.opt(key);

				if(value instanceof JSONObject){
					result.put(key, toMap((JSONObject) value));
				}
				else if(value instanceof JSONArray){
					result.put(key, toList((JSONArray) value));
				}
				else {
					result.put(key, value);
				}
			}

		}

		catch(Exception e){
			e.printStackTrace();
		}

		return result;
	}



	public void setPluginId(String pluginId) {
		this.pluginId = pluginId;
	}

	/**
	 * Asks for page 0 with pageSize 15 of documents with plugin_id 0, with no field list and no
	 * sort.
	 */
	public Object getChannelData() {
		try{
			JSONObject channelObject = new JSONObject();
			channelObject.put("plugin_id", Integer.parseInt("0"));
			return this.queryDocuments(channelObject.toString(), 0, 15,
					null, null, null);
		}
		catch (Exception e){
			Utils.logException(e, "getChannelData", "CouchDBManager");
		}
		return null;
	}

	/**
	 * Runs the same query for the given plugin. An id that is not a number makes parseInt throw,
	 * and null is returned.
	 */
	public Object getMicroAppData(String pluginId) {
		try {
			JSONObject channelObject = new JSONObject();
			channelObject.put("plugin_id", Integer.parseInt(pluginId));
			return this.queryDocuments(channelObject.toString(), 0, 15,
					null, null, null);
		} catch (Exception excp) {
			Utils.logException(excp, "getMicroAppData", "CouchDBManager");
		}
		return null;
	}

	/**
	 * Builds a query from the filters plus table_id, table_type and plugin_id. Record and internal
	 * tables return an object with data and schema. The schema is the first match of the same
	 * query rerun with table_type record_schema or internal_schema and no sort. Other types return
	 * the queryDocuments result directly.
	 */
	public Object getDocument(String tableId, JSONObject additionalFilters,
							  String tableType, int pluginId,
							  int page, int rows, JSONArray fields,
							  JSONArray sortList) {

		try {

			// The caller's additionalFilters object is reused as it is, so the keys put below are
			// added to the caller's JSONObject.
			JSONObject queryObject = (additionalFilters != null && additionalFilters.length() > 0)
					? additionalFilters
					: new JSONObject();

			if (tableId != null && tableId.length() > 0) {
				queryObject.put("table_id", tableId);
			}

			queryObject.put("table_type", tableType);
			queryObject.put("plugin_id", pluginId);

			// A null tableType throws here and ends in the catch.
			if (tableType.equalsIgnoreCase("record")
					|| tableType.equalsIgnoreCase("internal")) {

				JSONObject result = new JSONObject();

				Object recordData = this.queryDocuments(
						queryObject.toString(),
						page,
						rows,
						tableType,
						fields,
						sortList
				);

				result.put("data", recordData);

				if (tableType.equalsIgnoreCase("record")) {
					queryObject.put("table_type", "record_schema");
				} else if (tableType.equalsIgnoreCase("internal")) {
					queryObject.put("table_type", "internal_schema");
				}

				Object schemaDataObj = this.queryDocuments(
						queryObject.toString(),
						page,
						rows,
						tableType,
						fields,
						null
				);

				// The cast holds when find succeeded. If queryData returned its error JSONObject,
				// the cast throws and control goes to the catch.
				JSONArray schemaArray = (JSONArray) schemaDataObj;

				if (schemaArray == null || schemaArray.length() == 0) {
					result.put("schema", "Schema document not found. Probably it is not synced yet.");
				} else {
					// Only the first schema document is kept.
					result.put("schema", schemaArray.opt(0));
				}

				return result;
			}

			// NON-RECORD FLOW
			return this.queryDocuments(
					queryObject.toString(),
					page,
					rows,
					tableType,
					fields,
					sortList
			);

		} catch (Exception e) {
			/**
			 * If ordering or specified fields had issues, retry with complete
			 * data if exception occurs
			 */
			Utils.logException(e, "getDocument", "CouchDBManager");
			// fields being null marks the retry, so the recursion stops after one extra call.
			if (fields == null) {
				// Already retried without fields; give up
				return null;
			}
			return this.getDocument(
					tableId,
					additionalFilters,
					tableType,
					pluginId,
					page,
					rows,
					null,
					sortList
			);
		}
	}


	/**
	 * Returns null unless both a table type and a non-empty field array are given. For record or
	 * internal tables schema is appended, so [name] becomes [name, schema].
	 */
	public final List<String> getListOfFields(String tableType, JSONArray fieldsJsonArray) {
		List<String> list = null;
		try {
			if(!TextUtils.isEmpty(tableType) && fieldsJsonArray != null && fieldsJsonArray.length() >0) {
				list = new ArrayList<>();

				for(int a=0;a<fieldsJsonArray.length();a++){
					// Concatenation turns each entry into text, so numbers become their decimal
					// string.
					list.add(fieldsJsonArray.get(a) + "");
				}
				if(tableType.equalsIgnoreCase("record") || tableType.equalsIgnoreCase("internal")) {
					list.add("schema");
				}
			}

		} catch (Exception e) {
			Utils.logException(e, "getListOfFields", "CloudantManager");
		}
		return list;
	}

	/**
	 * Each object adds one sort per key, using the key's value as the direction; [{row_seq: desc}]
	 * gives row_seq descending. A failure partway through leaves only the sorts added so far.
	 */
	public final List<FieldSort> getSortFields(JSONArray listJson){
		List<FieldSort> listSortFields = null;
		try {
			if(listJson != null && listJson.length() > 0) {
				listSortFields = new ArrayList<>();

				for (int i = 0; i < listJson.length(); i++) {
					JSONObject json = listJson.getJSONObject(i);

					Iterator<String> keys = json.keys();
					while (keys.hasNext()) {
						String key = keys.next();
						listSortFields
								.add(new FieldSort(key, parseDirection(json.getString(key))));
					}
				}
			}

		} catch (Exception e) {
			Utils.logException(e, "getListOfFieldsToBeSorted", "CloudantManager");
		}

		return listSortFields;
	}



	/**
	 * Only ASC, asc, DESC and desc match exactly; mixed case such as Desc, and any other text,
	 * fall back to ascending. A null direction throws from the switch.
	 */
	public final FieldSort.Direction parseDirection(String direction) {
		switch (direction) {
            case "ASC":
            case "asc":
				return FieldSort.Direction.ASCENDING;
            case "DESC":
            case "desc":
				return FieldSort.Direction.DESCENDING;
		}
        return FieldSort.Direction.ASCENDING;
    }


	public final boolean isUninitialized() {
		if (store != null) return false;
		else return true;
	}
}
