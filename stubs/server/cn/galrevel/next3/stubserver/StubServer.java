/*
 * Stand-in for the survey server that the app (cn.galrevel.next3) talks to: survey lists, survey
 * packages, panel lists, the upload of answers, attachments and location tracks, the two respondent
 * web pages, the login, the version info with its APK, and the BOS-style object storage PUTs.
 * JDK only (com.sun.net.httpserver). Start it with
 *     java stubs/server/cn/galrevel/next3/stubserver/StubServer.java 8090 [dataDir]
 * or from a test with StubServer.start(0) / StubServer.start(dataDir). Every reply is computed from
 * the request and the data files under stubs/server/data (read anew on each request); what the app
 * sends (answers, attachments, tracks, objects, new respondents) is kept on disk under uploadDir().
 *
 * Addresses (base = "http://host:port/", host as the request's Host header) and formats. All XML is
 * plain; element and attribute names are the field names of the app's beans: an attribute (or a
 * child's text) is a field's value, a repeated child named after a list field is one entry of it.
 *
 * GET  survey/authorized ?userId&userPsd(MD5 hex)   surveys listed for the user in surveys.xml
 * GET  survey/free       ?userId&userPsd(plain)      surveys marked free="1"
 *      reply: <surveys><survey surveyId=".." surveyTitle=".." generatedTime="yyyy-MM-dd HH:mm:ss"
 *                      SCNextId=".." ... downloadUrl="base/survey/package?surveyId=..">
 *                 <accessPanellist sid="UserName" .../>   (access panel fields, any number)
 *             </survey>...</surveys>
 *      Wrong credentials give an empty <surveys/>.
 * GET  survey/package ?surveyId     a zip holding one entry "<surveyId>.xml", the survey package:
 *      <SurveyQuestion forceGPS=".." testType=".." ... (the survey's settings)>
 *        <questions qIndex=".." qOrder=".." qType=".." ...>      (one per question)
 *          <rowItemArr itemValue=".." itemText=".." .../>        (row / option items)
 *          <colItemArr .../>                                       (column items)
 *          <randomGroupConfig groupID=".." groupName=".." ...><items>0</items>...</randomGroupConfig>
 *          <skipQuestionMap key="answer value" skipType=".." skipIndex=".."/>
 *        </questions>
 *      </SurveyQuestion>
 *      An unknown survey gives 404.
 * GET  panel/list ?AuthorID&SurveyID   the panel list kept in panels.xml for that author and survey,
 *      followed by the respondents added to it on the new respondent page:
 *      <OpenStatus parameter1..parameter4=".." parameterName="sid of the respondent id">
 *        <ips feedId=".." panelID=".." retrunType=".." ...>         (one per panel)
 *          <Parameters sid=".." content=".."/>                      (that panel's parameters)
 *        </ips>
 *      </OpenStatus>            (an empty <OpenStatus/> when none is kept)
 * POST upload/answer  multipart: userId, userPsd(MD5), surveyId, ModelFlag, pageTimes, answerColumns
 *      and the feed file, Base64 encoded. Kept (fields.txt and the decoded file) in
 *      uploadDir()/answers/<FID>/. Reply:
 *      <UploadResult><S>100</S><FID>new feed id</FID><RTP>return type</RTP><PID>panel id</PID></UploadResult>
 *      S 100 stored (RTP 2 when answerColumns holds answers, else 3; PID only for a continuous
 *      survey, one with SCNextId); S 95 the survey is closed (closed="1"); S 0 refused (wrong
 *      user, survey not open to the user, no file or no Base64).
 * POST upload/file    multipart: surveyId, feedId and the file; kept in
 *      uploadDir()/files/<surveyId>/<feedId>/<name>. Reply text "200", or "500" when a part is missing.
 * POST location/track ?surveyId&userId, body <locLines><locLine><userId/><surveyId/><time/><value/>
 *      </locLine>...</locLines>; kept in uploadDir()/tracks/. Reply <result><state>100</state></result>,
 *      state 0 for an unknown user or a body that is no track.
 * GET  user/login ?userId&userPsd(MD5)   <Login><S>1</S><authorID/>[<QrcodeUrl/>][<ak/><sk/>
 *      <endpoint>base/bos</endpoint><bucket_Name/>]</Login>; wrong credentials: <Login><S>0</S></Login>.
 * GET  app/version    <Application><version/><path/><newPath/><content/><notice/></Application> from
 *      app/version.xml, relative paths made absolute; GET app/<file> serves that file of data/app.
 * GET  web/respondent ?surveyId&feedid&SC_ID&PID&authorID&isAndroid   HTML page of the respondent
 *      found in the panel lists (title "受访者 <id>").
 * POST web/newRespondent ?scId&authorId&...  the form's fields (application/x-www-form-urlencoded):
 *      a new respondent of author authorId for survey scId, kept in uploadDir()/respondents/<feedId>.xml
 *      as <ips AuthorID SurveyID feedId="new feed id" panelID="P<feedId>"> with one
 *      <Parameters sid="field" content="value"/> per field; reply that ips.
 * GET  web/newRespondent ?scId&authorId&projectType&type   HTML form whose button POSTs its fields
 *      to the same address, then calls
 *      callAndroid.request(<the form as JSON>).
 * PUT  bos/v1/<bucket>/<key>   a BOS object PUT as the served bce-java-sdk 0.10.225 sends it
 *      path-style to the endpoint base/bos; object stored in uploadDir()/bos/<bucket>/<key>; reply 200
 *      with header ETag = MD5 hex of the body; 404 for a bucket no user has; 403 unless the header
 *      Authorization "bce-auth-v1/<ak>/<date>/<expiry>/<signed headers>/<signature>" names the bucket
 *      owner's ak (the signature is not checked).
 *
 * Data files: users.xml (<user userId userPsd authorID [QrcodeUrl] [ak sk bucket_Name]/>),
 * surveys.xml (the list entries plus users="id,id", free="1", closed="1"), surveys/<surveyId>.xml
 * (packages), panels.xml (<OpenStatus AuthorID SurveyID ...> entries), app/version.xml and the APK.
 */
