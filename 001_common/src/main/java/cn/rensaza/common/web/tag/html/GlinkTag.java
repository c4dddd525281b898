/*
 * Renders a link-styled span for a field, optionally with an image button inside it, for each item
 * the base tag supplies. doEndTag first builds the image markup and counts the non-empty records
 * of an array frame, then calls createElement. getItemValue and prepareElement_in then use those
 * two results for every item.
 */
package cn.rensaza.common.web.tag.html;

import cn.rensaza.common.component.logger.TxnLogger;
import cn.rensaza.common.context.DataBus;
import cn.rensaza.common.context.Recordset;
import cn.rensaza.common.web.tag.util.BaseFieldTag;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.jsp.JspException;

import org.apache.log4j.Logger;

/**
 * 提供一個超連接標記實現，可以替代GField + Alink方式，無論是普通连接，还是彩色、带图标的按钮连接都可以实现
 */
public class GlinkTag extends BaseFieldTag {
	protected static Logger log = TxnLogger.getLogger( GlinkTag.class.getName() );

	private static final long serialVersionUID = 2005050501010102290L;

	private String href = null;

	private String target = null;

	private String img = null;
	
	private String activeImage = null;
	
	private String selectedImage = null;
	
	/**
	 * Image markup built once per doEndTag by prepareImgLink and returned for every item. It is
	 * null when no image is set.
	 */
	private String imgBuffer = null;
	
	/**
	 * Count of leading non-empty records in an array frame. Items whose index is at or past this
	 * count are skipped while allShow is "false".
	 */
	private int rowNumber = 1;
	
	private String allShow = "false";
	
	public GlinkTag() {
		super();
		setType("link");
	}

	public void setHref(String herf) {
		href = herf;
	}

	public String getHref() {
		return href;
	}

	public String getTarget() {
		return target;
	}

	public void setTarget(String target) {
		this.target = target;
	}

	public String getImg() {
		return img;
	}

	/**
	 * Empty input is stored as null, so getItemValue falls back to the base item text instead of
	 * the image.
	 */
	public void setImg(String img) {
		if ( img == null || img.length() == 0 ) {
			this.img = null;
		}
		else {
			this.img = img;
		}
	}

	public String getActiveImage() {
		return activeImage;
	}

	public void setActiveImage(String activeImage) {
		this.activeImage = activeImage;
	}

	public String getSelectedImage() {
		return selectedImage;
	}

	public void setSelectedImage(String selectedImage) {
		this.selectedImage = selectedImage;
	}

	public String getAllShow() {
		return allShow;
	}

	public void setAllShow(String allShow) {
		this.allShow = allShow;
	}

	public void release() {
		href = null;
		target = null;
		img = null;
		activeImage = null;
		selectedImage = null;
		allShow = "false";
		
		super.release();
	}

	public int doEndTag() throws JspException {
		
		imgBuffer = prepareImgLink();
		
		if( isArrayFrame() ) {
			
			Recordset rs = getFrameInfo().getDataSource();
			if ( rs != null ) {
				// Counting stops at the first empty record, so records [A, B, empty, C] give 2,
				// and C is not counted even though it is filled.
				rowNumber = 0;
				for ( int ii=0; ii<rs.size(); ii++ ) {
					DataBus db = rs.get( ii );
					if( db.isEmpty() ) {
						break;
					}
					
					rowNumber++;
				}
			}				
			else {
				// With no data source the count is 0, so no row is shown unless allShow turns the
				// skip off.
				rowNumber = 0;
			}
		}
		else {
			rowNumber = 1;
		}
		
		createElement();
		return EVAL_PAGE;
	}

	/**
	 * With an image set, every index gets the same image markup instead of its own text.
	 */
	public String getItemValue( int index ) throws JspException {
		if( img == null ) {
			return super.getItemValue( index );
		}
		
		return imgBuffer;
	}
	
	protected void prepareElement_in( StringBuffer buf, int index, String item ) throws JspException {
		// 只有数组框架按记录数省略空行；其它框架的index是循环中的记录序号
		if( isArrayFrame() && rowNumber <= index && allShow.compareTo("false") == 0 ) {
			// Example: rowNumber 2 with allShow "false" drops indexes 2 and up.
			return;
		}
		
		buf.append("<span type='link'");
		
		buf.append(" name='span_");
		buf.append( getFieldName() );
		buf.append("' id='span_");
		buf.append( getFieldName() );
		buf.append("'");

		buf.append(" href=\"");
		if( href != null ) 
			buf.append( href );
		buf.append("\"");
		
		buf.append(" target=\"");
		if( target != null ) 
			buf.append( target );
		buf.append("\"");
		
		buf.append(" _onclick=\"");
		// The tag's own onclick is kept in the _onclick attribute, while the real onclick goes
		// through _processLink with this item's index.
		String oldClick = getOnclick();
		if( oldClick != null )
			buf.append( oldClick );
		buf.append("\"");
		
		setOnclick( "return _processLink(" + index + ")");
		buf.append( prepareEventHandlers() );
		// Restoring the original handler keeps later items and calls from seeing the temporary
		// _processLink handler.
		setOnclick( oldClick );
		
		buf.append( prepareStyles() );
		buf.append(">");
		buf.append( item );
		buf.append("</span>");
	}
	
	private String prepareImgLink() {
		if ( img == null ) {
			return null;
		}
		
		StringBuffer buf = new StringBuffer("<img ");
		HttpServletRequest req = (HttpServletRequest)pageContext.getRequest();
		String ctx = req.getContextPath();
		
		buf.append(" src=\"");
		// Paths starting with "/" get the context path in front, so context "/app" and
		// "/img/a.gif" give "/app/img/a.gif". Relative paths stay as given.
		if( img.startsWith("/") ) {
			buf.append( ctx );
		}
		buf.append( img );
		buf.append("\"");

		buf.append(" normal='");
		if( img.startsWith("/") ) {
			buf.append( ctx );
		}
		buf.append( img );
		buf.append("'");
		
		buf.append(" active='");
		// An unset active or selected image leaves an empty attribute rather than omitting it.
		if ( activeImage != null && activeImage.length() != 0 ) {
			if( activeImage.startsWith("/") ) {
				buf.append( ctx );
			}
			buf.append( activeImage );
		}
		buf.append("'");
		
		buf.append(" selected='");
		if ( selectedImage != null && selectedImage.length() != 0 ) {
			if( selectedImage.startsWith("/") ) {
				buf.append( ctx );
			}
			buf.append( selectedImage );
		}
		buf.append("'");
		
		if( getAlt() != null ) {
			buf.append(" alt=\"");
			buf.append( getAlt() );
			buf.append("\"");
		}

		if( getBorder() != null ) {
			buf.append(" border=\"");
			buf.append( getBorder() );
			buf.append("\"");
		}
		else {
			// With no border given, the image is drawn with border 0.
			buf.append(" border='0'");
		}

		if( getBordercolor() != null ) {
			buf.append(" bordercolor=\"");
			buf.append( getBordercolor() );
			buf.append("\"");
		}

		buf.append(" onMouseOver='setButtonStyle(true);'");
		buf.append(" onMouseOut='setButtonStyle(false);'");
		buf.append(" onclick='setSelectedButton();'");
		
		buf.append(" />");		
		return buf.toString();
	}
}
