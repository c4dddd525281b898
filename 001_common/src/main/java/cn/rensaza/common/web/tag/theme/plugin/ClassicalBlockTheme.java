/*
 * Default block theme that renders a frame as one HTML table. initTag fills in missing row, tail
 * and menu-style settings. prepareHead opens the table, sizes the caption and field columns and
 * writes the caption row. The body hooks add nothing, and prepareTail adds the button row when
 * there are menus and closes the table.
 */
package cn.rensaza.common.web.tag.theme.plugin;

import cn.rensaza.common.web.tag.frame.GblockTag;
import cn.rensaza.common.web.tag.theme.BlockTheme;
import cn.rensaza.common.web.tag.theme.BlockThemeFactory;

import java.util.ArrayList;

/**
 * <p>Description: 缺省的卡片框架主题(classical)：一个表格，标题行、按列排列的标签和字段、底部的按钮行</p>
 */
public class ClassicalBlockTheme extends BlockTheme
{
	private static final long serialVersionUID = 2005050501010102330L;

	public String getThemeName()
	{
		return BlockThemeFactory.DEFAULTTHEME;
	}

	/**
	 * 没有设置的外观取缺省值：行高、按钮行高度、按钮样式
	 */
	public void initTag(GblockTag gb)
	{
		// Only settings that are null are filled in, so values given on the page are kept.
		if (gb.getRowheight() == null) {
			gb.setRowheight("24");
		}
		if (gb.getTailheight() == null) {
			gb.setTailheight("30");
		}
		if (gb.getMenustyle() == null) {
			gb.setMenustyle("menu");
		}
	}

	/**
	 * 表格的开始、各列的宽度(标签占captionWidth)及标题行
	 */
	public String prepareHead(GblockTag gb)
	{
		StringBuffer buffer = new StringBuffer(512);
		buffer.append("<table frameType='").append(gb.getType()).append("'");
		addProperty(buffer, "name", gb.getName());
		addProperty(buffer, "id", gb.getFrameId());
		addProperty(buffer, "class", gb.getStyleClass() == null ? "block" : gb.getStyleClass());
		addProperty(buffer, "width", gb.getWidth());
		addProperty(buffer, "height", gb.getHeight());
		addProperty(buffer, "align", gb.getAlign());
		addProperty(buffer, "bgcolor", gb.getBgcolor());
		if (gb.getBodyline()) {
			buffer.append(" border='1'");
		}
		if (gb.getBorder() != null) {
			// The border becomes an inline CSS border of that many pixels, in #7f9db9 unless a
			// color is set; for example border 1 gives "border: 1px solid #7f9db9".
			buffer.append(" style='border: ").append(gb.getBorder()).append("px solid ");
			buffer.append(gb.getBordercolor() == null ? "#7f9db9" : gb.getBordercolor()).append("'");
		}
		buffer.append(" cellspacing='0' cellpadding='2'>\n");

		// 每列由标签和字段两个单元格组成
		int columns = gb.getColumnsPreRow();
		// Each column takes 100/columns percent, split between the caption cell and the field
		// cell. With 2 columns and a caption width of 0.3, label is 15 and the field gets 100/2 -
		// 15 = 35. Integer division can leave a gap: with 3 columns each takes 33%, 99% in total.
		int label = (int) (gb.getCaptionWidth() * 100 / columns);
		for (int ii = 0; ii < columns; ii++) {
			buffer.append("<col width='").append(label).append("%'><col width='");
			buffer.append(100 / columns - label).append("%'>");
		}
		buffer.append("\n");

		String caption = gb.getCaption();
		if (caption != null && caption.length() != 0) {
			buffer.append("<tr");
			addProperty(buffer, "class", gb.getHeadstyle() == null ? "block-head" : gb.getHeadstyle());
			addProperty(buffer, "height", gb.getHeadheight());
			addProperty(buffer, "bgcolor", gb.getHeadcolor());
			addProperty(buffer, "align", gb.getHeadalign());
			// The caption cell spans both cells of every column.
			buffer.append("><td colspan='").append(2 * columns).append("'>");
			if (gb.getIcon() != null && gb.getIcon().length() != 0) {
				buffer.append("<img border='0' src='").append(gb.getIcon()).append("'>");
			}
			buffer.append(caption).append("</td></tr>\n");
		}
		return buffer.toString();
	}

	public String prepareBodyStart(GblockTag gb)
	{
		return "";
	}

	public String prepareBodyStop(GblockTag gb)
	{
		return "";
	}

	/**
	 * 按钮行(全部菜单按钮)及表格的结束
	 */
	public String prepareTail(GblockTag gb)
	{
		StringBuffer buffer = new StringBuffer(512);
		ArrayList menus = getMenuList(gb);
		// With no menus, no button row is written, only the closing tag.
		if (menus != null) {
			prepareMenuLine(buffer, gb, gb.getTailheight(), "middle");
			prepareMenu(buffer, gb, menus);
		}
		buffer.append("</table>\n");
		return buffer.toString();
	}

	private static void addProperty(StringBuffer buffer, String name, String value)
	{
		// Unlike FreezeTag.addTagProperty, the value is single-quoted here; null and empty values
		// are skipped.
		if (value != null && value.length() != 0) {
			buffer.append(' ').append(name).append("='").append(value).append("'");
		}
	}
}