package cn.galrevel.next3.stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.StringWriter;
import java.io.UncheckedIOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

public class StubServer {

	private final HttpServer server;
	private final ExecutorService executor;
	private final File dataDir;
	private final File uploadDir;
	private int lastFid;

	private StubServer(File dataDir, int port) throws IOException {
		this.dataDir = dataDir;
		this.uploadDir = Files.createTempDirectory("stubserver-uploads").toFile();
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		executor = Executors.newCachedThreadPool();
		server.setExecutor(executor);
		server.createContext("/", this::handle);
		server.start();
	}

	/** Starts on the given port (0: a free one) with the data in stubs/server/data. */
	public static StubServer start(int port) {
		return start(null, port);
	}

	/** Starts on a free port with the given data folder (null: stubs/server/data). */
	public static StubServer start(File dataDir) {
		return start(dataDir, 0);
	}

	public static StubServer start(File dataDir, int port) {
		File dir = dataDir != null ? dataDir
				: new File(System.getProperty("stubserver.data", "stubs/server/data"));
		try {
			return new StubServer(dir.getAbsoluteFile(), port);
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	public int port() {
		return server.getAddress().getPort();
	}

	public File dataDir() {
		return dataDir;
	}

	/** Where answers, attachments, tracks, objects and respondents sent to this server are kept. */
	public File uploadDir() {
		return uploadDir;
	}

	public void stop() {
		server.stop(0);
		executor.shutdownNow();
	}

	public static void main(String[] args) {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 8090;
		StubServer s = start(args.length > 1 ? new File(args[1]) : null, port);
		System.out.println("Stand-in survey server on http://127.0.0.1:" + s.port() + "/ data "
				+ s.dataDir() + ", uploads kept in " + s.uploadDir());
	}

	// ---- dispatch ----

	private void handle(HttpExchange ex) throws IOException {
		try {
			String path = ex.getRequestURI().getPath();
			if (path.startsWith("/bos/v1/") && "PUT".equals(ex.getRequestMethod())) {
				putObject(ex, path.substring("/bos/v1/".length()));
				return;
			}
			if (path.startsWith("/app/") && !"/app/version".equals(path)) {
				appFile(ex, path.substring("/app/".length()));
				return;
			}
			switch (path) {
				case "/survey/authorized":
					surveyList(ex, params(ex), false);
					break;
				case "/survey/free":
					surveyList(ex, params(ex), true);
					break;
				case "/survey/package":
					surveyPackage(ex, params(ex));
					break;
				case "/panel/list":
					panelList(ex, params(ex));
					break;
				case "/upload/answer":
					uploadAnswer(ex, multipart(ex));
					break;
				case "/upload/file":
					uploadFile(ex, multipart(ex));
					break;
				case "/location/track":
					track(ex, params(ex));
					break;
				case "/user/login":
					login(ex, params(ex));
					break;
				case "/app/version":
					version(ex);
					break;
				case "/web/respondent":
					respondentPage(ex, params(ex));
					break;
				case "/web/newRespondent":
					if ("POST".equals(ex.getRequestMethod())) {
						addRespondent(ex);
					} else {
						newRespondentPage(ex, params(ex));
					}
					break;
				default:
					send(ex, 404, "text/plain", bytes("no such address: " + path));
			}
		} catch (Exception e) {
			e.printStackTrace();
			send(ex, 500, "text/plain", bytes(String.valueOf(e)));
		} finally {
			ex.close();
		}
	}

	// ---- surveys ----

	private void surveyList(HttpExchange ex, Map<String, String> p, boolean free) throws Exception {
		String userId = p.getOrDefault("userId", "");
		Element user = user(userId);
		String psd = p.getOrDefault("userPsd", "");
		boolean ok = user != null && (free ? user.getAttribute("userPsd").equals(psd)
				: md5(bytes(user.getAttribute("userPsd"))).equalsIgnoreCase(psd));
		Document out = newDocument();
		Element root = out.createElement("surveys");
		out.appendChild(root);
		if (ok) {
			for (Element s : children(read("surveys.xml").getDocumentElement(), "survey")) {
				boolean listed = free ? "1".equals(s.getAttribute("free"))
						: Arrays.asList(s.getAttribute("users").split(",")).contains(userId);
				if (listed) {
					Element c = (Element) out.importNode(s, true);
					c.removeAttribute("users");
					c.removeAttribute("free");
					c.removeAttribute("closed");
					c.setAttribute("downloadUrl", base(ex) + "survey/package?surveyId="
							+ URLEncoder.encode(s.getAttribute("surveyId"), "UTF-8"));
					root.appendChild(c);
				}
			}
		}
		sendXml(ex, out);
	}

	private void surveyPackage(HttpExchange ex, Map<String, String> p) throws IOException {
		String id = p.getOrDefault("surveyId", "");
		File f = new File(dataDir, "surveys/" + id + ".xml");
		if (!id.matches("[A-Za-z0-9_-]+") || !f.isFile()) {
			send(ex, 404, "text/plain", bytes("no survey " + id));
			return;
		}
		ByteArrayOutputStream bo = new ByteArrayOutputStream();
		try (ZipOutputStream zip = new ZipOutputStream(bo)) {
			zip.putNextEntry(new ZipEntry(id + ".xml"));
			zip.write(Files.readAllBytes(f.toPath()));
			zip.closeEntry();
		}
		send(ex, 200, "application/zip", bo.toByteArray());
	}

	private Element survey(String surveyId) throws Exception {
		for (Element s : children(read("surveys.xml").getDocumentElement(), "survey")) {
			if (s.getAttribute("surveyId").equals(surveyId)) {
				return s;
			}
		}
		return null;
	}

	// ---- panel lists ----

	private void panelList(HttpExchange ex, Map<String, String> p) throws Exception {
		Document out = newDocument();
		Element root = null;
		for (Element l : children(read("panels.xml").getDocumentElement(), "OpenStatus")) {
			if (l.getAttribute("AuthorID").equals(p.get("AuthorID"))
					&& l.getAttribute("SurveyID").equals(p.get("SurveyID"))) {
				root = (Element) out.importNode(l, true);
				root.removeAttribute("AuthorID");
				root.removeAttribute("SurveyID");
				break;
			}
		}
		if (root == null) {
			root = out.createElement("OpenStatus");
		}
		out.appendChild(root);
		File[] kept = new File(uploadDir, "respondents").listFiles();
		if (kept != null) {
			Arrays.sort(kept);
			for (File f : kept) {
				Element ip = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(f).getDocumentElement();
				if (ip.getAttribute("AuthorID").equals(p.get("AuthorID"))
						&& ip.getAttribute("SurveyID").equals(p.get("SurveyID"))) {
					Element c = (Element) out.importNode(ip, true);
					c.removeAttribute("AuthorID");
					c.removeAttribute("SurveyID");
					root.appendChild(c);
				}
			}
		}
		sendXml(ex, out);
	}

	// ---- uploads ----

	private void uploadAnswer(HttpExchange ex, Map<String, Part> parts) throws Exception {
		String userId = field(parts, "userId");
		String surveyId = field(parts, "surveyId");
		Element user = user(userId);
		Element survey = survey(surveyId);
		Part file = filePart(parts);
		byte[] feed = null;
		try {
			feed = file == null ? null : Base64.getDecoder().decode(file.text().trim());
		} catch (IllegalArgumentException e) {
			feed = null;
		}
		String s;
		String fid = null, rtp = null, pid = null;
		if (user == null || !md5(bytes(user.getAttribute("userPsd"))).equalsIgnoreCase(field(parts, "userPsd"))
				|| survey == null || feed == null
				|| !("1".equals(survey.getAttribute("free"))
				|| Arrays.asList(survey.getAttribute("users").split(",")).contains(userId))) {
			s = "0";
		} else if ("1".equals(survey.getAttribute("closed"))) {
			s = "95";
		} else {
			s = "100";
			File dir;
			synchronized (this) {
				do {
					fid = String.valueOf(++lastFid);
					dir = new File(uploadDir, "answers/" + fid);
				} while (dir.exists());
				dir.mkdirs();
			}
			StringBuilder fields = new StringBuilder();
			for (Part part : parts.values()) {
				if (part.fileName == null) {
					fields.append(part.name).append('=').append(part.text()).append('\n');
				}
			}
			Files.write(new File(dir, "fields.txt").toPath(), bytes(fields.toString()));
			Files.write(new File(dir, safeName(file.fileName)).toPath(), feed);
			String answers = field(parts, "answerColumns").trim();
			rtp = answers.isEmpty() || "[]".equals(answers) || "{}".equals(answers) ? "3" : "2";
			if (!survey.getAttribute("SCNextId").isEmpty()) {
				pid = "P" + fid;
			}
		}
		StringBuilder xml = new StringBuilder("<UploadResult><S>").append(s).append("</S>");
		if (fid != null) {
			xml.append("<FID>").append(fid).append("</FID><RTP>").append(rtp).append("</RTP>");
		}
		if (pid != null) {
			xml.append("<PID>").append(pid).append("</PID>");
		}
		xml.append("</UploadResult>");
		send(ex, 200, "text/xml; charset=UTF-8", bytes(xml.toString()));
	}

	private void uploadFile(HttpExchange ex, Map<String, Part> parts) throws IOException {
		String surveyId = field(parts, "surveyId");
		String feedId = field(parts, "feedId");
		Part file = filePart(parts);
		if (surveyId.isEmpty() || feedId.isEmpty() || file == null) {
			send(ex, 200, "text/plain", bytes("500"));
			return;
		}
		File dir = new File(uploadDir, "files/" + safeName(surveyId) + "/" + safeName(feedId));
		dir.mkdirs();
		Files.write(new File(dir, safeName(file.fileName)).toPath(), file.data);
		send(ex, 200, "text/plain", bytes("200"));
	}

	private void track(HttpExchange ex, Map<String, String> p) throws Exception {
		byte[] body = readAll(ex.getRequestBody());
		String state = "0";
		if (user(p.getOrDefault("userId", "")) != null) {
			try {
				Document d = DocumentBuilderFactory.newInstance().newDocumentBuilder()
						.parse(new ByteArrayInputStream(body));
				if ("locLines".equals(d.getDocumentElement().getTagName())) {
					File dir = new File(uploadDir, "tracks");
					dir.mkdirs();
					File f = File.createTempFile(safeName(p.get("userId")) + "_"
							+ safeName(p.getOrDefault("surveyId", "")) + "_", ".xml", dir);
					Files.write(f.toPath(), body);
					state = "100";
				}
			} catch (org.xml.sax.SAXException e) {
				state = "0";
			}
		}
		send(ex, 200, "text/xml; charset=UTF-8",
				bytes("<result><state>" + state + "</state></result>"));
	}

	private void putObject(HttpExchange ex, String bucketAndKey) throws Exception {
		int slash = bucketAndKey.indexOf('/');
		String bucket = slash > 0 ? bucketAndKey.substring(0, slash) : "";
		String key = slash > 0 ? bucketAndKey.substring(slash + 1) : "";
		Element owner = null;
		for (Element u : children(read("users.xml").getDocumentElement(), "user")) {
			if (!bucket.isEmpty() && bucket.equals(u.getAttribute("bucket_Name"))) {
				owner = u;
			}
		}
		byte[] body = readAll(ex.getRequestBody());
		if (owner == null || key.isEmpty() || key.contains("..")) {
			send(ex, 404, "application/json",
					bytes("{\"code\":\"NoSuchBucket\",\"message\":\"no bucket " + bucket + "\"}"));
			return;
		}
		String[] auth = String.valueOf(ex.getRequestHeaders().getFirst("Authorization")).split("/");
		if (auth.length < 2 || !auth[1].equals(owner.getAttribute("ak"))) {
			send(ex, 403, "application/json",
					bytes("{\"code\":\"AccessDenied\",\"message\":\"not the owner's access key\"}"));
			return;
		}
		File f = new File(uploadDir, "bos/" + bucket + "/" + key);
		f.getParentFile().mkdirs();
		Files.write(f.toPath(), body);
		ex.getResponseHeaders().set("ETag", md5(body));
		send(ex, 200, null, new byte[0]);
	}

	// ---- login and version ----

	private void login(HttpExchange ex, Map<String, String> p) throws Exception {
		Element user = user(p.getOrDefault("userId", ""));
		StringBuilder xml = new StringBuilder("<Login>");
		if (user == null || !md5(bytes(user.getAttribute("userPsd"))).equalsIgnoreCase(p.getOrDefault("userPsd", ""))) {
			xml.append("<S>0</S>");
		} else {
			xml.append("<S>1</S>").append(tag("authorID", user.getAttribute("authorID")));
			if (!user.getAttribute("QrcodeUrl").isEmpty()) {
				xml.append(tag("QrcodeUrl", absolute(ex, user.getAttribute("QrcodeUrl"))));
			}
			if (!user.getAttribute("ak").isEmpty()) {
				xml.append(tag("ak", user.getAttribute("ak"))).append(tag("sk", user.getAttribute("sk")))
						.append(tag("endpoint", base(ex) + "bos"))
						.append(tag("bucket_Name", user.getAttribute("bucket_Name")));
			}
		}
		xml.append("</Login>");
		send(ex, 200, "text/xml; charset=UTF-8", bytes(xml.toString()));
	}

	private void version(HttpExchange ex) throws Exception {
		Document d = read("app/version.xml");
		while (d.getFirstChild() != d.getDocumentElement()) {
			d.removeChild(d.getFirstChild()); // the data file's comment
		}
		for (String name : new String[]{"path", "newPath"}) {
			NodeList l = d.getElementsByTagName(name);
			for (int i = 0; i < l.getLength(); i++) {
				l.item(i).setTextContent(absolute(ex, l.item(i).getTextContent().trim()));
			}
		}
		sendXml(ex, d);
	}

	private void appFile(HttpExchange ex, String name) throws IOException {
		File f = new File(dataDir, "app/" + name);
		if (!name.matches("[A-Za-z0-9_.-]+") || name.startsWith(".") || !f.isFile()) {
			send(ex, 404, "text/plain", bytes("no file " + name));
			return;
		}
		send(ex, 200, name.endsWith(".apk") ? "application/vnd.android.package-archive"
				: "application/octet-stream", Files.readAllBytes(f.toPath()));
	}

	// ---- web pages ----

	private void respondentPage(HttpExchange ex, Map<String, String> p) throws Exception {
		String surveyId = !p.getOrDefault("SC_ID", "").isEmpty() ? p.get("SC_ID") : p.getOrDefault("surveyId", "");
		String pid = p.getOrDefault("PID", "");
		String feedId = p.getOrDefault("feedid", "");
		Element found = null;
		for (Element l : children(read("panels.xml").getDocumentElement(), "OpenStatus")) {
			if (!l.getAttribute("SurveyID").equals(surveyId)) {
				continue;
			}
			for (Element ip : children(l, "ips")) {
				if ((!pid.isEmpty() && pid.equals(ip.getAttribute("panelID")))
						|| (!feedId.isEmpty() && feedId.equals(ip.getAttribute("feedId")))) {
					found = ip;
				}
			}
		}
		String id = !pid.isEmpty() ? pid : feedId;
		StringBuilder h = new StringBuilder("<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>受访者 ")
				.append(html(id)).append("</title></head><body><h3>问卷 ").append(html(surveyId)).append("</h3>");
		if (found == null) {
			h.append("<p>未找到受访者 ").append(html(id)).append("</p>");
		} else {
			h.append("<table>");
			for (int i = 0; i < found.getAttributes().getLength(); i++) {
				Node a = found.getAttributes().item(i);
				h.append("<tr><td>").append(html(a.getNodeName())).append("</td><td>")
						.append(html(a.getNodeValue())).append("</td></tr>");
			}
			for (Element par : children(found, "Parameters")) {
				h.append("<tr><td>").append(html(par.getAttribute("sid"))).append("</td><td>")
						.append(html(par.getAttribute("content"))).append("</td></tr>");
			}
			h.append("</table>");
		}
		h.append("</body></html>");
		send(ex, 200, "text/html; charset=UTF-8", bytes(h.toString()));
	}

	private void newRespondentPage(HttpExchange ex, Map<String, String> p) throws IOException {
		String scId = p.getOrDefault("scId", "");
		String authorId = p.getOrDefault("authorId", "");
		String h = "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>新建受访者 " + html(scId)
				+ "</title></head><body><form id=\"f\">"
				+ "<p>姓名 <input name=\"UserName\"></p><p>电话 <input name=\"Mobile\"></p>"
				+ "<button type=\"button\" id=\"save\" onclick=\"save()\">保存</button></form>"
				+ "<script>function save(){var f=document.getElementById('f');var x=new XMLHttpRequest();"
				+ "x.open('POST',location.href);x.setRequestHeader('Content-Type','application/x-www-form-urlencoded');"
				+ "x.onload=function(){"
				+ "callAndroid.request(JSON.stringify({scId:" + js(scId) + ",authorId:" + js(authorId)
				+ ",projectType:" + js(p.getOrDefault("projectType", "")) + ",type:" + js(p.getOrDefault("type", ""))
				+ ",UserName:f.UserName.value,Mobile:f.Mobile.value}));};"
				+ "x.send(new URLSearchParams(new FormData(f)).toString());}</script></body></html>";
		send(ex, 200, "text/html; charset=UTF-8", bytes(h));
	}

	private void addRespondent(HttpExchange ex) throws Exception {
		Map<String, String> q = new HashMap<>();
		decodeForm(ex.getRequestURI().getRawQuery(), q);
		Map<String, String> form = new LinkedHashMap<>();
		decodeForm(new String(readAll(ex.getRequestBody()), StandardCharsets.UTF_8), form);
		String fid;
		synchronized (this) {
			fid = String.valueOf(++lastFid);
		}
		Document d = newDocument();
		Element ip = d.createElement("ips");
		d.appendChild(ip);
		ip.setAttribute("AuthorID", q.getOrDefault("authorId", ""));
		ip.setAttribute("SurveyID", q.getOrDefault("scId", ""));
		ip.setAttribute("feedId", fid);
		ip.setAttribute("panelID", "P" + fid);
		for (Map.Entry<String, String> e : form.entrySet()) {
			Element par = d.createElement("Parameters");
			par.setAttribute("sid", e.getKey());
			par.setAttribute("content", e.getValue());
			ip.appendChild(par);
		}
		File f = new File(uploadDir, "respondents/" + fid + ".xml");
		f.getParentFile().mkdirs();
		TransformerFactory.newInstance().newTransformer().transform(new DOMSource(d), new StreamResult(f));
		sendXml(ex, d);
	}

	// ---- request reading ----

	private static Map<String, String> params(HttpExchange ex) throws IOException {
		Map<String, String> m = new HashMap<>();
		decodeForm(ex.getRequestURI().getRawQuery(), m);
		String type = ex.getRequestHeaders().getFirst("Content-Type");
		if ("POST".equals(ex.getRequestMethod()) && type != null
				&& type.startsWith("application/x-www-form-urlencoded")) {
			decodeForm(new String(readAll(ex.getRequestBody()), StandardCharsets.UTF_8), m);
		}
		return m;
	}

	private static void decodeForm(String s, Map<String, String> m) throws IOException {
		if (s == null || s.isEmpty()) {
			return;
		}
		for (String pair : s.split("&")) {
			int eq = pair.indexOf('=');
			String k = eq < 0 ? pair : pair.substring(0, eq);
			String v = eq < 0 ? "" : pair.substring(eq + 1);
			m.put(URLDecoder.decode(k, "UTF-8"), URLDecoder.decode(v, "UTF-8"));
		}
	}

	private static class Part {
		String name;
		String fileName;
		byte[] data;

		String text() {
			return new String(data, StandardCharsets.UTF_8);
		}
	}

	private static String field(Map<String, Part> parts, String name) {
		Part p = parts.get(name);
		return p == null || p.fileName != null ? "" : p.text();
	}

	private static Part filePart(Map<String, Part> parts) {
		for (Part p : parts.values()) {
			if (p.fileName != null && !p.fileName.isEmpty()) {
				return p;
			}
		}
		return null;
	}

	/** Parts of a multipart/form-data body by name; query parameters count as text parts too. */
	private static Map<String, Part> multipart(HttpExchange ex) throws IOException {
		Map<String, Part> parts = new LinkedHashMap<>();
		Map<String, String> q = new HashMap<>();
		decodeForm(ex.getRequestURI().getRawQuery(), q);
		for (Map.Entry<String, String> e : q.entrySet()) {
			Part p = new Part();
			p.name = e.getKey();
			p.data = bytes(e.getValue());
			parts.put(p.name, p);
		}
		String type = ex.getRequestHeaders().getFirst("Content-Type");
		byte[] body = readAll(ex.getRequestBody());
		int b = type == null ? -1 : type.indexOf("boundary=");
		if (b < 0) {
			return parts;
		}
		String boundary = type.substring(b + "boundary=".length()).split(";")[0].trim();
		if (boundary.startsWith("\"")) {
			boundary = boundary.substring(1, boundary.length() - 1);
		}
		byte[] delim = bytes("--" + boundary);
		int pos = indexOf(body, delim, 0);
		while (pos >= 0) {
			int start = pos + delim.length;
			if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') {
				break;
			}
			start += 2; // CRLF after the delimiter
			int headEnd = indexOf(body, bytes("\r\n\r\n"), start);
			int next = indexOf(body, delim, start);
			if (headEnd < 0 || next < 0) {
				break;
			}
			String head = new String(body, start, headEnd - start, StandardCharsets.UTF_8);
			Part p = new Part();
			for (String line : head.split("\r\n")) {
				if (line.toLowerCase().startsWith("content-disposition")) {
					p.name = attr(line, "name");
					p.fileName = attr(line, "filename");
				}
			}
			int dataEnd = next - 2; // CRLF before the next delimiter
			p.data = Arrays.copyOfRange(body, headEnd + 4, Math.max(headEnd + 4, dataEnd));
			if (p.name != null) {
				parts.put(p.name, p);
			}
			pos = next;
		}
		return parts;
	}

	private static String attr(String line, String name) {
		for (String piece : line.split(";")) {
			piece = piece.trim();
			if (piece.startsWith(name + "=")) {
				String v = piece.substring(name.length() + 1);
				return v.startsWith("\"") ? v.substring(1, v.length() - 1) : v;
			}
		}
		return null;
	}

	private static int indexOf(byte[] data, byte[] what, int from) {
		outer:
		for (int i = Math.max(0, from); i <= data.length - what.length; i++) {
			for (int j = 0; j < what.length; j++) {
				if (data[i + j] != what[j]) {
					continue outer;
				}
			}
			return i;
		}
		return -1;
	}

	private static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream bo = new ByteArrayOutputStream();
		byte[] buf = new byte[8192];
		int n;
		while ((n = in.read(buf)) > 0) {
			bo.write(buf, 0, n);
		}
		return bo.toByteArray();
	}

