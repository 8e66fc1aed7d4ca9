/*
 * Writes rows into temporary CSV chunk files of up to 50000 rows each, then bulk-loads each chunk
 * into one table with LOAD DATA LOCAL INFILE statements run through McsJdbcTemplate. write is
 * called once per row and finishWrite once at the end; finishWrite closes the last chunk, loads
 * every chunk in list order and then deletes them all. writeCsvFiles instead loads files built
 * elsewhere, such as by ChunkedMcsCsvBuilder.
 */
package com.tellario.platform.server.mcs;

import com.tellario.core.IkonApplication;
import com.tellario.core.utils.CommonUtils;
import com.tellario.dataaccess.mcs.McsJdbcTemplate;

import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.commons.logging.Log;

public class ChunkedMcsWriter {

	private static Log log = IkonApplication.getInstance().getLog();

	private int limit = 50000;
	private List<File> importFileList = new ArrayList<File>();
	private String table;

	private int iterationCount = 0;

	/**
	 * These two values are shared with ChunkedMcsCsvBuilder and must agree with the ENCLOSED BY
	 * and TERMINATED BY clauses that the load statements build from them.
	 */
	public static final String ENCLOSURE = "~";
	public static final String SEPARATOR = ";";
	
	private McsJdbcTemplate mcsJdbcTemplate;
	
	public ChunkedMcsWriter(String table, McsJdbcTemplate mcsJdbcTemplate) {
		super();
		this.table = table;
		this.mcsJdbcTemplate = mcsJdbcTemplate;
	}
	
	private File file = null;
	private FileOutputStream fos = null;
	
	public void write(List<Object> row) throws Exception {
		
		if(iterationCount == 0) {
			file = File.createTempFile(CommonUtils.strcat("table_", table), "csv");
			fos = new FileOutputStream(file);
		}
		
		// Start a new chunk file every 'limit' rows
		if(iterationCount >= limit) {
			if(iterationCount % limit == 0) {
				fos.flush();
				fos.close();
				
				importFileList.add(file);
				
				file = File.createTempFile(CommonUtils.strcat("table_", table), "csv");
				log.debug("Creating file " + file.getName());
				fos = new FileOutputStream(file);
			}
		}
		
		for(int i=0; i<row.size(); i++) {
			String cell = getWritableString(row.get(i));
			fos.write(cell.getBytes("UTF-8"));
		}
		fos.write(System.getProperty("line.separator").getBytes("UTF-8"));
		
		iterationCount++;
	}

	public void finishWrite() throws Exception {
		// With no row written, no file was opened and there is nothing to load.
		if(iterationCount == 0) {
			return;
		}
		try {
			fos.flush();
			fos.close();
			
			// Add last loaded file to list
			importFileList.add(file);
			
			log.debug("File creation complete");
			for(int i = 0; i < importFileList.size(); i++) {
				// Backslashes in the path are doubled because MySQL treats a backslash inside a
				// quoted string as an escape, so a path such as C:\tmp\a.csv is sent as
				// C:\\tmp\\a.csv.
				String query = CommonUtils.strcat("LOAD DATA LOCAL INFILE '", importFileList.get(i).getAbsolutePath().replace("\\", "\\\\"), "' INTO TABLE ", table,
						" CHARACTER SET UTF8 FIELDS TERMINATED BY '", SEPARATOR, "' ENCLOSED BY '", ENCLOSURE, "'");
				mcsJdbcTemplate.loadData(table, query);
				log.debug(CommonUtils.strcat("Imported ", importFileList.get(i).getName()));
			}
		} catch (Exception e) {
			log.error("", e);
			throw new RuntimeException(e);
		} finally {
			for(int i = 0; i < importFileList.size(); i++) {
				importFileList.get(i).delete();
			}
		}
	}
	
	public void writeCsvFiles(List<File> files, boolean deleteAfterImport) throws Exception {
		try {
			for(int i = 0; i < files.size(); i++) {
				log.debug(CommonUtils.strcat("Importing ", files.get(i)));
				// Unlike the statement in finishWrite, this one has no CHARACTER SET clause.
				String query = CommonUtils.strcat("LOAD DATA LOCAL INFILE '", files.get(i).getAbsolutePath().replace("\\", "\\\\"), "' INTO TABLE ", table,
						" FIELDS TERMINATED BY '", SEPARATOR, "' ENCLOSED BY '", ENCLOSURE, "'");
				mcsJdbcTemplate.loadData(table, query);
			}
		} catch (Exception e) {
			log.error("", e);
			throw new RuntimeException(e);
		} finally {
			// The deletion sits in finally, so with deleteAfterImport set the files are removed
			// even when a load fails partway through.
			if(deleteAfterImport) {
				for(int i = 0; i < files.size(); i++) {
					files.get(i).delete();
				}
			}
		}
	}
	
	private String getWritableString(Object obj) {
		if (obj == null) {
			return "NULL;";
		} else if (obj instanceof Date) {
			SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			return CommonUtils.strcat(ENCLOSURE, simpleDateFormat.format((Date) obj), ENCLOSURE, SEPARATOR);
		} else {
			return CommonUtils.strcat(ENCLOSURE, obj.toString(), ENCLOSURE, SEPARATOR);
		}
	}
}
