/*
 * Enumerates connection types: WIFI, the carrier WAP and NET access points, and UNKNOWN.
 */
package com.iflytek.netinfo;

/**
 * 网络类型定义
 */
public enum NetworkType {
    WIFI,
    CMWAP,
    CTWAP,
    UNIWAP,
    CMNET,
    UNINET,
    CTNET,
    UNKNOWN;
}
