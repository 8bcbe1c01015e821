/*
 * Collects a server URL, username and password, checks them, and logs in by POSTing them with a
 * MAC to the server's token endpoint. On start it also saves a default parental PIN when none is
 * stored. DoLoginSetup saves the URL, the credentials and the MAC to serverURLdetails before
 * DoLogin sends the request. A reply carrying token_type has its tokens and user id saved to
 * logindetails and opens the home screen. A REGISTER_URL reply with status true repeats the login
 * using the saved credentials.
 */
package com.dalmevex.stplayer.Activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.Window;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.dalmevex.stplayer.NetworkOperation.IJSONParseListener;
import com.dalmevex.stplayer.NetworkOperation.JSONRequestResponse;
import com.dalmevex.stplayer.NetworkOperation.MyVolley;
import com.dalmevex.stplayer.R;
import com.dalmevex.stplayer.Utility.Constant;
import com.dalmevex.stplayer.Utility.Utils;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.net.NetworkInterface;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class LoginActivity extends Activity implements IJSONParseListener{

    EditText etloginserverurl,etloginusername,etloginpassword;
    TextView ivloginbtn,tvloginmacaddress;

    SharedPreferences serverURLdetails;
    SharedPreferences logindetails;
    SharedPreferences parentalSetupPreference;

    /**
     * Request codes that SuccessResponse matches to tell replies apart.
     */
    final int LOGIN=102,REGISTER_URL=101;
    /**
     * Filled from Constant.getMacAddresses in InitViews and left empty if that call throws. It is
     * shown on screen, sent with the login and saved.
     */
    String mac_address="";


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.login);
        serverURLdetails = getSharedPreferences("serverURLdetails", Context.MODE_PRIVATE);
        logindetails = getSharedPreferences("logindetails", Context.MODE_PRIVATE);
        parentalSetupPreference = getSharedPreferences("parentalSetupPreference", Context.MODE_PRIVATE);
        InitViews();
        // An absent pin and an empty one both read as empty, and either is replaced by 0000; an
        // existing PIN is kept.
        if (parentalSetupPreference.getString("pin","").equalsIgnoreCase("")){
            SharedPreferences.Editor editor=parentalSetupPreference.edit();
            editor.putString("pin","0000");
            editor.commit();
        }
    }

    void InitViews(){
        etloginserverurl=findViewById(R.id.etloginserverurl);
        etloginusername=findViewById(R.id.etloginusername);
        etloginpassword=findViewById(R.id.etloginpassword);
        ivloginbtn=findViewById(R.id.ivloginbtn);

        tvloginmacaddress=findViewById(R.id.tvloginmacaddress);
        etloginserverurl.setText(Constant.BASE_URL);
        try {
            // Indexing [0] throws on an empty array, and the catch then leaves mac_address empty.
            mac_address = Constant.getMacAddresses(this)[0];
        }catch (Exception e){
            e.printStackTrace();
        }
        // Appends the MAC to the label's existing text instead of replacing it.
        tvloginmacaddress.setText(tvloginmacaddress.getText().toString()+mac_address);

        ivloginbtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The username and password are trimmed before the blank check and before being
                // sent; the server URL is checked later, in DoLoginSetup.
                if (etloginusername.getText().toString().trim().equalsIgnoreCase("")){
                    Utils.ShowErrorAlert(LoginActivity.this,"UserName can not be blank");
                }else
                if (etloginpassword.getText().toString().trim().equalsIgnoreCase("")){
                    Utils.ShowErrorAlert(LoginActivity.this,"Password can not be blank");
                }else{
                    DoLoginSetup(etloginserverurl.getText().toString().trim(),etloginusername.getText().toString().trim(),etloginpassword.getText().toString().trim(),mac_address);
                }
            }
        });

    }

    ProgressDialog pDialog;

    /**
     * Shows a non-cancellable progress dialog that stays until a response callback calls
     * DismissProgress.
     */
    @SuppressWarnings("deprecation")
    void ShowProgressDilog(Context c) {
        pDialog = new ProgressDialog(c);

        pDialog.show();
        pDialog.setCancelable(false);
        pDialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        pDialog.setContentView(R.layout.layout_progress_dilog);
    }

    void DismissProgress(Context c) {
        if (pDialog != null)
            if (pDialog.isShowing())
                pDialog.dismiss();
    }
    void DoLoginSetup(String serverURL,String username,String password,String macaddress){


        if (!serverURL.startsWith("http://") && !serverURL.startsWith("https://")) {
            Utils.ShowErrorAlert(this, "Invalid URL!");
        } else {
            SharedPreferences.Editor editor = serverURLdetails.edit();
            editor.putString("serverURL", serverURL);
            editor.putString("temp_user", username);
            editor.putString("temp_pass", password);
            editor.putString("macaddress", macaddress);
            editor.commit();
           DoLogin(username,password,macaddress);
        }

    }

    /**
     * Sends username, password, grant_type=password and mac as request parameters to the saved
     * server URL plus the token path. The reply returns with code LOGIN.
     */
    void DoLogin(String username,String password,String macaddress){
        JSONRequestResponse mResponse = new JSONRequestResponse(this);
        Bundle parms = new Bundle();
        parms.putString("username", username);
        parms.putString("password", password);
        parms.putString("grant_type", "password");
        parms.putString("mac", macaddress);
        MyVolley.init(LoginActivity.this);
        ShowProgressDilog(LoginActivity.this);
        mResponse.getResponse(Request.Method.POST, serverURLdetails.getString("serverURL", "") + "/stalker_portal/auth/token", LOGIN, this, parms, false);
    }

    @Override
    public void ErrorResponse(VolleyError error, int requestCode) {
        DismissProgress(LoginActivity.this);
        // A timeout is recognised by its class name in the error's string form; every other
        // failure gets the generic message.
        if (error.toString().contains("TimeoutError")){
            Utils.ShowErrorAlert(LoginActivity.this,"Connection Timed Out");
        }else {
            Utils.ShowErrorAlert(LoginActivity.this,"Some Error occured!!!Please try after some time");
        }
    }

    @Override
    public void SuccessResponse(JSONObject response, int requestCode) {
        if (requestCode == REGISTER_URL) {

            DismissProgress(LoginActivity.this);
            System.out.println("Response for Submit REGISTER_URL::" + response);
            try {
                if (response.getString("status").equalsIgnoreCase("true")) {

                    // Uses the credentials that DoLoginSetup saved, not the text fields, so the
                    // retry sends what was originally submitted.
                    DoLogin(serverURLdetails.getString("temp_user", ""),serverURLdetails.getString("temp_pass", ""),mac_address);

                } else {
                    Utils.ShowErrorAlert(LoginActivity.this, "Invaild App user!");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        }else if (requestCode==LOGIN){
            DismissProgress(LoginActivity.this);
            try {
                // token_type marks success. The other fields are then read with getString, so a
                // missing one throws and ends in the generic error alert.
                if (response.has("token_type")) {

                    String access_token = response.getString("access_token");
                    String refresh_token = response.getString("refresh_token");
                    String temp_user = serverURLdetails.getString("temp_user", "");

                    SharedPreferences.Editor editor = logindetails.edit();
                    editor.putString("access_token", access_token);
                    editor.putString("refresh_token", refresh_token);
                    editor.putString("user_id", response.getString("user_id"));
                    // Saved from the field here; the same MAC also sits under macaddress in
                    // serverURLdetails, which LivePlayNew reads.
                    editor.putString("mac_address", mac_address);
                    editor.putString("user_name", temp_user);
                    editor.putString("expires_in", response.getString("expires_in"));
                    editor.commit();

                    Toast.makeText(LoginActivity.this, "Successfully Logged In", Toast.LENGTH_SHORT).show();
                    startActivity(new Intent(LoginActivity.this, HomeScreenNew.class));
                    // finish takes the login screen off the back stack, so Back from the home
                    // screen does not return here.
                    finish();

                } else {
                    // Both branches toast error_description; a reply without an error key throws
                    // and reaches the catch.
                    if (response.getString("error").equalsIgnoreCase("invalid_grant")) {
                        Toast.makeText(LoginActivity.this, response.getString("error_description"), Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(LoginActivity.this, response.getString("error_description"), Toast.LENGTH_SHORT).show();
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                Utils.ShowErrorAlert(LoginActivity.this,"Some Error occured!!!Please try after some time");
            }
        }
    }

    /**
     * Array and raw replies are not expected here, and they only close the dialog.
     */
    @Override
    public void SuccessResponseArray(JSONArray response, int requestCode) {
        DismissProgress(LoginActivity.this);

    }

    @Override
    public void SuccessResponseRaw(String response, int requestCode) {
        DismissProgress(LoginActivity.this);
    }



    /**
     * Reads the whole file in chunks of up to 1024 chars and returns the text joined.
     */
    String loadFileAsString(String filePath) throws IOException {
        StringBuffer fileData = new StringBuffer(1000);
        BufferedReader reader = new BufferedReader(new FileReader(filePath));
        char[] buf = new char[1024];
        int numRead = 0;
        while ((numRead = reader.read(buf)) != -1) {
            String readData = String.valueOf(buf, 0, numRead);
            fileData.append(readData);
        }
        reader.close();
        return fileData.toString();
    }

    /**
     * Reads eth0's address from sysfs, upper-cases it and keeps the first 17 characters. Six hex
     * pairs with five colons make 17, so any trailing newline is dropped. An IOException returns
     * null, and a shorter file makes substring throw.
     */
    String getMacAddressEthernet() {
        try {
            return loadFileAsString("/sys/class/net/eth0/address")
                    .toUpperCase().substring(0, 17);
        } catch (IOException ex) {
            ex.printStackTrace();
            return null;
        }
    }

    /**
     * Finds wlan0 and formats its hardware bytes as two-digit upper-case hex, each followed by a
     * colon. For example, bytes 0x0A and 0x1B give 0A:1B:, and the last colon is then deleted to
     * give 0A:1B. Returns an empty string if wlan0 is absent, has no hardware address, or the
     * enumeration throws.
     */
    String getWIFIMacAddress() {
        try {
            String interfaceName = "wlan0";
            List<NetworkInterface> interfaces = Collections.list(NetworkInterface.getNetworkInterfaces());
            for (NetworkInterface intf : interfaces) {
                if (!intf.getName().equalsIgnoreCase(interfaceName)) continue;

                byte[] mac = intf.getHardwareAddress();
                if (mac==null) return "";

                StringBuilder buf = new StringBuilder();
                for (byte aMac : mac) buf.append(String.format("%02X:",aMac));
                if (buf.length()>0) buf.deleteCharAt(buf.length()-1);
                return buf.toString();
            }
        } catch (Exception ex) { } // exceptions are ignored
        return "";
    }
}
