/*
 * Parses XML into beans by reflection. Each public parser reads a DOM, fills the root bean through
 * fill while holding back one repeated element name, then builds one bean per held-back element
 * with toBean. fill finds writable fields by name up the class chain through field, converts text
 * with setValue and recurses through toBean for nested beans, list entries and map values. Each
 * parser closes its stream after a successful parse.
 */
package cn.galrevel.next3.util;

import cn.galrevel.next3.bean.Call;
import cn.galrevel.next3.bean.InnerPanel;
import cn.galrevel.next3.bean.OpenStatus;
import cn.galrevel.next3.bean.ParameterInnerPanel;
import cn.galrevel.next3.bean.Question;
import cn.galrevel.next3.bean.SurveyQuestion;

import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

import java.io.InputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;

/**
 * Parsers of the survey server's XML (formats: see the top of the stand-in server StubServer).
 * Element and attribute names are the beans' field names: an attribute, or a child element's
 * text, sets the field of that name; a child element named after a list field adds one entry
 * (a bean built from the element, or its text for a list of texts); one named after a map field
 * puts a bean under its "key" attribute. Names the bean lacks are passed over.
 */
public class XmlUtil {

	/**
	 * Parses a survey package: the root's settings and its "questions" elements, reporting
	 * (questions parsed, questions) to call after each one.
	 */
	public static SurveyQuestion getSurveyQuestion(InputStream in, Call call) throws Exception {
		Element root = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(in).getDocumentElement();
		in.close();
		SurveyQuestion sq = new SurveyQuestion();
		// The "questions" elements are held back here and parsed in the loop below, so each
		// question is added only once and with progress reports.
		fill(sq, root, "questions");
		List<Element> qs = children(root, "questions");
		for (int i = 0; i < qs.size(); i++) {
			sq.getQuestions().add(toBean(qs.get(i), Question.class));
			if (call != null) {
				// Progress is reported after each question, e.g. 3 questions give (1,3), (2,3),
				// (3,3); no questions give no report at all.
				call.updateProgress(i + 1, qs.size());
			}
		}
		return sq;
	}

	/**
	 * Parses a panel list: the root's open status parameters, and for each "ips" element the panel
	 * and, at the same index, its parameters (its "Parameters" elements). Unreadable input throws an
	 * IllegalArgumentException rather than passing for an empty list.
	 */
	public static OpenStatus ParserInnerPanelList(InputStream in) {
		try {
			Element root = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(in).getDocumentElement();
			in.close();
			OpenStatus status = new OpenStatus();
			// The ips elements are held back for the same reason as questions. Each one is then
			// read twice, as InnerPanel and as ParameterInnerPanel, so getIps and getParameterIps
			// stay index-aligned.
			fill(status, root, "ips");
			for (Element ip : children(root, "ips")) {
				status.getIps().add(toBean(ip, InnerPanel.class));
				status.getParameterIps().add(toBean(ip, ParameterInnerPanel.class));
			}
			return status;
		} catch (Exception e) {
			throw new IllegalArgumentException("unreadable panel list", e);
		}
	}

	/**
	 * The panel as JSON, as it is kept with its feed.
	 */
	public static String paserInnerPanel2Json(InnerPanel panel) {
		return GsonUtil.BeanToJson(panel);
	}

	/**
	 * A new bean of the given type filled from the element.
	 */
	public static <T> T toBean(Element e, Class<T> type) throws Exception {
		// newInstance needs a no-argument constructor that is reachable; without one, the
		// reflective call throws.
		T bean = type.newInstance();
		fill(bean, e, null);
		return bean;
	}

