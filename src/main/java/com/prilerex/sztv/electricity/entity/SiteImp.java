package com.prilerex.sztv.electricity.entity;

/**
 * 附近网点实体类（MyApplication 保存的列表元素）
 */
public class SiteImp {
}
