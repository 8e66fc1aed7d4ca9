/*
 * Immutable pair of a start-delay amount and its unit name; JobManagerClient upper-cases the unit
 * and maps it to IkonJobDelayUnitType.
 */
package com.tellario.platform.server.job;

public class JobStartDelay {

	private int jobStartDelay;
	private String jobStartDelayUnit;

	public JobStartDelay(int jobStartDelay, String jobStartDelayUnit) {
		this.jobStartDelay = jobStartDelay;
		this.jobStartDelayUnit = jobStartDelayUnit;
	}

	public int getJobStartDelay() {
		return jobStartDelay;
	}

	public String getJobStartDelayUnit() {
		return jobStartDelayUnit;
	}

}
