/*
 * Wraps one SQLite database behind synchronized methods that turn beans into rows and back. Key
 * columns are stored for filtering and sorting, while most beans travel whole as Gson JSON in a
 * data column. Feeds and attachments meet through uuid, and the server's feed id goes from
 * upload_feed to upload_file through updatefilefeedid. Every cursor is closed in a finally block,
 * even when reading a row throws.
 */
package cn.galrevel.next3.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import cn.galrevel.next3.bean.Answer;
import cn.galrevel.next3.bean.PageTime;
import cn.galrevel.next3.bean.Question;
import cn.galrevel.next3.bean.Survey;
import cn.galrevel.next3.bean.SurveyQuestion;
import cn.galrevel.next3.bean.UploadFeed;
import cn.galrevel.next3.bean.UserPosition;

import com.google.gson.ExclusionStrategy;
import com.google.gson.FieldAttributes;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;

/**
 * The app's SQLite database (file "next3.db"), created on first use. Tables:
 * <ul>
 * <li>survey: surveyId (key), surveyTitle, userIdList, isDowned, isTest, isUpdate (1: the server
 * has newer questions than the downloaded ones), generatedTime, packageConfig (the package's
 * settings as JSON), downloadConfig (the settings stored at download as JSON), openStatus (the
 * panel list's open status as JSON), data (the Survey bean as JSON);</li>
 * <li>question: surveyId, qIndex (key together), qOrder, qType, data (the Question as JSON);</li>
 * <li>answer: uuid, qIndex (key together), surveyId, qOrder, answerType, data (the Answer as
 * JSON);</li>
 * <li>web_answer: uuid (key), userId, surveyId, answerJson (the answers as upload JSON);</li>
 * <li>page_time: id, uuid, data (a PageTime as JSON);</li>
 * <li>upload_feed, one row per feed (respondent record): id, uuid (unique), feedId, userId,
 * surveyId, regTime, path, name, visitMode, innerPanel (panel entry JSON), panelID, pid,
 * parametersStr, returnTypeId (panel list), returnType (upload reply), isCompleted (1 complete),
 * isUploaded (9 uploaded), size, type;</li>
 * <li>upload_file, one row per attachment: id, uuid (of its feed), feedId, userId, surveyId, path,
 * name, size, regTime, type (2 photo, 3 recording, 5 ID photo), qIndex, isCamera, photoFlag,
 * isUploaded (1 uploaded);</li>
 * <li>access_panel: id, panelKey, json (one entry of a respondent field list, in order);</li>
 * <li>user_position: id, userId, surveyId, times, points, state (1 uploaded).</li>
 * </ul>
 * All values go in as parameters.
 */
public class DBService {

	/**
	 * Raising DB_VERSION makes SQLiteOpenHelper call onUpgrade for an existing file. Tables are
	 * created only in onCreate, which runs once per new file.
	 */
	private static final String DB_NAME = "next3.db";
	private static final int DB_VERSION = 1;

	private final Helper helper;
	/**
	 * One Gson for all JSON columns; a Gson instance can be shared across threads.
	 */
	private final Gson gson = new Gson();

	public DBService(Context context) {
		// The application context keeps the helper from holding an activity alive.
		helper = new Helper(context.getApplicationContext());
	}

