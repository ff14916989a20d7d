/*
 * Runs daily at 01:00:00 (Spring cron fields: second, minute, hour) and, only when the property
 * autoDeleteInvalidAttachments is true, purges invalid ordinary attachments and then invalid large
 * ones.
 */
package com.fenbenix.components.attachment.schedule;

import com.fenbenix.commons.util.PropertyGetter;
import com.fenbenix.components.attachment.service.AttachmentService;
import com.fenbenix.components.attachment.service.LargeAttachmentService;

import javax.annotation.Resource;

import org.springframework.scheduling.annotation.Scheduled;
import org.springframework.stereotype.Component;

@Component
public class AttachmentSchedule {
	@Resource
	private AttachmentService attachmentService;
	@Resource
	private LargeAttachmentService largeAttachmentService;
	
	@Scheduled(cron = "0 0 1 * * *")
	public void deleteInvalidAttachments() {
		// A missing property reads as false, so purging is off unless enabled.
		boolean autoDeleteInvalid = PropertyGetter.getBoolean("autoDeleteInvalidAttachments", false);
		if (autoDeleteInvalid) {
			attachmentService.deleteInvalidAttachments();
			largeAttachmentService.deleteInvalidAttachments();
		}
	}
}
