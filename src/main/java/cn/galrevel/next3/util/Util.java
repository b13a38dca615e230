/*
 * Stateless helpers shared by the survey screens. The rule checks all decide through
 * compareByOperator, so an operator text means the same in isMath, isRespondentsMatching,
 * getDateCompare and isPass, and isPass chooses between date, number and text comparison.
 * setInclusionQuestionMap reads back the answer-name layout that GetAnswerName writes, taking the
 * code at index 3 and the kind at index 4. The path helpers nest: the save folder holds one folder
 * per survey, which decompress fills and getSurveyXML points into.
 */
package cn.galrevel.next3.util;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.Settings;

import cn.galrevel.next3.bean.AnswerMap;
import cn.galrevel.next3.bean.Call;
import cn.galrevel.next3.bean.Question;
import cn.galrevel.next3.bean.QuestionItem;
import cn.galrevel.next3.bean.UploadFeed;
import cn.galrevel.next3.global.MyApp;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Array;
import java.math.BigDecimal;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.Enumeration;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * Shared helpers of the survey screens: rule checks, answer names, file paths and pictures.
 */
public class Util {

	// ---- core (settings page, emptiness) ----

	/**
	 * Opens this app's page in the system settings (where its permissions are granted).
	 */
	public static void goToAppSetting() {
		Context context = MyApp.instance();
		Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
		intent.setData(Uri.fromParts("package", context.getPackageName(), null));
		// A context that is not an activity needs FLAG_ACTIVITY_NEW_TASK to start an activity.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}

	/**
	 * True for null, an empty text, an empty collection, map or array; any other object is not
	 * empty.
	 */
	public static boolean isEmpty(Object obj) {
		if (obj == null) {
			return true;
		}
		if (obj instanceof CharSequence) {
			return ((CharSequence) obj).length() == 0;
		}
		if (obj instanceof Collection) {
			return ((Collection<?>) obj).isEmpty();
		}
		if (obj instanceof Map) {
			return ((Map<?, ?>) obj).isEmpty();
		}
		// This also works for primitive arrays, since Array.getLength accepts an int[] as well as
		// an Object[].
		if (obj.getClass().isArray()) {
			return Array.getLength(obj) == 0;
		}
		return false;
	}

	// ---- rules (answer names, comparisons, site options, inclusion) ----

	/**
	 * Name of one answer entry, ten parts split by '_':
	 * "VIS_surveyId_qIndex_code_kind_row_col_qType_qOrder_parent". code is the item's value (the
	 * column when no item is given); kind is "1" an option, "2" the free text of an option, "3" a
	 * rank; parent is the parent item's value of a child item, else 0. An option and its free
	 * text differ only in kind (and col for a matrix fill), which is how AnswerUtil pairs them.
	 */
	public static String GetAnswerName(Question q, QuestionItem item, int row, int col, boolean isFree, boolean isSort) {
		// Example: item value 4, row 0, col 2, free text, with surveyId 2002, qIndex 3, qType 1,
		// qOrder 5 and no parent gives "VIS_2002_3_4_2_0_2_1_5_0".
		int code = item != null ? item.itemValue : col;
		int kind = isSort ? 3 : (isFree ? 2 : 1);
		int parent = item != null && item.isChild ? item.parentItem : 0;
		return "VIS_" + q.surveyId + "_" + q.qIndex + "_" + code + "_" + kind + "_" + row + "_" + col
				+ "_" + q.qType + "_" + q.qOrder + "_" + parent;
	}

	/**
	 * Format check; type 9: a whole number that Integer.valueOf takes (e.g. "12", "-3"; not
	 * "1.5", " 2" or ""). Other types are not known and give false.
	 */
	public static boolean isFormat(String s, int type) {
		if (s == null || type != 9) {
			return false;
		}
		try {
			// parseInt also rejects text outside the int range, e.g. "3000000000", and it accepts
			// a leading "+".
			Integer.parseInt(s);
			return true;
		} catch (NumberFormatException e) {
			return false;
		}
	}

	/** True when s equals one of the values. */
	public static boolean isHave(String[] values, String s) {
		if (values == null || s == null) {
			return false;
		}
		for (String v : values) {
			if (s.equals(v)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Applies a comparison operator to the result of a compareTo: ">", ">=", "<", "<=",
	 * "=" or "==", "!=" or "<>". Any other operator fails.
	 */
	private static boolean compareByOperator(int cmp, String op) {
		// op is trimmed first, so " >= " acts like ">="; only the sign of cmp matters, never its
		// size.
		switch (op.trim()) {
			case ">":
				return cmp > 0;
			case ">=":
				return cmp >= 0;
			case "<":
				return cmp < 0;
			case "<=":
				return cmp <= 0;
			case "=":
			case "==":
				return cmp == 0;
			case "!=":
			case "<>":
				return cmp != 0;
			default:
				return false;
		}
	}

	/** The text as a number, or null when it is not one. */
	private static BigDecimal toNumber(String s) {
		try {
			// BigDecimal reads decimals and exponents such as "1e3", but blanks inside the text,
			// "NaN" and "" all give null.
			return new BigDecimal(s.trim());
		} catch (NumberFormatException e) {
			return null;
		}
	}

	/** Whole-number comparison "content op value", e.g. ("18", ">=", "18") is true. */
	public static boolean isMath(String content, String op, String value) {
		// Long.parseLong throws NumberFormatException for text that is not a whole number, e.g.
		// "1.5", so both sides must hold digits only.
		return compareByOperator(Long.compare(Long.parseLong(content.trim()), Long.parseLong(value.trim())), op);
	}

	/**
	 * Compares a respondent's value with the rule's value: as numbers when both are numbers
	 * (e.g. "2.5" < "10"), otherwise as text, where only equality ("=", "==") and inequality
	 * ("!=", "<>") can pass.
	 */
	public static boolean isRespondentsMatching(String content, String op, String value) {
		if (content == null || op == null || value == null) {
			return false;
		}
		BigDecimal a = toNumber(content);
		BigDecimal b = toNumber(value);
		// compareTo ignores scale, so "2.0" equals "2" here.
		if (a != null && b != null) {
			return compareByOperator(a.compareTo(b), op);
		}
		String o = op.trim();
		if (o.equals("=") || o.equals("==") || o.equals("!=") || o.equals("<>")) {
			// Text equality is mapped to a cmp of 0 or 1 so that the same operator switch decides.
			// Case and inner spaces matter, e.g. "Yes" is not "yes".
			return compareByOperator(content.trim().equals(value.trim()) ? 0 : 1, o);
		}
		return false;
	}

	/**
	 * Date comparison "content op target". op holds a comparison sign and a date pattern, on
	 * either side, e.g. ">=yyyy-MM-dd" or "yyyy-MM-dd<"; without a sign it means "=". Throws
	 * ParseException when a date does not fit the pattern or the pattern is not valid.
	 */
	public static boolean getDateCompare(String target, String content, String op) throws ParseException {
		// Splitting op this way lets the sign stand on either side, e.g. "yyyy-MM-dd<" gives the
		// sign "<" and the pattern "yyyy-MM-dd".
		String sign = op.replaceAll("[^<>=!]", "");
		String pattern = op.replaceAll("[<>=!]", "").trim();
		SimpleDateFormat format;
		try {
			// SimpleDateFormat throws IllegalArgumentException for an invalid pattern; it is
			// turned into a ParseException at offset 0, so callers handle a single exception type.
			format = new SimpleDateFormat(pattern, Locale.US);
		} catch (IllegalArgumentException e) {
			throw new ParseException(op, 0);
		}
		// Strict parsing rejects a day such as 30 February instead of rolling it into March.
		format.setLenient(false);
		Date c = format.parse(content.trim());
		Date t = format.parse(target.trim());
		// The parameter order is target then content, but the test reads "content op target".
		return compareByOperator(c.compareTo(t), sign.isEmpty() ? "=" : sign);
	}

	/** Patterns tried, in order, for a date column's answer or rule value. */
	private static final String[] DATE_PATTERNS = {"yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd HH:mm", "yyyy-MM-dd"};

	private static Date parseDate(String s) {
		for (String p : DATE_PATTERNS) {
			SimpleDateFormat format = new SimpleDateFormat(p, Locale.US);
			format.setLenient(false);
			try {
				return format.parse(s.trim());
			} catch (ParseException e) {
				// next pattern
			}
		}
		return null;
	}

	/**
	 * Compares an answer with a rule's value: "value op target". op may end in ":type", the
	 * column type of the answer: 1 compares dates (yyyy-MM-dd with optional HH:mm[:ss]), 2
	 * numbers; otherwise numbers when both are numbers, else text as isRespondentsMatching does.
	 * A missing value, or one that does not fit its type, fails.
	 */
	public static boolean isPass(String value, String op, String target) {
		if (value == null || op == null || target == null) {
			return false;
		}
		int type = -1;
		int c = op.lastIndexOf(':');
		// A trailing ":digits" is taken as the column type, e.g. ">=:2" gives type 2 and op ">=";
		// a colon followed by anything else stays part of op.
		if (c != -1 && isFormat(op.substring(c + 1), 9)) {
			type = Integer.parseInt(op.substring(c + 1));
			op = op.substring(0, c);
		}
		if (type == 1) {
			Date a = parseDate(value);
			Date b = parseDate(target);
			// Both sides must parse, so an unreadable date on either side fails the rule instead
			// of throwing.
			return a != null && b != null && compareByOperator(a.compareTo(b), op);
		}
		if (type == 2) {
			BigDecimal a = toNumber(value);
			BigDecimal b = toNumber(target);
			return a != null && b != null && compareByOperator(a.compareTo(b), op);
		}
		return isRespondentsMatching(value, op, target);
	}

	/** The comma separated words of s, trimmed, empty ones left out; empty for null. */
	public static ArrayList<String> obtainList(String s) {
		ArrayList<String> list = new ArrayList<String>();
		if (isEmpty(s)) {
			return list;
		}
		for (String w : s.split(",")) {
			if (w.trim().length() > 0) {
				list.add(w.trim());
			}
		}
		return list;
	}

	/**
	 * The item values that screening removes from the question: the values answered in its
	 * source questions (qSiteAnswerList), each once, in answer order.
	 */
	public static ArrayList<Integer> getSiteOption(UploadFeed feed, Question q, MyApp app,
			ArrayList<Integer> qSiteAnswerList, ArrayList<QuestionItem> questionItems, Question question) {
		// contains keeps only the first occurrence, e.g. [3, 1, 3] gives [3, 1]; each check is
		// linear, so the cost grows with the square of the list length.
		ArrayList<Integer> list = new ArrayList<Integer>();
		for (Integer v : qSiteAnswerList) {
			if (!list.contains(v)) {
				list.add(v);
			}
		}
		return list;
	}

	/**
	 * Reference (inclusion "0"): adds the item value that one entry of the source answer stands
	 * for to qSiteAnswerList, as setQuestionInclusion does for the extra sources - for a single
	 * choice (answerType 0) its parentValue when given, otherwise its answerValue. A number is added
	 * as itself; else the code in its answer name is added, and only then is the item labelled in
	 * amMap: "text - value" for a free text entry (kind "2"), the text alone for an entry chosen on
	 * an "other" option (answerForFreeInput 1).
	 */
	public static void setInclusionQuestionMap(int answerType, AnswerMap am,
			ArrayList<Integer> qSiteAnswerList, Map<Integer, String> amMap) {
		// For a single choice, a non-empty parentValue wins over answerValue, e.g. parentValue "2"
		// and answerValue "5" add 2.
		String value = answerType == 0 && !isEmpty(am.getParentValue()) ? am.getParentValue() : am.getAnswerValue();
		if (isEmpty(value)) {
			return;
		}
		// A whole-number value is the item value itself, so no label is stored for it.
		if (isFormat(value, 9)) {
			qSiteAnswerList.add(Integer.valueOf(value));
			return;
		}
		// In GetAnswerName's layout, index 3 holds the code and index 4 the kind. A name with
		// fewer parts or a non-numeric code throws here.
		String[] parts = am.getAnswerName().split("_");
		int code = Integer.parseInt(parts[3].trim());
		qSiteAnswerList.add(code);
		if ("2".equals(parts[4])) {
			amMap.put(code, am.getAnswerText() + " - " + am.getAnswerValue());
		}
		// This test runs after the kind test, so for an entry that matches both, the plain text
		// label replaces the "text - value" one.
		if (am.getAnswerForFreeInput() == 1) {
			amMap.put(code, am.getAnswerText());
		}
	}

	/** The visit result code of a follow-up row as TimeAdapters reads it: "0" when none is given. */
	public static String checkReturnType(String backReturnType) {
		// Blanks are trimmed, e.g. " 2 " gives "2". A text of blanks only is not empty to isEmpty,
		// so it is trimmed to "".
		return isEmpty(backReturnType) ? "0" : backReturnType.trim();
	}

	// ---- files (survey packages, paths, time) ----

	/**
	 * Folder where survey packages (zips) are saved: "survey" in the app's external files folder.
	 */
	public static String getSurveySaveFilePath(Context context) {
		return new File(context.getExternalFilesDir(null), "survey").getAbsolutePath();
	}

	/**
	 * Folder a survey's package is unpacked into.
	 */
	public static String getSurveyFilePath(Context context, String surveyId) {
		return new File(getSurveySaveFilePath(context), surveyId).getAbsolutePath();
	}

	/**
	 * The unpacked survey package XML, "&lt;surveyId&gt;.xml" in the survey's folder.
	 */
	public static String getSurveyXML(Context context, String surveyId) {
		// The three survey path helpers build on each other, e.g. surveyId "2002" gives
		// .../survey/2002/2002.xml.
		return new File(getSurveyFilePath(context, surveyId), surveyId + ".xml").getAbsolutePath();
	}

	/**
	 * Unpacks the zip into dir, reporting (entries done, entries) to the optional call. True when
	 * the survey's XML ("&lt;surveyId&gt;.xml") is in dir afterwards; false when the zip cannot be read.
	 */
	public static boolean decompress(String zip, String dir, String surveyId, Call call) {
		try {
			ZipFile zipFile = new ZipFile(zip);
			int count = zipFile.size();
			int done = 0;
			Enumeration<? extends ZipEntry> entries = zipFile.entries();
			while (entries.hasMoreElements()) {
				ZipEntry entry = entries.nextElement();
				File target = new File(dir, entry.getName());
				if (entry.isDirectory()) {
					target.mkdirs();
				} else {
					// Parent folders are made for every file, since a zip need not list a folder
					// entry before the files in it.
					target.getParentFile().mkdirs();
					InputStream in = zipFile.getInputStream(entry);
					OutputStream out = new FileOutputStream(target);
					byte[] buf = new byte[8192];
					int n;
					// read returns -1 at the end of the entry; for a non-empty buffer it never
					// returns 0.
					while ((n = in.read(buf)) > 0) {
						out.write(buf, 0, n);
					}
					out.close();
					in.close();
				}
				done++;
				if (call != null) {
					call.updateProgress(done, count);
				}
			}
			zipFile.close();
		} catch (IOException e) {
			e.printStackTrace();
			// Any read or write failure ends the unpack, and files already written stay in dir.
			return false;
		}
		// Success only means the XML exists. A zip that lacks it still returns false after
		// unpacking fully, and an XML left by an earlier unpack passes.
		return new File(dir, surveyId + ".xml").isFile();
	}

	/**
	 * Folder (made if missing) where a survey's feeds and their attachments are kept.
	 */
	public static String getXmlPath(Context context, String surveyId) {
		File dir = new File(context.getExternalFilesDir(null), "data" + File.separator + surveyId);
		dir.mkdirs();
		return dir.getAbsolutePath();
	}

	/**
	 * Name of a feed's XML file: authorId_userId_surveyId_uuid, then _panelId and _respondentId
	 * where given, and ".xml"; e.g. "A1_u1_2002_3f2a_P7.xml".
	 */
	public static String getXmlName(String authorId, String userId, String surveyId, String uuid, String panelId, String respondentId) {
		StringBuilder name = new StringBuilder();
		// StringBuilder writes a null id here as the text "null".
		name.append(authorId).append('_').append(userId).append('_').append(surveyId).append('_').append(uuid);
		if (!isEmpty(panelId)) {
			name.append('_').append(panelId);
		}
		if (!isEmpty(respondentId)) {
			name.append('_').append(respondentId);
		}
		return name.append(".xml").toString();
	}

	/**
	 * True when the text holds a Chinese character (U+4E00 to U+9FA5).
	 */
	public static boolean isContainChinese(String str) {
		return str != null && Pattern.compile("[\u4e00-\u9fa5]").matcher(str).find();
	}

	/**
	 * Milliseconds of a time text in the given format: 1 "yyyy-MM-dd", 2 "yyyy-MM-dd HH:mm",
	 * 3 "yyyy-MM-dd HH:mm:ss". An empty or unreadable text gives 0.
	 */
	public static long getLongTime(String time, int format) {
		// Any format other than 1 or 2, e.g. 0, uses the full pattern with seconds.
		String pattern = 1 == format ? "yyyy-MM-dd" : 2 == format ? "yyyy-MM-dd HH:mm" : "yyyy-MM-dd HH:mm:ss";
		if (isEmpty(time)) {
			return 0;
		}
		try {
			// Unlike parseDate, this parse is lenient, reads the time in the device's default time
			// zone and ignores trailing text.
			return new SimpleDateFormat(pattern, Locale.US).parse(time.trim()).getTime();
		} catch (ParseException e) {
			return 0;
		}
	}

	// ---- pictures (compress, thumbnails) ----

	/** Longest side, in pixels, that compressPicture keeps. */
	private static final int PICTURE_MAX_SIDE = 1600;
	/** Longest side, in pixels, of a thumbnail written by createFile (the photo strip's slot). */
	private static final int THUMBNAIL_SIDE = 180;

	/**
	 * Writes the picture at src to dst as a JPEG (quality 80), decoded at the smallest power-of-two
	 * sample size that brings its longest side to at most 1600 px. For example, a 4000x3000 photo
	 * is stored at 1000x750 and a 1600x1200 one at full size. Throws when src is not a readable
	 * picture or dst cannot be written.
	 */
	public static void compressPicture(String src, String dst) throws IOException {
		BitmapFactory.Options opts = new BitmapFactory.Options();
		// The first pass reads only the size and allocates no pixels, so measuring a huge photo
		// costs no memory.
		opts.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(src, opts);
		if (opts.outWidth <= 0 || opts.outHeight <= 0) {
			throw new IOException("not a picture: " + src);
		}
		int longest = Math.max(opts.outWidth, opts.outHeight);
		int sample = 1;
		// The loop uses integer division, e.g. for 3300 px: 3300 and 1650 exceed 1600, and 3300/4
		// is 825, so sample is 4.
		while (longest / sample > PICTURE_MAX_SIDE) {
			sample *= 2;
		}
		opts.inJustDecodeBounds = false;
		opts.inSampleSize = sample;
		Bitmap bitmap = BitmapFactory.decodeFile(src, opts);
		if (null == bitmap) {
			throw new IOException("not a picture: " + src);
		}
		writeJpeg(bitmap, new File(dst), 80);
		// The bitmap is recycled only after writeJpeg, because compress reads its pixels.
		bitmap.recycle();
	}

	/**
	 * Writes a thumbnail of the bitmap to path/name (JPEG, quality 80): scaled down, keeping its
	 * proportions, so that its longest side is at most 180 px; a smaller bitmap keeps its size. The
	 * given bitmap is left as it is. Returns the written file.
	 */
	public static File createFile(Bitmap bitmap, String path, String name) throws IOException {
		if (null == bitmap) {
			throw new IOException("no picture for " + name);
		}
		int w = bitmap.getWidth();
		int h = bitmap.getHeight();
		// Math.min caps the scale at 1, so small bitmaps are never enlarged; e.g. 360x240 gives
		// scale 0.5 and a 180x120 thumbnail.
		float scale = Math.min(1f, (float) THUMBNAIL_SIDE / Math.max(w, h));
		Bitmap thumb = Bitmap.createScaledBitmap(bitmap,
				Math.max(1, Math.round(w * scale)), Math.max(1, Math.round(h * scale)), true);
		File file = new File(path, name);
		writeJpeg(thumb, file, 80);
		// createScaledBitmap may return the same bitmap when the size is unchanged, and the
		// caller's bitmap must not be recycled here.
		if (thumb != bitmap) {
			thumb.recycle();
		}
		return file;
	}

	/**
	 * compress reports failure by returning false instead of throwing, so that result is turned
	 * into an IOException; the stream is closed in every case.
	 */
	private static void writeJpeg(Bitmap bitmap, File file, int quality) throws IOException {
		FileOutputStream fos = new FileOutputStream(file);
		try {
			if (!bitmap.compress(Bitmap.CompressFormat.JPEG, quality, fos)) {
				throw new IOException("cannot write " + file);
			}
			fos.flush();
		} finally {
			fos.close();
		}
	}

}