	/**
	 * except names the child elements to skip, which the parsers use to hold back their repeated
	 * elements; null skips none.
	 */
	private static void fill(Object bean, Element e, String except) throws Exception {
		NamedNodeMap attrs = e.getAttributes();
		for (int i = 0; i < attrs.getLength(); i++) {
			Node a = attrs.item(i);
			setValue(bean, field(bean.getClass(), a.getNodeName()), a.getNodeValue());
		}
		for (Node n = e.getFirstChild(); n != null; n = n.getNextSibling()) {
			if (!(n instanceof Element) || n.getNodeName().equals(except)) {
				continue;
			}
			Element c = (Element) n;
			Field f = field(bean.getClass(), c.getTagName());
			if (f == null) {
				continue;
			}
			Type[] args = f.getGenericType() instanceof ParameterizedType
					? ((ParameterizedType) f.getGenericType()).getActualTypeArguments() : new Type[0];
			if (List.class.isAssignableFrom(f.getType()) && args.length == 1) {
				@SuppressWarnings("unchecked")
				List<Object> list = (List<Object>) f.get(bean);
				if (list == null) {
					list = new ArrayList<Object>();
					f.set(bean, list);
				}
				// args[0] must be String or a concrete bean class; a wildcard or a nested generic
				// type fails the cast.
				list.add(String.class == args[0] ? c.getTextContent().trim() : toBean(c, (Class<?>) args[0]));
			} else if (Map.class.isAssignableFrom(f.getType()) && args.length == 2) {
				@SuppressWarnings("unchecked")
				Map<Object, Object> map = (Map<Object, Object>) f.get(bean);
				if (map == null) {
					map = new HashMap<Object, Object>();
					f.set(bean, map);
				}
				// A missing key attribute gives "" from getAttribute, so such entries share the
				// key "" and the last one wins. Keys are always texts, whatever key type the map
				// declares.
				map.put(c.getAttribute("key"), toBean(c, (Class<?>) args[1]));
			} else if (c.getAttributes().getLength() == 0 && children(c, null).isEmpty()) {
				setValue(bean, f, c.getTextContent().trim());
			} else {
				f.set(bean, toBean(c, f.getType()));
			}
		}
	}

	/** Sets a text, number or flag field from its text; an empty text leaves a non-text field alone. */
	private static void setValue(Object bean, Field f, String value) throws IllegalAccessException {
		if (f == null) {
			return;
		}
		// A field of any type not listed below, e.g. char or an enum, is never set from text.
		Class<?> t = f.getType();
		// Text fields take the value untrimmed, "" included; numeric fields trim before parsing.
		if (String.class == t) {
			f.set(bean, value);
		} else if (value.isEmpty()) {
			return;
		} else if (int.class == t || Integer.class == t) {
			// Non-numeric text throws NumberFormatException, which ends the whole parse.
			f.set(bean, Integer.valueOf(value.trim()));
		} else if (long.class == t || Long.class == t) {
			f.set(bean, Long.valueOf(value.trim()));
		} else if (double.class == t || Double.class == t) {
			f.set(bean, Double.valueOf(value.trim()));
		} else if (float.class == t || Float.class == t) {
			f.set(bean, Float.valueOf(value.trim()));
		} else if (boolean.class == t || Boolean.class == t) {
			// Only "1" or "true" in any case sets true; "yes" or "0" sets false.
			f.set(bean, "1".equals(value.trim()) || Boolean.parseBoolean(value.trim()));
		}
	}

	private static Field field(Class<?> type, String name) {
		for (Class<?> c = type; c != null && c != Object.class; c = c.getSuperclass()) {
			try {
				Field f = c.getDeclaredField(name);
				// A static or final field ends the search at once, even when a super class has a
				// writable field of the same name.
				if (Modifier.isStatic(f.getModifiers()) || Modifier.isFinal(f.getModifiers())) {
					return null;
				}
				f.setAccessible(true);
				return f;
			} catch (NoSuchFieldException e) {
				// look in the super class
			}
		}
		return null;
	}

	/** Child elements of parent with the given name (any name for null). */
	public static List<Element> children(Element parent, String name) {
		List<Element> list = new ArrayList<Element>();
		// Only direct children are taken, in document order; text, comments and deeper descendants
		// are skipped.
		for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling()) {
			if (n instanceof Element && (name == null || name.equals(n.getNodeName()))) {
				list.add((Element) n);
			}
		}
		return list;
	}
}
