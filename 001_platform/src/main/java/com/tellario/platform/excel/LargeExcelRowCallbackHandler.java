/*
 * Receives each parsed sheet row as a list of cell strings.
 */
package com.tellario.platform.excel;

import java.util.List;

public interface LargeExcelRowCallbackHandler {

	public void callback(List<String> row);

}
