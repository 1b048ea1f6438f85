package com.prilerex.sztv.subway.entity;

/**
 * 地铁详细投票项
 */
public class voteitemImp {
}
