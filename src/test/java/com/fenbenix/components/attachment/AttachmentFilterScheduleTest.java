/*
 * Integration tests for two things around attachments. First, AttachmentFilter, which on save
 * requests marks listed attachments valid or invalid from form parameters. Second, the scheduling
 * of the nightly cleanup.
 */
package com.fenbenix.components.attachment;

import static org.junit.Assert.*;

import com.fenbenix.components.attachment.entity.LargeAttachment;
import com.fenbenix.components.attachment.filter.AttachmentFilter;
import com.fenbenix.components.attachment.schedule.AttachmentSchedule;
import com.fenbenix.components.attachment.service.AttachmentService;
import com.fenbenix.components.attachment.service.LargeAttachmentService;

import java.util.UUID;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.mock.web.MockFilterChain;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;
import org.springframework.scheduling.annotation.ScheduledAnnotationBeanPostProcessor;
import org.springframework.scheduling.config.CronTask;
import org.springframework.scheduling.config.ScheduledTask;
import org.springframework.test.context.ContextConfiguration;
import org.springframework.test.context.junit4.SpringJUnit4ClassRunner;

@RunWith(SpringJUnit4ClassRunner.class)
@ContextConfiguration("classpath:applicationContext.xml")
public class AttachmentFilterScheduleTest {
	@Autowired
	AttachmentService service;
	@Autowired
	LargeAttachmentService large;
	@Autowired
	ScheduledAnnotationBeanPostProcessor scheduler;

	void post(String uri, String key, String ids) throws Exception {
		MockHttpServletRequest request = new MockHttpServletRequest("POST", uri);
		request.addParameter(key, ids);
		// The filter is called directly with an empty chain; only the URI and the one parameter
		// change between calls.
		new AttachmentFilter().doFilter(request, new MockHttpServletResponse(), new MockFilterChain());
	}

	@Test
	public void postedFormsValidateAndInvalidateTheListedAttachments() throws Exception {
		// One random id serves as both the group and the creator.
		String g = UUID.randomUUID().toString(), me = g;
		String a = service.upload(AttachmentServiceTest.part("a.txt", "a"), g, me, "BUSINESS", false).getId();
		String b = service.upload(AttachmentServiceTest.part("b.txt", "b"), g, me, "BUSINESS", false).getId();
		// The uploads were stored as invalid, and this /rest/x request leaves them that way; the
		// /save requests below are acted on.
		post("/rest/x", "ATAH_PARAM_ADD_" + g, a + ",");
		assertEquals(0, service.getAttachmentByGroupId(g, true).size());
		// Parameter names are ATAH_PARAM_ADD_ or ATAH_PARAM_DEL_ plus the group id, and values are
		// comma-terminated id lists.
		post("/save", "ATAH_PARAM_ADD_" + g, a + "," + b + ",");
		assertEquals(2, service.getAttachmentByGroupId(g, true).size());
		post("/save", "ATAH_PARAM_DEL_" + g, b + ",");
		assertEquals(a, service.getAttachmentByGroupId(g, true).get(0).getId());
		assertEquals(1, service.getAttachmentByGroupId(g, true).size());

		LargeAttachment big = new LargeAttachment();
		large.upload(big, g, false, "BUSINESS", me);
		// Large attachments use the same forms with a LARGE_ prefix.
		post("/save", "LARGE_ATAH_PARAM_ADD_" + g, big.getId() + ",");
		assertEquals(1, large.getAttachmentByGroupId(g, true).size());
		post("/save", "LARGE_ATAH_PARAM_DEL_" + g, big.getId() + ",");
		assertEquals(0, large.getAttachmentByGroupId(g, true).size());
	}

	@Test
	public void nightlyCleanUpIsScheduled() throws Exception {
		boolean found = false;
		// The runnable of a scheduled method prints as its class name plus method name, which is
		// how the cleanup task is found.
		for (ScheduledTask task : scheduler.getScheduledTasks()) {
			if (task.getTask() instanceof CronTask && task.getTask().getRunnable().toString()
					.equals(AttachmentSchedule.class.getName() + ".deleteInvalidAttachments")) {
				// Spring's six-field cron: second 0, minute 0, hour 1, every day.
				assertEquals("0 0 1 * * *", ((CronTask) task.getTask()).getExpression());
				found = true;
			}
		}
		assertTrue(found);
	}
}