	private static final class Helper extends SQLiteOpenHelper {
		Helper(Context context) {
			super(context, DB_NAME, null, DB_VERSION);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			// survey keeps its key facts in columns and the full bean in data; readSurvey lets the
			// columns override the JSON.
			db.execSQL("CREATE TABLE survey (surveyId TEXT PRIMARY KEY, surveyTitle TEXT, userIdList TEXT,"
					+ " isDowned INTEGER DEFAULT 0, isTest INTEGER DEFAULT 0, isUpdate INTEGER DEFAULT 0,"
					+ " generatedTime TEXT, packageConfig TEXT, downloadConfig TEXT, openStatus TEXT, data TEXT)");
			// Composite key: a survey cannot hold two questions with the same qIndex, so
			// addQuestion fails on an existing one and updateQuestion must be used.
			db.execSQL("CREATE TABLE question (surveyId TEXT, qIndex INTEGER, qOrder INTEGER, qType INTEGER,"
					+ " data TEXT, PRIMARY KEY (surveyId, qIndex))");
			// The (uuid, qIndex) key is what lets addAnswer replace a feed's earlier answer to a
			// question.
			db.execSQL("CREATE TABLE answer (uuid TEXT, qIndex INTEGER, surveyId TEXT, qOrder INTEGER,"
					+ " answerType INTEGER, data TEXT, PRIMARY KEY (uuid, qIndex))");
			db.execSQL("CREATE TABLE web_answer (uuid TEXT PRIMARY KEY, userId TEXT, surveyId TEXT, answerJson TEXT)");
			db.execSQL("CREATE TABLE page_time (id INTEGER PRIMARY KEY AUTOINCREMENT, uuid TEXT, data TEXT)");
			// uuid is UNIQUE, so one record on the phone maps to one feed row. Upload and
			// completion states start at 0.
			db.execSQL("CREATE TABLE upload_feed (id INTEGER PRIMARY KEY AUTOINCREMENT, uuid TEXT UNIQUE, feedId TEXT,"
					+ " userId TEXT, surveyId TEXT, regTime INTEGER, path TEXT, name TEXT, visitMode INTEGER,"
					+ " innerPanel TEXT, panelID TEXT, pid TEXT, parametersStr TEXT, returnTypeId TEXT, returnType TEXT,"
					+ " isCompleted INTEGER DEFAULT 0, isUploaded INTEGER DEFAULT 0, size INTEGER DEFAULT 0,"
					+ " type INTEGER DEFAULT 0)");
			// qIndex is TEXT here, unlike in question, and queryQuestionPhoto matches it as a
			// string.
			db.execSQL("CREATE TABLE upload_file (id INTEGER PRIMARY KEY AUTOINCREMENT, uuid TEXT, feedId TEXT,"
					+ " userId TEXT, surveyId TEXT, path TEXT, name TEXT, size INTEGER, regTime INTEGER, type INTEGER,"
					+ " qIndex TEXT, isCamera INTEGER, photoFlag INTEGER, isUploaded INTEGER DEFAULT 0)");
			db.execSQL("CREATE TABLE access_panel (id INTEGER PRIMARY KEY AUTOINCREMENT, panelKey TEXT, json TEXT)");
			db.execSQL("CREATE TABLE user_position (id INTEGER PRIMARY KEY AUTOINCREMENT, userId TEXT, surveyId TEXT,"
					+ " times INTEGER, points TEXT, state INTEGER DEFAULT 0)");
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		}
	}

	/**
	 * getWritableDatabase opens the file on the first call, running onCreate for a new file, and
	 * returns the cached database afterwards.
	 */
	private SQLiteDatabase db() {
		return helper.getWritableDatabase();
	}

	// ---- surveys ----

	private ContentValues surveyValues(Survey s) {
		// Shared by addSurvey, updateSurvey and surveyDownloaded. The isDowned column and the JSON
		// take the same bean value, so they agree when written.
		ContentValues cv = new ContentValues();
		cv.put("surveyTitle", s.surveyTitle);
		cv.put("isDowned", s.isDowned);
		cv.put("isTest", s.isTest);
		// The JSON holds every field, isCheck and the column values included.
		cv.put("data", gson.toJson(s));
		return cv;
	}

	/** Stores a survey not yet kept. */
	public synchronized boolean addSurvey(Survey s) {
		ContentValues cv = surveyValues(s);
		cv.put("surveyId", s.surveyId);
		cv.put("userIdList", s.userIdList);
		cv.put("generatedTime", s.generatedTime);
		// insert returns -1 on failure, for example a surveyId already stored, so false means
		// updateSurvey is needed.
		return db().insert("survey", null, cv) != -1;
	}

	/**
	 * Overwrites a kept survey with the server's record. isUpdate 1 marks that the server has
	 * newer questions than the downloaded ones (0 clears it). A null userIdList keeps the stored
	 * one. The stored generatedTime is that of the downloaded questions, so it changes here only
	 * for a survey not downloaded. True when the survey was there.
	 */
	public synchronized boolean updateSurvey(Survey s, int isUpdate) {
		ContentValues cv = surveyValues(s);
		cv.put("isUpdate", isUpdate);
		// Rows read back have "" rather than null, so only a caller that sets null on purpose
		// keeps the old list; SurveyManager.scanLocalSurveys does so.
		if (s.userIdList != null) {
			cv.put("userIdList", s.userIdList);
		}
		// Example: with isDowned 1 and a newer server time, the column keeps the downloaded
		// questions' time while the data JSON holds the new one. readSurvey then returns the
		// column's time. With isDowned 0, the column takes the new time.
		if (1 != s.isDowned) {
			cv.put("generatedTime", s.generatedTime);
		}
		// update returns the changed row count, which is 0 when surveyId is not stored.
		return db().update("survey", cv, "surveyId=?", new String[]{s.surveyId}) > 0;
	}

	/** Takes the survey's title from the given record. */
	public synchronized void updateScName(Survey s) {
		ContentValues cv = new ContentValues();
		cv.put("surveyTitle", s.surveyTitle);
		db().update("survey", cv, "surveyId=?", new String[]{s.surveyId});
	}

