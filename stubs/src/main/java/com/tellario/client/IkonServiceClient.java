package com.tellario.client;

import java.util.UUID;

/**
 * Plain stand-in for the maker's sign-in service client: no sign-in service runs here, so every
 * login gets a fresh random ticket.
 */
public class IkonServiceClient {

	public String login(String user, String password) {
		return UUID.randomUUID().toString();
	}

}
