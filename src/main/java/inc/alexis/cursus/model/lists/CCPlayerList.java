/*
 * Holds CCPlayer records column by column in memory: each field has its own ArrayList in the
 * inherited listmap, and the values at one index across all six lists form one row. add and remove
 * keep the lists the same length by touching every column at one index. Lookups find an index in
 * one column and then read or rebuild the row from the others: get and set match on cid, setWhere
 * matches on any column, and getWhere and getAllWhere return freshly built CCPlayer objects.
 */
package inc.alexis.cursus.model.lists;

import inc.alexis.cursus.model.CCPlayer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.NoSuchElementException;
import java.util.Objects;

public class CCPlayerList extends ModelList<CCPlayer>{

    public CCPlayerList() {
        // Each key must match getColumnNames exactly, because the methods check a name against
        // that list and then fetch the column under the same key.
        this.listmap = new HashMap<>();
        this.listmap.put("cid", new ArrayList<>());
        this.listmap.put("uid", new ArrayList<>());
        this.listmap.put("curse", new ArrayList<>());
        this.listmap.put("active", new ArrayList<>());
        this.listmap.put("occured", new ArrayList<>());
        this.listmap.put("consumenum", new ArrayList<>());
    }

    @Override
    public ArrayList<String> getColumnNames() {
        ArrayList<String> alist = new ArrayList<>();
        alist.add("cid");
        alist.add("uid");
        alist.add("curse");
        alist.add("active");
        alist.add("occured");
        alist.add("consumenum");
        return alist;
    }

    @Override
    public <V> CCPlayer getWhere(String name, V var) throws IllegalArgumentException{
        if (getColumnNames().contains(name)) {
            ArrayList<V> list = listmap.get(name);
            // indexOf uses equals, so the value must have the stored type: an Integer 5 finds cid
            // 5, but a Long 5 does not. Only the first match counts; for example, with a uid
            // column of ["a","b","a"], getWhere("uid","a") rebuilds row 0.
            int id = list.indexOf(var);
            if (id>=0) {
                CCPlayer player = new CCPlayer();
                player.setCid((Integer)listmap.get("cid").get(id));
                player.setUid((String)listmap.get("uid").get(id));
                player.setCurse((String)listmap.get("curse").get(id));
                // Booleans and ints come back boxed and are unboxed by the setters, so a value of
                // another type written through set or setWhere surfaces here as a
                // ClassCastException.
                player.setActive((Boolean)listmap.get("active").get(id));
                player.setOccured((Boolean)listmap.get("occured").get(id));
                player.setConsumenum((Integer)listmap.get("consumenum").get(id));
                return player;
            } else return null;
        } else {
            throw new IllegalArgumentException();
        }
    }

    @Override
    public void add(CCPlayer t) {
        // Appends one value to every column so all lists stay the same length; the new row's index
        // is the previous size.
        listmap.get("cid").add(t.getCid());
        listmap.get("uid").add(t.getUid());
        listmap.get("curse").add(t.getCurse());
        listmap.get("active").add(t.isActive());
        listmap.get("occured").add(t.isOccured());
        listmap.get("consumenum").add(t.getConsumenum());
    }

    @Override
    public boolean remove(CCPlayer t) {
        int id;
        // Rows are matched by cid alone, and the other fields of t are ignored; only the first row
        // with that cid is removed.
        if ((id=listmap.get("cid").indexOf(t.getCid()))>=0) {
            listmap.get("cid").remove(id);
            listmap.get("uid").remove(id);
            listmap.get("curse").remove(id);
            listmap.get("active").remove(id);
            listmap.get("occured").remove(id);
            listmap.get("consumenum").remove(id);
            return true;
        } else return false;
    }

    @Override
    public <U, V> V set(U unique, String name, V newvar) throws IllegalArgumentException, NoSuchElementException {
        if (getColumnNames().contains(name)) {
            // unique must be an Integer cid, or this cast fails. The replaced value is returned:
            // set(7, "curse", "x") on a row whose curse was "y" returns "y".
            int id = listmap.get("cid").indexOf((Integer)unique);
            if (id>=0) {
                V oldvar = (V)listmap.get(name).get(id);
                listmap.get(name).set(id, newvar);
                return oldvar;
            } else {
                throw new NoSuchElementException();
            }
        } else {
            throw new IllegalArgumentException();
        }
    }

    @Override
    public <U, V> V setWhere(String colname, U col, String name, V newvar) throws IllegalArgumentException, NoSuchElementException {
        if (getColumnNames().contains(name) && getColumnNames().contains(colname)) {
            // Finds the first row whose colname value equals col and then overwrites the name
            // column in that row; colname and name may be the same column.
            int id = listmap.get(colname).indexOf(col);
            if (id>=0) {
                V oldvar = (V)listmap.get(name).get(id);
                listmap.get(name).set(id, newvar);
                return oldvar;
            } else {
                throw new NoSuchElementException();
            }
        } else {
            throw new IllegalArgumentException();
        }
    }

    @Override
    public <U, V> V get(U unique, String name) throws IllegalArgumentException, NoSuchElementException {
        if (getColumnNames().contains(name)) {
            int id = listmap.get("cid").indexOf((Integer)unique);
            if (id>=0) {
                return (V)listmap.get(name).get(id);
            } else {
                throw new NoSuchElementException();
            }
        } else {
            throw new IllegalArgumentException();
        }
    }

    @Override
    public <V> ArrayList<V> getAll(String name) throws IllegalArgumentException{
        if (getColumnNames().contains(name)) {
            // Returns the stored column list itself rather than a copy, so changes made through it
            // bypass add and remove and can leave the columns with unequal lengths.
            return (ArrayList<V>)listmap.get(name);
        } else {
            throw new IllegalArgumentException();
        }
    }

    @Override
    public <V> ArrayList<CCPlayer> getAllWhere(String name, V var) {
        if (getColumnNames().contains(name)) {
            ArrayList<CCPlayer> found = new ArrayList<>();
            ArrayList<V> list = listmap.get(name);
            CCPlayer player;
            // Starts at -1 and is incremented before the test, so it equals v's index; every
            // matching row is collected, and an empty list comes back when none match.
            int id = -1;
            for (V v : list) {
                id++;
                if (Objects.equals(v, var)) {
                    player = new CCPlayer();
                    player.setCid((Integer)listmap.get("cid").get(id));
                    player.setUid((String)listmap.get("uid").get(id));
                    player.setCurse((String)listmap.get("curse").get(id));
                    player.setActive((Boolean)listmap.get("active").get(id));
                    player.setOccured((Boolean)listmap.get("occured").get(id));
                    player.setConsumenum((Integer)listmap.get("consumenum").get(id));
                    found.add(player);
                }
            }
            return found;
        } else {
            throw new IllegalArgumentException();
        }
    }
    
}
