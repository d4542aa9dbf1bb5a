/*
 * Gives message objects a reflective copy, equality check and text dump, all driven by their
 * public getters. Each operation walks getClass().getMethods() and keeps only no-argument methods
 * whose names start with get. It skips getClass and any method declared by an interface or by a
 * class with no public constructors. An exception on one property is caught, and the walk moves on
 * to the next property.
 */
package com.jallatix.android.ads.msg;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Calendar;

/**
 * 消息基类
 * 
 */

public abstract class AbsValueObject {
	/**
	 * 复制当前数据对象
	 * 
	 */
	public Object clone() {
		Object cloneObject = null;
		String valueClass = getClass().getName();
		try {
			// The copy needs a public no-argument constructor. If instantiation throws, null is
			// returned; a later failure returns the partly filled copy.
			cloneObject = Class.forName(valueClass).newInstance();

			Method[] srcMethods = getClass().getMethods();
			for (int i = 0; i < srcMethods.length; i++) {
				String methodName = srcMethods[i].getName();
				if (methodName.startsWith("get")) {
					Class<?> c = srcMethods[i].getDeclaringClass();
					if (c.getConstructors().length == 0)
						continue;
					else if (c.isInterface())
						continue;
					else if (srcMethods[i].getParameterTypes().length > 0)
						continue;
					else if (methodName.equals("getClass"))
						continue;

					// Pairs each getter with the setter whose name differs only in its first
					// letter, so getAdID feeds setAdID. Getters without a matching setter are not
					// copied.
					for (int j = 0; j < srcMethods.length; j++) {
						String desMethodName = srcMethods[j].getName();
						if (desMethodName.startsWith("set")) {
							// 将"set"转换为"get"以找到对应的getter
							StringBuffer buf = new StringBuffer();
							buf.append("g").append(desMethodName.substring(1));
							String src = buf.toString();
							if (src.equals(methodName)) {
								Object[] args = { srcMethods[i].invoke(this,
										null) };
								srcMethods[j].invoke(cloneObject, args);
							}
						}
					}
				}
			}

		} catch (Exception e) {
		}

		return cloneObject;
	}

	/**
	 * 比较不同数据对象的参数是否相同
	 * 
	 */
	public boolean equals(Object objToCompare) {
		boolean returnValue = true;
		if (objToCompare == null) {
			returnValue = false;
		} else {
			if (this == objToCompare) {
				returnValue = true;
			} else {
				// Only objects of exactly the same runtime class can be equal, so a subclass
				// instance compares false.
				if (!objToCompare.getClass().equals(getClass())) {
					returnValue = false;
				} else {
					Method[] mtds = getClass().getMethods();
					Field[] fds = getClass().getFields();

					// returnValue is part of the loop condition, so the first mismatch ends the
					// scan; a getter that throws leaves the previous result unchanged.
					for (int i = 0; returnValue && i < mtds.length; i++) {
						try {
							String methodName = mtds[i].getName();
							if (!methodName.startsWith("get"))
								continue;
							else {
								Class<?> c = mtds[i].getDeclaringClass();
								if (c.getConstructors().length == 0)
									continue;
								else if (c.isInterface())
									continue;
							}
							if (methodName.equals("getClass"))
								continue;
							if (mtds[i].getParameterTypes().length > 0)
								continue;

							String attr = methodName.trim().substring(3);

							Object value1 = mtds[i].invoke(this, null);
							Object value2 = mtds[i].invoke(objToCompare, null);

							// Two nulls count as equal; otherwise equals is called on whichever
							// value is non-null.
							if (value1 != null)
								returnValue = value1.equals(value2);
							else if (value2 != null)
								returnValue = value2.equals(value1);

						} catch (Exception e) {
						}
					}

					// After the getters, the public fields from getFields, static ones included,
					// are compared with the same null rules.
					for (int i = 0; returnValue && i < fds.length; i++) {
						try {

							Object value1 = fds[i].get(this);
							Object value2 = fds[i].get(objToCompare);

							if (value1 != null)
								returnValue = value1.equals(value2);
							else if (value2 != null)
								returnValue = value2.equals(value1);

						} catch (Exception e) {
						}
					}

				}
			}
		}
		return returnValue;
	}

	/**
	 * 打印出消息中的所有参数
	 * 
	 */
	public String toString() {
		Method[] mtds = getClass().getMethods();
		// Starts with Object's default class-and-hash text, then adds one tab-indented "name =
		// value" line per getter, each ending in CRLF.
		StringBuffer sb = new StringBuffer(super.toString());
		sb.append(" = {\r\n");
		for (int i = 0; i < mtds.length; i++) {
			try {
				String methodName = mtds[i].getName();
				if (!methodName.startsWith("get"))
					continue;
				else {
					Class<?> c = mtds[i].getDeclaringClass();
					if (c.getConstructors().length == 0)
						continue;
					else if (c.isInterface())
						continue;
				}
				if (methodName.equals("getClass"))
					continue;
				if (mtds[i].getParameterTypes().length > 0)
					continue;

				// The property name is the getter name without "get" and with its first letter
				// lowercased, so getAdID prints as adID.
				String tempV = methodName.trim().substring(3);
				String v = tempV.substring(0, 1).toLowerCase()
						+ tempV.substring(1);

				Object realValue = mtds[i].invoke(this, null);

				if (realValue instanceof Calendar) {
					sb.append("\t").append(v).append(" = ")
							.append(((Calendar) realValue).toString())
							.append("\r\n");
				} else {
					sb.append("\t").append(v).append(" = ")
							.append(realValue).append("\r\n");
				}

			} catch (Exception e) {
			}
		}

		sb.append("}\r\n");
		return sb.toString();
	}

}
