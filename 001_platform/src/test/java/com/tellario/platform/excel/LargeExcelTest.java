/*
 * Writes a small workbook with Apache POI once for the class and reads it back through the
 * streaming LargeExcelParser and LargeExcelMetadataExtractor. Its rows leave gaps before, between
 * and after cells and include one empty row, so the tests can see how missing cells come back.
 * Each reader must leave the file byte for byte as it was.
 */
package com.tellario.platform.excel;

import static org.assertj.core.api.Assertions.assertThat;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

import org.apache.poi.xssf.usermodel.XSSFRow;
import org.apache.poi.xssf.usermodel.XSSFSheet;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class LargeExcelTest {

	@TempDir
	static File folder;

	/**
	 * Set by writeWorkbook before any test runs, then read by parse and by each test.
	 */
	static String fileName;

	/** Rows: a header, a typed row, B and C only, A and C only, A only, an empty row, a last row. */
	@BeforeAll
	static void writeWorkbook() throws Exception {
		try (XSSFWorkbook workbook = new XSSFWorkbook()) {
			XSSFSheet sheet = workbook.createSheet("data");
			XSSFRow header = sheet.createRow(0);
			header.createCell(0).setCellValue(" name ");
			header.createCell(1).setCellValue("age");
			XSSFRow typed = sheet.createRow(1);
			typed.createCell(0).setCellValue("ann");
			typed.createCell(1).setCellValue(42);
			sheet.createRow(2).createCell(1).setCellValue("x");
			sheet.getRow(2).createCell(2).setCellValue("y");
			sheet.createRow(3).createCell(0).setCellValue("a");
			sheet.getRow(3).createCell(2).setCellValue("c");
			sheet.createRow(4).createCell(0).setCellValue("only");
			sheet.createRow(5);
			sheet.createRow(6).createCell(0).setCellValue("last");
			fileName = new File(folder, "book.xlsx").getPath();
			try (FileOutputStream out = new FileOutputStream(fileName)) {
				workbook.write(out);
			}
		}
	}

	/**
	 * Each row is copied as it arrives, so the collected rows stay as they were delivered even if
	 * the parser reuses its list.
	 */
	private static List<List<String>> parse(int columnCount, int rowCount) throws Exception {
		List<List<String>> rows = new ArrayList<>();
		new LargeExcelParser(fileName, row -> rows.add(new ArrayList<>(row)), "rId3", columnCount, rowCount)
				.processSheet();
		return rows;
	}

	@Test
	void metadataHoldsHeaderNamesAndSecondRowTypes() throws Exception {
		// POI files its first sheet as rId3; Excel, which getMetadata expects, as rId1.
		String excelLike = new File(folder, "excel.xlsx").getPath();
		try (ZipFile in = new ZipFile(fileName); ZipOutputStream out = new ZipOutputStream(new FileOutputStream(excelLike))) {
			for (ZipEntry entry : Collections.list(in.entries())) {
				String text = new String(in.getInputStream(entry).readAllBytes(), StandardCharsets.UTF_8);
				out.putNextEntry(new ZipEntry(entry.getName()));
				// Every entry is read as UTF-8 text, and rId1 and rId3 swap through the
				// placeholder rId_; replacing rId3 by rId1 directly would leave two parts both
				// named rId1.
				out.write(text.replace("rId1", "rId_").replace("rId3", "rId1").replace("rId_", "rId3").getBytes(StandardCharsets.UTF_8));
			}
		}
		byte[] before = Files.readAllBytes(Path.of(excelLike));
		Object[] metadata = new LargeExcelMetadataExtractor(excelLike).getMetadata();
		assertThat(Files.readAllBytes(Path.of(excelLike))).isEqualTo(before);
		// The header cell " name " comes back trimmed, and in the second row the text cell is
		// typed STRING and the numeric 42 UNKNOWN.
		assertThat(metadata[0]).isEqualTo(List.of("name", "age"));
		assertThat(metadata[1]).isEqualTo(List.of("STRING", "UNKNOWN"));
	}

	@Test
	void everyRowArrivesPaddedWithBlanksInPlace() throws Exception {
		// With a column count of 3 each row is padded to three values: gaps become "", the empty
		// row becomes three blanks, and 42 comes back as "42.0".
		assertThat(parse(3, Integer.MAX_VALUE)).containsExactly(List.of("name", "age", ""), List.of("ann", "42.0", ""),
				List.of("", "x", "y"), List.of("a", "", "c"), List.of("only", "", ""), List.of("", "", ""),
				List.of("last", "", ""));
	}

	@Test
	void parsingLeavesTheFileAsItWas() throws Exception {
		byte[] before = Files.readAllBytes(Path.of(fileName));
		parse(0, Integer.MAX_VALUE);
		assertThat(Files.readAllBytes(Path.of(fileName))).isEqualTo(before);
	}

	@Test
	void rowLimitEndsTheParseNormally() throws Exception {
		// A column count of 0 pads nothing after a row's last cell, though the gap before x is
		// still filled. A row limit of 2 still delivers rows 0 to 2 before the parse ends without
		// error.
		assertThat(parse(0, 2)).containsExactly(List.of("name", "age"), List.of("ann", "42.0"), List.of("", "x", "y"));
	}

}
