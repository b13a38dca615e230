/*
 * One entry of an answer. It holds the entry's name, value and text, the option it hangs under
 * (parentValue, parentText) and its grid place (row, col). isFreeInput reads from the name whether
 * the entry is an option's free text.
 */
package cn.galrevel.next3.bean;

/**
 * One entry of an answer. answerName follows the answer name pattern
 * "VIS_a_b_value_kind_..." whose fifth part is the entry kind: "1" an option, "2" the free text
 * of an option, "3" a rank.
 */
public class AnswerMap extends IBean {
	private static final long serialVersionUID = 1L;

	private String answerName;
	private String answerValue;
	private String answerText;
	private String openAnswerValue;
	private String parentValue;
	private String parentText;
	/**
	 * row and col place the entry in a grid question and are 0 when never set.
	 */
	private int row;
	private int col;
	/** 1 when the chosen option is an "other" option whose text is stored with it. */
	private int answerForFreeInput;

	public String getAnswerName() {
		return answerName;
	}

	public void setAnswerName(String answerName) {
		this.answerName = answerName;
	}

	public String getAnswerValue() {
		return answerValue;
	}

	public void setAnswerValue(String answerValue) {
		this.answerValue = answerValue;
	}

	public String getAnswerText() {
		return answerText;
	}

	public void setAnswerText(String answerText) {
		this.answerText = answerText;
	}

	public String getOpenAnswerValue() {
		return openAnswerValue;
	}

	public String getParentValue() {
		return parentValue;
	}

	public void setParentValue(String parentValue) {
		this.parentValue = parentValue;
	}

	public void setParentText(String parentText) {
		this.parentText = parentText;
	}

	public int getRow() {
		return row;
	}

	public void setRow(int row) {
		this.row = row;
	}

	public int getCol() {
		return col;
	}

	public void setCol(int col) {
		this.col = col;
	}

	public int getAnswerForFreeInput() {
		return answerForFreeInput;
	}

	public void setAnswerForFreeInput(int answerForFreeInput) {
		this.answerForFreeInput = answerForFreeInput;
	}

	/**
	 * True for the free text entry of an option, i.e. an answer name whose kind part is "2".
	 */
	public boolean isFreeInput() {
		if (answerName == null) {
			return false;
		}
		// Example: "VIS_1_3_5_2_x" splits on "_" into six parts and parts[4] is "2", so it is free
		// text. "VIS_1_3" has only three parts, so it never is, and neither is a kind "1" or "3"
		// entry.
		String[] parts = answerName.split("_");
		return parts.length > 4 && "2".equals(parts[4]);
	}

	@Override
	public String toString() {
		// Leaves out openAnswerValue, the parent fields and answerForFreeInput.
		return "AnswerMap{answerName='" + answerName + "', answerValue='" + answerValue
				+ "', answerText='" + answerText + "', row=" + row + ", col=" + col + "}";
	}
}
