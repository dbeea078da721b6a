/*
 * Shows the passes saved in TicketStore as a list and lets the user add one by scanning a QR code
 * or by looking up an order with an email address and order number. Both paths start an activity
 * for a result, then onActivityResult hands the returned values to a verify method. That method
 * builds a URL from EventConfiguration and asks the shared BitmapNetworkLoader for an image under
 * a request ID. The loader answers through bitmapLoaded or bitmapError, and a loaded bitmap
 * becomes a new Ticket unless the store already holds it. The loader listener is dropped in
 * onPause and renewed in onResume, where a request still in progress brings its progress dialog
 * back.
 */
package com.velnotra.saltlakecomiccon.fragments;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.hardware.Camera;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.kr4.kr4lib.adapters.ListRowAdapter;
import com.kr4.kr4lib.listrows.ListRow;
import com.kr4.simplenetworking.BitmapNetworkLoader;
import com.kr4.simplenetworking.listener.BitmapNetworkListener;
import com.velnotra.saltlakecomiccon.R;
import com.velnotra.saltlakecomiccon.activities.FindOrderActivity;
import com.velnotra.saltlakecomiccon.activities.detail.PurchaseDetailActivity;
import com.velnotra.saltlakecomiccon.activities.detail.ScanQRActivity;
import com.velnotra.saltlakecomiccon.activities.detail.TicketDetailActivity;
import com.velnotra.saltlakecomiccon.listrows.IconRow;
import com.velnotra.saltlakecomiccon.model.Ticket;
import com.velnotra.saltlakecomiccon.store.EventConfiguration;
import com.velnotra.saltlakecomiccon.store.TicketStore;

import java.util.ArrayList;
import java.util.List;

public class TicketFragment extends Fragment implements View.OnClickListener, BitmapNetworkListener, AdapterView.OnItemClickListener {

    /**
     * Also serves as the container tag handed to retrieveImage through getContainerTag.
     */
    private static final String TAG = "TicketFragment";

    /**
     * Request IDs given to the loader and echoed back in callbacks; showProgressDialogForRequestID
     * and bitmapLoaded compare against them to choose the dialog text and whether to clear
     * currentAuthCode.
     */
    private static final String REQUEST_ID_AUTHORIZE_CODE = "REQUEST_ID_AUTHORIZE_CODE";
    private static final String REQUEST_ID_AUTHORIZE_ORDER = "REQUEST_ID_AUTHORIZE_ORDER";


    private ProgressDialog progressDialog;

    /**
     * Codes passed to startActivityForResult; onActivityResult branches on them.
     */
    private static final int ACTIVITY_REQUEST_CODE_SCAN = 9001;
    private static final int ACTIVITY_REQUEST_CODE_FIND = 9002;

    private View scanQRContainer;
    private View findOrderContainer;

    private ListView ticketListView;
    private View noTicketsText;
    private View purchaseTicketsButton;

    private ListRowAdapter ticketListAdapter;
    /**
     * Replaced with a fresh list on every setupTicketRows call rather than updated in place.
     */
    List<ListRow> ticketRows;

