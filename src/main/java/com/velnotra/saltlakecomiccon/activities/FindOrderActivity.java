/*
 * Form screen that gathers an email address and an order number and hands them back to the
 * activity that started it. Tapping the button puts both values into the result intent with
 * RESULT_OK and finishes; nothing is checked, so empty fields come back as empty strings.
 */
package com.velnotra.saltlakecomiccon.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.velnotra.saltlakecomiccon.R;

public class FindOrderActivity extends DetailViewActivity implements View.OnClickListener {

    private EditText emailEditText;
    private EditText orderNumberEditText;
    private Button findOrderButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_find_order);


        emailEditText = (EditText) findViewById(R.id.emailAddressEditText);
        orderNumberEditText= (EditText) findViewById(R.id.orderNumberEditText);
        findOrderButton = (Button) findViewById(R.id.findOrderButton);

        findOrderButton.setOnClickListener(this);

        // Called after setContentView because setupHeader looks up the header in this layout.
        setupHeader("Lookup Order");

    }

    public void onResume()
    {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();

    }

    public void backClicked()
    {
        finish();
    }

    @Override
    public void onClick(View v) {
        findOrder();
    }

    private void findOrder() {

        String email = emailEditText.getText().toString();
        String orderNumber = orderNumberEditText.getText().toString();

        Intent returnIntent = new Intent();
        // The caller reads the values under the keys "emailAddress" and "orderNumber".
        returnIntent.putExtra("emailAddress",email);
        returnIntent.putExtra("orderNumber", orderNumber);
        setResult(Activity.RESULT_OK, returnIntent);
        finish();
    }

    @Override
    public String getTrackingName() {
        return "LookupOrder";
    }
}
