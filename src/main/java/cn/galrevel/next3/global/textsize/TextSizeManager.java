/*
 * A lazily created singleton that maps a screen tag to the text views registered under it. Adding
 * a view creates the tag's list on first use. Removing a tag drops its whole list at once.
 */
package cn.galrevel.next3.global.textsize;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Keeps the text views of each screen, under the screen's tag, while the screen's views live.
 */
public class TextSizeManager {

	private static TextSizeManager instance;

	private final HashMap<String, List<UITextView>> components = new HashMap<String, List<UITextView>>();

	private TextSizeManager() {
	}

	/**
	 * Synchronized so that concurrent first calls still create only one instance.
	 */
	public static synchronized TextSizeManager getInstance() {
		if (instance == null) {
			instance = new TextSizeManager();
		}
		return instance;
	}

	/**
	 * Returns this so registrations can be chained. The same view added twice under one tag is
	 * kept twice.
	 */
	public TextSizeManager addTextComponent(String tag, UITextView view) {
		List<UITextView> views = components.get(tag);
		if (views == null) {
			views = new ArrayList<UITextView>();
			components.put(tag, views);
		}
		views.add(view);
		return this;
	}

	/** Forgets every view kept under the tag. */
	public void removeTextComponent(String tag) {
		components.remove(tag);
	}
}
