/*
 * Hooks for the paging loader: parseList turns a JSON response into list items, while
 * interceptStart and handleResult default to false.
 */
package com.galnovia.jcnsyh.utils.paging;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class PageDataSource {
    public boolean interceptStart(int currentPage) {
        return false;
    }

    public abstract List<?> parseList(JSONObject response) throws JSONException;

    public boolean handleResult(int handleResult, int page, String error_code, String error_msg) {
        return false;
    }
}
