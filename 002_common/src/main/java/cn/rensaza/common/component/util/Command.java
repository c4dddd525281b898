/*
 * Runs an external command, collects its stdout as the result, and turns a failed start, an
 * interrupted wait or a non-zero exit into a TxnDataException. One overload runs in the current
 * directory and the other in a given directory. Each call follows the same order: start the
 * process, start an ErrorReader thread on stderr, read stdout to its end, wait for the process,
 * and then join the reader. On a non-zero exit, the reader's stderr text goes into the exception
 * message.
 */
package cn.rensaza.common.component.util;

import cn.rensaza.common.component.exception.TxnDataException;
import cn.rensaza.common.component.exception.TxnException;
import cn.rensaza.common.component.logger.TxnLogger;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

import org.apache.log4j.Logger;

public class Command {
    protected static Logger log = TxnLogger.getLogger(Command.class.getName());

    /**
     * Runs cmd (split on white space) and returns what it wrote to stdout.
     */
    public static String execCommand(String cmd) throws TxnException {
        Process process;
        String cause = null;
        try {
            process = Runtime.getRuntime().exec(cmd);
        }
        catch (IOException e) {
            throw new TxnDataException("100010:执行命令时错误", "执行命令[" + cmd + "]时错误");
        }
        // Stderr is read by its own thread while stdout is read here, so neither pipe can fill up
        // and block the command.
        ErrorReader error = new ErrorReader(process.getErrorStream());
        error.start();
        log.info("wait for exec command [" + cmd + "]");
        InputStream is = process.getInputStream();
        try {
            byte[] buf = FileUtil.readFile(is);
            // Decodes using the platform default charset.
            cause = new String(buf);
        }
        catch (Exception e) {
            // If stdout cannot be read, this placeholder becomes the result, and it is returned
            // when the command still exits with 0.
            cause = "未知的错误";
        }
        finally {
            FileUtil.closeInputStream(is);
        }
        log.info("exec ==> " + cause);
        try {
            // Both waits must finish before exitValue is called, which would throw on a live
            // process. The join also makes the reader's text visible to this thread.
            process.waitFor();
            error.join();
        }
        catch (InterruptedException e) {
            throw new TxnDataException("100010:执行命令时错误", "执行命令[" + cmd + "]时错误", e);
        }
        log.info("command executed");
        // 判断执行成功
        int ret = process.exitValue();
        if (ret != 0) {
            // On failure the message carries stderr, not stdout.
            cause = error.text;
            throw new TxnDataException("100010:执行命令时错误", "执行命令[" + cmd + "]时错误:" + cause);
        }
        return cause;
    }

    /**
     * Same as execCommand(String), but the command runs with path as its working directory. The
     * null environment makes it inherit this process's environment.
     */
    public static String execCommand(String cmd, File path) throws TxnException {
        Process process;
        String cause = null;
        try {
            process = Runtime.getRuntime().exec(cmd, null, path);
        }
        catch (IOException e) {
            throw new TxnDataException("100010:执行命令时错误", "执行命令[" + cmd + "]时错误");
        }
        // Stderr is read by its own thread while stdout is read here, so neither pipe can fill up
        // and block the command.
        ErrorReader error = new ErrorReader(process.getErrorStream());
        error.start();
        log.info("wait for exec command [" + cmd + "]");
        InputStream is = process.getInputStream();
        try {
            byte[] buf = FileUtil.readFile(is);
            cause = new String(buf);
        }
        catch (Exception e) {
            cause = "未知的错误";
        }
        finally {
            FileUtil.closeInputStream(is);
        }
        log.info("exec ==> " + cause);
        try {
            process.waitFor();
            error.join();
        }
        catch (InterruptedException e) {
            throw new TxnDataException("100010:执行命令时错误", "执行命令[" + cmd + "]时错误", e);
        }
        log.info("command executed");
        // 判断执行成功
        int ret = process.exitValue();
        if (ret != 0) {
            cause = error.text;
            throw new TxnDataException("100010:执行命令时错误", "执行命令[" + cmd + "]时错误:" + cause);
        }
        return cause;
    }

    /**
     * Reads a command's error stream to its end.
     */
    private static class ErrorReader extends Thread {
        private InputStream is;
        /**
         * Stays null until run finishes, and becomes the placeholder if reading fails. It is read
         * only after join.
         */
        private String text = null;

        ErrorReader(InputStream is) {
            this.is = is;
        }

        public void run() {
            try {
                byte[] buf = FileUtil.readFile(is);
                text = new String(buf);
            }
            catch (Exception e) {
                text = "未知的错误";
            }
            finally {
                FileUtil.closeInputStream(is);
            }
        }
    }
}
