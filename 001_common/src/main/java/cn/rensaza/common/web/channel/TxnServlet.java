/*
 * Drives one transaction request from end to end. process(String, ...) resolves the action
 * definition for a transaction code, builds the frozen data bus from the request, and hands the
 * resulting context to the overloaded process. That overload stores the context on the request,
 * runs the subclass's processAction and then saveTxnResult. A null TxnForward means the action
 * succeeded, and the context may then still be streamed to the client as a file download. The
 * captcha, re-entry and public-action checks and the trace start/stop helpers are there for
 * subclasses and the base servlet to call around this flow.
 */
package cn.rensaza.common.web.channel;

import cn.rensaza.common.component.exception.TxnDataException;
import cn.rensaza.common.component.exception.TxnErrorException;
import cn.rensaza.common.component.exception.TxnException;
import cn.rensaza.common.component.trace.ThreadMonitor;
import cn.rensaza.common.context.TxnContext;
import cn.rensaza.common.web.auth.CheckFactory;
import cn.rensaza.common.web.channel.plugin.CheckSession;
import cn.rensaza.common.web.common.Login;
import cn.rensaza.common.web.config.ActionDefine;
import cn.rensaza.common.web.console.trace.TraceLogQueue;
import cn.rensaza.common.web.context.ControlData;
import cn.rensaza.common.web.image.RandomImageFactory;
import cn.rensaza.common.web.util.ActionUtil;
import cn.rensaza.common.web.util.ErrorMessages;
import cn.rensaza.common.web.util.MultipartServletRequest;
import cn.rensaza.common.web.util.RequestUtil;
import cn.rensaza.common.web.util.ResponseUtil;
import cn.rensaza.common.web.util.TxnForward;

import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

/**
 * Failures in resolving the action, building the data bus and downloading are turned into a
 * TxnForward; TxnExceptions from processAction and saveTxnResult propagate out of process instead.
 */
public abstract class TxnServlet extends BaseHttpServlet {

    protected TxnForward process(String txnCode, HttpServletRequest request, HttpServletResponse response) throws TxnException {
        TxnForward forward = null;
        // 获得Action定义
        ActionDefine actionDefine = null;
        try {
            // If the definition cannot be resolved, the request ends at once with an error forward
            // built from the exception, and no data bus is created and nothing is saved.
            actionDefine = ActionUtil.getActionDefine(txnCode);
            ThreadMonitor.getData().setTxnName(actionDefine.getDescription());
            actionDefine.debug();
        } catch (TxnException e) {
            log.error("没有匹配到交易码[" + txnCode + "]", e);
            return new TxnForward(true, e);
        }
        FreezeForm form = new FreezeForm();
        try {
            // 创建冻结总线对象
            form.prepareDataForm(request, actionDefine, protocalName);
        } catch (TxnException e) {
            log.error("创建数据总线时错误", e);
            // The error page is taken from the request's own freeze-next-page parameter, so each
            // form picks where its failures land; the download and re-entry failures read the same
            // parameter.
            String nextPage = request.getParameter("freeze-next-page");
            return new TxnForward(actionDefine, nextPage, e);
        }
        TxnContext context = form.getContext();
        context.debug("====== 服务[" + actionDefine.getTxnCode() + "]的请求数据 ======");
        forward = process(actionDefine, context, request, response);
        // 以下处理输出文件流的情况
        if (forward == null) { // 业务逻辑执行成功
            // Only a successful action (null forward) reaches the download step; a download
            // failure replaces the null with an error forward, even though processAction and
            // saveTxnResult have already completed.
            try {
                new ResponseUtil(response).downloadFile(context);
            } catch (TxnException e) {
                log.error(e.getMessage());
                String nextPage = request.getParameter("freeze-next-page");
                forward = new TxnForward(actionDefine, nextPage, e);
            }
        }
        context.debug("====== 服务[" + actionDefine.getTxnCode() + "]的应答数据 ======");
        return forward;
    }

    protected TxnForward process(ActionDefine actionDefine, TxnContext context, HttpServletRequest request, HttpServletResponse response)
            throws TxnException {
        // The context is published under freeze-databus before the action runs, so code holding
        // only the request can reach it.
        request.setAttribute("freeze-databus", context);
        // 如果是Multi-part形态，那么获得输入流
        if (request.getAttribute("cn.rensaza.common.web.util.request") != null) request = new MultipartServletRequest(request);
        // 处理Action请求
        TxnForward forward = processAction(actionDefine, context, request, response);
        String retCode = null;
        // A null forward leaves retCode null, which saveTxnResult treats as success just like an
        // explicit 000000.
        if (forward != null) retCode = forward.getErrCode();
        // 保存
        saveTxnResult(retCode, actionDefine, context, request, response);
        return forward;
    }

