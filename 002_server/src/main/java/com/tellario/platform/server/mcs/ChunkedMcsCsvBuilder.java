/*
 * Writes rows of cells into a series of temporary CSV files and returns the finished files to the
 * caller, who then owns them, since nothing here deletes them. Callers run write once per row and
 * finishWrite once at the end, with file and fos holding the open chunk between calls. Cells use
 * the enclosure and separator constants of ChunkedMcsWriter, so the files suit the loader in that
 * class's writeCsvFiles.
 */
package com.tellario.platform.server.mcs;

import com.tellario.core.IkonApplication;
import com.tellario.core.utils.CommonUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.UUID;

import org.apache.commons.logging.Log;

public class ChunkedMcsCsvBuilder {

	private static Log log = IkonApplication.getInstance().getLog();

	private int limit = 50000;
	private List<File> importFileList = new ArrayList<File>();
	
	private int iterationCount = 0;
	private File file = null;
	private FileOutputStream fos = null;
	
	public ChunkedMcsCsvBuilder() {
		super();
	}

	public void write(List<Object> row) throws Exception {
		
		if(iterationCount == 0) {
			file = File.createTempFile(CommonUtils.strcat(
					"file_",
					UUID.randomUUID().toString().replace("-", "")),
					"csv");
			fos = new FileOutputStream(file);
		}
		
		// Start a new chunk file every 'limit' rows
		if(iterationCount >= limit) {
			// Only a positive multiple of limit opens a new file: with limit 50000, counts 0 to
			// 49999 go to the first file and 50000 to 99999 to the second, so 120000 rows give
			// files of 50000, 50000 and 20000 rows.
			if(iterationCount % limit == 0) {
				fos.flush();
				fos.close();
				
				importFileList.add(file);
				
				file = File.createTempFile(CommonUtils.strcat(
						"file_",
						UUID.randomUUID().toString().replace("-", "")),
						"csv");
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

	public List<File> finishWrite() throws Exception {
		// With no row written, no file was opened and the list stays empty.
		if(iterationCount == 0) {
			return importFileList;
		}
		try {
			fos.flush();
			fos.close();
			
			// Add last loaded file to list
			importFileList.add(file);
			
			return importFileList;
		} catch (Exception e) {
			log.error("", e);
			throw new RuntimeException(e);
		}
	}
	
	/**
	 * Every cell ends with the separator, so a row of 5 and null becomes ~5~;NULL; followed by the
	 * platform line separator; only a null cell goes unenclosed.
	 */
	private String getWritableString(Object obj) {
		if (obj == null) {
			return "NULL;";
		} else if (obj instanceof Date) {
			SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			return CommonUtils.strcat(
					ChunkedMcsWriter.ENCLOSURE,
					simpleDateFormat.format((Date) obj),
					ChunkedMcsWriter.ENCLOSURE,
					ChunkedMcsWriter.SEPARATOR);
		} else {
			return CommonUtils.strcat(
					ChunkedMcsWriter.ENCLOSURE,
					obj.toString(),
					ChunkedMcsWriter.ENCLOSURE,
					ChunkedMcsWriter.SEPARATOR);
		}
	}
}
