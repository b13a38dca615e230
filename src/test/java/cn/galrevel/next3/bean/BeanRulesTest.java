package cn.galrevel.next3.bean;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import org.junit.Test;

import java.util.ArrayList;

/** The rules the beans carry. */
public class BeanRulesTest {

	@Test
	public void pageTimeParsesIdsAndAddsDurations() {
		PageTime pt = new PageTime("42", "7", "1001", 3, 12, "Q12", 12, "2024-01-02 10:00:00");
		assertEquals(42, pt.getSurveyID());
		assertEquals(7, pt.getAuthorID());
		assertEquals(1001, pt.getFeedID());
		pt.setTotalDuration(5);
		assertEquals(17, pt.getDuration());
		for (String bad : new String[]{null, "", "x1"}) {
			try {
				new PageTime("1", bad, "2", 0, 0, "", 0, "");
				fail("id " + bad + " accepted");
			} catch (NumberFormatException expected) {
			}
		}
	}

	@Test
	public void parameterInnerPanelKeepsJsonAndListInStep() {
		ParameterInnerPanel p = new ParameterInnerPanel();
		p.setParametersStr("[{\"sid\":\"Phone\",\"content\":\"123\"},{\"sid\":\"UserName\",\"content\":\"Li\"}]");
		assertEquals(2, p.getParameters().size());
		assertEquals("UserName", p.getParameters().get(1).getSid());
		assertEquals("123", p.getParameters().get(0).getContent());
		// empty input keeps the list; other input replaces it, an empty array empties it
		p.setParametersStr("");
		assertEquals(2, p.getParameters().size());
		p.setParametersStr("[]");
		assertEquals(0, p.getParameters().size());

		ArrayList<Parameter> mine = new ArrayList<Parameter>();
		Parameter one = new Parameter();
		one.setSid("Age");
		one.setContent("30");
		mine.add(one);
		p.setParameters(mine);
		assertEquals("[{\"sid\":\"Age\",\"content\":\"30\"}]", p.getParametersStr());
		// an empty list leaves the JSON as it was
		p.setParameters(new ArrayList<Parameter>());
		assertEquals("[{\"sid\":\"Age\",\"content\":\"30\"}]", p.getParametersStr());
	}
}