	/** The kept survey, or null. */
	public synchronized Survey getSurvey(String surveyId) {
		Cursor c = db().rawQuery("SELECT * FROM survey WHERE surveyId=?", new String[]{surveyId});
		try {
			// null when no row matches. The finally block closes the cursor even if readSurvey
			// throws.
			return c.moveToFirst() ? readSurvey(c) : null;
		} finally {
			c.close();
		}
	}

	/** The kept survey, or null when there is none. */
	public Survey getSurveyExsit(String surveyId) {
		// Same result as getSurvey; the lock is taken there.
		return getSurvey(surveyId);
	}

	/** Every kept survey (added by network, for SurveyManager.scanLocalSurveys). */
	public synchronized ArrayList<Survey> getAllSurvey() {
		ArrayList<Survey> list = new ArrayList<Survey>();
		Cursor c = db().rawQuery("SELECT * FROM survey", null);
		try {
			while (c.moveToNext()) {
				list.add(readSurvey(c));
			}
		} finally {
			c.close();
		}
		return list;
	}

	/** The survey's id when it is kept, "" otherwise. */
	public synchronized String surveyFreeExsit(String surveyId) {
		Cursor c = db().rawQuery("SELECT surveyId FROM survey WHERE surveyId=?", new String[]{surveyId});
		try {
			// Gives "" rather than null, so callers can test the result with isEmpty.
			return c.moveToFirst() ? c.getString(0) : "";
		} finally {
			c.close();
		}
	}

	private Survey readSurvey(Cursor c) {
		String data = c.getString(c.getColumnIndexOrThrow("data"));
		// A row whose data is null gives a blank Survey, filled only from the columns below.
		Survey s = data == null ? new Survey() : gson.fromJson(data, Survey.class);
		// The columns override the JSON, so the values kept by updateSurvey's rules (the stored
		// user list, the download's generatedTime) win over the JSON copy.
		s.surveyId = c.getString(c.getColumnIndexOrThrow("surveyId"));
		s.surveyTitle = c.getString(c.getColumnIndexOrThrow("surveyTitle"));
		// A survey kept without users (a free one) has an empty user list.
		String userIdList = c.getString(c.getColumnIndexOrThrow("userIdList"));
		// A stored null user list comes back as "".
		s.userIdList = userIdList == null ? "" : userIdList;
		s.isDowned = c.getInt(c.getColumnIndexOrThrow("isDowned"));
		s.isTest = c.getInt(c.getColumnIndexOrThrow("isTest"));
		s.generatedTime = c.getString(c.getColumnIndexOrThrow("generatedTime"));
		return s;
	}

	/** Keeps the package's settings (everything but its questions) with the survey. */
	public synchronized void updateSurveyconfig(SurveyQuestion sq, String surveyId) {
		// Skips only SurveyQuestion's own questions field; a field named questions in another
		// class is still written.
		Gson noQuestions = new GsonBuilder().setExclusionStrategies(new ExclusionStrategy() {
			@Override
			public boolean shouldSkipField(FieldAttributes f) {
				return f.getDeclaringClass() == SurveyQuestion.class && "questions".equals(f.getName());
			}

			@Override
			public boolean shouldSkipClass(Class<?> clazz) {
				// No class is skipped as a whole.
				return false;
			}
		}).create();
		ContentValues cv = new ContentValues();
		cv.put("packageConfig", noQuestions.toJson(sq));
		// Does nothing when surveyId is not stored.
		db().update("survey", cv, "surveyId=?", new String[]{surveyId});
	}

	/**
	 * Marks the survey downloaded (and up to date), keeps its download settings and the
	 * generatedTime of the downloaded questions, and takes the survey record s.
	 */
	public synchronized void surveyDownloaded(String surveyId, int eligible, String extra, int showpageStatus,
			int appModify, int appPreview, String generatedTime, String backPassword, String visitPreview,
			int appAutomaticUpload, int openGPS, int timeInterval, String photoSource, int backPageFlag,
			int waterMark, int isPhoto, HashMap<String, Integer> parameters, int appAfterModify, int pageTime,
			String password, Survey s) {
		// LinkedHashMap keeps insertion order, so the JSON lists keys in the order they are put.
		LinkedHashMap<String, Object> config = new LinkedHashMap<String, Object>();
		config.put("eligible", eligible);
		config.put("extra", extra);
		config.put("showpageStatus", showpageStatus);
		config.put("appModify", appModify);
		config.put("appPreview", appPreview);
		config.put("backPassword", backPassword);
		config.put("visitPreview", visitPreview);
		config.put("appAutomaticUpload", appAutomaticUpload);
		config.put("openGPS", openGPS);
		config.put("timeInterval", timeInterval);
		config.put("photoSource", photoSource);
		config.put("backPageFlag", backPageFlag);
		config.put("waterMark", waterMark);
		config.put("isPhoto", isPhoto);
		// Parameters go in after isPhoto, and a key already present keeps its place but takes the
		// new value. A parameter named "openGPS" replaces the openGPS argument, while one named
		// "pageTime" is overwritten by the later put.
		if (parameters != null) {
			config.putAll(parameters);
		}
		config.put("appAfterModify", appAfterModify);
		config.put("pageTime", pageTime);
		config.put("password", password);
		// Without s, only the download columns change. With s, the title, isTest and JSON are
		// rewritten too, and isDowned is set to 1 on the bean first so the JSON agrees with the
		// column.
		ContentValues cv = new ContentValues();
		if (s != null) {
			s.isDowned = 1;
			cv = surveyValues(s);
		}
		// Put after surveyValues so these values win. generatedTime is written here whatever
		// isDowned was before.
		cv.put("isDowned", 1);
		cv.put("isUpdate", 0);
		cv.put("generatedTime", generatedTime);
		cv.put("downloadConfig", gson.toJson(config));
		// Does nothing when surveyId is not stored.
		db().update("survey", cv, "surveyId=?", new String[]{surveyId});
	}

