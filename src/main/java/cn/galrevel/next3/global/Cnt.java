/*
 * Holds process-wide static settings: a logging flag and ten server addresses. The addresses stay
 * empty strings until changeNewURL runs, so anything that reads one before that call gets "". Each
 * call rebuilds all of them from a single base, so they always share one scheme and host.
 */
package cn.galrevel.next3.global;

/**
 * Constants of the app: the log switch and the survey server's addresses.
 * The addresses are empty until changeNewURL builds them from the server setting.
 */
public class Cnt {

	/** BaseLog writes only while this is true. */
	public static boolean IS_LOG = true;

	/** Surveys the user is authorised for (GET userId, userPsd as MD5 hex). */
	public static String SHOUQUAN_URL = "";
	/** Free trial surveys (GET userId, userPsd). */
	public static String DOWN_FREE_SURVEY_URL = "";
	/** Panel list of a survey. */
	public static String INNER_URL = "";
	/** Upload of a feed's answers. */
	public static String UPLOAD_URL = "";
	/** Upload of attachments. */
	public static String FreePicUpload = "";
	/** Upload of location tracks. */
	public static String LOC_MAP = "";
	/** Respondent details page. */
	public static String showParentInfo = "";
	/** New respondent page. */
	public static String SkipCreateAccessPanel = "";
	/** Version info of the app (root element Application). */
	public static String VERSION_URL = "";
	/** Login (GET userId, userPsd as MD5 hex). */
	public static String LOGIN_URL = "";

	/**
	 * Rebuilds every address from the server ip ("host:port"); protocolType 1 is http, any other
	 * value https.
	 */
	public static void changeNewURL(boolean b, String ip, String freeIp, String payIp, int protocolType) {
		String base = (1 == protocolType ? "http://" : "https://") + ip + "/";
		// Every address is the base plus a fixed path. A later call with another ip or protocol
		// overwrites all ten together, never only some of them.
		SHOUQUAN_URL = base + "survey/authorized";
		DOWN_FREE_SURVEY_URL = base + "survey/free";
		INNER_URL = base + "panel/list";
		UPLOAD_URL = base + "upload/answer";
		FreePicUpload = base + "upload/file";
		LOC_MAP = base + "location/track";
		showParentInfo = base + "web/respondent";
		SkipCreateAccessPanel = base + "web/newRespondent";
		VERSION_URL = base + "app/version";
		LOGIN_URL = base + "user/login";
	}
}
