/*
 * Fetches the per-fine details page for a vehicle in the background and hands the result to a
 * CheckFinesDetailsResponse. Before execute, the caller sets delegate and latestResponse.
 * latestResponse must hold the response of the earlier search POST, because its page and cookies
 * seed this task's two POSTs. downloadUrl chains the requests, and each POST carries the hidden
 * fields read from the page just before it. The final page becomes a FinesContent serialized to
 * JSON. The delegate then receives JSON, an empty string, INVALID_OWNER_INFO or ERROR.
 */
package com.sellaria.mokhalfaty;

import android.os.AsyncTask;

import com.google.gson.Gson;

import java.util.Map;

import org.jsoup.Connection;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;

public class CheckFinesDetailsTask extends AsyncTask<Map<String,String>,Void,String> {


    /**
     * Receives the result on the UI thread and must be set before execute.
     */
    public CheckFinesDetailsResponse  delegate=null;
    /**
     * Search-result response from the preceding lookup, such as the one CheckFinesTask passes to
     * checkFinished; it starts the session chain here.
     */
    public Connection.Response  latestResponse=null;

    @Override
    protected String doInBackground(Map<String,String>... data) {
        String response = "";
        try {
            // The target URL can be overridden through the mokhalfaty.url system property, and
            // only the first map in data is read.
            response = downloadUrl(System.getProperty("mokhalfaty.url", "https://www.egypt.gov.eg/mobile/Services/NTPMOJ-GG/functions/PayFines.aspx"),data[0]);
        } catch (Exception e) {
            response = "ERROR";
        }
        return response;
    }

    @Override
    protected void onPostExecute(String result) {
        // Runs on the UI thread after doInBackground and passes the string on unchanged.
        delegate.checkDetailsFinished(result);
    }




    private String downloadUrl(String myurl, Map<String,String> postData) throws Exception {
        String output = "";
        try {

            FinesContent finesContent = null;

            //Fetching dynamic parameters VIEWSTATE , VIEWSTATEGENERATOR , EVENTVALIDATION


            Document doc = latestResponse.parse();
            // ASP.NET postbacks expect these hidden fields echoed back from the page just
            // received; a missing element yields an empty string rather than an exception.
            String viewState = doc.select("#__VIEWSTATE").attr("value");
            String viewStateGen = doc.select("#__VIEWSTATEGENERATOR").attr("value");
            String eventValidation = doc.select("#__EVENTVALIDATION").attr("value");
            Map<String, String> cookies = latestResponse.cookies();

            // The first POST presses the details button on the summary page, which moves the
            // session on to the owner-confirmation form.
            Connection.Response fetchFinesResponse = Jsoup.connect(myurl)
                    .data("cFinesSummary$btnSend", "تفاصيل المخالفات")
                    .data("SenderID", "")
                    .data("RandomSecret", "")
                    .data("RequestObject", "")
                    .data("HasedRequestObject", "")
                    .data("__LASTFOCUS", "")
                    .data("__EVENTTARGET", "")
                    .data("__EVENTARGUMENT", "")
                    .data(
                            "__VIEWSTATE", viewState
                    )
                    .data("__VIEWSTATEGENERATOR", viewStateGen)
                    .data("__EVENTVALIDATION", eventValidation)
                    .method(Connection.Method.POST)
                    .timeout(90000)
                    .cookies(cookies)
                    .userAgent("Mozilla/5.0 (Macintosh; Intel Mac OS X 10_12_6) AppleWebKit/537.36 " +
                            "(KHTML, like Gecko) Chrome/61.0.3163.100 Safari/537.36")
                    .referrer(myurl)
                    .execute();


            Document document = fetchFinesResponse.parse();
            // The second POST must carry the hidden fields and cookies of the confirmation page,
            // not those of the summary page.
            String viewState2 = document.select("#__VIEWSTATE").attr("value");
            String viewStateGen2 = document.select("#__VIEWSTATEGENERATOR").attr("value");
            String eventValidation2 = document.select("#__EVENTVALIDATION").attr("value");
            Map<String, String> cookies2 = fetchFinesResponse.cookies();

            // One-second pause between the two POSTs.
            Thread.sleep(1000);
            ///  2nd Request


            // POST Params
            String ownerIdKey ="cConfirmOwner$txtIDNum";


            Document detailsDocument = Jsoup.connect(myurl)
                    .data("cConfirmOwner$btnFineDetails", "تفاصيل المخالفات")
                    .data(ownerIdKey ,postData.get(ownerIdKey))
                    .data("SenderID", "")
                    .data("RandomSecret", "")
                    .data("RequestObject", "")
                    .data("HasedRequestObject", "")
                    .data("__LASTFOCUS", "")
                    .data("__EVENTTARGET", "")
                    .data("__EVENTARGUMENT", "")
                    .data(
                            "__VIEWSTATE", viewState2
                    )
                    .data("__VIEWSTATEGENERATOR", viewStateGen2)
                    .data("__EVENTVALIDATION", eventValidation2)
                    .method(Connection.Method.POST)
                    .timeout(90000)
                    .cookies(cookies2)
                    .userAgent("Mozilla/5.0 (Macintosh; Intel Mac OS X 10_12_6) AppleWebKit/537.36 " +
                            "(KHTML, like Gecko) Chrome/61.0.3163.100 Safari/537.36")
                    .referrer(myurl)
                    .execute().parse();

            String dataIntegrityString = "بيانات المالك غير صحيحة، الرجاء التاكد من البيانات المدخلة";
            // A known owner-mismatch message anywhere in the page returns INVALID_OWNER_INFO
            // before any FinesContent is built.
            if ( detailsDocument.html().contains(dataIntegrityString) ) {
                output = "INVALID_OWNER_INFO";
                return output;
            }



            // The details page is turned into a FinesContent, which is then serialized with Gson.
            finesContent =  new FinesContent(detailsDocument);

            output = "";
            try {
                Gson gson = new Gson();
               output = gson.toJson(finesContent);
            } catch (Exception e) {
                // A serialization failure leaves output empty, so the delegate gets an empty
                // string rather than ERROR.
                output = "";

            }

        } catch (Exception e) {
            // Any failure in the request chain, including latestResponse still being null, ends as
            // ERROR.
            output = "ERROR";
            return output;
        }

        return output;
    }

}