	/** Keeps the open status of the survey's panel list. */
	public synchronized void updateSurveyOpenStatus(String surveyId, String parameter1, String parameter2,
			String parameter3, String parameter4, String parameterName) {
		LinkedHashMap<String, String> status = new LinkedHashMap<String, String>();
		status.put("parameter1", parameter1);
		status.put("parameter2", parameter2);
		status.put("parameter3", parameter3);
		status.put("parameter4", parameter4);
		status.put("parameterName", parameterName);
		ContentValues cv = new ContentValues();
		cv.put("openStatus", gson.toJson(status));
		db().update("survey", cv, "surveyId=?", new String[]{surveyId});
	}

	/** The surveys in which the user has feeds or attachments. */
	public synchronized ArrayList<Survey> getAllUploadSurvey(String userId) {
		ArrayList<Survey> list = new ArrayList<Survey>();
		// UNION drops duplicates, so a survey with both feeds and attachments appears once. Ids
		// with no survey row are left out. Sorting is by surveyId as text.
		Cursor c = db().rawQuery("SELECT * FROM survey WHERE surveyId IN (SELECT surveyId FROM upload_feed WHERE userId=?"
				+ " UNION SELECT surveyId FROM upload_file WHERE userId=?) ORDER BY surveyId", new String[]{userId, userId});
		try {
			while (c.moveToNext()) {
				list.add(readSurvey(c));
			}
		} finally {
			c.close();
		}
		return list;
	}

	// ---- questions ----

	private ContentValues questionValues(Question q) {
		// qIndex, qOrder and qType are stored as columns for the key and sorting, while the JSON
		// keeps the whole question, skip mark included.
		ContentValues cv = new ContentValues();
		cv.put("surveyId", q.surveyId);
		cv.put("qIndex", q.qIndex);
		cv.put("qOrder", q.qOrder);
		cv.put("qType", q.qType);
		cv.put("data", gson.toJson(q));
		return cv;
	}

	public synchronized boolean addQuestion(Question q) {
		// -1, giving false, when the (surveyId, qIndex) pair already exists.
		return db().insert("question", null, questionValues(q)) != -1;
	}

	public synchronized boolean updateQuestion(Question q) {
		// False when no row matched; isQuestionExist tells whether to add or update.
		return db().update("question", questionValues(q), "surveyId=? AND qIndex=?",
				new String[]{q.surveyId, String.valueOf(q.qIndex)}) > 0;
	}

	public synchronized boolean isQuestionExist(String surveyId, int qIndex) {
		// queryNumEntries counts the matches. The bound text is compared as a number because
		// qIndex has INTEGER affinity.
		return DatabaseUtils.queryNumEntries(db(), "question", "surveyId=? AND qIndex=?",
				new String[]{surveyId, String.valueOf(qIndex)}) > 0;
	}

	/** The survey's question with that qIndex, or null. */
	public synchronized Question getQuestion(String surveyId, String qIndex) {
		// The trimmed text such as "5" is compared with the INTEGER column as the number 5 through
		// SQLite's affinity rules.
		return oneQuestion("SELECT data FROM question WHERE surveyId=? AND qIndex=?", surveyId, qIndex.trim());
	}

	/** The survey's question at that qOrder, or null. */
	public synchronized Question getscorevalue(String surveyId, String qOrder) {
		// Looks up by qOrder rather than qIndex, trimmed the same way.
		return oneQuestion("SELECT data FROM question WHERE surveyId=? AND qOrder=?", surveyId, qOrder.trim());
	}

