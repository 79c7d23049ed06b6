/*
 * Single lazily created worker whose run returns at once; it only holds the base class's set of
 * cursed players.
 */
package inc.alexis.cursus.threads;

public class PigThread extends CurseThread {

    private static PigThread current = null;


    @Override
    public void run() {

    }


    public static PigThread getThread(){
        if (current == null){
            current = new PigThread();
        }
        return current;
    }

}
