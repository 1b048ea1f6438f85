// Stand-in for the Baidu search SDK's MKTransitRoutePlan: walking routes with the lines ridden between them.
package com.baidu.mapapi.search;

public class MKTransitRoutePlan {

	private final String content;
	private final int distance;
	private final int time;
	private final MKLine[] lines;
	private final MKRoute[] routes;

	MKTransitRoutePlan(String content, int distance, int time, MKLine[] lines, MKRoute[] routes) {
		this.content = content;
		this.distance = distance;
		this.time = time;
		this.lines = lines;
		this.routes = routes;
	}

	public String getContent() {
		return content;
	}

	public int getDistance() {
		return distance;
	}

	/** Travel time in seconds. */
	public int getTime() {
		return time;
	}

	public int getNumLines() {
		return lines.length;
	}

	public MKLine getLine(int index) {
		return lines[index];
	}

	public int getNumRoute() {
		return routes.length;
	}

	public MKRoute getRoute(int index) {
		return routes[index];
	}
}
