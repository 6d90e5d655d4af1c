/*
 * Looks up the total traffic fines for a plate by scraping the fines page in the background and
 * reports back through CheckFinesResponse. downloadUrl first GETs the page to collect the hidden
 * ASP.NET fields and cookies. It then waits one second and POSTs the search form with those fields
 * and the plate values from the input map. The POST's response is kept in latestResponse and
 * passed to the delegate with the result string, so CheckFinesDetailsTask can continue the same
 * session. The result is a status code for known error pages, ERROR on failure, or the total text
 * chosen by plate format.
 */
package com.sellaria.mokhalfaty;

import android.os.AsyncTask;

import java.util.Map;

import org.jsoup.Connection;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;

public class CheckFinesTask extends AsyncTask<Map<String,String>,Void,String>{

    /**
     * Set by the search POST; it stays null if a failure happens before that POST returns, yet it
     * is passed to the delegate either way.
     */
    private Connection.Response latestResponse;
    public CheckFinesResponse  delegate=null;

    @Override
    protected String doInBackground(Map<String,String>... data) {
        String response = "";
        try {
            // The URL can be overridden via the mokhalfaty.url system property, and only data[0]
            // is read.
            response = downloadUrl(System.getProperty("mokhalfaty.url", "https://www.egypt.gov.eg/mobile/Services/NTPMOJ-GG/functions/PayFines.aspx"),data[0]);
        } catch (Exception e) {
            response = "ERROR";
        }
        return response;
    }

    @Override
    protected void onPostExecute(String result) {
        // Runs on the UI thread once doInBackground returns.
        delegate.checkFinished(result , latestResponse);
    }

    private String downloadUrl(String myurl, Map<String,String> postData) throws Exception {
        String output = "";
        try {


            //Fetching dynamic parameters VIEWSTATE , VIEWSTATEGENERATOR , EVENTVALIDATION


            Connection.Response fetchFirstRequest = Jsoup.connect(myurl)
                    .method(Connection.Method.GET)
                    .timeout(90000)
                    .execute();

            Document doc = fetchFirstRequest.parse();


            // Hidden fields the server expects echoed back in the POST; missing elements give
            // empty strings.
            String viewState = doc.select("#__VIEWSTATE").attr("value");
            String viewStateGen = doc.select("#__VIEWSTATEGENERATOR").attr("value");
            String eventValidation = doc.select("#__EVENTVALIDATION").attr("value");
            Map<String, String> cookies = fetchFirstRequest.cookies();


            // After a one-second pause, the search POST sends each plate field copied from
            // postData under its own form name, plus the hidden fields and cookies taken from the
            // GET.
            Thread.sleep(1000);
            // Request the data.
            this.latestResponse = Jsoup.connect(myurl)
                    .data("cSearch$txtPlateNum", postData.get("cSearch$txtPlateNum"))
                    .data("cSearch$ddlPlateType", postData.get("cSearch$ddlPlateType"))
                    .data("cSearch$ddlGovern", postData.get("cSearch$ddlGovern"))
                    .data("cSearch$ddlSite", postData.get("cSearch$ddlSite"))
                    .data("cSearch$PlateFormat", postData.get("cSearch$PlateFormat"))
                    .data("cSearch$btnSearch", "اجمالي المخالفات")
                    .data("cSearch$txtPlateAlpaNum$txtFL", postData.get("cSearch$txtPlateAlpaNum$txtFL"))
                    .data("cSearch$txtPlateAlpaNum$txtSL", postData.get("cSearch$txtPlateAlpaNum$txtSL"))
                    .data("cSearch$txtPlateAlpaNum$txtTL", postData.get("cSearch$txtPlateAlpaNum$txtTL"))
                    .data("cSearch$txtPlateAlpaNum$txtDg", postData.get("cSearch$txtPlateAlpaNum$txtDg"))

                    .data("SenderID", "")
                    .data("RandomSecret", "")
                    .data("RequestObject", "")
                    .data("HasedRequestObject", "")
                    .data("__LASTFOCUS", "")
                    .data("__EVENTTARGET", "")
                    .data("__EVENTARGUMENT", "")
                    .data(
                            "__VIEWSTATE",viewState
                            )
                    .data("__VIEWSTATEGENERATOR",viewStateGen)
                    .data("__EVENTVALIDATION",eventValidation)
                    .method(Connection.Method.POST)
                    .timeout(90000)
                    .cookies(cookies)
                    .userAgent("Mozilla/5.0 (Macintosh; Intel Mac OS X 10_12_6) AppleWebKit/537.36 " +
                            "(KHTML, like Gecko) Chrome/61.0.3163.100 Safari/537.36")
                    .referrer(myurl)
                    .execute();


            // Parsed once; the checks below search the whole HTML for known server messages in a
            // fixed order, and the first match wins.
            Document document = this.latestResponse.parse();

            String errorMessage = "هذه الرخصة غير مسجلة بالنظام";
            if ( document.html().contains(errorMessage) ) {
                output = "INVALID_LICENSE_NUMBER";
                return output;
            }

            // This second wording also maps to INVALID_LICENSE_NUMBER.
            errorMessage = "تم ادخال بيانات الرخصة بشكل غير صحيح";
            if ( document.html().contains(errorMessage) ) {
                output = "INVALID_LICENSE_NUMBER";
                return output;
            }


            // This message maps to its own code, LICENSE_CHECK_DENIED.
            errorMessage = "لا يمكن التعامل مع هذه الرخصة من خلال الانترنت";
            if ( document.html().contains(errorMessage) ) {
                output = "LICENSE_CHECK_DENIED";
                return output;
            }

            // This last message maps to ERROR, so callers cannot tell it apart from an exception.
            errorMessage = "الصفحة المطلوبة غير متاحة";
            if ( document.html().contains(errorMessage) ) {
                output = "ERROR";
                return  output ;
            }


            String plateFormat = postData.get("cSearch$PlateFormat");



            String sumOfFines ="";

            // The plate format picks the label holding the total: rdAlphaNum reads lblTotalNew and
            // rdNum reads lblVTotal. Any other value, including null, leaves the empty string.
            if ("rdAlphaNum".equals(plateFormat)) {

                sumOfFines = document.select("#cFinesSummary_lblTotalNew").text();

            } else if ("rdNum".equals(plateFormat)) {
                sumOfFines = document.select("#cFinesSummary_lblVTotal").text();



            }



            // The label text is returned as is; an absent label gives an empty string, which is
            // neither a status code nor ERROR.
            output = sumOfFines;

        } catch (Exception e) {
            // Any network, parse or interrupt exception yields ERROR.
            output = "ERROR";
        }

        return output;
    }
}