    protected void saveTxnResult(String retCode, ActionDefine actionDefine, TxnContext context, HttpServletRequest request,
            HttpServletResponse response) throws TxnException {
        // Success means retCode is null or exactly 000000; for example, a forward carrying TXN101
        // goes to the else branch, while a non-null forward carrying 000000 still counts as
        // success.
        if (retCode == null || retCode.compareTo("000000") == 0) {
            try {
                // 如果是用户登陆，那么Session中保存用户登陆信息
                if (actionDefine.isLoginTxn()) {
                    Login.prepareUserGlobalValue(request, context);
                    String token = Login.ssoCreateToken(actionDefine.getTxnCode(), context, request);
                    if (token != null) {
                        Cookie cookie = new Cookie("SSOTOKEN", token);
                        cookie.setPath("/");
                        cookie.setHttpOnly(true);
                        cookie.setSecure(request.isSecure());
                        response.addCookie(cookie);
                    }
                    // Check module
                    CheckFactory.getInstance().setUserTxnList(actionDefine.getTxnCode(), request, context);
                }
            } catch (Throwable e) {
                log.error("保存用户签到信息时错误", e);
                throw new TxnDataException("WEB002:保存数据到Session时错误", "保存用户签到信息时错误", e);
            }
            try {
                // The session-check plugin runs after every successful transaction, login or not,
                // and is skipped when no plugin has registered.
                CheckSession checkClass = CheckSession.getInstance();
                if (checkClass != null) checkClass.afterAction(actionDefine.getTxnCode(), request, context);
            } catch (Exception e) {
                throw new TxnDataException("WEB002:保存数据到Session时错误", "保存结果的数据时错误", e);
            }
        } else {
            if (actionDefine.isLoginTxn()) {// 登陆失败，将Session做成非法，在以后的交易将被禁止
                // getSession(false) avoids creating a session only to invalidate it; with no
                // session there is nothing to do.
                HttpSession session = request.getSession(false);
                if (session != null) session.invalidate();
            }
        }
    }

    /**
     * 处理登陆验证码
     */
    protected TxnForward checkLoginAddcode(ActionDefine actionDefine, HttpServletRequest request) {
        // 是否做验证码
        RandomImageFactory factory = RandomImageFactory.getInstance();
        // With no captcha factory the check passes and null is returned; a failed check sends the
        // user to the page named by the login-page parameter.
        if (factory != null) {
            try {
                factory.checkAddCode(request);
            } catch (TxnException e) {
                log.error(e.getMessage());
                String nextPage = request.getParameter("login-page");
                return new TxnForward(actionDefine, nextPage, e);
            }
        }
        return null;
    }

    protected TxnForward checkReentry(ActionDefine actionDefine, HttpServletRequest request, TxnContext txnContext) {
        // 检查交易是否允许重入
        // 查看是否允许重入
        if (actionDefine.getReentry()) return null;
        // getSession() creates a session if none exists, because the flow number is kept in the
        // session's ControlData.
        HttpSession session = request.getSession();
        ControlData ctrl = ControlData.getControlData(session);
        String flowId = request.getParameter("inner-flag:flowno");
        // A true result from setFlowNo rejects the request; for a login transaction the rejection
        // is reported as a timeout rather than a re-entry error.
        if (ctrl.setFlowNo(flowId)) {
            TxnException err;
            if (actionDefine.isLoginTxn()) {
                err = new TxnErrorException("TXN101:用户已经超时", "用户已经超时，请重新登入");
            } else {
                err = new TxnErrorException("AUTH02:交易不允许重入", "此交易不允许被重复处理，请求被拒绝,请设置交易的重入标志");
            }
            String nextPage = request.getParameter("freeze-next-page");
            return new TxnForward(actionDefine, nextPage, err);
        }
        return null;
    }

    protected boolean isPublicAction(String txnCode, HttpServletRequest request) {
        ActionDefine actionDefine = null;
        try {
            actionDefine = ActionUtil.getActionDefine(txnCode);
            // Only a checkType of exactly public (case-sensitive) makes an action public; an
            // unresolvable code counts as not public.
            if (actionDefine.getCheckType().compareTo("public") == 0)
                return true;
            else
                return false;
        } catch (TxnException e) {
            return false;
        }
    }

    protected void traceStart(String txnCode, HttpServletRequest request) {
        ThreadMonitor.startMonitor(txnCode);
        // This records data on the thread monitor started just above, so startMonitor must come
        // first.
        ThreadMonitor.getData().setAction(request.getServletPath());
        new RequestUtil(request).printRequest();
    }

    protected void traceStop(String txnCode, HttpServletRequest request) {
        String errCode = null;
        String errDesc = null;
        // With no ErrorMessages on the request, both the code and the description are recorded as
        // null.
        ErrorMessages errors = ErrorMessages.loadErrorMessages(request);
        if (errors != null) {
            errCode = errors.getErrCode();
            errDesc = errors.getFirstErrorMessage();
        }
        ThreadMonitor.getData().setResult(errCode, errDesc);
        // add to trace queue
        TraceLogQueue.addTraceLog(txnCode, request);
        // The base class's trace stop runs last, after the result and the trace log are recorded.
        super.traceStop(txnCode, request);
    }

    /**
     * Subclasses run the business logic here; returning null signals success and enables the file
     * download step.
     */
    protected abstract TxnForward processAction(ActionDefine actionDefine, TxnContext context, HttpServletRequest request, HttpServletResponse response)
            throws TxnException;
}
