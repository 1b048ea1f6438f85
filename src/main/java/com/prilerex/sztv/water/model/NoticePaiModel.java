package com.prilerex.sztv.water.model;

/**
 * 排水公告（RestService.getNoticPs 的结果，无页面读取其内容）
 */
public class NoticePaiModel {
}
