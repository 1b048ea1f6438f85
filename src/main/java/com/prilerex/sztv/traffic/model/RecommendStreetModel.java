/*
 * Road list response holding an error code and items that each carry an id, a name and an int
 * type. The model and its items are Serializable, so a whole list can be written out as one
 * object.
 */
package com.prilerex.sztv.traffic.model;

import java.io.Serializable;
import java.util.List;

/**
 * 道路列表（推荐、收藏、搜索结果）
 */
public class RecommendStreetModel implements Serializable {
	private static final long serialVersionUID = 1L;

	private String errorCode;
	private List<RecommendStreetItem> data;

	public String getErrorCode() {
		return errorCode;
	}

	public List<RecommendStreetItem> getData() {
		return data;
	}

	/**
	 * type为本地字段：1推荐，2收藏，3分组标题
	 */
	public class RecommendStreetItem implements Serializable {
		/**
		 * Items are inner, not static, classes, so each keeps a reference to its enclosing model,
		 * and serializing one item also serializes that model.
		 */
		private static final long serialVersionUID = 1L;

		private String id;
		private String name;
		private int type;

		public String getId() {
			return id;
		}

		public String getName() {
			return name;
		}

		public void setName(String name) {
			this.name = name;
		}

		public int getType() {
			return type;
		}

		public void setType(int type) {
			this.type = type;
		}
	}
}
