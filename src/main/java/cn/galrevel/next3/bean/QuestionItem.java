/*
 * One option of a question as the package describes it, held in public fields. DBService keeps it
 * as JSON inside its Question. position records the item's place before shuffling.
 */
package cn.galrevel.next3.bean;

/**
 * One row or column item (option) of a question, with its display, hiding, grouping and formula
 * settings as the package gives them.
 */
public class QuestionItem extends IBean {
	private static final long serialVersionUID = 1L;

	/**
	 * Identifies the option within its question. RandomGroupConfig lists group members by this
	 * value as text.
	 */
	public int itemValue;
	public String itemText;
	public String caption;
	/** Column type (1 date, 2 number, 3 and 5 text kinds). */
	public int type;
	/** 1 pins the item to the top, 2 to the bottom of a random order; null shuffles it. */
	public Integer padding;
	/** Random group number of the item. */
	public String gRandomNum;
	/** 1 always hides the item. */
	public int hide;
	/** 1 hides the item when hideList fails, 2 when it passes. */
	public int hideType;
	public String hideList;
	public boolean isChild;
	public int parentItem;
	public String parentText;
	public int isAnOther;
	public int isOther;
	public int freeInput;
	/** 1 keeps the item shown whatever the inclusion rules say. */
	public int itemShow;
	public String leftsideWord;
	public boolean dragChecked;
	/**
	 * Text that is null until set, so check it before parsing it as a number.
	 */
	public String minNumber;
	public String maxNumber;
	public boolean autoChangeDumb;
	public boolean dummyAnswer;
	/** "true" for an exclusive option. */
	public String exclude;
	public String floatNum;
	public String measureType;
	public String measureIndexList;
	public String measureMinNum;
	public String measureMaxNum;
	/**
	 * 0.0 for an item that carries no score.
	 */
	public double scoreValue;
	/** Index of the item in its list before any random reordering. */
	private int position;

	public int getItemValue() {
		return itemValue;
	}

	public int getType() {
		return type;
	}

	public String getExclude() {
		return exclude;
	}

	public String getFloatNum() {
		return floatNum;
	}

	public String getMeasureType() {
		return measureType;
	}

	public String getMeasureIndexList() {
		return measureIndexList;
	}

	public String getMeasureMinNum() {
		return measureMinNum;
	}

	public String getMeasureMaxNum() {
		return measureMaxNum;
	}

	public double getScoreValue() {
		return scoreValue;
	}

	public void setPosition(int position) {
		this.position = position;
	}

	@Override
	public String toString() {
		return "QuestionItem{itemValue=" + itemValue + ", itemText='" + itemText + "', caption='"
				+ caption + "', padding=" + padding + ", position=" + position + "}";
	}
}
