/*
 * Integer codes for axis orientation, data type and position; the type codes 0 to 2 follow the
 * order of AxisTypes.typeNames, so that lookup index matches the code.
 */
package cn.rensaza.common.web.jchart.types;

public interface AxisConstants {
    
    // 坐标轴方向
    public static final int ORIENTATION_HORIZONTAL = 0;

    public static final int ORIENTATION_VERTICAL = 1;

    // 支持的坐标轴类型
    public static final int AXIS_TYPE_DATE = 0;

    public static final int AXIS_TYPE_NUMBER = 1;

    public static final int AXIS_TYPE_CATEGORY = 2;

    // 位置
    public static final int AXIS_TOP = 1;

    public static final int AXIS_BOTTOM = 2;

    public static final int AXIS_LEFT = 3;

    public static final int AXIS_RIGHT = 4;

}