    /**
     * Code currently being verified; set by verifyQRCode and cleared when the code request loads
     * or any request fails.
     */
    private String currentAuthCode = null;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_ticket, container, false);

        // A device with zero cameras gets the scan option hidden below; the other two buttons
        // stay.
        boolean hasCamera = false;
        if (Camera.getNumberOfCameras() > 0){
            hasCamera = true;
        }

        scanQRContainer = rootView.findViewById(R.id.scanQRContainer);
        findOrderContainer = rootView.findViewById(R.id.findOrderContainer);
        ticketListView = (ListView)rootView.findViewById(R.id.ticketListView);
        noTicketsText = rootView.findViewById(R.id.noTicketsText);
        purchaseTicketsButton = rootView.findViewById(R.id.purchaseTicketsButton);

        scanQRContainer.setOnClickListener(this);
        findOrderContainer.setOnClickListener(this);
        purchaseTicketsButton.setOnClickListener(this);

        // The adapter starts empty; rows are filled in onResume through setupTicketRows.
        ticketListAdapter = new ListRowAdapter(getActivity());
        ticketListView.setAdapter(ticketListAdapter);
        ticketListView.setOnItemClickListener(this);

        if (!hasCamera){
            scanQRContainer.setVisibility(View.GONE);
        }

        return rootView;
    }


    /**
     * Builds one IconRow per stored ticket, showing its QR image and titled by its 1-based
     * position, so the third ticket reads "Pass 3". An empty store swaps the list for the
     * no-tickets text.
     */
    private void setupTicketRows() {
        List<Ticket> tickets = TicketStore.getInstance(getActivity()).getTickets();
        ticketRows = new ArrayList<>();
        for (int i=0; i < tickets.size(); i++ ){
            Ticket ticket = tickets.get(i);

            IconRow row = new IconRow();
            row.setIconBitmap(ticket.getQRImage());
            row.setTitle("Pass "+(i+1));

            ticketRows.add(row);
        }
        ticketListAdapter.setRows(ticketRows);
        if (ticketRows.size() == 0){
            ticketListView.setVisibility(View.GONE);
            noTicketsText.setVisibility(View.VISIBLE);
        }else{
            ticketListView.setVisibility(View.VISIBLE);
            noTicketsText.setVisibility(View.GONE);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Unregisters so loader callbacks stop reaching a paused fragment; the dialog is dismissed
        // here and restored in onResume if the request is still running.
        BitmapNetworkLoader.getInstance().unregisterListener(this);
        hideProgressDialog();
    }

    @Override
    public void onResume() {
        super.onResume();

        // Rebuilt on every resume so tickets added while another screen was open appear.
        setupTicketRows();

        // A non-null ID is treated as a request still running, and the dialog is reshown with the
        // text for that request.
        String inProgressID = BitmapNetworkLoader.getInstance().registerListener(this);
        if (inProgressID != null){
            showProgressDialogForRequestID(inProgressID);
        }
    }

    private void showProgressDialogForRequestID(String inProgressID) {
        // Any ID other than the QR code ID, including the order ID, gets the order lookup text.
        if (inProgressID.equals(REQUEST_ID_AUTHORIZE_CODE)){
            showProgressDialog("Authorizing QR Code", "Please wait...");
        }else{
            showProgressDialog("Looking up order", "Please wait...");
        }
    }

    /**
     * Keeps one dialog per fragment: an existing one is dismissed and retitled, otherwise one is
     * created. It cannot be cancelled, so it stays until a callback or onPause hides it.
     */
    private void showProgressDialog(String title,String text){
        if(progressDialog != null) {
            progressDialog.dismiss();
        } else {
            progressDialog = new ProgressDialog(getActivity());
        }
        progressDialog.setTitle(title);
        progressDialog.setMessage(text);
        progressDialog.setCancelable(false);
        progressDialog.setIndeterminate(true);
        progressDialog.show();
    }

    private void hideProgressDialog(){
        if(progressDialog != null) {
            progressDialog.dismiss();
        }
    }


    @Override
    public void onClick(View view) {
        if (view == scanQRContainer) {
            startActivityForResult(new Intent(getActivity(), ScanQRActivity.class), ACTIVITY_REQUEST_CODE_SCAN);
        } else if (view == findOrderContainer) {
            startActivityForResult(new Intent(getActivity(), FindOrderActivity.class), ACTIVITY_REQUEST_CODE_FIND);
        } else if (view == purchaseTicketsButton) {
            // Opens the purchase screen for whichever event is currently selected.
            startActivity(PurchaseDetailActivity.intent(getActivity(), EventConfiguration.getInstance(getActivity()).getSelectedEventID()));
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Registers here as well as in onResume so the fragment is listening before the verify
        // request below starts.
        BitmapNetworkLoader.getInstance().registerListener(this);
        if (requestCode == ACTIVITY_REQUEST_CODE_SCAN){
            if (resultCode == Activity.RESULT_OK){
                // data is read without a null check, so the scan screen must return an Intent with
                // a "QR" extra on RESULT_OK.
                String code = data.getStringExtra("QR");
                verifyQRCode(code);
            }
        }else if (requestCode == ACTIVITY_REQUEST_CODE_FIND){
            if (resultCode == Activity.RESULT_OK){
                String emailAddress = data.getStringExtra("emailAddress");
                String orderNumber = data.getStringExtra("orderNumber");
                verifyOrder(emailAddress, orderNumber);
            }
        }
    }


    /**
     * Builds the URL as the verification base, a slash, then the scanned code, so base B and code
     * C give B/C.
     */
    private void verifyQRCode(String code) {
        currentAuthCode = code;
        showProgressDialogForRequestID(REQUEST_ID_AUTHORIZE_CODE);
        String verifyURL = String.format("%s/%s", EventConfiguration.getInstance(getActivity()).getQRVerificationURL(), code);
        BitmapNetworkLoader.getInstance().retrieveImage(getContainerTag(), REQUEST_ID_AUTHORIZE_CODE, verifyURL);
    }

    private void verifyOrder(String emailAddress, String orderNumber) {
        showProgressDialogForRequestID(REQUEST_ID_AUTHORIZE_ORDER);
        // The email address and order number become two path segments after the order base, giving
        // B/email/order.
        String verifyURL = String.format("%s/%s/%s", EventConfiguration.getInstance(getActivity()).getOrderVerificationURL(), emailAddress, orderNumber);
        BitmapNetworkLoader.getInstance().retrieveImage(getContainerTag(), REQUEST_ID_AUTHORIZE_ORDER, verifyURL);
    }

    @Override
    public String getContainerTag() {
        return TAG;
    }

    /**
     * Non-cancelable alert whose single Ok button only closes it.
     */
    private void showAlertDialog(String title, String message){
        AlertDialog.Builder adb = new AlertDialog.Builder(getActivity());
        adb.setTitle(title);
        adb.setMessage(message).setCancelable(false).setPositiveButton("Ok", new DialogInterface.OnClickListener()
        {
            public void onClick(DialogInterface dialog,int id)
            {
                // Nothing to do
            }
        });
        adb.create().show();
    }

    @Override
    public void bitmapLoaded(String requestID, Bitmap bitmap) {
        hideProgressDialog();

        if (requestID.equals(REQUEST_ID_AUTHORIZE_CODE)){
            currentAuthCode = null;
        }

        if (TicketStore.getInstance(getActivity()).containsTicket(bitmap)){
            showAlertDialog("Not so fast", "You already added that pass to your device, please try again with a different ticket");
        }else{
            Ticket ticket = new Ticket(bitmap);
            TicketStore.getInstance(getActivity()).addTicket(ticket, getActivity());

            setupTicketRows();
            showAlertDialog("Congratulations!", "Your pass has been added, you are good to go!");
        }

    }

    @Override
    public void bitmapError(String requestID, String message) {
        currentAuthCode = null;
        hideProgressDialog();

        showAlertDialog("Sorry", "Sorry.  That order was not found in the system.  Please check your confirmation email and try again.");

    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Intent i = new Intent(getActivity(), TicketDetailActivity.class);
        i.putExtra("ticketIndex", position);
        startActivityForResult(i, ACTIVITY_REQUEST_CODE_SCAN);
    }
}
