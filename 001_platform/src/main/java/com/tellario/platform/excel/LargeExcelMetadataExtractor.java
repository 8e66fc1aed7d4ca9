/*
 * Reads only the first two rows of one worksheet in an .xlsx file by streaming its sheet XML
 * through SAX. getMetadata opens the package read-only and feeds the sheet whose relationship id
 * is rId1 to a handler. It returns a two-element array: the header row's cell texts as column
 * names, then one type per cell of the second row. The handler ends the parse by throwing when the
 * third row begins, and getMetadata catches that throw and returns what was collected.
 */
package com.tellario.platform.excel;

import com.tellario.core.utils.CommonUtils;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.apache.poi.openxml4j.opc.OPCPackage;
import org.apache.poi.openxml4j.opc.PackageAccess;
import org.apache.poi.xssf.eventusermodel.XSSFReader;
import org.apache.poi.xssf.model.SharedStrings;
import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.DefaultHandler;

public class LargeExcelMetadataExtractor {

	private String fileName;

	public LargeExcelMetadataExtractor(String fileName) {
		this.fileName = fileName;
	}

	public Object[] getMetadata() throws Exception {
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
			LargeExcelMetadataExtractionSheetHandler columnNameSheetHandler = new LargeExcelMetadataExtractionSheetHandler(
					sst);
			xmlReader.setContentHandler(columnNameSheetHandler);
			InputStream sheet = reader.getSheet("rId1");
			InputSource sheetSource = new InputSource(sheet);
			try {
				xmlReader.parse(sheetSource);
			} catch (Throwable t) {
				// the handler aborts parsing once the header and first data row are read
			} finally {
				sheet.close();
			}

			// Index 0 holds the List<String> of column names and index 1 the List<String> of
			// types, so callers cast by position.
			return new Object[] { columnNameSheetHandler.getColumnNames(), columnNameSheetHandler.getColumnTypes() };
		} finally {
			pkg.close();
		}
	}

	/**
	 * counter counts finished rows, so 0 means the header row is being read and 1 the first data
	 * row.
	 */
	private static class LargeExcelMetadataExtractionSheetHandler extends DefaultHandler {

		private SharedStrings sst;

		private String lastContents;
		private boolean nextIsString;
		private int currentCellIndex;
		private int previousCellIndex;

		LargeExcelMetadataExtractionSheetHandler(SharedStrings sst) {
			this.sst = sst;
		}

		private List<String> columnNames = new ArrayList<>();
		private List<String> columnTypes = new ArrayList<>();
		private int counter;

		public List<String> getColumnNames() {
			return columnNames;
		}

		public List<String> getColumnTypes() {
			return columnTypes;
		}

		/**
		 * Matches the letter run of a cell reference, for example "AB12" gives "AB".
		 */
		private Pattern pattern = Pattern.compile("\\D+");

		@Override
		public void startElement(String uri, String localName, String qName, Attributes attributes)
				throws SAXException {

			if (qName.equals("row")) {
				// The third row has started. Throwing here ends the parse, because nothing after
				// the first data row is needed.
				if (counter == 2) {
					throw new RuntimeException();
				}
				currentCellIndex = 1;
				previousCellIndex = 1;
			}

			if (qName.equals("c")) {
				String cellReference = attributes.getValue("r");
				Matcher matcher = pattern.matcher(cellReference);
				while (matcher.find()) {
					String excelColumn = matcher.group();
					currentCellIndex = getIndexFromExcelColumn(excelColumn);
				}

				String cellType = attributes.getValue("t");
				// Shared-string cells (t="s") are typed STRING and every other cell UNKNOWN, one
				// entry for each c element in the data row.
				if (cellType != null && cellType.equals("s")) {
					nextIsString = true;
					if (counter == 1) {
						columnTypes.add("STRING");
					}
				} else {
					nextIsString = false;
					if (counter == 1) {
						columnTypes.add("UNKNOWN");
					}
				}
			}

			lastContents = "";
		}

		@Override
		public void endElement(String uri, String localName, String name) throws SAXException {
			// A shared-string cell holds an index into the shared strings table, so "3" yields
			// item 3. The flag is cleared so that only the first closing element after the cell
			// start gets resolved.
			if (nextIsString) {
				int idx = Integer.parseInt(lastContents);
				lastContents = sst.getItemAt(idx).toString();
				nextIsString = false;
			}

			// Header columns that have no c element add no name.
			if (name.equals("c")) {
				if (counter == 0) {
					columnNames.add(lastContents.trim());
				}
				previousCellIndex = currentCellIndex;
			}

			if (name.equals("row")) {
				counter++;
			}

		}

		@Override
		public void characters(char[] ch, int start, int length) throws SAXException {
			lastContents = CommonUtils.strcat(lastContents, new String(ch, start, length));
		}

		/**
		 * Base 26 with A=1: "C" gives 3, and "AB" gives 1*26 + 2 = 28.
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
	 * Prints the column names and types of a local workbook.
	 */
	public static void main(String[] args) throws Exception {
		LargeExcelMetadataExtractor parser = new LargeExcelMetadataExtractor("C:\\Users\\demo\\Downloads\\CRM (06) Upload Data.xlsx");
		Object[] metadata = parser.getMetadata();
		System.out.println(metadata[0]);
		System.out.println(metadata[1]);
	}

}
