/*
 * Keeps one boolean, "translation", in the private preferences file "setting".
 * isTranslationAllowed reads it with a default of false, and the checkbox writes it on every
 * change. Ayat reads it only in onCreate, so a change shows the next time Ayat opens.
 */
package ir.lorrolor.amoozesh3;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.widget.CheckBox;
import android.widget.CompoundButton;

/** The settings screen: whether Ayat shows the translation instead of the Arabic text. */
public class setting extends Activity {

    public static boolean isTranslationAllowed(Context context) {
        return context.getSharedPreferences("setting", MODE_PRIVATE).getBoolean("translation", false);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);

        CheckBox translation = findViewById(R.id.chk_translation);
        // The box is set before its listener is attached, so this first sync does not write the
        // value back.
        translation.setChecked(isTranslationAllowed(this));
        translation.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton button, boolean checked) {
                // apply writes to disk in the background, but the next getBoolean already sees the
                // new value.
                getSharedPreferences("setting", MODE_PRIVATE).edit().putBoolean("translation", checked).apply();
            }
        });
    }
}
