/*
 * One transfer plan, passed between screens as a Serializable intent extra and saved as Gson JSON.
 * Saved plans are matched by their full JSON, so changing any field after saving, such as start or
 * target, stops the plan from matching its stored row.
 */
package com.prilerex.sztv.bus.model;

import java.io.Serializable;
import java.util.List;

/** 一条换乘方案；start/target 为起终点名称，startPoint/targetPoint 为"经度,纬度" */
public class BusRouteDetailModel implements Serializable {
	/**
	 * A fixed version id keeps serialized plans in intents readable while the fields stay
	 * compatible.
	 */
	private static final long serialVersionUID = 1L;
	private String start;
	private String target;
	private String startPoint;
	private String targetPoint;
	private String routeContent;
	private int distance;
	private String time;
	/**
	 * May be null; the detail screen only copies the steps into its list when they are present.
	 */
	private List<String> steps;
	/**
	 * The summary text, shown both in list rows and on the detail screen.
	 */
	private String detail;

	public String getStart() {
		return start;
	}
	public void setStart(String start) {
		this.start = start;
	}
	public String getTarget() {
		return target;
	}
	public void setTarget(String target) {
		this.target = target;
	}
	public void setStartPoint(String startPoint) {
		this.startPoint = startPoint;
	}
	public void setTargetPoint(String targetPoint) {
		this.targetPoint = targetPoint;
	}
	public void setRouteContent(String routeContent) {
		this.routeContent = routeContent;
	}
	public void setDistance(int distance) {
		this.distance = distance;
	}
	public void setTime(String time) {
		this.time = time;
	}
	public List<String> getSteps() {
		return steps;
	}
	public void setSteps(List<String> steps) {
		this.steps = steps;
	}
	public String getDetail() {
		return detail;
	}
	public void setDetail(String detail) {
		this.detail = detail;
	}
}
