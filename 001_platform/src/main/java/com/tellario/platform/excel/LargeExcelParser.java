/*
 * Streams one worksheet of an .xlsx file row by row through SAX and hands each row to a
 * LargeExcelRowCallbackHandler as a list of trimmed cell strings, without loading the whole
 * workbook. processSheet opens the package read-only and picks the sheet by its relationship id.
 * The inner handler tracks each cell's column letters so that skipped columns come through as
 * empty strings, pads each row out to columnCount, and stops the parse once the row limit is
 * passed. Shared-string cells are resolved to their text, and other cells pass their stored text
 * as is.
 */
package com.tellario.platform.excel;

import com.tellario.core.IkonApplication;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.apache.commons.logging.Log;
import org.apache.poi.openxml4j.opc.OPCPackage;
import org.apache.poi.openxml4j.opc.PackageAccess;
import org.apache.poi.xssf.eventusermodel.XSSFReader;
import org.apache.poi.xssf.model.SharedStrings;
import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.DefaultHandler;

public class LargeExcelParser {

	private static Log log = IkonApplication.getInstance().getLog();

	private String fileName;
	private LargeExcelRowCallbackHandler rowCallbackHandler;
	private int columnCount;
	private int rowCount;
	private String sheetId;

	public LargeExcelParser(String fileName, LargeExcelRowCallbackHandler rowCallbackHandler, String sheetId,
			int columnCount, int rowCount) {
		this.fileName = fileName;
		this.rowCallbackHandler = rowCallbackHandler;
		this.sheetId = sheetId;
		this.columnCount = columnCount;
		this.rowCount = rowCount;
	}

	public void processSheet() throws Exception {
		// Read-only: closing a package opened for writing saves it back into the file.
		OPCPackage pkg = OPCPackage.open(fileName, PackageAccess.READ);
		try {
			XSSFReader reader = new XSSFReader(pkg);
			SharedStrings sst = reader.getSharedStringsTable();

			SAXParserFactory spf = SAXParserFactory.newInstance();
			spf.setNamespaceAware(true);
			// sheet XML never carries a DOCTYPE; rejecting it rules out external entities
			spf.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
			SAXParser saxParser = spf.newSAXParser();
			XMLReader xmlReader = saxParser.getXMLReader();
			xmlReader.setContentHandler(new LargeExcelSheetHandler(sst, rowCallbackHandler, columnCount, rowCount));
			InputStream sheet = reader.getSheet(sheetId);
			InputSource sheetSource = new InputSource(sheet);
			// Reaching the row limit ends the parse normally. Any other parse failure is logged and
			// rethrown unchecked. The sheet stream and package are closed either way.
			try {
				xmlReader.parse(sheetSource);
			} catch (Exception e) {
				// Compared by identity: the handler throws this one shared instance, so any other
				// exception, even one with the same message, is treated as a failure.
				if (e == LargeExcelSheetHandler.ROW_LIMIT_REACHED) {
					return;
				}
				log.error(e, e);
				throw new RuntimeException(e);
			} finally {
				sheet.close();
			}
		} finally {
			pkg.close();
		}
	}

	private static class LargeExcelSheetHandler extends DefaultHandler {

		private static final RuntimeException ROW_LIMIT_REACHED = new RuntimeException("row limit reached");

		private SharedStrings sst;
		private LargeExcelRowCallbackHandler rowCallbackHandler;
		private int columnCount;
		private int rowCount;

		/**
		 * Reset at every element start, so for a cell it ends up holding the text of its last
		 * child element, for example the cached value in v rather than the formula in f.
		 */
		private String lastContents;
		private boolean nextIsString;
		/**
		 * 1-based column numbers: currentCellIndex is the cell being read, and previousCellIndex
		 * is the last column written to row.
		 */
		private int currentCellIndex;
		private int previousCellIndex;

		LargeExcelSheetHandler(SharedStrings sst, LargeExcelRowCallbackHandler rowCallbackHandler, int columnCount,
				int rowCount) {
			this.sst = sst;
			this.rowCallbackHandler = rowCallbackHandler;
			this.columnCount = columnCount;
			this.rowCount = rowCount;
		}

