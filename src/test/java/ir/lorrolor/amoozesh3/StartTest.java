/*
 * Checks under Robolectric that the package's launch intent resolves to Main, prints the text on
 * Main's screen, and checks that each of three buttons starts its own screen. A second test fills
 * Conatact's two fields, clicks its mail button, checks the action, address, subject and text of
 * the intent it starts, and then checks that the exit button finishes the activity.
 */
package ir.lorrolor.amoozesh3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import org.junit.Test;
import org.robolectric.Robolectric;

/** The app's start: Android launches the manifest's launcher activity, and its screen is printed. */
public class StartTest extends AppTest {

    /**
     * Walks the view tree depth first and prints each TextView's text in brackets, so EditTexts
     * and Buttons, which are TextViews, are printed too.
     */
    static void print(View view) {
        if (view instanceof TextView) {
            System.out.println("[" + ((TextView) view).getText() + "]");
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }

    @Test
    public void theLauncherOpensMainWhichLeadsToEachScreen() {
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // setup() runs the activity through create, start and resume, so its views exist before
        // they are looked up.
        Main main = Robolectric.buildActivity(Main.class, launch).setup().get();
        assertEquals(Main.class.getName(), launch.getComponent().getClassName());
        System.out.println("Main shows:");
        print(main.getWindow().getDecorView());

        // Parallel arrays: the button at index i must start the screen at index i.
        int[] buttons = {R.id.btn_ayat, R.id.btn_contact, R.id.btn_setting};
        Class<?>[] screens = {Ayat.class, Conatact.class, setting.class};
        for (int i = 0; i < buttons.length; i++) {
            main.findViewById(buttons[i]).performClick();
            // getNextStartedActivity removes the intent it returns, so each pass reads only the
            // start caused by its own click.
            assertEquals(screens[i].getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        }
    }

    @Test
    public void contactMailsTheTypedMessageAndExitCloses() {
        Conatact contact = Robolectric.buildActivity(Conatact.class).setup().get();
        ((EditText) contact.findViewById(R.id.txt_subjectt)).setText("Subject");
        ((EditText) contact.findViewById(R.id.txt_matnn)).setText("Body");
        contact.findViewById(R.id.btn_emaill).performClick();
        Intent mail = shadowOf(contact).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto:contact@mail.example", mail.getDataString());
        assertEquals("Subject", mail.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals("Body", mail.getStringExtra(Intent.EXTRA_TEXT));

        contact.findViewById(R.id.btn_exitt).performClick();
        // isFinishing is true once the activity's finish() has been called.
        assertTrue(contact.isFinishing());
    }
}
