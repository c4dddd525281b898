package cn.rensaza.common.component.logger;

import org.apache.log4j.PatternLayout;

/**
 * <p>Description: 文本日志的格式，按ConversionPattern输出一行文本</p>
 */
public class TextLayout extends PatternLayout {
}
