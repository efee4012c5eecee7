/*
 * Wires the three buttons of the start screen, through open, to launch Ayat, Conatact and setting.
 */
package ir.lorrolor.amoozesh3;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

/** The launcher: leads to the player, the contact screen and the settings. */
public class Main extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        open(R.id.btn_ayat, Ayat.class);
        open(R.id.btn_contact, Conatact.class);
        open(R.id.btn_setting, setting.class);
    }

    /**
     * screen is final so that the anonymous listener can capture it; each tap starts a new
     * instance of that screen.
     */
    private void open(int button, final Class<?> screen) {
        findViewById(button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(Main.this, screen));
            }
        });
    }
}
