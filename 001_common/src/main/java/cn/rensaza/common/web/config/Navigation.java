package cn.rensaza.common.web.config;

import cn.rensaza.common.component.exception.TxnException;

import java.io.Serializable;

/**
 * 页面导航数据类
 */

public class Navigation implements Serializable {
	private static final long serialVersionUID = 200511110101008001L;

	// 成功页面
	private ForwardPage successPage = null;
	// 失败页面
	private ForwardPage failurePage = null;
	// 其他页面
	private ForwardPageArray forwardPages = null;

	/**
	 * 取Navigation的成功页面
	 * 
	 * @return Navigation的成功页面
	 */
	public ForwardPage getSuccessPage() {
		return successPage;
	}

	/**
	 * 修改Navigation的成功页面
	 * 
	 * @param successPage
	 *            新的Navigation的成功页面
	 */
	public void setSuccessPage(ForwardPage successPage) {
		this.successPage = successPage;
	} // End of setSuccessPage(ForwardPage)

	/**
	 * 取Navigation的失败页面
	 * 
	 * @return Navigation的失败页面
	 */
	public ForwardPage getFailurePage() {
		return failurePage;
	}

	/**
	 * 修改Navigation的失败页面
	 * 
	 * @param failurePage
	 *            新的Navigation的失败页面
	 */
	public void setFailurePage(ForwardPage failurePage) {
		this.failurePage = failurePage;
	} // End of setFailurePage(ForwardPage)

	/**
	 * 取Navigation的其他页面
	 * 
	 * @return Navigation的其他页面
	 */
	public ForwardPageArray getForwardPages() {
		return forwardPages;
	}

	/**
	 * 修改Navigation的其他页面
	 * 
	 * @param forwardPages
	 *            新的Navigation的其他页面
	 */
	public void setForwardPages(ForwardPageArray forwardPages) {
		this.forwardPages = forwardPages;
	} // End of setForwardPages(ForwardPageArray)

	/**
	 * 增加Navigation的页面，按错误码归入成功、失败或其他页面
	 * 
	 * @param forwardPage
	 *            新的Navigation的页面
	 */
	public void addPage(ForwardPage forwardPage) throws TxnException {
		String errCode = forwardPage.getErrCode();
		// Relies on ForwardPage.setErrCode having normalised the code. A second success or failure
		// page replaces the earlier one, while other codes accumulate.
		if (errCode.compareTo("success") == 0) {
			this.successPage = forwardPage;
		} else if (errCode.compareTo("failure") == 0) {
			this.failurePage = forwardPage;
		} else {
			if (forwardPages == null) {
				forwardPages = new ForwardPageArray();
			}
			forwardPages.add(forwardPage);
		}
	} // End of addPage(ForwardPage)

	/**
	 * 根据错误码取JAVA页面属性
	 * 
	 * @param errCode
	 *            Navigation的错误码
	 * @return 指定错误码的页面，如果找不到就返回失败页面
	 */
	public ForwardPage getForwardPage(String errCode) {
		// "success" must be an exact match, with no fallback to the failure page. Any other code
		// tries a prefix match first, then the failure page, and may return null if no failure
		// page is set.
		if (errCode.compareTo("success") == 0) {
			return this.successPage;
		} else {
			if (forwardPages != null) {
				ForwardPage nextPage = (ForwardPage) forwardPages.get(errCode);
				if (nextPage != null) {
					return nextPage;
				}
			}
			return this.failurePage;
		}
	} // End of getForwardPage(String)

	/**
	 * 将JAVA页面属性输出成XML格式
	 * 
	 * @return JAVA页面属性输出成XML格式后的数据
	 */
	public String toString() {
		StringBuffer sb = new StringBuffer();
		// The output order is success, then failure, then the other pages in their stored
		// longest-code-first order.
		if (successPage != null) {
			sb.append(this.successPage.toString());
		}
		if (failurePage != null) {
			sb.append(failurePage.toString());
		}
		if (forwardPages != null) {
			for (int i = 0; i < forwardPages.size(); i++) {
				sb.append(forwardPages.get(i).toString());
			}
		}
		return sb.toString();
	} // End of toString()
} // End of Navigation
