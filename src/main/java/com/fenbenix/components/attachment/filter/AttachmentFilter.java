/*
 * Marks attachments valid or invalid from request parameters, then passes every request on down
 * the filter chain. For each URI that neither ends in .srv nor contains /rest/, the filter scans
 * the parameter map once for each of four prefixes. ADD prefixes make the listed attachments valid
 * and DEL prefixes make them invalid. The text after the prefix is the group id, and LARGE_
 * prefixes go to the large-attachment service while the others go to the ordinary one.
 */
package com.fenbenix.components.attachment.filter;

import com.fenbenix.commons.util.SpringUtils;
import com.fenbenix.components.attachment.constants.AttachmentConstants;
import com.fenbenix.components.attachment.service.AttachmentService;
import com.fenbenix.components.attachment.service.LargeAttachmentService;

import java.io.IOException;
import java.util.Map;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.annotation.WebFilter;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;

import org.apache.commons.lang.StringUtils;

@WebFilter(filterName = "filter2500Attachment", urlPatterns = "/*")
public class AttachmentFilter extends HttpServlet implements Filter {
	private static final long serialVersionUID = 726179708518994584L;
	/**
	 * Length of ATAH_PARAM_ADD_ and ATAH_PARAM_DEL_, so key ATAH_PARAM_ADD_g1 yields group id g1.
	 */
	private static final Integer GROUP_ID_START_INDEX = 15;
	/**
	 * Length of the 21-character LARGE_ATAH_PARAM_ prefixes, so LARGE_ATAH_PARAM_DEL_g1 yields g1.
	 */
	private static final Integer LARGE_GROUP_ID_START_INDEX = 21;	

	@Override
	public void init(FilterConfig filterConfig) throws ServletException {
	}

	@Override
	public void doFilter(ServletRequest request, ServletResponse response, FilterChain chain) throws IOException, ServletException {
		String uri = ((HttpServletRequest)request).getRequestURI();
	    if(!uri.endsWith(".srv") && uri.indexOf("/rest/") == -1) {
			Map<String, String[]> paramMap = request.getParameterMap();
			changeAttachmentState(paramMap, "ATAH_PARAM_ADD_", true);
			changeAttachmentState(paramMap, "ATAH_PARAM_DEL_", false);
			changeAttachmentState(paramMap, "LARGE_ATAH_PARAM_ADD_", true);
			changeAttachmentState(paramMap, "LARGE_ATAH_PARAM_DEL_", false);
	    }
		chain.doFilter(request, response);
	}
	
	private void changeAttachmentState(Map<String, String[]> paramMap, String prefix, boolean valid) {
		for(String key : paramMap.keySet()) {
			// A LARGE_ key never starts with a plain prefix, so each key is handled by one pass
			// only.
			if(StringUtils.isNotBlank(key) && key.startsWith(prefix)) {
				if (paramMap.get(key).length > 0 && StringUtils.isNotBlank(paramMap.get(key)[0])) {
					String attachmentIds  = paramMap.get(key)[0];
					// Only the first value is used, and its last character is dropped before
					// splitting, so the value must carry one trailing character such as a final
					// separator.
					String[] attachmentIdArray = attachmentIds.substring(0, attachmentIds.length()-1).split(AttachmentConstants.ID_SEPARATOR);
					if (prefix.indexOf("LARGE_") == -1) {
						// Services are looked up by bean name for each matching key rather than
						// held in fields.
						AttachmentService attachmentService = (AttachmentService) SpringUtils.getBean("attachmentServiceImpl");
						String groupId = key.substring(GROUP_ID_START_INDEX);
						attachmentService.changeValidState(groupId, attachmentIdArray, valid);
					} else {
						LargeAttachmentService largeAttachmentService = (LargeAttachmentService) SpringUtils.getBean("largeAttachmentServiceImpl");
						String groupId = key.substring(LARGE_GROUP_ID_START_INDEX);
						largeAttachmentService.changeValidState(groupId, attachmentIdArray, valid);
					}
				}
			}
		}
	}
}
