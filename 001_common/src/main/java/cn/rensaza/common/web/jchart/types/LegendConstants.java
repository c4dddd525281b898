/*
 * Legend position codes, with 0 for no legend and 1 to 4 for the four sides.
 */
package cn.rensaza.common.web.jchart.types;

public interface LegendConstants {

    public static final int LEGEND_NONE = 0;

    public static final int LEGEND_TOP = 1;

    public static final int LEGEND_BOTTOM = 2;

    public static final int LEGEND_LEFT = 3;

    public static final int LEGEND_RIGHT = 4;

}
