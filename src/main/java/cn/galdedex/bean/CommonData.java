/*
 * Holds the filter lists of one city: the category tree, the districts, the sort options and the
 * hot circles. It is Java-serialized to a cache, so every type it reaches, including TextId and
 * TextChildId, must itself be Serializable. Each list field starts empty and its getter replaces a
 * null.
 */
package cn.galdedex.bean;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Per-city filter data from getCommonData, cached under "commonData" by SaveObjectTools (hence
 * Serializable). Callers build an empty instance when nothing is cached, so every list getter
 * returns a non-null list: a list that is absent or JSON null is replaced by an empty list, which
 * is kept.
 */
public class CommonData implements Serializable {
	/**
	 * Fixed so that a cached object still deserializes after the class changes compatibly; a new
	 * value makes old caches unreadable.
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * The initializer covers a missing key. A JSON null overwrites it, and the getter's check
	 * covers that case.
	 */
	private ArrayList<TextChildId> allCategoryTree = new ArrayList<TextChildId>();
	private ArrayList<TextChildId> city = new ArrayList<TextChildId>();
	private ArrayList<TextId> sortWay = new ArrayList<TextId>();
	private ArrayList<TextId> hotSQ = new ArrayList<TextId>();

	public CommonData() {
	}

	/**
	 * The category tree; ids feed categoryFid.
	 */
	public ArrayList<TextChildId> getAllCategoryTree() {
		if (allCategoryTree == null) {
			allCategoryTree = new ArrayList<TextChildId>();
		}
		return allCategoryTree;
	}

	/**
	 * The districts of the city with optional children; ids feed pcareaFid.
	 */
	public ArrayList<TextChildId> getCity() {
		if (city == null) {
			city = new ArrayList<TextChildId>();
		}
		return city;
	}

	/**
	 * The sort options; ids feed sortWay.
	 */
	public ArrayList<TextId> getSortWay() {
		if (sortWay == null) {
			sortWay = new ArrayList<TextId>();
		}
		return sortWay;
	}

	/**
	 * The hot business circles; ids feed landMarkId.
	 */
	public ArrayList<TextId> getHotSQ() {
		if (hotSQ == null) {
			hotSQ = new ArrayList<TextId>();
		}
		return hotSQ;
	}

	/**
	 * An id and its display text. Also built locally (street lists of CircleBdetailActivity).
	 */
	public static class TextId implements Serializable {
		/**
		 * Must be Serializable because TextId lists are part of the cached CommonData and of the
		 * passed TextChildId lists.
		 */
		private static final long serialVersionUID = 1L;

		private String id;
		private String value;

		public TextId() {
		}

		public String getId() {
			return id;
		}

		/**
		 * Setters exist so that screens can build entries locally, and they accept null.
		 */
		public void setId(String id) {
			this.id = id;
		}

		public String getValue() {
			return value;
		}

		public void setValue(String value) {
			this.value = value;
		}
	}

	/**
	 * A tree node: an id, its display text and its children. Serializable because a list of them
	 * is passed as the "treeList" extra.
	 */
	public static class TextChildId implements Serializable {
		/**
		 * Fixed for the same reason as the outer class: a mismatch makes saved or passed lists
		 * unreadable.
		 */
		private static final long serialVersionUID = 1L;

		private String id;
		private String value;
		/**
		 * The initializer gives an empty list for a missing key. A JSON null or a null passed to
		 * the constructor replaces it, and getChildren covers that case.
		 */
		private ArrayList<TextId> children = new ArrayList<TextId>();

		/**
		 * For Gson. Starts with no children.
		 */
		public TextChildId() {
		}

		public TextChildId(String id, String value, ArrayList<TextId> children) {
			this.id = id;
			this.value = value;
			// Stores the caller's list itself, so later changes to that list show up here.
			this.children = children;
		}

		public String getId() {
			return id;
		}

		public String getValue() {
			return value;
		}

		/**
		 * Never null: absent children (or null passed to the constructor) read as an empty list,
		 * which is kept.
		 */
		public ArrayList<TextId> getChildren() {
			if (children == null) {
				children = new ArrayList<TextId>();
			}
			return children;
		}
	}
}
