/*
 * Keeps the same column-by-column in-memory store for CCTracked records, with four columns: id,
 * uid, type and ctype. Each column is an ArrayList in listmap, and the values at one index across
 * them form a row, so add and remove touch all four lists together. Lookups by key use the id
 * column, setWhere uses any named column, and getWhere and getAllWhere build new CCTracked objects
 * from the stored values.
 */
package inc.alexis.cursus.model.lists;

import inc.alexis.cursus.model.CCTracked;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.NoSuchElementException;
import java.util.Objects;

public class CCTrackedList extends ModelList<CCTracked>{

    public CCTrackedList() {
        this.listmap = new HashMap<>();
        this.listmap.put("id", new ArrayList<>());
        this.listmap.put("uid", new ArrayList<>());
        this.listmap.put("type", new ArrayList<>());
        this.listmap.put("ctype", new ArrayList<>());
    }

    @Override
    public ArrayList<String> getColumnNames() {
        ArrayList<String> alist = new ArrayList<>();
        alist.add("id");
        alist.add("uid");
        alist.add("type");
        alist.add("ctype");
        return alist;
    }

    @Override
    public <V> CCTracked getWhere(String name, V var) throws IllegalArgumentException{
        if (getColumnNames().contains(name)) {
            ArrayList<V> list = listmap.get(name);
            // Only the first match counts, and the method returns null when nothing matches,
            // whereas get and set throw NoSuchElementException in that case.
            int id = list.indexOf(var);
            if (id>=0) {
                CCTracked tracked = new CCTracked();
                tracked.setId((Integer)listmap.get("id").get(id));
                tracked.setUid((String)listmap.get("uid").get(id));
                tracked.setType((String)listmap.get("type").get(id));
                tracked.setCtype((String)listmap.get("ctype").get(id));
                return tracked;
            } else return null;
        } else {
            throw new IllegalArgumentException();
        }
    }

    @Override
    public void add(CCTracked t) {
        // Every column must receive a value here so the row stays aligned at the same index in all
        // four lists.
        listmap.get("id").add(t.getId());
        listmap.get("uid").add(t.getUid());
        listmap.get("type").add(t.getType());
        listmap.get("ctype").add(t.getCtype());
    }

    @Override
    public boolean remove(CCTracked t) {
        int id;
        // The row is located by id only; the other fields of t need not match.
        if ((id=listmap.get("id").indexOf(t.getId()))>=0) {
            listmap.get("id").remove(id);
            listmap.get("uid").remove(id);
            listmap.get("type").remove(id);
            listmap.get("ctype").remove(id);
            return true;
        } else return false;
    }

    @Override
    public <U, V> V set(U unique, String name, V newvar) throws IllegalArgumentException, NoSuchElementException {
        if (getColumnNames().contains(name)) {
            // unique must be an Integer id, or the cast fails. An unknown column name is rejected
            // before any lookup, and the replaced value is returned.
            int id = listmap.get("id").indexOf((Integer)unique);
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
            int id = listmap.get("id").indexOf((Integer)unique);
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
            // The returned list is the live column, so edits made through it affect later lookups.
            return (ArrayList<V>)listmap.get(name);
        } else {
            throw new IllegalArgumentException();
        }
    }

    @Override
    public <V> ArrayList<CCTracked> getAllWhere(String name, V var) {
        if (getColumnNames().contains(name)) {
            ArrayList<CCTracked> found = new ArrayList<>();
            ArrayList<V> list = listmap.get(name);
            CCTracked tracked;
            int id = -1;
            // Collects every row whose value in the named column equals var, using Objects.equals
            // so a null var matches null entries; for example, a type column of ["a","b","a"] with
            // var "a" yields rows 0 and 2.
            for (V v : list) {
                id++;
                if (Objects.equals(v, var) && id>=0) {
                    tracked = new CCTracked();
                    tracked.setId((Integer)listmap.get("id").get(id));
                    tracked.setUid((String)listmap.get("uid").get(id));
                    tracked.setType((String)listmap.get("type").get(id));
                    tracked.setCtype((String)listmap.get("ctype").get(id));
                    found.add(tracked);
                }
            }
            return found;
        } else {
            throw new IllegalArgumentException();
        }
    }

    @Override
    public <U, V> V setWhere(String colname, U col, String name, V newvar) throws IllegalArgumentException, NoSuchElementException {
        if (getColumnNames().contains(name) && getColumnNames().contains(colname)) {
            // Both column names are checked first, so a bad name throws IllegalArgumentException
            // even when a matching row exists.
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
    
}
