/*
 * Delivers a service response by reflection to a public method on the caller that takes two Object
 * parameters; any failure, including an exception thrown inside that method, is only logged.
 */
package org.lanvalio.chaaps.services;

import java.lang.reflect.Method;

import org.lanvalio.chaaps.util.Logger;

public class CallBack {
	Object caller;
	String method;

	public CallBack(Object obj, String methodName) {
		caller = obj;
		method = methodName;
	}

	// Calls the named method on the caller as method(caller, data).
	public void invoke(Object data) {
		Class[] paramTypes = { Object.class, Object.class };
		Object args[] = { caller, data };

		try {
			Class c = caller.getClass();
			Method m = c.getMethod(method, paramTypes);
			m.invoke(caller, args);

		} catch (Exception exception) {
			Logger.logException(exception);
		}
	}
}
