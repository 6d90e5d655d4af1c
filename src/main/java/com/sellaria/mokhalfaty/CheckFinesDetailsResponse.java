/*
 * Callback through which the details task delivers its string result.
 */
package com.sellaria.mokhalfaty;

public interface CheckFinesDetailsResponse {
    void checkDetailsFinished(String output);
}
