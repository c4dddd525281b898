/*
 * Codes 0 and 1 distinguishing a domain from a range.
 */
package cn.rensaza.common.web.jchart.types;

public interface LayoutConstants {
    public static final int DOMAIN = 0;

    public static final int RANGE = 1;

}
