/*
 * Checked exception for attachment failures, built from a message alone or from a message plus the
 * underlying cause.
 */
package com.fenbenix.components.attachment.exception;

/**
 * 附件处理异常（受检异常，不触发事务回滚）
 * Title: AttachmentException
 */
public class AttachmentException extends Exception {

    private static final long serialVersionUID = 1733216540651402733L;

    public AttachmentException(String message) {
        super(message);
    }

    public AttachmentException(String message, Throwable cause) {
        super(message, cause);
    }
}