	private Question oneQuestion(String sql, String surveyId, String number) {
		ArrayList<Question> list = jsonRows(Question.class, sql, surveyId, number);
		return list.isEmpty() ? null : list.get(0);
	}

	/** The survey's questions in their order. */
	public synchronized ArrayList<Question> getQuestionList(String surveyId) {
		// qIndex breaks ties between equal qOrder values.
		return jsonRows(Question.class, "SELECT data FROM question WHERE surveyId=? ORDER BY qOrder, qIndex", surveyId);
	}

	/** The rows' first column, each a bean kept as JSON. */
	private <T> ArrayList<T> jsonRows(Class<T> type, String sql, String... args) {
		// The SQL must select the JSON as its first column. A null column makes Gson return null,
		// which is added to the list as is.
		ArrayList<T> list = new ArrayList<T>();
		Cursor c = db().rawQuery(sql, args);
		try {
			while (c.moveToNext()) {
				list.add(gson.fromJson(c.getString(0), type));
			}
		} finally {
			c.close();
		}
		return list;
	}

	// ---- answers ----

	/** Keeps the answer, replacing the feed's earlier answer to the same question. */
	public synchronized void addAnswer(Answer answer) {
		ContentValues cv = new ContentValues();
		cv.put("uuid", answer.uuid);
		cv.put("qIndex", answer.qIndex);
		cv.put("surveyId", answer.surveyId);
		cv.put("qOrder", answer.qOrder);
		cv.put("answerType", answer.answerType);
		cv.put("data", gson.toJson(answer));
		// CONFLICT_REPLACE deletes the old (uuid, qIndex) row and inserts this one, so answering a
		// question again leaves one row with the new data.
		db().insertWithOnConflict("answer", null, cv, SQLiteDatabase.CONFLICT_REPLACE);
	}

	/** The feed's answer to the question with that qIndex, or null. */
	public synchronized Answer getAnswer(String uuid, String qIndex) {
		// qIndex is trimmed and compared as a number, as in getQuestion.
		ArrayList<Answer> list = jsonRows(Answer.class, "SELECT data FROM answer WHERE uuid=? AND qIndex=?",
				uuid, qIndex.trim());
		return list.isEmpty() ? null : list.get(0);
	}

	/** All answers of the feed, in question order. */
	public synchronized ArrayList<Answer> getUserAllAnswer(String uuid) {
		// qIndex breaks ties between equal qOrder values.
		return jsonRows(Answer.class, "SELECT data FROM answer WHERE uuid=? ORDER BY qOrder, qIndex", uuid);
	}

	/** The feed's answers as kept by updateWebAnster, or null. */
	public synchronized String getWebAnster(String userId, String uuid, String surveyId) {
		// All three must match. The row key is uuid alone, so a row for the same uuid under
		// another user or survey is not found.
		Cursor c = db().rawQuery("SELECT answerJson FROM web_answer WHERE uuid=? AND userId=? AND surveyId=?",
				new String[]{uuid, userId, surveyId});
		try {
			return c.moveToFirst() ? c.getString(0) : null;
		} finally {
			c.close();
		}
	}

	/** Keeps the feed's answers as upload JSON. */
	public synchronized void updateWebAnster(String userId, String uuid, String surveyId, String answerJson) {
		ContentValues cv = new ContentValues();
		cv.put("uuid", uuid);
		cv.put("userId", userId);
		cv.put("surveyId", surveyId);
		cv.put("answerJson", answerJson);
		// Replacing on uuid means a later save for the feed overwrites the earlier JSON, whatever
		// its userId and surveyId.
		db().insertWithOnConflict("web_answer", null, cv, SQLiteDatabase.CONFLICT_REPLACE);
	}

	/** The feed's page times as a JSON array of PageTime. */
	public synchronized String getAllPageTime(String uuid) {
		// An empty result gives "[]", never null.
		return gson.toJson(jsonRows(PageTime.class, "SELECT data FROM page_time WHERE uuid=? ORDER BY id", uuid));
	}

	// ---- feeds ----

	/** Adds a feed for a respondent of the survey's panel list. */
	public synchronized void addInnerUploadFeed(String feedId, String userId, String surveyId, String uuid,
			long regTime, String path, String name, int visitMode, String innerPanel, String panelID,
			String parametersStr, String returnType) {
		ContentValues cv = new ContentValues();
		cv.put("feedId", feedId);
		cv.put("userId", userId);
		cv.put("surveyId", surveyId);
		cv.put("uuid", uuid);
		cv.put("regTime", regTime);
		cv.put("path", path);
		cv.put("name", name);
		cv.put("visitMode", visitMode);
		cv.put("innerPanel", innerPanel);
		cv.put("panelID", panelID);
		cv.put("parametersStr", parametersStr);
		// The returnType argument goes into returnTypeId, the panel list's column; the returnType
		// column is left for the upload reply.
		cv.put("returnTypeId", returnType);
		// Because uuid is UNIQUE, inserting a stored uuid fails and returns -1, which is ignored
		// here.
		db().insert("upload_feed", null, cv);
	}

