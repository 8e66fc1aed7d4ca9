package com.tellario.core;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.context.ApplicationContext;

/**
 * Stand-in for the maker's com.tellario.core library: the process-wide holder of the IKON log and
 * of the Spring context that the host hands it.
 */
public class IkonApplication {

	private static final IkonApplication INSTANCE = new IkonApplication();

	private final Log log = LogFactory.getLog("IKON");

	private ApplicationContext applicationContext;

	public static IkonApplication getInstance() {
		return INSTANCE;
	}

	public Log getLog() {
		return log;
	}

	public void setApplicationContext(ApplicationContext applicationContext) {
		this.applicationContext = applicationContext;
	}

	public Object getBean(String name) {
		return applicationContext.getBean(name);
	}

}