	// ---- data and replies ----

	private Document read(String name) throws Exception {
		return DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new File(dataDir, name));
	}

	private Element user(String userId) throws Exception {
		for (Element u : children(read("users.xml").getDocumentElement(), "user")) {
			if (u.getAttribute("userId").equals(userId)) {
				return u;
			}
		}
		return null;
	}

	private static List<Element> children(Element parent, String name) {
		List<Element> list = new ArrayList<>();
		for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling()) {
			if (n instanceof Element && name.equals(n.getNodeName())) {
				list.add((Element) n);
			}
		}
		return list;
	}

	private static Document newDocument() throws Exception {
		return DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
	}

	private static String base(HttpExchange ex) {
		String host = ex.getRequestHeaders().getFirst("Host");
		if (host == null) {
			host = "127.0.0.1:" + ex.getLocalAddress().getPort();
		}
		return "http://" + host + "/";
	}

	private static String absolute(HttpExchange ex, String path) {
		return path.isEmpty() || path.matches("^[a-z]+://.*") ? path : base(ex) + path;
	}

	private static void sendXml(HttpExchange ex, Document d) throws Exception {
		Transformer t = TransformerFactory.newInstance().newTransformer();
		t.setOutputProperty(OutputKeys.ENCODING, "UTF-8");
		StringWriter w = new StringWriter();
		t.transform(new DOMSource(d), new StreamResult(w));
		send(ex, 200, "text/xml; charset=UTF-8", bytes(w.toString()));
	}

	private static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
		if (type != null) {
			ex.getResponseHeaders().set("Content-Type", type);
		}
		ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
		if (body.length > 0) {
			try (OutputStream out = ex.getResponseBody()) {
				out.write(body);
			}
		}
	}

	private static String tag(String name, String value) {
		return "<" + name + ">" + html(value) + "</" + name + ">";
	}

	private static String html(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}

	private static String js(String s) {
		StringBuilder b = new StringBuilder("'");
		for (char c : s.toCharArray()) {
			b.append(Character.isLetterOrDigit(c) ? String.valueOf(c) : String.format("\\u%04x", (int) c));
		}
		return b.append("'").toString();
	}

	private static String safeName(String s) {
		return s.replaceAll("[^A-Za-z0-9_.\\-]", "_");
	}

	private static byte[] bytes(String s) {
		return s.getBytes(StandardCharsets.UTF_8);
	}

	private static String md5(byte[] data) throws Exception {
		return hex(MessageDigest.getInstance("MD5").digest(data));
	}

	private static String hex(byte[] data) {
		StringBuilder sb = new StringBuilder();
		for (byte b : data) {
			sb.append(String.format("%02x", b & 0xff));
		}
		return sb.toString();
	}
}
