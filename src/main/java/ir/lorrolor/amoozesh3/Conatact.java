/*
 * Screen with a send button that passes the typed subject and body to an email app through a
 * mailto intent, and an exit button that closes it.
 */
package ir.lorrolor.amoozesh3;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

public class Conatact extends Activity {
    Button btnEmail, btnExit;


    @Override
    protected void onCreate(Bundle savedInstanceState) {


        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_conatact);

        btnEmail = findViewById(R.id.btn_emaill);
        btnExit = findViewById(R.id.btn_exitt);

        btnEmail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Any exception, such as no app being able to handle the mailto intent, is
                // swallowed, so a failed send shows nothing.
                try {
                    // The fields are looked up on each tap, so the text sent is whatever they hold
                    // at that moment.
                    EditText txtMatn = findViewById(R.id.txt_matnn);
                    EditText txtSub = findViewById(R.id.txt_subjectt);
                    String txttMatn = txtMatn.getText().toString();
                    String txttSub = txtSub.getText().toString();
                    Intent i = new Intent(Intent.ACTION_SENDTO);
                    i.setType("text/plain");
                    i.putExtra(Intent.EXTRA_SUBJECT, txttSub);
                    i.putExtra(Intent.EXTRA_TEXT, txttMatn);
                    i.setData(Uri.parse("mailto:contact@mail.example"));
                    i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(i);

                } catch (Exception e) {

                }
            }
        });

        btnExit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Closes only this screen; the activity below it in the task comes back.
                finish();

            }

        });
        }
}
