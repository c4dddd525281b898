package cn.rensaza.common.web.jchart.types;

import java.util.Arrays;
import java.util.List;

/**
 * Maps axis type names to indexes; the order of typeNames must stay in line with the AXIS_TYPE
 * constants.
 */
public class AxisTypes {
    public static final String[] typeNames = { "date", "number", "category" };
    public static final List typeList = Arrays.asList(typeNames);


    /**This class  is a Constants, make the Constructor private**/
    private AxisTypes() {
    }
    /**
     * convert a String format AxisType to an int
     * @param axisType  The string format type can be "Date", "Number", Category"...and so on
     *                  It should be transformed to lower case first
     * @return the index representing the Type. If the string is not one of the acceptable, return 1
     */
    public static int getAxisTypeIndex(String axisType)
    {
        // Matching ignores case, e.g. "Category" gives 2; a null argument throws
        // NullPointerException.
        axisType=axisType.toLowerCase();
        int index=AxisTypes.typeList.indexOf(axisType);
        // Unknown names fall back to 1, the number type, instead of failing.
        if(index <0)
            index=1;
        return index;
    }
}