	/** Takes the panel list's current entry for a kept feed. */
	public synchronized void updateInnerUploadFeed(String surveyId, String panelID, String innerPanel, String feedId,
			String parametersStr, String pid, String returnType) {
		ContentValues cv = new ContentValues();
		cv.put("panelID", panelID);
		cv.put("innerPanel", innerPanel);
		cv.put("parametersStr", parametersStr);
		cv.put("pid", pid);
		cv.put("returnTypeId", returnType);
		// Matches on surveyId and feedId, not uuid, so every row of the survey with that feed id
		// changes.
		db().update("upload_feed", cv, "surveyId=? AND feedId=?", new String[]{surveyId, feedId});
	}

	public synchronized void deleteInnerUploadFeed(String surveyId, String feedId) {
		// Removes only feed rows; the feed's answers and attachments stay in their tables.
		db().delete("upload_feed", "surveyId=? AND feedId=?", new String[]{surveyId, feedId});
	}

	public synchronized boolean isFeedExist(String surveyId, String feedId) {
		return DatabaseUtils.queryNumEntries(db(), "upload_feed", "surveyId=? AND feedId=?",
				new String[]{surveyId, feedId}) > 0;
	}

	/**
	 * Feed ids of the survey's panel feeds nobody has worked on yet: not completed, not uploaded
	 * and without answers.
	 */
	public synchronized ArrayList<String> getAllNoAccessInner(String surveyId) {
		// Empty and null feed ids are both left out, and innerPanel IS NOT NULL keeps only panel
		// feeds. Example: a feed with isCompleted 0, isUploaded 0 and no answer row is listed.
		// Storing one answer with its uuid removes it from the list.
		return strings("SELECT feedId FROM upload_feed WHERE surveyId=? AND feedId IS NOT NULL AND feedId<>''"
				+ " AND innerPanel IS NOT NULL AND isCompleted=0 AND isUploaded<>9"
				+ " AND uuid NOT IN (SELECT uuid FROM answer) ORDER BY id", surveyId);
	}

	/** The user's feeds of the survey as "feedId:::uuid". */
	public synchronized ArrayList<String> getListBySurveyId(String surveyId, String userId) {
		// Example: feedId "F1" and uuid "u1" give "F1:::u1". A null feedId makes the joined value
		// null, because || with NULL yields NULL.
		return strings("SELECT feedId || ':::' || uuid FROM upload_feed WHERE surveyId=? AND userId=? ORDER BY id",
				surveyId, userId);
	}

	/**
	 * Returns the first column of each row as text; null stays null.
	 */
	private ArrayList<String> strings(String sql, String... args) {
		ArrayList<String> list = new ArrayList<String>();
		Cursor c = db().rawQuery(sql, args);
		try {
			while (c.moveToNext()) {
				list.add(c.getString(0));
			}
		} finally {
			c.close();
		}
		return list;
	}

	/** The user's completed feeds of the survey not yet uploaded. */
	public synchronized ArrayList<UploadFeed> getSurveysCompletedUploadFeed(String userId, String surveyId) {
		// <>9 rather than =0, so any upload state other than 9 counts as waiting.
		return feeds("SELECT * FROM upload_feed WHERE userId=? AND surveyId=? AND isCompleted=1 AND isUploaded<>9"
				+ " ORDER BY id", userId, surveyId);
	}

	private ArrayList<UploadFeed> feeds(String sql, String... args) {
		ArrayList<UploadFeed> list = new ArrayList<UploadFeed>();
		Cursor c = db().rawQuery(sql, args);
		try {
			while (c.moveToNext()) {
				UploadFeed f = new UploadFeed();
				f.setId(c.getInt(c.getColumnIndexOrThrow("id")));
				f.setUuid(c.getString(c.getColumnIndexOrThrow("uuid")));
				f.setFeedId(c.getString(c.getColumnIndexOrThrow("feedId")));
				f.setUserId(c.getString(c.getColumnIndexOrThrow("userId")));
				f.setSurveyId(c.getString(c.getColumnIndexOrThrow("surveyId")));
				f.setPath(c.getString(c.getColumnIndexOrThrow("path")));
				f.setName(c.getString(c.getColumnIndexOrThrow("name")));
				// size and type default to 0 in upload_feed.
				f.setSize(c.getLong(c.getColumnIndexOrThrow("size")));
				f.setRegTime(c.getLong(c.getColumnIndexOrThrow("regTime")));
				f.setType(c.getInt(c.getColumnIndexOrThrow("type")));
				f.setIsUploaded(c.getInt(c.getColumnIndexOrThrow("isUploaded")));
				// upload_file has no innerPanel column, so getColumnIndex gives -1 for attachment
				// rows and the feed-only fields stay unset. getColumnIndexOrThrow would fail
				// there.
				int i = c.getColumnIndex("innerPanel");
				if (i >= 0) {
					f.setVisitMode(c.getInt(c.getColumnIndexOrThrow("visitMode")));
					f.setInnerPanel(c.getString(i));
					f.setPanelID(c.getString(c.getColumnIndexOrThrow("panelID")));
					f.setPid(c.getString(c.getColumnIndexOrThrow("pid")));
					f.setParametersStr(c.getString(c.getColumnIndexOrThrow("parametersStr")));
					f.setReturnTypeId(c.getString(c.getColumnIndexOrThrow("returnTypeId")));
					f.setReturnType(c.getString(c.getColumnIndexOrThrow("returnType")));
					f.setIsCompleted(c.getInt(c.getColumnIndexOrThrow("isCompleted")));
				}
				list.add(f);
			}
		} finally {
			c.close();
		}
		return list;
	}

