/*
 * Parses an XML stream with the platform DOM parser and maps each "survey" child of the root into
 * a Survey bean through XmlUtil.toBean. Any exception is printed, and the surveys added before it
 * are returned, so a failure part-way yields a partial list.
 */
package cn.galrevel.next3.service;

import cn.galrevel.next3.bean.Survey;
import cn.galrevel.next3.util.XmlUtil;

import org.w3c.dom.Element;

import java.io.InputStream;
import java.util.ArrayList;

import javax.xml.parsers.DocumentBuilderFactory;

/**
 * Parser of the survey server's survey list (format: see the top of the stand-in server StubServer).
 */
public class XmlService {

	/**
	 * The surveys of a list, each "survey" element with its "accessPanellist" elements (the access
	 * panel fields). Unreadable input gives an empty list: there is nothing to add or update.
	 */
	public ArrayList<Survey> getAllSurvey(InputStream in) {
		ArrayList<Survey> list = new ArrayList<Survey>();
		try {
			Element root = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(in).getDocumentElement();
			in.close();
			for (Element e : XmlUtil.children(root, "survey")) {
				list.add(XmlUtil.toBean(e, Survey.class));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return list;
	}
}
