/*
 * Callback delivering the fines total or status code, together with the search response.
 */
package com.sellaria.mokhalfaty;

import org.jsoup.Connection;

public interface CheckFinesResponse {
    void checkFinished(String output, Connection.Response response);
}
