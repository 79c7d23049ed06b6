/*
 * Single lazily created worker whose run returns at once; it only holds the base class's set of
 * cursed players.
 */
package inc.alexis.cursus.threads;

public class ClumThread extends CurseThread {

    static ClumThread current = null;

    @Override
    public void run() {


    }


    public static ClumThread getThread(){
        if (current == null){
            current = new ClumThread();
        }
        return current;
    }
}
