package com.tellario.dataaccess.mcs;

import javax.sql.DataSource;

import org.springframework.jdbc.core.JdbcTemplate;

/**
 * Stand-in for the maker's com.tellario.dataaccess library: a JdbcTemplate that runs bulk-load
 * statements.
 */
public class McsJdbcTemplate extends JdbcTemplate {

	public McsJdbcTemplate(DataSource dataSource) {
		super(dataSource);
	}

	/** Runs the load query, such as LOAD DATA LOCAL INFILE, for the given table. */
	public void loadData(String table, String query) {
		execute(query);
	}

}
