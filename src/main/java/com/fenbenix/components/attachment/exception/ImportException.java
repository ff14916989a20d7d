/*
 * Unchecked exception that carries the whole list of import messages and derives its own message
 * text from them. The summary is built before the list is stored, and both steps accept a null
 * list.
 */
package com.fenbenix.components.attachment.exception;

import com.fenbenix.components.attachment.entity.ImportMessage;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Excel 导入异常，携带全部导入错误信息。
 * 为非受检异常：导入服务可在反射调用中抛出，由 ImportInnerUtil 解包后原样抛出。
 * Title: ImportException
 */
public class ImportException extends RuntimeException {

    private static final long serialVersionUID = -5937201583618770913L;

    private final List<ImportMessage> importMessages;

    public ImportException(List<ImportMessage> importMessages) {
        super(summary(importMessages));
        // A null list becomes a fresh empty ArrayList, so getImportMessages never returns null; a
        // non-null list is stored as the same object, not copied.
        this.importMessages = importMessages == null
                ? new ArrayList<ImportMessage>() : importMessages;
    }

    /**
     * 获取导入错误信息
     *
     * @return 错误信息列表，不为 null
     */
    public List<ImportMessage> getImportMessages() {
        return importMessages;
    }

    private static String summary(List<ImportMessage> importMessages) {
        List<ImportMessage> list = importMessages == null
                ? Collections.<ImportMessage>emptyList() : importMessages;
        StringBuilder sb = new StringBuilder("导入失败，共").append(list.size()).append("处错误");
        // Null entries and entries without text still count in the total but add no text; e.g.
        // three messages, one of them without text, give the count 3 followed by two texts, each
        // after a full-width semicolon.
        for (ImportMessage importMessage : list) {
            if (importMessage != null && importMessage.getMessage() != null) {
                sb.append("；").append(importMessage.getMessage());
            }
        }
        return sb.toString();
    }
}
