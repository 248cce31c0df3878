/*
 * Signs the user in with Google and registers the account's email and name through Nav. The button
 * launches the Google sign-in intent under RC_SIGN_IN, and onActivityResult passes the returned
 * task to handleSignInResult. That method either hands the account to updateUI or, on
 * ApiException, passes the status code for an error toast. onStart skips this screen and opens
 * Profile once Nav reports a saved email.
 */
package com.tormelix.malayali;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.SignInButton;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.Task;

public class Login extends AppCompatActivity {

    /**
     * Request code that matches the sign-in result in onActivityResult; results carrying other
     * codes are ignored.
     */
    public int RC_SIGN_IN = 52346;
    GoogleSignInClient googleSignInClient;

    Nav nav;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);

        nav = new Nav(this);

        GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestEmail()
                .requestIdToken("YOUR_CLIENT_ID.apps.googleusercontent.com")
                .build();

        SignInButton btnLogin = findViewById(R.id.signInButton);
        btnLogin.setSize(SignInButton.SIZE_STANDARD);

        // Build a GoogleSignInClient with the options specified by gso.
        googleSignInClient = GoogleSignIn.getClient(this, gso);

        btnLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                signIn();
            }
        });

    }


    @Override
    protected void onStart() {
        super.onStart();
        // This check is in onStart rather than onCreate, so it runs again each time the screen
        // becomes visible.
        if (nav.addedEmail()){
            Intent i = new Intent(this, Profile.class);
            startActivity(i);
            finish();
        }
    }

    void signIn(){
        Intent signInIntent = googleSignInClient.getSignInIntent();
        startActivityForResult(signInIntent, RC_SIGN_IN);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == RC_SIGN_IN) {
            // The Task returned from this call is always completed, no need to attach
            // a listener.
            Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(data);
            handleSignInResult(task);
        }
    }

    private void handleSignInResult(Task<GoogleSignInAccount> task) {
        try {
            GoogleSignInAccount account = task.getResult(ApiException.class);
            updateUI(account, "blank");
        } catch (ApiException e) {
            e.printStackTrace();
            // The status code is turned into text for the toast; only the failure path shows the
            // code.
            updateUI(null, String.valueOf(e.getStatusCode()));
        }
    }


    void updateUI(GoogleSignInAccount account, String code){

        if (account == null){
            Toast.makeText(this, "Need to login, error: " + code, Toast.LENGTH_SHORT).show();
        }
        else {
            String email = account.getEmail(), name = account.getDisplayName();
            // Registration goes only through Nav; this screen does not itself move on afterwards.
            nav.regUser(email, name);
        }
    }


}
