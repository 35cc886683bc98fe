/*
 * OSGi bundle activator that only logs: start and stop each write a fixed message, followed by the
 * bundle id taken from the BundleContext, to standard error.
 */
package com.fenletro.cloud;

import org.osgi.framework.BundleActivator;
import org.osgi.framework.BundleContext;

/**
 * 实现一个BundleActivator接口以启动和停止一个捆绑。
	每个模块的实现类
 *
 */
public class SimpleBundle implements BundleActivator{

	/**
	 * 此模块启动方法,这里打印了当前模块的BundleId号。
	 */
	public void start(final BundleContext context) throws Exception {
		// Nothing is registered or kept; the only effect is this stderr line, which ends with the
		// numeric bundle id.
		System.err.println("\u6d63\ufffd\u6fc2\u82a5\ufffd\ufffd\ufffd\ufffd\ufffdService demo\ufffd\ufffd\ufffd\u6d60\ufffd,\ufffd\ufffd\ufffd\u5bb8\u832c\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\u3124\ufffd\ufffd \ufffd\ufffd\ufffd\ufffd\ufffd\ufffdBundleId\u6d93\u7334\ufffd\ufffd"
				+ context.getBundle().getBundleId());

	}

	/**
	 * 注销模块,这里打印了当前模块的BundleId号。
	 */
	public void stop(final BundleContext context) {
		System.err.println("\u6d63\ufffd\u6fc2\u82a5\ufffd\ufffd\ufffd\ufffd\ufffdehl\u7459\ufffd\u68f0\ufffd\ufffd\ufffd\ufffd\u6d60\ufffd,\ufffd\ufffd\ufffd\u741a\ufffd\ufffd\ufffd\ufffd\u59dd\ufffd\u6d5c\ufffd \ufffd\ufffd\ufffd\ufffd\ufffd\ufffdBundleId\u6d93\u7334\ufffd\ufffd"
				+ context.getBundle().getBundleId());
	}
}
