/*
 * Action strings that both services send to themselves and switch on; interface fields are
 * implicitly static final, which lets them serve as case labels.
 */
package ir.lorrolor.amoozesh3;

public class Balad {
    public interface ACTION {
        public static String Stop_ACTION = "stop";
        public static String PLAY_ACTION = "play";
        public static String Pause_ACTION = "pause";
        public static String NEXT_ACTION = "next";
        public static String PREV_ACTION = "prev";
        public static String STARTFOREGROUND_ACTION = "startforeground";
        public static String MAIN_ACTION = "main";
    }
}
