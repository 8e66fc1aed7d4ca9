package com.tellario.core.control;

import org.springframework.beans.factory.DisposableBean;
import org.springframework.beans.factory.InitializingBean;

/**
 * Stand-in for the maker's com.tellario.core library: a bean that is started once its properties
 * are set and stopped when its context closes.
 */
public abstract class Control implements InitializingBean, DisposableBean {

	protected abstract void start() throws Exception;

	protected abstract void stop() throws Exception;

	@Override
	public void afterPropertiesSet() throws Exception {
		start();
	}

	@Override
	public void destroy() throws Exception {
		stop();
	}

}
