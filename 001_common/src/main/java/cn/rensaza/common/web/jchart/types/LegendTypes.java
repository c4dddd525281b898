package cn.rensaza.common.web.jchart.types;

import java.util.Arrays;
import java.util.List;

public class LegendTypes {
    /**
     * Here "right" is index 3 and "left" is 4, the reverse of LEGEND_LEFT = 3 and LEGEND_RIGHT =
     * 4, so an index from getLegendIndex and these constants do not agree for left and right.
     */
    public static final String[] typeNames = { "none", "top", "bottom", "right", "left" };

    private static final List typeList = Arrays.asList(typeNames);

    /**
     * This class is a Constants, make the Constructor private
     *
     */
    private LegendTypes() {
    }

    /**
     * convert a String format legend type to an int
     *
     * @param legendType
     *            The string format type can be "none", "top", "bottom", "right",
     *            "left". It should be transformed to lower case first
     * @return the index representing the Type. If the string is not one of the
     *         acceptable, return 0
     */
    public static int getLegendIndex(String legendType) {
        // A null argument throws NullPointerException.
        legendType = legendType.toLowerCase();
        int legendIndex = LegendTypes.typeList.indexOf(legendType);
        // Unknown names fall back to 0, which means no legend.
        if (legendIndex < 0)
            legendIndex = 0;
        return legendIndex;
    }
}
