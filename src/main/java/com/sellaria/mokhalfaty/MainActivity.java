package com.sellaria.mokhalfaty;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.gson.Gson;

import java.util.HashMap;
import java.util.Map;

import org.jsoup.Connection;

/**
 * The launcher. It looks up a plate's fines total with CheckFinesTask, then, given the owner's ID,
 * lists each fine with CheckFinesDetailsTask, and opens a tapped fine in FineDetailActivity.
 */
public class MainActivity extends AppCompatActivity implements CheckFinesResponse, CheckFinesDetailsResponse {

    private TextView result;
    private ListView fines;
    /** The last total lookup's response, which seeds CheckFinesDetailsTask. */
    private Connection.Response latestResponse;
    private FinesContent finesContent;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        result = findViewById(R.id.result);
        fines = findViewById(R.id.fines);
        fines.setOnItemClickListener((parent, view, position, id) -> {
            Intent intent = new Intent(this, FineDetailActivity.class);
            intent.putExtra(FineDetailFragment.ARG_ITEM_ID, finesContent.ITEMS.get(position).id);
            intent.putExtra("FINES_CONTENT", finesContent);
            startActivity(intent);
        });
    }

    /** The total button. It posts every cSearch$ key, empty where the format doesn't use it. */
    public void checkTotal(View view) {
        boolean alphaNum = ((RadioGroup) findViewById(R.id.plate_format)).getCheckedRadioButtonId() == R.id.rdAlphaNum;
        Map<String, String> data = new HashMap<>();
        data.put("cSearch$PlateFormat", alphaNum ? "rdAlphaNum" : "rdNum");
        data.put("cSearch$txtPlateNum", alphaNum ? "" : text(R.id.plate_number));
        data.put("cSearch$txtPlateAlpaNum$txtFL", alphaNum ? text(R.id.first_letter) : "");
        data.put("cSearch$txtPlateAlpaNum$txtSL", alphaNum ? text(R.id.second_letter) : "");
        data.put("cSearch$txtPlateAlpaNum$txtTL", alphaNum ? text(R.id.third_letter) : "");
        data.put("cSearch$txtPlateAlpaNum$txtDg", alphaNum ? text(R.id.plate_digits) : "");
        data.put("cSearch$ddlPlateType", code(R.id.plate_type, R.array.plate_type_codes));
        data.put("cSearch$ddlGovern", code(R.id.governorate, R.array.governorate_codes));
        data.put("cSearch$ddlSite", code(R.id.site, R.array.site_codes));

        result.setText(R.string.checking);
        CheckFinesTask task = new CheckFinesTask();
        task.delegate = this;
        task.execute(data);
    }

    @Override
    public void checkFinished(String output, Connection.Response response) {
        latestResponse = response;
        if (!showStatus(output, R.string.no_total)) {
            result.setText(getString(R.string.total, output));
        }
    }

    /** The details button: the owner's ID, in the session of the last total lookup. */
    public void checkDetails(View view) {
        Map<String, String> data = new HashMap<>();
        data.put("cConfirmOwner$txtIDNum", text(R.id.owner_id));

        result.setText(R.string.checking);
        CheckFinesDetailsTask task = new CheckFinesDetailsTask();
        task.delegate = this;
        task.latestResponse = latestResponse;
        task.execute(data);
    }

    @Override
    public void checkDetailsFinished(String output) {
        if (!showStatus(output, R.string.no_details)) {
            finesContent = new Gson().fromJson(output, FinesContent.class);
            fines.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, finesContent.ITEMS));
            result.setText("");
        }
    }

    /** Shows a status code's message, or emptyMessage for "". False for a result. */
    private boolean showStatus(String output, int emptyMessage) {
        int message = output.isEmpty() ? emptyMessage
                : output.equals("ERROR") ? R.string.error
                : output.equals("INVALID_LICENSE_NUMBER") ? R.string.invalid_license
                : output.equals("LICENSE_CHECK_DENIED") ? R.string.license_denied
                : output.equals("INVALID_OWNER_INFO") ? R.string.invalid_owner : 0;
        if (message != 0) {
            result.setText(message);
        }
        return message != 0;
    }

    private String text(int id) {
        return ((EditText) findViewById(id)).getText().toString();
    }

    /** The code of a Spinner's chosen entry, from the codes array beside its entries. */
    private String code(int spinnerId, int codesId) {
        int position = ((Spinner) findViewById(spinnerId)).getSelectedItemPosition();
        return getResources().getStringArray(codesId)[position];
    }
}
