/*
 * Obtains a login ticket for an account's active System user by reading that user's login and
 * password from IKON_USER through the rootJdbcTemplate bean and passing them to
 * IkonServiceClient.login. The three methods run the same steps and differ only in the account id
 * they bind: the one given to the constructor, the fixed string held in a field, or a method
 * argument. The last two are marked deprecated for removal.
 */
package com.tellario.platform.server.util;

import com.tellario.client.IkonServiceClient;
import com.tellario.core.IkonApplication;
import com.tellario.core.exception.IkonInternalException;
import com.tellario.core.utils.CommonUtils;

import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.apache.commons.logging.Log;
import org.springframework.jdbc.core.JdbcTemplate;

public class SurrogateLoginUtil {
	
	private UUID accountId;
	
	/**
	 * Account id string bound only by loginWithPlatforOwnerJobAdminInsecure.
	 */
	private String platformOwnerAccountId = "b8bbe5c9-ad0d-4874-b563-275a86e4b818"; 

	public SurrogateLoginUtil(UUID accountId) {
		this.accountId = accountId;
	}
	
	public String loginWithJobAdmin() throws Exception {
		Log log = IkonApplication.getInstance().getLog();
		JdbcTemplate rootJdbcTemplate = ((JdbcTemplate) IkonApplication.getInstance()
				.getBean("rootJdbcTemplate"));
		IkonServiceClient ikonServiceClient = (IkonServiceClient) IkonApplication.getInstance().getBean("ikonServiceClient");
		
		// The account id is bound as a query parameter and converted by UUID_TO_BIN on the
		// database side before it is compared with ACCOUNT_ID.
		List<Map<String, Object>> users = rootJdbcTemplate.queryForList(
				"SELECT USER_LOGIN, USER_PASSWORD FROM IKON_USER WHERE USER_TYPE = 'System' AND ACTIVE = 1 AND ACCOUNT_ID = UUID_TO_BIN(?)", 
				new Object[] {accountId});
		
		// An account without any active System user cannot get a ticket, so this ends in
		// IkonInternalException instead of returning null.
		if(users.size() == 0) {
			throw new IkonInternalException("Please create Job User to use surrogate login");
		}
		
		// With several matching users the first row is used; the query has no ORDER BY, so which
		// row comes first is left to the database.
		Map<String, Object> systemUser = users.get(0);
		
		log.debug(CommonUtils.strcat("System user found ", systemUser.get("USER_LOGIN")));
		
		// The casts expect both columns to come back as strings; any other column type would raise
		// ClassCastException here.
		String ticket = ikonServiceClient.login(
			(String)systemUser.get("USER_LOGIN"),
			(String)systemUser.get("USER_PASSWORD"));
		
		log.debug(CommonUtils.strcat("Logged in with ", systemUser.get("USER_LOGIN")));
		// The log records only that a ticket was obtained and never the ticket itself.
		log.debug("Ticket obtained");
		
		return ticket;
	}

	@Deprecated(forRemoval = true)
	public String loginWithPlatforOwnerJobAdminInsecure() throws Exception {
		Log log = IkonApplication.getInstance().getLog();
		JdbcTemplate rootJdbcTemplate = ((JdbcTemplate) IkonApplication.getInstance()
				.getBean("rootJdbcTemplate"));
		IkonServiceClient ikonServiceClient = (IkonServiceClient) IkonApplication.getInstance().getBean("ikonServiceClient");
		
		// Binds the fixed string from platformOwnerAccountId in place of the constructor's UUID.
		List<Map<String, Object>> users = rootJdbcTemplate.queryForList(
				"SELECT USER_LOGIN, USER_PASSWORD FROM IKON_USER WHERE USER_TYPE = 'System' AND ACTIVE = 1 AND ACCOUNT_ID = UUID_TO_BIN(?)", 
				new Object[] {platformOwnerAccountId});
		
		if(users.size() == 0) {
			throw new IkonInternalException("Please create Job User to use surrogate login");
		}
		
		Map<String, Object> systemUser = users.get(0);
		
		log.debug(CommonUtils.strcat("System user found ", systemUser.get("USER_LOGIN")));
		
		String ticket = ikonServiceClient.login(
			(String)systemUser.get("USER_LOGIN"),
			(String)systemUser.get("USER_PASSWORD"));
		
		log.debug(CommonUtils.strcat("Logged in with ", systemUser.get("USER_LOGIN")));
		log.debug("Ticket obtained");
		
		return ticket;
	}
	
	@Deprecated(forRemoval = true)
	public String loginWithJobAdminByAccountInsecure(String _accountId) throws Exception {
		Log log = IkonApplication.getInstance().getLog();
		JdbcTemplate rootJdbcTemplate = ((JdbcTemplate) IkonApplication.getInstance()
				.getBean("rootJdbcTemplate"));
		IkonServiceClient ikonServiceClient = (IkonServiceClient) IkonApplication.getInstance().getBean("ikonServiceClient");
		
		// The _accountId string goes to the query as given, with no parsing or checking on this
		// side.
		List<Map<String, Object>> users = rootJdbcTemplate.queryForList( 
				"SELECT USER_LOGIN, USER_PASSWORD FROM IKON_USER WHERE USER_TYPE = 'System' AND ACTIVE = 1 AND ACCOUNT_ID = UUID_TO_BIN(?)", 
				new Object[] { _accountId });
		
		if(users.size() == 0) {
			throw new IkonInternalException("Please create Job User to use surrogate login");
		}
		
		Map<String, Object> systemUser = users.get(0);
		
		log.debug(CommonUtils.strcat("System user found ", systemUser.get("USER_LOGIN")));
		
		String ticket = ikonServiceClient.login(
			(String)systemUser.get("USER_LOGIN"),
			(String)systemUser.get("USER_PASSWORD"));
		
		log.debug(CommonUtils.strcat("Logged in with ", systemUser.get("USER_LOGIN")));
		log.debug("Ticket obtained");
		
		return ticket;
	}
}
