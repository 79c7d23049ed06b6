package inc.alexis.cursus.model;

import java.io.Serializable;

import javax.persistence.Basic;
import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.Table;

/**
 * JPA entity for a cursed mob or item, keyed on id: uid is the mob's UUID or the item's hidden
 * identifier, type is "mob" or "item", and ctype is the curse's lower-case name.
 */
@Entity
@Table(name = "CCTracked")
public class CCTracked implements Serializable {

    // The seven curses; their lower-case names are the ctype values
    public enum CType {
        VAMPIRE, ENDER, JUMPER, PIG, CREEPER, CLUMSINESS, UNDEAD;

        /**
         * The uses a new curse starts with: the ender curse's phases and the clumsiness curse's
         * diamonds are 3 each, every other curse has 1.
         */
        public static int ctypeToConsumenum(CType ct) {
            switch (ct) {
                case ENDER:
                case CLUMSINESS:
                    return 3;
                default:
                    return 1;
            }
        }
    }

    private static final long serialVersionUID = 1L;
    @Id
    @Basic(optional = false)
    @Column(name = "id")
    private Integer id;
    @Basic(optional = false)
    @Column(name = "uid")
    private String uid;
    @Basic(optional = false)
    @Column(name = "type")
    private String type;
    @Basic(optional = false)
    @Column(name = "ctype")
    private String ctype;

    public CCTracked() {
    }

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getCtype() {
        return ctype;
    }

    public void setCtype(String ctype) {
        this.ctype = ctype;
    }

    // Hashes and compares on id alone, as CCPlayer does on cid
    @Override
    public int hashCode() {
        return id != null ? id.hashCode() : 0;
    }

    @Override
    public boolean equals(Object object) {
        if (!(object instanceof CCTracked)) {
            return false;
        }
        CCTracked other = (CCTracked) object;
        return this.id == null ? other.id == null : this.id.equals(other.id);
    }
}
