/*
 * Enumerates mobile carriers, with Null and Unknown as separate non-carrier values.
 */
package com.iflytek.netinfo;

public enum Carrier{
    Null,
    China_Mobile,
    China_Unicom,
    China_Telecom,
    Unknown;
}
