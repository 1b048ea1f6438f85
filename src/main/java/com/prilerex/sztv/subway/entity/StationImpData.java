/*
 * Station-query response: the status and message, the current line's id and name, every line as an
 * id and name pair, the current line's stations with their distances, and the nearest station as a
 * string. Every field is read through a getter only. The nested Line and Station classes are plain
 * holders filled with the rest of the response.
 */
package com.prilerex.sztv.subway.entity;

import java.util.List;

/**
 * 地铁站点信息（subway/station/getstation 的结果）：全部线路，当前线路按方向排好的站点，离所给位置最近的站
 */
public class StationImpData {
	private int status;
	private String msg;
	private String line_id;
	private String line_name;
	private String nearest;
	private List<Line> lines;
	/**
	 * Stations of the current line, kept in the order the response gives them.
	 */
	private List<Station> station;

	public static class Line {
		private String line_id;
		private String line_name;

		public String getLine_id() {
			return line_id;
		}

		public String getLine_name() {
			return line_name;
		}
	}

	public static class Station {
		private String station_id;
		private String station_name;
		/** 离所给位置的距离（米） */
		private int distance;

		public String getStation_id() {
			return station_id;
		}

		public String getStation_name() {
			return station_name;
		}

		public int getDistance() {
			return distance;
		}
	}

	public int getStatus() {
		return status;
	}

	public String getMsg() {
		return msg;
	}

	public String getLine_id() {
		return line_id;
	}

	public String getLine_name() {
		return line_name;
	}

	public String getNearest() {
		return nearest;
	}

	public List<Line> getLines() {
		return lines;
	}

	public List<Station> getStation() {
		return station;
	}
}