		/**
		 * The same list is reused for every row and cleared at each row start, so a callback that
		 * keeps a row must copy it.
		 */
		private List<String> row = new ArrayList<>();
		private int counter = 0;

		private Pattern pattern = Pattern.compile("\\D+");

		@Override
		public void startElement(String uri, String localName, String qName, Attributes attributes)
				throws SAXException {

			if (qName.equals("row")) {
				// counter is the number of rows already delivered. Once it exceeds rowCount, the
				// next row start throws to stop reading, so at most rowCount + 1 rows arrive and
				// processSheet then returns. Integer.MAX_VALUE means no limit.
				if (counter > rowCount) {
					throw ROW_LIMIT_REACHED;
				}
				currentCellIndex = 1;
				// No column of the new row is written yet.
				previousCellIndex = 0;
				row.clear();
			}

			if (qName.equals("c")) {
				String cellReference = attributes.getValue("r");
				Matcher matcher = pattern.matcher(cellReference);
				while (matcher.find()) {
					String excelColumn = matcher.group();
					currentCellIndex = getIndexFromExcelColumn(excelColumn);
				}

				String cellType = attributes.getValue("t");
				if (cellType != null && cellType.equals("s")) {
					nextIsString = true;
				} else {
					nextIsString = false;
				}
			}

			lastContents = "";
		}

		@Override
		public void endElement(String uri, String localName, String name) throws SAXException {
			if (nextIsString) {
				int idx = Integer.parseInt(lastContents);
				lastContents = sst.getItemAt(idx).toString();
				nextIsString = false;
			}

			if (name.equals("c")) {
				// Fills the gap before this cell. With previousCellIndex 0 and a cell in column C
				// (3), two empty strings go in first, so column n always lands at list index n -
				// 1.
				for (int i = previousCellIndex; i < currentCellIndex - 1; i++) {
					row.add("");
				}
				row.add(lastContents.trim());
				previousCellIndex = currentCellIndex;
			}

			if (name.equals("row")) {
				if (counter >= 0) {
					// Pads the row to columnCount. For example, a last cell in E (5) with
					// columnCount 8 adds three empty strings, for a size of 8. A columnCount of 0
					// leaves each row ending at its last written column.
					for (int i = previousCellIndex; i < columnCount; i++) {
						row.add("");
					}
					rowCallbackHandler.callback(row);
				}
				counter++;
			}

		}

		@Override
		public void characters(char[] ch, int start, int length) throws SAXException {
			lastContents += new String(ch, start, length);
		}

		/**
		 * Base 26 with A=1, so "AA" gives 26 + 1 = 27.
		 */
		private static int getIndexFromExcelColumn(String column) {
			int value = 0;
			int power = 26;
			int counter = 0;
			for (int i = column.length() - 1; i >= 0; i--) {
				value += ((column.charAt(i) - 'A' + 1) * Math.pow(power, counter));
				counter++;
			}
			return value;
		}

	}

	/**
	 * Collects the rows of sheet rId3 whose first cell reads Total Area into maps of headings from
	 * columns 1 to 3 and amounts from columns 6 to 10, then prints them. It runs with no row limit
	 * and no padding.
	 */
	public static void main(String[] args) throws Exception {
		final List<Map<String, Object>> data = new ArrayList<>();
		LargeExcelParser parser = new LargeExcelParser("C:\\Users\\demo\\Desktop\\Project Test.xlsm", new LargeExcelRowCallbackHandler() {

			@Override
			public void callback(List<String> row) {
				String first = row.get(0);
				if (first.equals("Total Area")) {
					Map<String, Object> map = new HashMap<>();
					map.put("heading1", row.get(1));
					map.put("heading2", row.get(2));
					map.put("heading3", row.get(3));
					
					map.put("amount1", row.get(6));
					map.put("amount2", row.get(7));
					map.put("amount3", row.get(8));
					map.put("amount4", row.get(9));
					map.put("amount5", row.get(10));

					data.add(map);
				}
			}

		}, "rId3", 0, Integer.MAX_VALUE);
		parser.processSheet();
		for (Map<String, Object> map : data) {
			System.out.println(map);
		}
	}

}
