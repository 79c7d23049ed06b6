/*
 * Maps one row of the CCPlayer table as a JPA entity that JAXB can also marshal as a root XML
 * element. The named queries give one lookup per mapped column, and each binds a parameter with
 * the same name as the field. All six columns are declared non-optional. Identity rests only on
 * cid: equals and hashCode ignore every other field, so two instances with different state but the
 * same cid count as one in hash-based collections.
 */
package inc.alexis.cursus.model;

import java.io.Serializable;

import javax.persistence.Basic;
import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.NamedQueries;
import javax.persistence.NamedQuery;
import javax.persistence.Table;
import javax.xml.bind.annotation.XmlRootElement;

@Entity
@Table(name = "CCPlayer")
@XmlRootElement
@NamedQueries({
    // These JPQL queries refer to entity field names such as c.cid and c.occured, not column
    // names, so renaming a field means updating the matching query string and the parameter name
    // that callers bind.
    @NamedQuery(name = "CCPlayer.findAll", query = "SELECT c FROM CCPlayer c"),
    @NamedQuery(name = "CCPlayer.findByCid", query = "SELECT c FROM CCPlayer c WHERE c.cid = :cid"),
    @NamedQuery(name = "CCPlayer.findByUid", query = "SELECT c FROM CCPlayer c WHERE c.uid = :uid"),
    @NamedQuery(name = "CCPlayer.findByCurse", query = "SELECT c FROM CCPlayer c WHERE c.curse = :curse"),
    @NamedQuery(name = "CCPlayer.findByActive", query = "SELECT c FROM CCPlayer c WHERE c.active = :active"),
    @NamedQuery(name = "CCPlayer.findByOccured", query = "SELECT c FROM CCPlayer c WHERE c.occured = :occured"),
    @NamedQuery(name = "CCPlayer.findByConsumenum", query = "SELECT c FROM CCPlayer c WHERE c.consumenum = :consumenum")})
public class CCPlayer implements Serializable {

    private static final long serialVersionUID = 1L;
    // Primary key, mapped to column CID; it is boxed, so an instance built with the no-argument
    // constructor holds null here until a cid is set.
    @Id
    @Basic(optional = false)
    @Column(name = "CID")
    private Integer cid;
    @Basic(optional = false)
    @Column(name = "UID")
    private String uid;
    @Basic(optional = false)
    @Column(name = "curse")
    private String curse;
    @Basic(optional = false)
    @Column(name = "consumenum")
    private int consumenum;
    @Basic(optional = false)
    @Column(name = "active")
    private boolean active;
    @Basic(optional = false)
    @Column(name = "occured")
    private boolean occured;

    // JPA and JAXB need a no-argument constructor to create the object before filling its fields;
    // it leaves cid null and the primitive fields at 0 and false.
    public CCPlayer() {
    }

    public CCPlayer(Integer cid) {
        this.cid = cid;
    }

    public CCPlayer(Integer cid, String uid, String curse, int consumenum, boolean active, boolean occured) {
        this.cid = cid;
        this.uid = uid;
        this.curse = curse;
        this.consumenum = consumenum;
        this.active = active;
        this.occured = occured;
    }

    public Integer getCid() {
        return cid;
    }

    public void setCid(Integer cid) {
        this.cid = cid;
    }

    public boolean isActive() {
        return active;
    }

    public void setActive(boolean active) {
        this.active = active;
    }

    public boolean isOccured() {
        return occured;
    }

    public void setOccured(boolean occured) {
        this.occured = occured;
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getCurse() {
        return curse;
    }

    public void setCurse(String curse) {
        this.curse = curse;
    }

    public int getConsumenum() {
        return consumenum;
    }

    public void setConsumenum(int consumenum) {
        this.consumenum = consumenum;
    }

    @Override
    public int hashCode() {
        // The hash comes only from cid, which keeps it consistent with equals; an instance without
        // a cid hashes to 0.
        int hash = 0;
        hash += (cid != null ? cid.hashCode() : 0);
        return hash;
    }

    @Override
    public boolean equals(Object object) {
        // TODO: Warning - this method won't work in the case the id fields are not set
        if (!(object instanceof CCPlayer)) {
            return false;
        }
        CCPlayer other = (CCPlayer) object;
        // The result is unequal when exactly one side has a null cid or when the two cids differ;
        // two instances that both lack a cid fall through and count as equal.
        if ((this.cid == null && other.cid != null) || (this.cid != null && !this.cid.equals(other.cid))) {
            return false;
        }
        return true;
    }

    @Override
    public String toString() {
        return "inc.alexis.cursus.model.CCPlayer[cid=" + cid + "]";
    }
    
}
