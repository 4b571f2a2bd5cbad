/*
 * Contract for handlers that parse a JSON response and supply column maps keyed by string.
 */
package com.draratro.dtv.sonyselect.api.content;

import java.util.HashMap;

public interface ItemHandler {

    HashMap<String, String> updateItemColomn(String linkHref);

    HashMap<String, String> getAlterColumnInfo();

    Object parseItem(String jsonResponse);
}
