/*
 * Lists operation identifiers as enum constants, where only each name and its declaration order
 * carry meaning.
 */
package com.iflytek.blc.operation;

public enum Operation {
	config,	login,	register,	GetSid,	version,	feedback,	forward,	UseLog,	errorLog,	uplog,
	oplog,	getrecommend,	getcustomize,	getabout,	getskin,	gethotword,	logoff,	downres,	getgreeting,	getrtnews,
	querytokenid,	notice,	getadapt,	uprecord,	getclientconfig,	getlogconfig;

}
