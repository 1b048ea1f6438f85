/*
 * Callbacks for a service request's start, its result by method name, a failure, and its end.
 */
package com.prilerex.sztv.busticket.webservices;

/**
 * 接口代理的请求事件
 */
public interface IWsdl2CodeEvents {
	void Wsdl2CodeStartedRequest();

	void Wsdl2CodeFinished(String methodName, Object Data);

	void Wsdl2CodeFinishedWithException(Exception ex);

	void Wsdl2CodeEndedRequest();
}