	/** How many feeds of the user in the survey are completed (uploaded or not). */
	public synchronized long feedCompletedCount(String surveyId, String userId) {
		return DatabaseUtils.queryNumEntries(db(), "upload_feed", "surveyId=? AND userId=? AND isCompleted=1",
				new String[]{surveyId, userId});
	}

	/** How many completed feeds of the user in the survey wait for upload. */
	public synchronized long feedUnUploadCounts(String surveyId, String userId) {
		// Counts the same rows getSurveysCompletedUploadFeed returns.
		return DatabaseUtils.queryNumEntries(db(), "upload_feed",
				"surveyId=? AND userId=? AND isCompleted=1 AND isUploaded<>9", new String[]{surveyId, userId});
	}

	/** How many attachments of the user in the survey wait for upload. */
	public synchronized long recordUnUploadCounts(String surveyId, String userId) {
		// Attachments use 1 for uploaded, so this checks =0 where the feed queries check <>9.
		return DatabaseUtils.queryNumEntries(db(), "upload_file", "surveyId=? AND userId=? AND isUploaded=0",
				new String[]{surveyId, userId});
	}

	/** Keeps the upload result of the feed: feed id, return type, panel id and upload state. */
	public synchronized void updateUploadFeedStatus(UploadFeed feed) {
		ContentValues cv = new ContentValues();
		// feedId is always written, so a feed whose feedId is null clears the stored id.
		cv.put("feedId", feed.getFeedId());
		cv.put("returnType", feed.getReturnType());
		cv.put("pid", feed.getPid());
		cv.put("isUploaded", feed.getIsUploaded());
		db().update("upload_feed", cv, "uuid=?", new String[]{feed.getUuid()});
	}

	/** Gives the feed the id the server gave it. */
	public synchronized void upDateFeedId(UploadFeed feed, String feedId) {
		// Updates the bean as well as the row, so the caller's object carries the new id.
		feed.setFeedId(feedId);
		ContentValues cv = new ContentValues();
		cv.put("feedId", feedId);
		db().update("upload_feed", cv, "uuid=?", new String[]{feed.getUuid()});
	}

	/** Gives the feed's attachments the id the server gave the feed. */
	public synchronized void updatefilefeedid(String feedId, String userId, String surveyId, String uuid) {
		ContentValues cv = new ContentValues();
		cv.put("feedId", feedId);
		// Rows of other users or surveys with the same uuid stay unchanged.
		db().update("upload_file", cv, "userId=? AND surveyId=? AND uuid=?", new String[]{userId, surveyId, uuid});
	}

	/**
	 * The user's attachments of the survey waiting for upload whose feed has its server id or is
	 * completed, so gets its id in the same upload (an attachment goes up under its feed's id).
	 */
	public synchronized ArrayList<UploadFeed> getFileList(String userId, String surveyId) {
		// Example: an attachment with an empty feedId is listed once its feed has isCompleted 1.
		// While that feed is still open, the attachment is skipped until the feed gets its id.
		return feeds("SELECT * FROM upload_file WHERE userId=? AND surveyId=? AND isUploaded=0"
				+ " AND ((feedId IS NOT NULL AND feedId<>'') OR uuid IN (SELECT uuid FROM upload_feed"
				+ " WHERE isCompleted=1)) ORDER BY id", userId, surveyId);
	}

	/** Marks the attachment with that file name uploaded. */
	public synchronized void uploadMp3AndPngIpsos(String name) {
		ContentValues cv = new ContentValues();
		cv.put("isUploaded", 1);
		// Matches on file name only, so every attachment row with that name, in any survey, is
		// marked.
		db().update("upload_file", cv, "name=?", new String[]{name});
	}

