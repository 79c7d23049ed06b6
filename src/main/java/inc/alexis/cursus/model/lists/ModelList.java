/*
 * Defines a column-keyed table of T: subclasses fill listmap with one list per column name and
 * implement adding and removing rows, getting and setting single cells by a unique key or by a
 * matching column, and finding rows.
 */
package inc.alexis.cursus.model.lists;

import java.util.ArrayList;
import java.util.HashMap;

public abstract class ModelList <T extends Object>{
    
    HashMap<String, ArrayList> listmap;

    public abstract ArrayList<String> getColumnNames();

    public abstract void add(T t);

    public abstract boolean remove(T t);

    public abstract <U,V> V set(U unique, String name,V newvar);
    
    public abstract <U,V> V setWhere(String colname, U col, String name, V newvar);

    public abstract <U,V> V get(U unique, String name);
    
    public abstract <V> T getWhere(String name,V var);

    public abstract <V> ArrayList<T> getAllWhere(String name, V var);
    
    public abstract <V> ArrayList<V> getAll(String name);
    
}
