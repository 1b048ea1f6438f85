package com.prilerex.sztv.subway.entity;

/**
 * 地铁站点信息（subway/station/getstation 的结果）
 */
public class StationImpData {
}
