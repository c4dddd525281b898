/*
 * Holds the subject name parts of a key-store certificate under an alias. The two-argument
 * constructor fills them by parsing a comma-separated NAME=value string. getX500Principal rebuilds
 * a subject string in a fixed order, filling any blank part with a default. The setters let
 * callers change individual parts between those steps.
 */
package cn.rensaza.common.component.security;

/**
 * Domain Name<br>
 */
public class CertDomainName {

    private String aliasName = null;

    private String cn = null;

    private String ou = null;

    private String o = null;

    private String l = null;

    private String c = null;

    /**
     * Domain Name<br>
     * <p>
     *
     * @param aliasName
     */
    public CertDomainName(String aliasName) {
        this.aliasName = aliasName;
    }

    /**
     * Domain Name<br>
     * <p>
     *
     * @param aliasName
     * @param dn
     */
    public CertDomainName(String aliasName, String dn) {
        this.aliasName = aliasName;
        // Each comma-separated piece is handled on its own, and pieces that do not match a known
        // name are skipped.
        String[] info = dn.split(",");
        for (int ii = 0; ii < info.length; ii++) {
            int ptr = info[ii].indexOf('=');
            // A piece is skipped when it has no '=' or starts with '='. Names are trimmed and then
            // compared exactly, so lower-case "cn" or an unlisted name such as ST is ignored. If a
            // name repeats, the last value wins. For example, "CN=host, OU=ops, ST=x" gives cn
            // "host" and ou "ops" and drops ST.
            if (ptr > 0) {
                String name = info[ii].substring(0, ptr).trim();
                String value = info[ii].substring(ptr + 1).trim();
                if (name.compareTo("CN") == 0) {
                    cn = value;
                } else if (name.compareTo("OU") == 0) {
                    ou = value;
                } else if (name.compareTo("O") == 0) {
                    o = value;
                } else if (name.compareTo("L") == 0) {
                    l = value;
                } else if (name.compareTo("C") == 0) {
                    c = value;
                }
            }
        }
    }

    public String getC() {
        return c;
    }

    public void setC(String c) {
        this.c = c;
    }

    public String getL() {
        return l;
    }

    public void setL(String l) {
        this.l = l;
    }

    public String getO() {
        return o;
    }

    public void setO(String o) {
        this.o = o;
    }

    public String getOu() {
        return ou;
    }

    public void setOu(String ou) {
        this.ou = ou;
    }

    public String getCn() {
        return cn;
    }

    public void setCn(String cn) {
        this.cn = cn;
    }

    public String getAliasName() {
        return aliasName;
    }

    public void setAliasName(String aliasName) {
        this.aliasName = aliasName;
    }

    /**
     * Get X500Principal<br>
     * <p>
     *
     * @return String
     */
    public String getX500Principal() {
        // The output always has five parts in the order CN, OU, O, L, C, separated by ", ". A null
        // or empty field takes its fixed default. For example, with only cn set to "host" the
        // result is "CN=host, OU=R&D, O=ExampleOrg, L=peking, C=cn".
        StringBuffer result = new StringBuffer();
        result.append("CN=");
        if (cn == null || cn.length() == 0)
            result.append("beacon");
        else
            result.append(cn);
        result.append(", OU=");
        if (ou == null || ou.length() == 0)
            result.append("R&D");
        else
            result.append(ou);
        result.append(", O=");
        if (o == null || o.length() == 0)
            result.append("ExampleOrg");
        else
            result.append(o);
        result.append(", L=");
        if (l == null || l.length() == 0)
            result.append("peking");
        else
            result.append(l);
        result.append(", C=");
        if (c == null || c.length() == 0)
            result.append("cn");
        else
            result.append(c);
        // Values are appended as they are, without escaping, so a value containing a comma becomes
        // part of the separator pattern.
        return result.toString();
    }

}
