package cn.rensaza.common.web.jchart.types;

import cn.rensaza.common.component.exception.TxnDataException;
import cn.rensaza.common.component.exception.TxnException;

import java.util.Arrays;
import java.util.List;

/**
 * Maps layout names to indexes: "vertical" is 0 and "horizontal" is 1.
 */
public class LayoutTypes {

    /**
     * This order is the reverse of the ORIENTATION constants in AxisConstants, where horizontal is
     * 0, so the two must not be mixed.
     */
    public static final String[] typeNames = { "vertical", "horizontal" };

    public static final List typeList = Arrays.asList(typeNames);

	/**This class  is a Constants, make the Constructor private**/
    private LayoutTypes() {
	}
    /**
     * convert a String format LayoutType to an int
     * @param layoutType  The string format type can be "vertical", "horizontal"
     *                  It should be transformed to lower case first
     * @return the index representing the Type. If the string is not one of the acceptable, a TxnDataException is thrown
     */
    public static int getLayoutTypeIndex(String layoutType) throws TxnException {
        // Matching ignores case; a null argument throws NullPointerException.
        layoutType = layoutType.toLowerCase();
        int index = LayoutTypes.typeList.indexOf(layoutType);
        // Unlike axis and legend types, an unknown layout is rejected with a TxnDataException, not
        // mapped to a default.
        if (index < 0) {
           throw new TxnDataException("CHT003:\u5e03\u5c40\u7c7b\u578b\u9519\u8bef", "\u4e0d\u652f\u6301\u5e03\u5c40\u7c7b\u578b\uff1a"+layoutType);
        }
        return index;
    }
}
