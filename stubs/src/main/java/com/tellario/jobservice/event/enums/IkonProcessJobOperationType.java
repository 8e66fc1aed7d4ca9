package com.tellario.jobservice.event.enums;

/**
 * Stand-in for the maker's com.tellario.jobservice library.
 */
public enum IkonProcessJobOperationType {
	SUBMIT, CANCEL
}