	// ---- photos and videos ----

	/**
	 * Records a photo file of the feed, tied to the question qIndex ("" for none); isCamera says
	 * that the question asks for a camera photo. A feed without a type counts as a photo (2).
	 */
	public synchronized void addPhoto(UploadFeed feed, boolean isCamera, String qIndex, int photoFlag) {
		// Example: type 0 stores 2, while type 5 stores 5.
		addFile(feed, feed.getType() == 0 ? 2 : feed.getType(), isCamera, qIndex, photoFlag);
	}

	/** Records a video file of the feed. */
	public synchronized void addVideo(UploadFeed feed, boolean isCamera, String qIndex) {
		// Uses the feed's type as given, 0 included, with photoFlag 0.
		addFile(feed, feed.getType(), isCamera, qIndex, 0);
	}

	private void addFile(UploadFeed feed, int type, boolean isCamera, String qIndex, int photoFlag) {
		ContentValues cv = new ContentValues();
		cv.put("uuid", feed.getUuid());
		// May be null until updatefilefeedid fills it from the feed's server id.
		cv.put("feedId", feed.getFeedId());
		cv.put("userId", feed.getUserId());
		cv.put("surveyId", feed.getSurveyId());
		cv.put("path", feed.getPath());
		cv.put("name", feed.getName());
		cv.put("size", feed.getSize());
		cv.put("regTime", feed.getRegTime());
		cv.put("type", type);
		cv.put("qIndex", qIndex);
		cv.put("isCamera", isCamera ? 1 : 0);
		cv.put("photoFlag", photoFlag);
		// isUploaded is not set, so the column default 0 marks the file as waiting.
		db().insert("upload_file", null, cv);
	}

	/**
	 * The files recorded for the question qIndex of the given feed (uuid) or user, in the order
	 * they were taken.
	 */
	public synchronized ArrayList<UploadFeed> queryQuestionPhoto(String qIndex, String userIdOrUuid) {
		// One string is matched against both uuid and userId. A uuid finds that feed's files,
		// while a user id finds all of that user's files for qIndex in any survey.
		return feeds("SELECT * FROM upload_file WHERE qIndex=? AND (uuid=? OR userId=?) ORDER BY id",
				qIndex, userIdOrUuid, userIdOrUuid);
	}

	// ---- respondent fields ----

	/** Keeps the list under the key, in order. */
	public synchronized void addAccessPanelBean(String key, ArrayList<String> jsonList) {
		SQLiteDatabase db = db();
		// One transaction: either every row is stored, or none is if an exception escapes. Calling
		// again with the same key appends, since nothing is deleted first.
		db.beginTransaction();
		try {
			for (String json : jsonList) {
				ContentValues cv = new ContentValues();
				cv.put("panelKey", key);
				cv.put("json", json);
				db.insert("access_panel", null, cv);
			}
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
	}

	/** The list kept under the key (empty when none). */
	public synchronized ArrayList<String> getAccessPanelBean(String key) {
		// ORDER BY id restores the order in which addAccessPanelBean stored the list.
		return strings("SELECT json FROM access_panel WHERE panelKey=? ORDER BY id", key);
	}

	/** Removes every kept list. */
	public synchronized void deleteAccessPanelBean() {
		// Clears every key at once; rows can't be deleted by key here.
		db().delete("access_panel", null, null);
	}

	// ---- location tracks ----

	/** The user's location points in the survey not yet uploaded, by time. */
	public synchronized ArrayList<UserPosition> getAllPosition(String userId, String surveyId) {
		ArrayList<UserPosition> list = new ArrayList<UserPosition>();
		// state=0 skips points already sent, and ORDER BY times gives the track in time order.
		Cursor c = db().rawQuery("SELECT userId, surveyId, times, points FROM user_position"
				+ " WHERE userId=? AND surveyId=? AND state=0 ORDER BY times", new String[]{userId, surveyId});
		try {
			while (c.moveToNext()) {
				UserPosition p = new UserPosition();
				p.setUserId(c.getString(0));
				p.setSurveyId(c.getString(1));
				p.setTimes(c.getLong(2));
				p.setPoints(c.getString(3));
				list.add(p);
			}
		} finally {
			c.close();
		}
		return list;
	}

	/** Marks the user's location points in the survey uploaded. */
	public synchronized void succsessPositionState(String userId, String surveyId) {
		ContentValues cv = new ContentValues();
		cv.put("state", 1);
		// Marks every state-0 row of the user and survey at the time of the call, including any
		// stored after getAllPosition read its list.
		db().update("user_position", cv, "userId=? AND surveyId=? AND state=0", new String[]{userId, surveyId});
	}
}
