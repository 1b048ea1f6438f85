package com.prilerex.sztv.bus.model;

/** 最近乘车记录（getrecord 的 data） */
public class BusRecordModel {
}
